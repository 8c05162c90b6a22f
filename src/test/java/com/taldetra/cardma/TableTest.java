/*
 * Plays the table's jobs and rules against the running program, one method each. Phones act as
 * WebSocket clients on port 8080 and App drives the window. Methods run in name order: t01 expects
 * the untouched main menu, and z99 quits the program, so it has to sort last. After each test
 * every phone closes and any open table is left through its menu, so each test starts at the main
 * menu. The brisca server is reached from the table to inspect seats, piles and hands; card
 * numbers follow Card, class times ten plus rank.
 */
package com.taldetra.cardma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.taldetra.screens.MainMenu;
import com.taldetra.screens.SelectGameDialog;
import com.taldetra.screens.SharedResources;
import com.taldetra.screens.Tableview;

/** The jobs of shared/JOBS.md (tNN) and the rules they rest on (rNN), played on the running program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableTest {
    /**
     * Prefix of the message telling a trick's winner its points; the word after it is the trick's
     * points, followed by a 0.
     */
    private static final String POINTS = "MSG_SPECIAL_ACTION MORE_POINTS";
    private final List<Phone> phones = new ArrayList<Phone>();
    private Tableview table;
    private BriscaServer brisca;

    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    @After
    public void leave() throws Exception {
        // Phones close first so the table sees the disconnects. closeTable runs only if a table is
        // still showing, because a test may end on another screen.
        for (Phone p : phones) {
            p.closeBlocking();
        }
        if (App.screen() instanceof Tableview) {
            App.closeTable();
        }
    }

    private void open() throws Exception {
        table = App.openTable();
        brisca = (BriscaServer) table.getGameServer();
    }

    /** A phone that joins; returns once the table has seated or refused it. */
    private Phone join(String name) throws Exception {
        Phone p = Phone.join(name);
        phones.add(p);
        // Polls until the phone has been refused or its client ID appears in a seat of playerList.
        App.waitFor(() -> p.got("MSG_ERROR") || Arrays.stream(brisca.playerList).anyMatch(s -> s.getID() == p.id));
        return p;
    }

    /** A new table where ana and bea sit, their cards given in this order (ana's three, bea's three, then the draws). */
    private Phone[] game(int... cards) throws Exception {
        // JUnit creates a new instance for each test, so brisca starts null and game opens a table
        // unless the test already has one.
        if (brisca == null) {
            open();
        }
        Phone[] two = {join("ana"), join("bea")};
        App.onRender(() -> {
            // Moving a card within the main pile puts it on top. Going from the last listed card
            // to the first leaves the first listed card uppermost; with cards 5 and 12, 12 goes up
            // first and 5 lands over it.
            for (int i = cards.length - 1; i >= 0; i--) {
                int index = brisca.tableMainPile.findCard("spanishSet", cards[i]);
                brisca.tableMainPile.changeGroupOfCard(brisca.tableMainPile.getCard(index), brisca.tableMainPile);
            }
            return null;
        });
        App.tap("Jugar");
        return two;
    }

    /** Waits for the phone's turn, then throws its card of that number (-1: its first card); returns the card. */
    private static String play(Phone p, int number) throws Exception {
        p.await("MSG_TURN_STARTED " + p.id);
        // A card string holds the four words MSG_GIVE_CARD sent: set, class, number, value.
        String card = number == -1 ? p.hand.get(0) : p.find(number);
        assertNotNull(p.name + " holds no " + number, card);
        p.throwCard(card);
        return card;
    }

    private List<Actor> avatars() throws Exception {
        return App.onRender(() -> {
            List<Actor> avatars = new ArrayList<Actor>();
            for (Actor a : App.stage().getActors()) {
                if (a instanceof Avatar) {
                    avatars.add(a);
                }
            }
            return avatars;
        });
    }

    private static boolean faceUp(Card card) {
        // A card shows its face when its drawable's texture is the shared face texture, as
        // setFaceUp sets it.
        return ((TextureRegionDrawable) card.getDrawable()).getRegion().getTexture() == Card.face;
    }

    private int trump() {
        // Reads the card at index 0 of the discard pile, which these tests treat as the trump.
        return brisca.tableDiscardPile.getCard(0).getCardNumber();
    }

    @Test
    public void t01_startShowsMainMenu() throws Exception {
        assertTrue(App.screen() instanceof MainMenu);
        assertNotNull(App.find("Salir"));
    }

    @Test
    public void t02_mainMenuOpensGameSelector() throws Exception {
        App.tap("Crear Partida");
        assertTrue(App.screen() instanceof SelectGameDialog);
        App.escape();
    }

    @Test
    public void t03_gameSelectorStepsOpensAndGoesBack() throws Exception {
        App.tap("Crear Partida");
        App.tap(">");
        App.tap(">");
        App.tap("<");
        // Two steps forward and one back on a one-game list return to the same game, whose name is
        // shown as BRISCA.
        assertNotNull(App.find("BRISCA"));
        App.escape();
        assertSame(SharedResources.mainMenu, App.screen());
        open();
        assertEquals("brisca", table.kindOfGame);
    }

    @Test
    public void t04_openTableServesAndShowsIP() throws Exception {
        open();
        // The label must show a dotted IPv4 address. The raw socket then proves that port 8080
        // accepts connections.
        assertTrue(((Label) App.find("IP: ")).getText().toString().matches("IP: \\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertNotNull(App.find("Esperando Jugadores..."));
        new Socket("localhost", 8080).close();
    }

    @Test
    public void t05_connectGetsIDAndClosingFreesSeat() throws Exception {
        open();
        Phone a = join("ana");
        // A connection that never joins still takes the next ID.
        assertEquals(a.id + 1, new Phone().id);
        a.closeBlocking();
        // Closing the socket alone must free seat 0 and remove the avatar from the stage.
        App.waitFor(() -> !brisca.playerList[0].isInUse());
        assertTrue(avatars().isEmpty());
    }

    @Test
    public void t06_joinSeatsSixThenRefuses() throws Exception {
        open();
        join("p1");
        assertEquals(1, avatars().size());
        assertNotNull(App.find("p1 se ha unido a la partida de brisca"));
        // With only one player seated, there is no Jugar button yet.
        assertNull(App.find("Jugar"));
        for (int i = 2; i <= 6; i++) {
            join("p" + i);
        }
        // Six seats fill. A seventh phone is refused for lack of space; after the start, an eighth
        // is refused because a game is under way.
        assertEquals("MSG_ERROR NOT_ENOUGH_SPACE", join("p7").await("MSG_ERROR"));
        App.tap("Jugar");
        assertEquals("MSG_ERROR PLEASE_WAIT", join("p8").await("MSG_ERROR"));
    }

    @Test
    public void t07_startDealsThreeAndGivesFirstTurn() throws Exception {
        Phone[] ab = game();
        for (Phone p : ab) {
            assertEquals("MSG_GAME_STARTED brisca", p.await("MSG_GAME_STARTED"));
            for (int i = 0; i < 3; i++) {
                // Each dealt card ends with the phone's ID times ten. Phone throws using ID times
                // ten plus one.
                assertTrue(p.await("MSG_GIVE_CARD").matches("MSG_GIVE_CARD spanishSet \\w+ \\d+ \\d+ " + p.id * 10));
            }
            for (int i = 0; i < 6; i++) {
                p.await("MSG_CARD_GIVEN");
            }
        }
        assertEquals("MSG_TURN_STARTED " + ab[0].id + " ana", ab[0].await("MSG_TURN_STARTED"));
        assertFalse(ab[1].got("MSG_TURN_STARTED"));
        // 40 cards minus six dealt and the trump laid on the discard pile leaves 33.
        assertEquals(33, brisca.tableMainPile.getGroupSize());
        assertTrue(faceUp(brisca.tableDiscardPile.getCard(0)));
        assertFalse(faceUp(brisca.tableMainPile.getLastCard()));
        assertFalse(faceUp(brisca.playerList[0].playerHandGroup.getCard(0)));
    }

    @Test
    public void t08_throwPassesTheTurn() throws Exception {
        Phone[] ab = game();
        play(ab[0], -1);
        assertEquals("MSG_TURN_STARTED " + ab[1].id + " bea", ab[1].await("MSG_TURN_STARTED"));
        assertEquals(1, brisca.playerList[0].playerCenterGroup.getGroupSize());
    }

    @Test
    public void t09_lastThrowScoresDealsAndLetsWinnerLead() throws Exception {
        Phone[] ab = game();
        String a = play(ab[0], -1);
        String b = play(ab[1], -1);
        App.waitFor(() -> ab[0].got(POINTS) || ab[1].got(POINTS));
        Phone winner = ab[0].got(POINTS) ? ab[0] : ab[1];
        // The trick's points are the values of the two thrown cards, the last word of each card
        // string.
        int points = Integer.parseInt(a.split(" ")[3]) + Integer.parseInt(b.split(" ")[3]);
        assertEquals(POINTS + " " + points + " 0", winner.await(POINTS));
        assertEquals("MSG_TURN_STARTED " + winner.id + " " + winner.name, winner.await("MSG_TURN_STARTED"));
        App.waitFor(() -> ab[0].hand.size() == 3 && ab[1].hand.size() == 3);
        // Each player drew one card, so the main pile drops from 33 to 31.
        assertEquals(31, brisca.tableMainPile.getGroupSize());
    }

    /** From the second trick the leader may swap the trump suit's seven for a trump worth points, and its two for one worth 0. */
    @Test
    public void t10_trumpExchangeBySevenThenByTwo() throws Exception {
        open();
        // Reopens the table until the trump is worth points, so a seven swap for it can be
        // offered.
        while (brisca.tableDiscardPile.getCard(0).getCardValue() == 0) {
            App.closeTable();
            open();
        }
        int t = trump();
        // x and y are the two classes after the trump's class. For trump 25 (class 2), x is 30 and
        // y is 0, while seven and two are 26 and 21.
        int x = (t / 10 + 1) % 4 * 10;
        int y = (t / 10 + 2) % 4 * 10;
        int seven = t / 10 * 10 + 6;
        int two = t / 10 * 10 + 1;
        // The first phone gets x+2, the seven and x+3; the second gets x+4, y+4 and y+5. The two
        // and y+6 are drawn after the first trick.
        Phone[] ab = game(x + 2, seven, x + 3, x + 4, y + 4, y + 5, two, y + 6);
        play(ab[0], x + 2);
        // No swap is offered on the first trick, although the leader holds the seven.
        assertFalse(ab[0].got("MSG_SPECIAL_ACTION MASTERCARD"));
        // x+2 is worth 10 and beats x+4, worth 0, in the same class, so the first phone wins and
        // is offered the swap as it leads the second trick.
        play(ab[1], x + 4);
        assertEquals("MSG_SPECIAL_ACTION MASTERCARD_CHANGE_BY_SEVEN spanishSet " + t, ab[0].await("MSG_SPECIAL_ACTION MASTERCARD"));
        String bySeven = "MSG_SPECIAL_ACTION MASTERCARD_CHANGE_BY_SEVEN " + ab[0].id + " ana spanishSet " + t;
        ab[0].send(bySeven);
        assertEquals("MSG_SPECIAL_ACTION TAKE_CARD spanishSet " + seven, ab[0].await("MSG_SPECIAL_ACTION TAKE_CARD"));
        assertNotNull(ab[0].find(t));
        assertEquals(seven, trump());
        assertTrue(faceUp(brisca.tableDiscardPile.getCard(0)));
        ab[0].send(bySeven);
        play(ab[0], x + 3);
        // y+4 belongs to another class that is not trump, so the lead stands and the first phone
        // leads the third trick holding the two.
        play(ab[1], y + 4);
        assertEquals(2, brisca.playerList[0].playerHandGroup.getGroupSize());
        // The trump is now the seven, worth 0, so the two swap is offered for it.
        assertEquals("MSG_SPECIAL_ACTION MASTERCARD_CHANGE_BY_TWO spanishSet " + seven, ab[0].await("MSG_SPECIAL_ACTION MASTERCARD"));
        ab[0].send("MSG_SPECIAL_ACTION MASTERCARD_CHANGE_BY_TWO " + ab[0].id + " ana spanishSet " + seven);
        assertEquals("MSG_SPECIAL_ACTION TAKE_CARD spanishSet " + two, ab[0].await("MSG_SPECIAL_ACTION TAKE_CARD"));
        assertNotNull(ab[0].find(seven));
        assertEquals(two, trump());
    }

    /** A whole game: the 120 points are shared out and the one with more wins (the earlier seat on a tie). */
    @Test
    public void t11_lastTrickEndsGameWithWinner() throws Exception {
        open();
        Phone[] ab = {join("ana"), join("bea")};
        ab[0].autoPlay = true;
        ab[1].autoPlay = true;
        App.tap("Jugar");
        // A full game between two autoplaying phones can take a while, hence the 120 s wait; both
        // phones must get the same result line.
        String finished = ab[0].await("MSG_GAME_FINISHED", 120000);
        assertEquals(finished, ab[1].await("MSG_GAME_FINISHED"));
        int[] points = new int[2];
        for (int i = 0; i < 2; i++) {
            // Adds up every points message the phone received; the word at index 2 is the trick's
            // points.
            while (ab[i].got(POINTS)) {
                points[i] += Integer.parseInt(ab[i].await(POINTS).split(" ")[2]);
            }
        }
        // The forty values add up to 120: each of the four classes has 11 + 10 + 2 + 3 + 4.
        assertEquals(120, points[0] + points[1]);
        // Using >= gives a tie to the earlier seat.
        Phone winner = points[0] >= points[1] ? ab[0] : ab[1];
        assertEquals("MSG_GAME_FINISHED " + winner.id + " " + winner.name + " " + Math.max(points[0], points[1]), finished);
        assertNotNull(App.find("Gana " + winner.name));
    }

    /** Quits: the seat is freed, the next one due plays, the next leads if the leader left, and the trick is
     * played out when the last one due left; under two players the game ends. */
    @Test
    public void t12_quitFreesSeatPassesTurnAndEndsUnderTwo() throws Exception {
        open();
        Phone[] p = new Phone[5];
        for (int i = 0; i < 5; i++) {
            p[i] = join("p" + i);
        }
        App.tap("Jugar");
        play(p[0], -1);
        p[1].await("MSG_TURN_STARTED");
        // The player due quits by message. Every phone is told, the seat is freed, and the turn
        // moves on to the third player.
        p[1].send("MSG_QUIT_GAME " + p[1].id + " bye");
        assertEquals("MSG_QUIT_GAME " + p[1].id + " bye", p[4].await("MSG_QUIT_GAME"));
        assertFalse(brisca.playerList[1].isInUse());
        play(p[2], -1);
        p[3].await("MSG_TURN_STARTED");
        // The leader leaves by closing its socket in the middle of the trick, while the fourth
        // player is due.
        p[0].closeBlocking();
        App.waitFor(() -> !brisca.playerList[0].isInUse());
        p[3].throwCard(p[3].hand.get(0));
        p[4].await("MSG_TURN_STARTED");
        // The last player due quits, so the trick is settled between the cards already on the
        // table.
        p[4].send("MSG_QUIT_GAME " + p[4].id + " bye");
        App.waitFor(() -> p[2].got(POINTS) || p[3].got(POINTS));
        Phone winner = p[2].got(POINTS) ? p[2] : p[3];
        winner.await("MSG_TURN_STARTED " + winner.id);
        (winner == p[2] ? p[3] : p[2]).closeBlocking();
        assertEquals("MSG_GAME_FINISHED -1 NOT_ENOUGH_PLAYERS 0", winner.await("MSG_GAME_FINISHED"));
        assertNotNull(App.find("Partida cerrada"));
    }

    @Test
    public void t13_otherMessages() throws Exception {
        open();
        Phone a = join("ana");
        Phone b = join("bea");
        // MSG_END_TURN is relayed to the others as MSG_TURN_ENDED. An unknown message is only
        // logged and sends no MSG_ERROR to its sender.
        a.send("MSG_END_TURN " + a.id + " ana");
        assertEquals("MSG_TURN_ENDED " + a.id + " ana", b.await("MSG_TURN_ENDED"));
        a.send("MSG_TAKE_CARD " + a.id + " ana " + a.id * 10);
        a.send("MSG_HELLO " + a.id);
        App.waitForConsole("CLIENT: NOT RECOGNIZED MSG : MSG_HELLO " + a.id);
        assertFalse(a.got("MSG_ERROR"));
    }

    @Test
    public void t14_tableMenuBackRestartAndLeave() throws Exception {
        open();
        Phone a = join("ana");
        App.escape();
        App.tap("Volver");
        // Volver closes the menu and keeps the same table on screen.
        App.waitFor(() -> App.find("Volver") == null);
        assertSame(table, App.screen());
        App.escape();
        App.tap("Reiniciar");
        // Reiniciar ends the game for the phones and shows a new table.
        assertEquals("MSG_GAME_FINISHED -1 ENDED_BY_SERVER 0", a.await("MSG_GAME_FINISHED"));
        assertNotSame(table, App.screen());
        brisca = (BriscaServer) ((Tableview) App.screen()).getGameServer();
        join("bea");
        // Only the newly joined phone has an avatar, so the earlier seat did not carry over to the
        // new table.
        assertEquals(1, avatars().size());
        App.closeTable();
        // Once the table is left, nothing may listen on 8080, so a ConnectException is the
        // expected outcome.
        try {
            new Socket("localhost", 8080).close();
            assertTrue("port 8080 still open", false);
        } catch (ConnectException e) {
            assertTrue(App.screen() instanceof MainMenu);
        }
    }

    @Test
    public void t15_selectCardThenPlayerOrOtherGroup() throws Exception {
        game();
        // Tap order decides the roles, as select assigns them: the hand card becomes the source
        // and the avatar or pile card the destination.
        App.tap(brisca.playerList[0].playerHandGroup.getCard(0));
        App.tap(avatars().get(1));
        App.waitForConsole("GIVE CARD TO A PLAYER");
        App.tap(brisca.playerList[0].playerHandGroup.getCard(0));
        App.tap(brisca.tableMainPile.getLastCard());
        App.waitForConsole("MOVE CARD TO ANOTHER GROUP");
    }

    /** Same suit: the higher value wins, then the higher number; a trump beats another suit; else the lead stands. */
    @Test
    public void r01_trickWinner() throws Exception {
        open();
        int t = trump();
        int x = (t / 10 + 1) % 4 * 10;
        int y = (t / 10 + 2) % 4 * 10;
        // low is a trump worth 0 that is not the turned trump: rank 4 of the trump class, or rank
        // 5 when the trump is itself rank 4 (trump 24 gives 25).
        int low = t / 10 * 10 + (t % 10 == 4 ? 5 : 4);
        Phone[] ab = game(x + 7, y + 5, x + 2, x, y + 3, low, y + 9, x + 3);
        play(ab[0], x + 7);
        play(ab[1], x);
        // x, worth 11, beats x+7, worth 2, in the same class, giving 13 points to the second
        // phone.
        assertEquals(POINTS + " 13 0", ab[1].await(POINTS));
        play(ab[1], y + 3);
        play(ab[0], y + 5);
        // Both cards are worth 0 and of one class, so the higher number, y+5, wins.
        assertEquals(POINTS + " 0 0", ab[0].await(POINTS));
        play(ab[0], x + 2);
        play(ab[1], low);
        // The trump low beats x+2 from another class although it is worth nothing, and takes its
        // 10.
        assertEquals(POINTS + " 10 0", ab[1].await(POINTS));
        play(ab[1], y + 9);
        play(ab[0], x + 3);
        // x+3 belongs to a class that is neither led nor trump, so the lead y+9 stands and wins 4
        // points.
        assertEquals(POINTS + " 4 0", ab[1].await(POINTS));
        assertFalse(ab[0].got(POINTS));
    }

    /** Off turn, from another pile, or a card not held: refused, and the turn stays. */
    @Test
    public void r02_cheatersAreRefused() throws Exception {
        Phone[] ab = game();
        Phone a = ab[0];
        a.await("MSG_TURN_STARTED");
        // Off turn: the second phone throws while the first is due.
        ab[1].throwCard(ab[1].hand.get(0));
        assertEquals("MSG_ERROR CHEATER", ab[1].await("MSG_ERROR"));
        // A throw naming ID times ten instead of ID times ten plus one is refused.
        a.send("MSG_THROW_CARD " + a.id + " ana " + a.hand.get(0) + " " + a.id * 10);
        assertEquals("MSG_ERROR CHEATER", a.await("MSG_ERROR"));
        // A card held by the other phone is refused.
        a.send("MSG_THROW_CARD " + a.id + " ana " + ab[1].hand.get(0) + " " + (a.id * 10 + 1));
        assertEquals("MSG_ERROR CHEATER", a.await("MSG_ERROR"));
        // None of the refused throws reached the first seat's thrown group.
        assertEquals(0, brisca.playerList[0].playerCenterGroup.getGroupSize());
        a.throwCard(a.hand.get(0));
        ab[1].await("MSG_TURN_STARTED " + ab[1].id);
    }

    /** The first turn goes to the first player who joined and is still seated. */
    @Test
    public void r03_firstTurnAfterFirstPlayerLeft() throws Exception {
        open();
        Phone a = join("ana");
        Phone b = join("bea");
        a.closeBlocking();
        Phone c = join("cris");
        App.tap("Jugar");
        // With the first joiner gone, the second leads and the third is due next.
        play(b, -1);
        c.await("MSG_TURN_STARTED " + c.id);
        assertFalse(b.got("MSG_ERROR"));
    }

    @Test
    public void z99_mainMenuQuits() throws Exception {
        App.tap("Salir");
        // forceExit is off, so quitting leaves the JVM running and the test can check that the
        // render thread has ended.
        Thread.sleep(1000);
        assertFalse(App.running());
    }
}
