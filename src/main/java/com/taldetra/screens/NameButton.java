package com.taldetra.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A button of the game selector: "<" and ">" step through the available games, "OK" opens a table
 * of the selected one.
 */
public class NameButton extends TextButton {

	public NameButton(final String text, Skin skin, SelectGameDialog dialog) {
		super(text, skin);
		addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				int games = SharedResources.availableGames.length;
				if (text.equals("<")) {
					SelectGameDialog.gameSelected = (SelectGameDialog.gameSelected + games - 1) % games;
				} else if (text.equals(">")) {
					SelectGameDialog.gameSelected = (SelectGameDialog.gameSelected + 1) % games;
				} else if (text.equals("OK")) {
					SelectGameDialog.startGame();
				}
			}
		});
	}
}
