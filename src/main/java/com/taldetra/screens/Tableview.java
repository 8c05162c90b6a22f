/*
 * Hosts a card table: building it opens a ServerMSG on port 8080, shows waiting-status and IP
 * labels plus a turn token, and starts a game server. Only "brisca" gets one, a BriscaServer that
 * receives the stage, the message layer and this screen. Avatars, card groups and the token are
 * placed on a 1024x600 grid of six slots, 0–2 on the top row and 3–5 on the bottom. Each frame
 * also checks the shared source and destination selections in SharedResources, counts down an
 * optional timer, and opens the game menu on Back/Escape.
 */
package com.taldetra.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.taldetra.cardma.Avatar;
import com.taldetra.cardma.BriscaServer;
import com.taldetra.cardma.Card;
import com.taldetra.cardma.CardGroup;
import com.taldetra.cardma.GameServer;
import com.taldetra.cardma.OnGameDialog;
import com.taldetra.cardma.Token;
import com.taldetra.servidor.ServerMSG;

import java.util.ArrayList;
import java.util.List;

public class Tableview implements Screen  {

	private Sprite background;
	private GameServer gameServer;
	String ipServer;
	public OnGameDialog minimenu;
	int w = Gdx.graphics.getWidth();
	int h = Gdx.graphics.getHeight();
	private SpriteBatch batch = new SpriteBatch();
	private Stage stage = new Stage(w, h, true);
	ServerMSG serverMSG;
	private List<Avatar> avatars;
	private List<CardGroup> cardGroups;
	private boolean gameRunning;
	private boolean selectionSystem;
	private float timer;
	/**
	 * Volatile, so a value written from another thread is seen by the render loop.
	 */
	public volatile boolean timerEnabled;
	private Token token;
	private Label status;
	private Label ip;
	/**
	 * Set when the menu opens; render never clears it, so only one menu opens until other code
	 * resets it.
	 */
	public boolean keyPressed;
	public String kindOfGame;
	/**
	 * Tableview Constructor
	 */
	public Tableview(String kindOfGame) {
		stage.setViewport(1024, 600, true);
		stage.getCamera().position.set(512, 300, 0);
		
		// Built before startGame because BriscaServer is handed this instance, and the IP label
		// reads its address.
		serverMSG = new ServerMSG(8080, this);
		
		avatars = new ArrayList<Avatar>();
		cardGroups = new ArrayList<CardGroup>();
		
		System.out.println("On the handview");
		
		gameRunning = false;
		selectionSystem = true;
		timer = 0;
		timerEnabled = false;
		
		token = new Token();
		token.setPosition(924, 500);
		token.setScale(1.2f);
		token.setOrigin(64, 64);
		token.toBack();
		stage.addActor(token);
		
		
		status = new Label("Esperando Jugadores...", SharedResources.getSkin());
		status.setX(270);
		status.setY(500);
		status.setFontScale(0.3f);
		stage.addActor(status);
		
		ip = new Label("IP: " + serverMSG.getIP(), SharedResources.getSkin());
		ip.setX(10);
		ip.setY(450);
		ip.setFontScale(0.2f);
		stage.addActor(ip);
		
		keyPressed = false;
		this.kindOfGame = kindOfGame;
		// Runs last so the stage, token and labels already exist when the game server is created.
		startGame(kindOfGame);
		
		
	}

	@Override
	public void render(float delta) {
	    Gdx.gl.glClearColor(0, 0, 0, 1);
	    Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	    
	    batch.begin();
	    
	    background = SharedResources.getBackground();
	    background.setSize(w, h);
	    background.draw(batch);
	    
	    batch.end();
	    
	    stage.act(delta);
	    
	    token.setRotation((float) (token.getRotation()-0.5));
	    
	    stage.draw();
	    
	    // Runs while the selection system is on; setSelectionSystem(false) stops these checks.
	    if(selectionSystem){
	    	checkSelectedItems();
	    }
	    
	    if(timerEnabled){
	    	// Counts down by frame time. For example, startTimer(3) at 60 fps turns off after
	    	// about 180 frames; timer is left at its last value of 0 or below.
	    	timer -= Gdx.graphics.getDeltaTime();
	    	if(timer <=0){
	    		timerEnabled = false;
	    	}
	    }
	    
	    /**
		 * Game menu dialog
		 */
		if(!keyPressed && (Gdx.input.isKeyPressed(Keys.BACK) || Gdx.input.isKeyPressed(Keys.ESCAPE))){
			keyPressed = true;
			showOptionsDialog("Menu de Juego", "");
		}
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
	    System.out.println("ontheshow");
	    Gdx.input.setInputProcessor(stage);
	    

	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		// Stops the WebSocket server before the drawing resources are released.
		serverMSG.close();
	    batch.dispose();
	    stage.dispose();
		gameServer = null;
	}
	
	public GameServer getGameServer(){
		return gameServer;
	}

	public void startGame(String kindOfGame) {
		this.kindOfGame = kindOfGame;
		
		// A game already running is left alone; any kind other than "brisca" leaves gameServer
		// unset and gameRunning false.
		if(!gameRunning){
			if(kindOfGame.equals("brisca")){
				gameRunning = true;
				gameServer = new BriscaServer(stage, serverMSG,this);
			}
		}
	}
	
	public void endGame (){
		// Needs a game server created by startGame.
		gameServer.endGame("ENDED_BY_SERVER");
		gameRunning = false;
	}
		
	/**
	 * Avatars
	 */
	
	public Actor addAvatar (int playerID, String playerName, int avatarID, int avatarPos) {
		int yPos = calculateY(avatarPos);
		int xPos = calculateX(avatarPos);
		Avatar avatar = new Avatar(playerID, playerName, avatarID);
		avatar.setPosition(xPos, yPos);
		// 300x300 at scale 0.5 draws each avatar at 150x150 from its slot corner.
		avatar.setSize(300, 300);
		avatar.setScale(0.5f);
		avatar.toBack();
		stage.addActor(avatar);
		avatars.add(avatar);
		
		return avatar;
	}
	
	/***************************************************************
	 * 				CARDGROUPS
	 **************************************************************/
	
	public Actor addCardGroup(CardGroup cg, int pilePos, int xPos, int yPos, float scale){
		// The offsets are added to the slot corner; e.g. pilePos 4 with offsets (10, 20) gives
		// (560, 125).
		cg.setPosition(calculateX(pilePos)+xPos, calculateY(pilePos)+yPos);
		cg.setCardsScale(scale);
		// Card groups go to the front and avatars to the back, so cards draw over avatars.
		cg.toFront();
		cardGroups.add(cg);
		stage.addActor(cg);
		return cg;
	}
	
	/***************************************************************
	 * 				TOKEN
	 **************************************************************/
	
	public void moveTokenTurn(int tokenPos, int xPos, int yPos){
		token.setPosition(calculateX(tokenPos)+xPos, calculateY(tokenPos)+yPos);
	}
	
	/***************************************************************
	 * 				REMOVE ACTORS
	 **************************************************************/
	
	
	public void removeAvatar(Actor av){
		avatars.remove(av);
		av.remove();
	}
	public void removeCardGroup(Actor cg){
		cardGroups.remove(cg);
		cg.remove();
	}
	
	/**
	 * Slots 0–2 give columns 0–2 and slots 3–5 reuse them: pos 1 gives 550, pos 4 gives 300 +
	 * 250*1 = 550.
	 */
	private int calculateX(int pos){
		if (pos<3){
			return 300 + 250*pos;
		}
		else{
			return 300 + 250*(pos-3);
		}
	}
	
	/**
	 * Only the row depends on pos: below 3 is the top row at y 365, anything else is the bottom
	 * row at y 105.
	 */
	private int calculateY(int pos){
		int calculatedY;
		if (pos<3){
			calculatedY = 365; // TOP
		}
		else{
			calculatedY = 105; // BOTTOM
		}
		return calculatedY;
	}
	
	/***************************************************************
	 * 				SYSTEM SELECTION
	 **************************************************************/
public void setSelectionSystem(boolean setSS){
	selectionSystem = setSS;
}
	
	/**
	 * If the destination equals the source, only the destination is cleared. If they have
	 * different parents, an Avatar or Card destination clears both. With the same parent nothing
	 * changes. With no destination, an Avatar source is dropped at once, so only a Card source
	 * stays selected. A set destination that differs from the source expects sourceSelected to be
	 * non-null.
	 */
	private void checkSelectedItems() {
		if(SharedResources.destinationSelected != null){
			if(SharedResources.sourceSelected == SharedResources.destinationSelected){
				SharedResources.destinationSelected = null;
			}
			else{
				if(SharedResources.sourceSelected.getParent() != SharedResources.destinationSelected.getParent()){
					if(SharedResources.destinationSelected instanceof Avatar){
						System.out.println("GIVE CARD TO A PLAYER");
						SharedResources.sourceSelected = null;
						SharedResources.destinationSelected = null;
					}
					else if(SharedResources.destinationSelected instanceof Card){
						System.out.println("MOVE CARD TO ANOTHER GROUP");
						SharedResources.sourceSelected = null;
						SharedResources.destinationSelected = null;
					}
				}
			}
		}
		else{
			if(SharedResources.sourceSelected != null){
				if(SharedResources.sourceSelected instanceof Avatar){
					SharedResources.sourceSelected = null;
				}
				else if(SharedResources.sourceSelected instanceof Card){
				}
			}
		}
		
	}


	public void onPlayerDisconnected(int clientID) {
		// Treats a dropped connection as the player quitting, with reason CLIENT_DISCONNECTED.
		gameServer.onPlayerQuitGame(clientID, "CLIENT_DISCONNECTED");	
	}

	/***************************************************************
	 * 				TIMER ON TABLE
	 **************************************************************/
	public void startTimer(float sec) {
		// Replaces any countdown already running.
		timer = sec;
		timerEnabled = true;	
	}


	/***************************************************************
	 * 				STATUS
	 **************************************************************/
	public void setStatus(String newStatus) {
		status.setText(newStatus);
	}

	/***************************************************************
	 * 				Menu de Juego
	 **************************************************************/

	public void showOptionsDialog(String title, String winner) {
		// Each call builds a new dialog; minimenu keeps only the latest one.
		minimenu = new OnGameDialog(title, SharedResources.getSkin(), winner, this);
		minimenu.show(stage);
	}
	
}
