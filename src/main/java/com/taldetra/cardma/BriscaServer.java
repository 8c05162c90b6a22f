package com.taldetra.cardma;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.taldetra.screens.SharedResources;
import com.taldetra.screens.Tableview;
import com.taldetra.servidor.ServerMSG;

/**
 * Server-side rules of a brisca table. It owns the deck, the trump (master) card, the seats and
 * whose turn it is, and broadcasts every change through ServerMSG.
 */
public class BriscaServer implements GameServer {
    //Gameplay related variables
    private Card cardSeven;
    private Card cardTwo;
    private int currentPlayerTurn;
    private int firstThrownPlayer;

    //Communications related variables
    final String GAMENAME = "brisca";
    final int MAX_PLAYERS = 6;
    final int MIN_PLAYERS = 2;
    private Stage st;
    private ServerMSG msg;
    private Tableview tableView;

    //Table and card related variables
    CardGroup tableMainPile;
    CardGroup tableDiscardPile;
    private Card masterCard;
    final TextButton startButton;

    //Player related variables
    Player[] playerList;
    private int nplayers;
    private boolean gameStarted;
    private int roundNumber;

    //Temporary special action related variables (needed to track who did what)
    private int playerWithSeven;
    private int playerWithTwo;

    //Constructor
    public BriscaServer(Stage stage, ServerMSG serverMSG, Tableview tableView) {
        //Initialization
        this.st = stage;
        this.msg = serverMSG;
        this.tableView = tableView;

        System.out.println("GAME BRISCA STARTED");

        //Table and card group setup
        tableMainPile = SharedResources.createFullSpanishPile(true, 10, 400);
        tableMainPile.setCardsScale(0.5f);
        tableDiscardPile = new CardGroup(true, 10, 400);
        tableDiscardPile.setCardsScale(0.5f);
        tableDiscardPile.setRotation(-20);
        tableMainPile.shuffle();

        //Setting the Mastercard
        masterCard = tableMainPile.getLastCard();
        tableMainPile.changeGroupOfCard(masterCard, tableDiscardPile);
        tableDiscardPile.unFlipGroup();

        //The main pile is not visible until the game is started
        tableMainPile.setVisible(false);
        tableDiscardPile.setVisible(false);

        //Add the tables as actors of the stage
        st.addActor(tableDiscardPile);
        st.addActor(tableMainPile);

        //Setting up the start button
        startButton = new TextButton("Jugar", SharedResources.getSkin());
        startButton.addListener(new ActorGestureListener() {
            public void tap(InputEvent event, float x, float y, int count, int button) {
                System.out.println("tap " + x + ", " + y + " count " + count);
                startGame();
                startButton.setVisible(false);
                tableMainPile.setVisible(true);
                tableDiscardPile.setVisible(true);
            }

            public boolean longPress(Actor actor, float x, float y) {
                System.out.println("long press " + x + ", " + y);
                return true;
            }
        });
        startButton.size(50, 45);
        startButton.setX(5);
        startButton.setY(200);
        startButton.setVisible(false);
        stage.addActor(startButton);

        //Initializing the array of players
        playerList = new Player[MAX_PLAYERS];
        for (int i = 0; i < MAX_PLAYERS; i++) {
            playerList[i] = new Player();
        }
        //More initialization
        nplayers = 0;
        gameStarted = false;
        roundNumber = 1;

        //Initializing temporary special action helper vars
        playerWithSeven = -1;
        playerWithTwo = -1;
        System.out.println("Server Game started: " + GAMENAME);
    }

    @Override
    public void onPlayerJoinedGame(int playerID, String playerName, int playerAvatarID) {
        if (gameStarted) {
            msg.sendErrorToPlayer("PLEASE_WAIT", playerID); //There's already a game started
        } else {
            if (nplayers >= MAX_PLAYERS) {
                msg.sendErrorToPlayer("NOT_ENOUGH_SPACE", playerID);
            } else {
                synchronized (playerList) {
                    // Continue to add new player to the array
                    System.out.println("JOINED PLAYER WITH ID: " + playerID);
                    tableView.setStatus(playerName + " se ha unido a la partida de " + GAMENAME);
                    SharedResources.playAvatarSound(playerAvatarID);
                    // nplayers was checked against MAX_PLAYERS above, so a free seat is expected
                    // here.
                    int pos = firstFree();
                    playerList[pos] = new Player(playerID, playerAvatarID, playerName, pos, tableView);
                    // The first player to join leads the first trick and holds the first turn.
                    if (nplayers == 0) {
                        //If it's the first one to join, then it's also the first one to throw
                        nplayers++;
                        firstThrownPlayer = playerID;
                        currentPlayerTurn = playerID;
                    } else {
                        nplayers++;
                    }
                }
                if (nplayers >= MIN_PLAYERS) {
                    //We have enough players to start the game
                    startButton.setVisible(true);
                }
            }
        }
    }

    @Override
    public void startGame() {
        gameStarted = true;
        msg.startGame(GAMENAME); //Let all players know that the game has started

        //Delivering cards to all players
        for (Player p : playerList) {
            if (p.isInUse()) {
                for (int i = 0; i < 3; i++) {
                    Card c = tableMainPile.getLastCard();
                    tableMainPile.changeGroupOfCard(c, p.playerHandGroup);
                    msg.giveCard(c, p.getID(), p.getName(), p.getID() * 10);
                }
            }
        }
        // The first turn goes to the first player who joined and is still in the game.
        currentPlayerTurn = firstThrownPlayer;
        onPlayerStartTurn(firstThrownPlayer, findPlayer(firstThrownPlayer).getName()); //Letting the server know about whose turn it is
        msg.startTurn(firstThrownPlayer, findPlayer(firstThrownPlayer).getName()); //Letting all players know about who's going to play first
    }

    @Override
    public void onPlayerQuitGame(int playerID, String playerName) {
        synchronized (playerList) {
            //Only act if the player is still in the game
            if (findPlayer(playerID) != null) {
                tableView.setStatus(findPlayer(playerID).getName() + " ha abandonado la partida");
                SharedResources.playAvatarSound(findPlayer(playerID).getAvatarID());
                //If the player was the first one to play (in a running game, the one who leads the trick), we assign that role to another player
                if (firstThrownPlayer == playerID) {
                    firstThrownPlayer = nextValidPlayerID(playerID);
                }
                //If the player that quitted was the one taking a turn in a running game then we skip that turn and move forward
                boolean wasOnTurn = gameStarted && currentPlayerTurn == playerID;
                if (wasOnTurn) {
                    if (nplayers >= MIN_PLAYERS) {
                        currentPlayerTurn = nextValidPlayerID(playerID);
                        tableView.moveTokenTurn(findPlayer(currentPlayerTurn).getPos(), 8, 30);
                    }
                }
                // Disposal comes after the turn handover because nextValidPlayerID finds the
                // quitting player's seat through findPlayerPos, which only matches seats still in
                // use.
                Player p = findPlayer(playerID);
                nplayers--;
                p.dispose();
                // The next player is told to play. If they have already thrown, the quitter was the
                // last one due and the trick is resolved.
                if (wasOnTurn && nplayers >= MIN_PLAYERS) {
                    if (findPlayer(currentPlayerTurn).playerCenterGroup.getGroupSize() > 0) {
                        resolvePlay();
                    } else {
                        msg.startTurn(currentPlayerTurn, findPlayer(currentPlayerTurn).getName());
                    }
                }
            }
            //If the number of players is less than min we end a running game and make the start button invisible
            if (nplayers < MIN_PLAYERS) {
                if (gameStarted) {
                    endGame("NOT_ENOUGH_PLAYERS");
                }
                startButton.setVisible(false);
            }
        }
    }

    @Override
    public void onPlayerStartTurn(int playerID, String playerName) {
        tableView.setStatus(playerName + " es mano");

        //First checking if the given player ID is still in the game (the game might be in the middle of processing an exit of this exact player)
        if (findPlayer(playerID) != null) {
            tableView.moveTokenTurn(findPlayer(playerID).getPos(), 8, 30);
            //The mastercard change can only happen at the beginning of each round, after the first one
            if (firstThrownPlayer == playerID && roundNumber != 1) {
                //Now check for the cards that can change the mastercard
                CardGroup playerHand = findPlayer(playerID).playerHandGroup;
                if (playerHand.getGroupSize() > 0) {
                    for (int i = 0; i < playerHand.getGroupSize(); i++) {
                        Card c = playerHand.getCard(i);
                        if (c.getCardClass().equals(masterCard.getCardClass())) {
                            // A number ending in 6 triggers the seven exchange, only while the
                            // trump is worth points. A number ending in 1 triggers the two
                            // exchange, only when the trump is worth 0.
                            if ((c.getCardNumber() % 10 == 6) && (masterCard.getCardValue() > 0)) {
                                playerWithSeven = playerID;
                                cardSeven = c;
                                newSpecialAction("MASTERCARD_CHANGE_BY_SEVEN", playerID, playerName, "spanishSet", String.valueOf(masterCard.getCardNumber()));
                            } else if ((c.getCardNumber() % 10 == 1) && (masterCard.getCardValue() == 0)) {
                                playerWithTwo = playerID;
                                cardTwo = c;
                                newSpecialAction("MASTERCARD_CHANGE_BY_TWO", playerID, playerName, "spanishSet", String.valueOf(masterCard.getCardNumber()));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPlayerEndTurn(int playerID, String playerName) {
        //NOTHING HERE (onCardReceived method takes care of this)
    }

    @Override
    public void onCardReceived(int playerID, String playerName, String spanishSet, String cardClass, int cardNumber, int cardValue, int pileID) {
        Player p = findPlayer(playerID);

        //The card must come from a player in the game whose turn it is
        if (p == null || !gameStarted || playerID != currentPlayerTurn) {
            msg.sendErrorToPlayer("CHEATER", playerID);
            return;
        }

        // A thrown card must come from the sender's own pile ID, playerID * 10 + 1. For player 3
        // that is 31.
        if ((pileID % 10 == 1) && (pileID / 10 == playerID)) { //Checking that the card comes from this player's own pile
            CardGroup cg = p.playerHandGroup;
            // findCard returns -1 when the card is not in this hand.
            int cardPos = cg.findCard(spanishSet, cardNumber);
            if (cardPos != -1) {
                Card cardReceived = cg.getCard(cardPos);
                cg.changeGroupOfCard(cardReceived, p.playerCenterGroup);
                p.playerCenterGroup.unFlipGroup();

                //Now the server has to check if every player that still has cards has already thrown one
                boolean allInCenter = true;
                for (Player p1 : playerList) {
                    if (p1.isInUse()) {
                        // A seat with an empty center is still waited for only if its hand has
                        // cards, so a player who has run out does not block the trick.
                        if ((p1.playerCenterGroup.getGroupSize() == 0) && (p1.playerHandGroup.getGroupSize() > 0)) {
                            allInCenter = false;
                        }
                    }
                }
                //Once everybody has thrown, the round can be resolved
                if (allInCenter) {
                    resolvePlay();
                } else {
                    currentPlayerTurn = nextValidPlayerID(playerID);
                    msg.startTurn(currentPlayerTurn, findPlayer(currentPlayerTurn).getName());
                    onPlayerStartTurn(currentPlayerTurn, findPlayer(currentPlayerTurn).getName());
                }
            } else {
                msg.sendErrorToPlayer("CHEATER", playerID);
            }
        } else {
            System.out.println("BAD PILE ERROR");
            msg.sendErrorToPlayer("CHEATER", playerID);
        }
    }

    @Override
    public void onCardSent(int playerID, String playerName, String spanishSet, String cardClass, int cardNumber, int cardValue, int pileID) {
        //NOTHING HERE
    }

    @Override
    public void onCardRequest(int playerID, String playerName, int pileID) {
        //NOTHING
    }

    @Override
    public void onSpecialAction(String action, int playerID, String playerName, String spanishSet, String masterCardNumber) {
        int playerWithSpecialAction = -1;
        Card cardToExchange = null;
        // Exchanges are honoured only while the main pile still has cards.
        if (tableMainPile.getGroupSize() > 0) {
            if (action.equals("MASTERCARD_CHANGE_BY_SEVEN")) {
                playerWithSpecialAction = playerWithSeven;
                cardToExchange = cardSeven;
                tableView.setStatus(playerName + " cambia el triunfo por el siete");
                SharedResources.playAvatarSound(findPlayer(playerID).getAvatarID());
            } else if (action.equals("MASTERCARD_CHANGE_BY_TWO")) {
                playerWithSpecialAction = playerWithTwo;
                cardToExchange = cardTwo;
                tableView.setStatus(playerName + " cambia el triunfo por el dos");
                SharedResources.playAvatarSound(findPlayer(playerID).getAvatarID());
            }

            // The sender must be the player the offer was made to. An unrecognised action leaves
            // cardToExchange null and does nothing.
            if ((playerWithSpecialAction == playerID) && (cardToExchange != null)) { //just in case
                msg.giveCard(masterCard, playerID, playerName, playerID * 10);
                newSpecialAction("TAKE_CARD", playerID, playerName, "spanishSet", String.valueOf(cardToExchange.getCardNumber()));

                // Order matters. The old trump goes to the hand, a card with the exchanged number
                // is added to the discard pile, the original leaves the hand, and then masterCard
                // is re-pointed to the new discard card.
                tableDiscardPile.changeGroupOfCard(masterCard, findPlayer(playerID).playerHandGroup);
                findPlayer(playerID).playerHandGroup.flipGroup();
                tableDiscardPile.addCard("spanishSet", cardToExchange.getCardNumber(), -1);

                findPlayer(playerID).playerHandGroup.removeCard(cardToExchange);
                masterCard = tableDiscardPile.getCard(tableDiscardPile.findCard("spanishSet", cardToExchange.getCardNumber()));
                tableDiscardPile.unFlipGroup();
                // The offer is used up, so a repeated request does nothing.
                playerWithSeven = -1;
                playerWithTwo = -1;
            }
        }

    }

    @Override
    public void newSpecialAction(String action, int playerID, String playerName, String visibleExtraParam1, String visibleExtraParam2) {
        //Adding the points to the player's score
        if (action.equals("MORE_POINTS")) {
            // Integer.valueOf throws NumberFormatException if visibleExtraParam1 is not numeric.
            findPlayer(playerID).setScore(findPlayer(playerID).getScore() + Integer.valueOf(visibleExtraParam1));

        }
        //Sending to all players that the special action was made
        msg.specialAction(playerID, playerName, action, visibleExtraParam1, visibleExtraParam2);
    }

    @Override
    public void resolvePlay() {
        synchronized (playerList) {
            //starting to calculate the points
            int firstThrownPos = findPlayerPos(firstThrownPlayer);
            int winnerPos = findPlayerPos(firstThrownPlayer);
            // The leader's card starts as the winner, and the trick's points add up every card
            // played.
            Card winnerCard = findPlayer(firstThrownPlayer).playerCenterGroup.getCard(0);
            int currentPos = firstThrownPos;
            boolean resolved = false;
            int totalPoints = winnerCard.getCardValue();

            while (!resolved) {
                //Get next pos
                if (currentPos < (MAX_PLAYERS - 1)) {
                    currentPos++;
                } else {
                    currentPos = 0;
                }

                if (currentPos == firstThrownPos) {
                    resolved = true;
                } else {
                    // isInUse is tested first because placeholder seats have no card groups.
                    if ((playerList[currentPos].isInUse()) && (playerList[currentPos].playerCenterGroup.getGroupSize() > 0)) { //Making sure that this particular player actually played
                        Card otherCard = playerList[currentPos].playerCenterGroup.getCard(0);
                        totalPoints += otherCard.getCardValue();
                        // A card of the current winner's suit wins with a higher value. On equal
                        // value, the higher number wins.
                        if (winnerCard.getCardClass().equals(otherCard.getCardClass())) {
                            //Compare values
                            if (winnerCard.getCardValue() < otherCard.getCardValue()) {
                                winnerCard = otherCard;
                                winnerPos = currentPos;
                            } else if (winnerCard.getCardValue() == otherCard.getCardValue()) {
                                //If they have the same value we should compare their numbers
                                if (winnerCard.getCardNumber() < otherCard.getCardNumber()) {
                                    winnerCard = otherCard;
                                    winnerPos = currentPos;
                                }
                            }
                        } else {
                            //Compare if the other card has the same class as the mastercard
                            if (otherCard.getCardClass().equals(masterCard.getCardClass())) {
                                winnerCard = otherCard;
                                winnerPos = currentPos;
                            }
                        }
                    }
                }
            }
            //At this point of the code, a player has already won

            //Retrieving the information of the player who won
            int winnerID = playerList[winnerPos].getID();
            String winnerName = playerList[winnerPos].getName();
            System.out.println("Wins the player with ID: " + winnerID);

            tableView.setStatus(winnerName + " gana la baza");
            tableView.startTimer(2);
            System.out.println("Timer activated");
            // Blocks until the table timer clears, before the trick is moved.
            while (tableView.timerEnabled) {
            }
            System.out.println("While finished");
            // Each occupied seat's thrown card goes to the winner's discard pile.
            for (Player p : playerList) {
                if (p.isInUse()) {
                    Card c = p.playerCenterGroup.getLastCard();
                    p.playerCenterGroup.changeGroupOfCard(c, playerList[winnerPos].playerDiscardPile);
                }
            }

            //Registering the score of this player
            newSpecialAction("MORE_POINTS", winnerID, winnerName, String.valueOf(totalPoints), "0");

            /*To give cards, we first check that there are enough left for every player (the mastercard counts as one)*/
            if (tableMainPile.getGroupSize() >= nplayers - 1) {
                resolved = false;
                currentPos = winnerPos;
                // Dealing starts at the winner's seat and runs once round the table. The main pile
                // is used first, then the face-up trump, and dealing stops when both are empty.
                while (!resolved) {
                    if (playerList[currentPos].isInUse()) {
                        if (tableMainPile.getGroupSize() > 0) {
                            Card c = tableMainPile.getLastCard();
                            Player p = playerList[currentPos];
                            msg.giveCard(c, p.getID(), p.getName(), p.getID() * 10);
                            tableMainPile.changeGroupOfCard(c, p.playerHandGroup);
                        } else if (tableDiscardPile.getGroupSize() > 0) {
                            Card c = tableDiscardPile.getLastCard();
                            Player p = playerList[currentPos];
                            msg.giveCard(c, p.getID(), p.getName(), p.getID() * 10);
                            tableDiscardPile.changeGroupOfCard(c, p.playerHandGroup);
                            p.playerHandGroup.flipGroup();
                        } else {
                            resolved = true;
                        }
                    }
                    if (currentPos < (MAX_PLAYERS - 1)) {
                        currentPos++;
                    } else {
                        currentPos = 0;
                    }
                    if (currentPos == winnerPos) {
                        resolved = true;
                    }
                }
            }
            // The trick winner leads next, and roundNumber above 1 enables trump exchanges.
            firstThrownPlayer = winnerID;
            currentPlayerTurn = winnerID;
            roundNumber++;
            //Game resolved, to the next turn
            System.out.println("Cards given");
            onPlayerStartTurn(winnerID, winnerName);
            msg.startTurn(winnerID, winnerName);
            System.out.println("Turn changed");

            //Checking to see if these are the last cards of the game (we can check just one because all players are dealt to in each round)
            if (findPlayer(firstThrownPlayer).playerHandGroup.getGroupSize() == 0) {
                endGame("ALL_OK");
            }
        }
    }

    @Override
    public void checkPlayerHands() {
    }

    @Override
    public void endGame(String reason) {
        if (reason.equals("NOT_ENOUGH_PLAYERS")) {
            //Not enough players left to go on
            tableView.setStatus("No hay suficientes jugadores");
            msg.endGame(reason, -1, "", 0);
            tableView.showOptionsDialog("Fin de la Partida", reason);
        } else if (reason.equals("ALL_OK")) {
            //Check of the winner
            int winnerPoints = 0;
            Player winner = null;

            for (int i = 0; i < playerList.length; i++) {
                if (playerList[i].isInUse()) {
                    // The comparison is strictly greater, so on a tie the earlier seat keeps the
                    // win.
                    if (playerList[i].getScore() > winnerPoints) {
                        winner = playerList[i];
                        winnerPoints = playerList[i].getScore();
                    }
                }
            }
            System.out.println("GAME ENDED, WINNER: " + winner.getID() + " POINTS: " + winner.getScore());
            tableView.setStatus(winner.getName() + " gana la partida con " + winner.getScore() + " puntos");
            msg.endGame(reason, winner.getID(), winner.getName(), winner.getScore());
            tableView.showOptionsDialog("Fin de la Partida", winner.getName());
        } else {
            System.out.println("GAME ENDED");
            msg.endGame(reason, -1, "", 0);
        }
        gameStarted = false;
    }

    @Override
    public void onError(String errorString) {
        //NOTHING
    }

    //Some auxiliary methods

    //Search and get player
    private Player findPlayer(int playerID) {
        // Returns null when no occupied seat has this ID.
        Player p = null;
        int playerPos = findPlayerPos(playerID);
        if (playerPos != -1) {
            p = playerList[playerPos];
        }
        return p;
    }

    // Search and get player pos
    private int findPlayerPos(int playerID) {
        // Returns -1 when no occupied seat has this ID. Freed seats never match.
        int pos = -1;
        synchronized (playerList) {
            int i = 0;
            for (Player p : playerList) {
                if (p.isInUse()) {
                    if (p.getID() == playerID) {
                        pos = i;
                        break;
                    }
                }
                i++;
            }
            return pos;
        }
    }

    //Get the first free pos in the array
    private int firstFree() {
        // Returns -1 when every seat is taken.
        int i;
        synchronized (playerList) {
            for (i = 0; i < playerList.length; i++) {
                if (!playerList[i].isInUse()) {
                    return i;
                }
            }
            return -1;
        }
    }

    //Get the ID of the next player in use after the given one
    private int nextValidPlayerID(int currentPlayerID) {
        // An unknown ID starts the scan at seat 0. If no other seat is occupied, the scan comes
        // back to the given player's own seat.
        synchronized (playerList) {
            int pos = findPlayerPos(currentPlayerID);
            while (true) {
                if (pos < (MAX_PLAYERS - 1)) {
                    pos++;
                } else {
                    pos = 0;
                }
                if (playerList[pos].isInUse()) {
                    break;
                }
            }
            return playerList[pos].getID();
        }
    }

}
