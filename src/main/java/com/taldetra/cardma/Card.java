package com.taldetra.cardma;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.taldetra.screens.SharedResources;

/**
 * A card of the spanishSet deck. Its number is class index * 10 + rank index (As, 2, 3, 4, 5, 6, 7,
 * Sota, Caballo, Rey) and its value is brisca's points for that rank.
 */
public class Card extends Image {
    static final String[] CLASSES = {"oros", "copas", "espadas", "bastos"};
    static final int[] VALUES = {11, 0, 10, 0, 0, 0, 0, 2, 3, 4};
    /** The deck's pictures, loaded once by SharedResources.loadSpanishSet. */
    public static Texture face, back;

    private final String cardSet;
    private final int cardNumber;

    public Card(String cardSet, int cardNumber) {
        super(new TextureRegionDrawable(new TextureRegion(back)));
        this.cardSet = cardSet;
        this.cardNumber = cardNumber;
        setSize(200, 300);
        addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                SharedResources.select(Card.this);
            }
        });
    }

    public String getCardSet() {
        return cardSet;
    }

    public String getCardClass() {
        return CLASSES[cardNumber / 10];
    }

    public int getCardNumber() {
        return cardNumber;
    }

    public int getCardValue() {
        return VALUES[cardNumber % 10];
    }

    /** The card as a client echoes it back in MSG_THROW_CARD: set, class, number and value. */
    public String toSend() {
        return cardSet + " " + getCardClass() + " " + cardNumber + " " + getCardValue();
    }

    void setFaceUp(boolean faceUp) {
        setDrawable(new TextureRegionDrawable(new TextureRegion(faceUp ? face : back)));
    }
}
