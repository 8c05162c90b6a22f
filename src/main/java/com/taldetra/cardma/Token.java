package com.taldetra.cardma;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Token() is the turn marker moved from seat to seat on the table; Token(true) is the large emblem
 * turning behind the game selector.
 */
public class Token extends Image {
    private static Texture marker, emblem;

    public Token() {
        this(false);
    }

    public Token(boolean large) {
        super(large ? emblem() : marker());
    }

    private static Texture marker() {
        if (marker == null) {
            marker = new Texture(Gdx.files.internal("data/token.png"));
        }
        return marker;
    }

    private static Texture emblem() {
        if (emblem == null) {
            emblem = new Texture(Gdx.files.internal("data/emblem.png"));
        }
        return emblem;
    }
}
