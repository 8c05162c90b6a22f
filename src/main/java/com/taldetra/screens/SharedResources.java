/*
 * Holds static state that every screen can reach: the Game and main menu, the current table, the
 * game names the selector cycles through, and the pair of actors picked by taps. The skin,
 * background sprite, sound and card textures are each created on first request and reused
 * afterwards, so the first request needs a live libGDX context on the render thread. Cards and
 * avatars report taps through select, which fills the source first and the destination after it.
 * The deck builder needs loadSpanishSet to have run, because each Card takes the back texture when
 * it is constructed.
 */
package com.taldetra.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.taldetra.cardma.Card;
import com.taldetra.cardma.CardGroup;

/**
 * Resources and state shared by every screen.
 */
public class SharedResources {

	public static Game game;
	public static MainMenu mainMenu;
	public static Tableview onGame;
	public static boolean isAServer;
	public static String[] availableGames = {"brisca"};
	/**
	 * select sets the source only while it is null, so once it holds an actor every later tap
	 * overwrites the destination.
	 */
	public static Actor sourceSelected;
	public static Actor destinationSelected;

	private static Skin skin;
	private static Sprite background;
	private static Sound avatarSound;

	public static Skin getSkin() {
		// Built once. A 1x1 white texture provides the tinted drawables: dark grey for a button
		// up, grey for a button down, and translucent black for windows. The window padding of 24
		// at the top and 10 on the other sides keeps content off the edges. One default font backs
		// the label, button and window styles.
		if (skin == null) {
			skin = new Skin();
			Pixmap pixmap = new Pixmap(1, 1, Format.RGBA8888);
			pixmap.setColor(Color.WHITE);
			pixmap.fill();
			skin.add("white", new Texture(pixmap));
			skin.add("avatar", new Texture(Gdx.files.internal("data/avatar.png")));
			skin.add("default", new BitmapFont());
			skin.add("default", new LabelStyle(skin.getFont("default"), Color.WHITE));
			skin.add("default", new TextButtonStyle(skin.newDrawable("white", Color.DARK_GRAY),
					skin.newDrawable("white", Color.GRAY), null, skin.getFont("default")));
			Drawable window = skin.newDrawable("white", new Color(0, 0, 0, 0.8f));
			window.setTopHeight(24);
			window.setLeftWidth(10);
			window.setRightWidth(10);
			window.setBottomHeight(10);
			skin.add("default", new WindowStyle(skin.getFont("default"), Color.WHITE, window));
		}
		return skin;
	}

	public static Sprite getBackground() {
		if (background == null) {
			background = new Sprite(new Texture(Gdx.files.internal("data/background.png")));
		}
		return background;
	}

	public static void playAvatarSound(int avatarID) {
		if (avatarSound == null) {
			avatarSound = Gdx.audio.newSound(Gdx.files.internal("data/avatar.wav"));
		}
		avatarSound.play();
	}

	/**
	 * Returns from the game selector or a table to the main menu. A table is disposed by its caller.
	 */
	public static void goBack(Screen screen) {
		// The main menu makes a fresh selector on every tap, so a selector is disposed on return;
		// any other screen passed in is left for its caller to dispose.
		game.setScreen(mainMenu);
		if (screen instanceof SelectGameDialog) {
			screen.dispose();
		}
	}

	public static String getPlayerName() {
		return "Servidor";
	}

	/**
	 * A tapped card or avatar is the source when none is selected, else the destination.
	 */
	public static void select(Actor actor) {
		if (sourceSelected == null) {
			sourceSelected = actor;
		} else {
			destinationSelected = actor;
		}
	}

	public static void loadSpanishSet() {
		// Both textures are loaded together, so checking face alone tells whether the set is
		// loaded. A Card constructed before this call would get a null back texture.
		if (Card.face == null) {
			Card.face = new Texture(Gdx.files.internal("data/cardface.png"));
			Card.back = new Texture(Gdx.files.internal("data/cardback.png"));
		}
	}

	/**
	 * @return a new pile holding the 40 cards of the spanishSet deck, backs up
	 */
	public static CardGroup createFullSpanishPile(boolean pile, int x, int y) {
		CardGroup group = new CardGroup(pile, x, y);
		// Numbers 0 to 39 give four classes of ten ranks as Card decodes them; for example, 27 is
		// class 2, rank 7. Index -1 appends each card on top.
		for (int number = 0; number < 40; number++) {
			group.addCard("spanishSet", number, -1);
		}
		return group;
	}
}
