package com.taldetra.cardma;

/**
 * Callbacks a card game server receives from the network layer, plus actions it triggers itself.
 */
public interface GameServer {
    /**
     *
     * @param playerID - Network id of the player that has just joined
     */
    void onPlayerJoinedGame(int playerID, String playerName, int playerAvatarID);

    /**
     * Deals the opening hands and announces the first turn.
     */
    void startGame();

    /**
     *
     * @param playerID - Network id of the player that has just exited the game
     */
    void onPlayerQuitGame(int playerID, String playerName);

    /**
     *
     * @param playerID - Network id of the player that is going to play
     */
    void onPlayerStartTurn(int playerID, String playerName);

    /**
     *
     * @param playerID - Network id of the player that has finished his turn
     */
    void onPlayerEndTurn(int playerID, String playerName);

    /**
     *
     * @param cardNumber - Number of the card received
     * @param cardClass - Class of the card received
     */
    void onCardReceived(int playerID, String playerName, String baseDeck, String cardClass, int cardNumber, int cardValue, int pileID);

    /**
     * A player has sent a card of his choice from his set
     * @param cardNumber - Number of sent card
     * @param cardClass - Class of sent card
     */
    void onCardSent(int playerID, String playerName, String baseDeck, String cardClass, int cardNumber, int cardValue, int pileID);

    /**
     * A player has requested one card
     */
    void onCardRequest(int playerID, String playerName, int pileID);

    /**
     * A player has made a certain action
     * @param action - Label of the action
     */
    void onSpecialAction(String action, int playerID, String playerName, String baseDeck, String masterCardNumber);

    /**
     * Notifies a special action made by the server to the players.
     * This is a useful way to standardize certain special actions that are repetitive in many games,
     * such as giving the player a card or enabling a player's button or dice.
     */
    void newSpecialAction(String action, int playerID, String playerName, String visibleExtraParam1, String visibleExtraParam2);

    /**
     * Decides the current trick once every player who still has cards has thrown.
     */
    void resolvePlay();

    void checkPlayerHands();

    /**
     * BriscaServer handles NOT_ENOUGH_PLAYERS and ALL_OK specially. Any other reason is only
     * broadcast.
     */
    void endGame(String reason);

    void onError(String reason);
    
}
