/*
 * Shows a game picker: a spinning token, a label naming the game at
 * SharedResources.availableGames[gameSelected], and a bottom row of three buttons that each
 * receive this screen. Each frame draws the stretched shared background, updates the label from
 * the static index and draws the stage. Back or Escape returns through SharedResources.goBack once
 * half a second has passed. The static startGame builds a Tableview for the selected game and
 * switches the app to it.
 */
package com.taldetra.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.taldetra.cardma.Token;

public class SelectGameDialog implements Screen {
	
	/**
	 * Static so startGame can read it without an instance; the constructor resets it to 0.
	 */
	static int gameSelected;
	protected static String playerName = "";
	private Sprite background;
		
	/**
	 * Read once when the screen is built; resize is empty, so the stage size and background size
	 * keep the window size from that moment.
	 */
	float w = Gdx.graphics.getWidth();
    float h = Gdx.graphics.getHeight();
	
	private SpriteBatch batch = new SpriteBatch();
	private Stage stage = new Stage(w, h, true);
	
	private Token token;
	Table tablemenu;
	float timer;
	private Label gameLabel;
	
	public SelectGameDialog() {
		
			// Layout values below (label at y 190, width 800) are in this 800x480 virtual space,
			// with the camera centred on it.
			stage.setViewport(800, 480, true);
			stage.getCamera().position.set(400, 240, 0);
			
			token = new Token(true);
			token.setScale(1.5f);
			token.setOrigin(256f, 256f);
			token.setPosition(143, 0);
			token.toBack();
			stage.addActor(token);
			
			tablemenu = new Table(SharedResources.getSkin());
			tablemenu.setFillParent(true);
			
			
			int bW = 261;
			int bH = 91;
			
			
			final NameButton buttonPrev = new NameButton("<", SharedResources.getSkin(), this);
			final NameButton buttonNext = new NameButton(">", SharedResources.getSkin(), this);
			final NameButton buttonOk = new NameButton("OK", SharedResources.getSkin(), this);

			//TABLE
			tablemenu.bottom();
			tablemenu.row();
			tablemenu.add(buttonPrev).size(bW, bH).space(2);
			tablemenu.add(buttonNext).size(bW, bH).space(2);
			tablemenu.add(buttonOk).size(bW, bH).space(2);
			
			
			stage.addActor(tablemenu);
			
			// The name is copied from SharedResources when this screen is constructed.
			playerName = SharedResources.getPlayerName();
			timer = 0;
			gameSelected = 0;
			
			
			// This first text is not upper-cased; render replaces it with the upper-case name on
			// the first frame.
			gameLabel = new Label(SharedResources.availableGames[gameSelected], SharedResources.getSkin());
			gameLabel.setAlignment(0, 1);
			gameLabel.setX(0);
			gameLabel.setY(190);
			gameLabel.setWidth(800);
			gameLabel.setHeight(141);
			stage.addActor(gameLabel);
			
			
			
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
		
		
		// Turns 0.5 degrees per frame, not per second, so the spin speed follows the frame rate.
		token.setRotation((float) (token.getRotation()-0.5));
		gameLabel.setText(SharedResources.availableGames[gameSelected].toUpperCase());
		stage.act(delta);
		stage.draw();
		
		// Counts up from 0 (reset in show), so Back/Escape is ignored for the first 0.5 s the
		// screen is up.
		timer += Gdx.graphics.getDeltaTime();
		
		if(Gdx.input.isKeyPressed(Keys.BACK) || Gdx.input.isKeyPressed(Keys.ESCAPE)){
			if(timer>0.5f){
				SharedResources.goBack(this);
			}
		}
		
	    
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
	    // The stage must get input, or the buttons never receive touches.
	    Gdx.input.setInputProcessor(stage);
	    System.out.println("ontheshow");
	    timer = 0;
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
	    batch.dispose();
	    stage.dispose();
		
	}
	
	/**
	 * Every call creates a new Tableview, which opens its server on port 8080, and stores it in
	 * SharedResources.onGame before showing it.
	 */
	public static void startGame(){
		System.out.println("START GAME");
		SharedResources.onGame = new Tableview(SharedResources.availableGames[gameSelected]);
		SharedResources.game.setScreen(SharedResources.onGame);
	}





}
