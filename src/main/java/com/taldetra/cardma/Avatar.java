package com.taldetra.cardma;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.taldetra.screens.SharedResources;

/**
 * A player's picture on the table, with the name under it. Every avatar ID shows the same
 * placeholder picture.
 */
public class Avatar extends Table {
    public Avatar(int playerID, String playerName, int avatarID) {
        super(SharedResources.getSkin());
        setTransform(true);
        add(new Image(SharedResources.getSkin(), "avatar")).expand().fill();
        row();
        Label name = new Label(playerName, SharedResources.getSkin());
        name.setFontScale(2);
        add(name);
        addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SharedResources.select(Avatar.this);
            }
        });
    }
}
