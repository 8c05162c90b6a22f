/*
 * Holds one seat's identity, avatar position, score and three card groups (hand, thrown cards and
 * won cards). A slot built with no arguments is empty, marked by an ID of -1. The full constructor
 * registers the avatar and the hand and center groups with the table view. dispose sets the ID
 * back to -1 and removes those actors, so isInUse turns false and the slot can be reused.
 */
package com.taldetra.cardma;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.taldetra.screens.Tableview;

class Player {
    private int playerID;
    private int score;
    private String playerName;
    private Tableview tb;
    private int avatarPos;
    private int avatarID;
    CardGroup playerHandGroup;
    CardGroup playerCenterGroup;
    CardGroup playerDiscardPile;
    private Actor avatar;
    private Actor hg;
    private Actor cg;

    /**
     * An empty slot: the table view and card groups stay null until the full constructor is used.
     */
    Player() {
        this.playerID = -1;
    }

    Player(int playerID, int avatarID, String playerName, int avatarPos, Tableview tableView) {
        System.out.println("Player added :" + playerID);
        this.score = 0;
        this.playerID = playerID;
        this.playerName = playerName;
        this.tb = tableView;
        this.avatarPos = avatarPos;
        this.avatarID = avatarID;

        playerHandGroup = new CardGroup(false, 0, 0); //The player's hand
        playerCenterGroup = new CardGroup(false, 300, 300); //The player's throws
        // Unlike the hand and center groups, the discard pile is not registered with the table
        // view.
        playerDiscardPile = new CardGroup(false, 0, 0); // A pile to get all the cards

        avatar = tb.addAvatar(playerID, playerName, avatarID, avatarPos);
        hg = tb.addCardGroup(playerHandGroup,avatarPos,0,0,0.2f);
        cg = tb.addCardGroup(playerCenterGroup,avatarPos,30,-100, 0.3f);
    }

    int getScore() {
        return score;
    }

    void setScore(int score) {
        this.score = score;
    }

    int getID() {
        return playerID;
    }

    String getName() {
        return playerName;
    }

    int getPos() {
        return avatarPos;
    }

    int getAvatarID() {
        return avatarID;
    }

    /**
     * Needs a player made with the full constructor; on an empty slot the view and groups are
     * null.
     */
    void dispose() {
        this.playerID = -1;
        tb.removeAvatar(avatar);
        tb.removeCardGroup(hg);
        tb.removeCardGroup(cg);
        this.playerHandGroup.remove();
        this.playerCenterGroup.remove();
        this.playerDiscardPile.remove();
    }

    /**
     * An ID of -1 is the only marker of a free slot.
     */
    boolean isInUse() {
        return (playerID != -1);
    }
}
