package com.taldetra.cardma;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A group of cards on the table. A pile stacks its cards on one another; any other group (a
 * player's hand, thrown card or won tricks) lays them side by side.
 */
public class CardGroup extends Group {
    private final boolean pile;
    private float cardsScale = 1;

    public CardGroup(boolean pile, int x, int y) {
        this.pile = pile;
        setPosition(x, y);
    }

    public void setCardsScale(float scale) {
        cardsScale = scale;
        arrange();
    }

    public void shuffle() {
        getChildren().shuffle();
        arrange();
    }

    /** @return the top card, null when the group is empty */
    public Card getLastCard() {
        return getGroupSize() == 0 ? null : getCard(getGroupSize() - 1);
    }

    /** Moves the card to the other group, showing its face or its back as it did here. */
    public void changeGroupOfCard(Card card, CardGroup other) {
        removeCard(card);
        other.addActor(card);
        other.arrange();
    }

    public void flipGroup() {
        for (int i = 0; i < getGroupSize(); i++) {
            getCard(i).setFaceUp(false);
        }
    }

    public void unFlipGroup() {
        for (int i = 0; i < getGroupSize(); i++) {
            getCard(i).setFaceUp(true);
        }
    }

    public int getGroupSize() {
        return getChildren().size;
    }

    public Card getCard(int i) {
        return (Card) getChildren().get(i);
    }

    /** @return the index of the card of that set and number, -1 when the group has none */
    public int findCard(String cardSet, int cardNumber) {
        for (int i = 0; i < getGroupSize(); i++) {
            if (getCard(i).getCardSet().equals(cardSet) && getCard(i).getCardNumber() == cardNumber) {
                return i;
            }
        }
        return -1;
    }

    /** Adds a new card of that set and number at the index, on top when the index is -1. */
    public void addCard(String cardSet, int cardNumber, int index) {
        Card card = new Card(cardSet, cardNumber);
        if (index == -1) {
            addActor(card);
        } else {
            addActorAt(index, card);
        }
        arrange();
    }

    public void removeCard(Card card) {
        removeActor(card);
        arrange();
    }

    private void arrange() {
        for (int i = 0; i < getGroupSize(); i++) {
            Actor card = getCard(i);
            card.setScale(cardsScale);
            card.setPosition(pile ? i * 0.5f : i * card.getWidth() * cardsScale * 0.8f, 0);
        }
    }
}
