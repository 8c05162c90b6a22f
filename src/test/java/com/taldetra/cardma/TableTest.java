package com.taldetra.cardma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
    private final List<Phone> phones = new ArrayList<Phone>();
    private Tableview table;
    private BriscaServer brisca;

    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    @After
    public void leave() throws Exception {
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
        final Phone p = Phone.join(name);
        phones.add(p);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Player seat : brisca.playerList) {
                    if (seat.getID() == p.id) {
                        return true;
                    }
                }
                return p.got("MSG_ERROR");
            }
        });
        return p;
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        App.waitFor(condition);
    }

    private static int number(int cardClass, int rank) {
        return cardClass * 10 + rank;
    }

    /** Puts these cards of the main pile on its top, the first one uppermost: the deal takes them in that order. */
    private void stack(final int... numbers) throws Exception {
        App.onRender(new Callable<Void>() {
            public Void call() {
                for (int i = numbers.length - 1; i >= 0; i--) {
                    int index = brisca.tableMainPile.findCard("spanishSet", numbers[i]);
                    assertTrue(index != -1);
                    brisca.tableMainPile.changeGroupOfCard(brisca.tableMainPile.getCard(index), brisca.tableMainPile);
                }
                return null;
            }
        });
    }

    /** Waits for the phone's turn, then throws the card of that number (-1: its first card); returns the card. */
    private String play(Phone p, int number) throws Exception {
        p.await("MSG_TURN_STARTED " + p.id);
        String card = number == -1 ? p.hand.get(0) : p.find(number);
        assertNotNull(p.name + " holds no " + number, card);
        p.throwCard(card);
        return card;
    }

    /** The avatars on the table, by the names under them. */
    private List<String> avatars() throws Exception {
        return App.onRender(new Callable<List<String>>() {
            public List<String> call() {
                List<String> names = new ArrayList<String>();
                for (Actor a : App.stage().getActors()) {
                    if (a instanceof Avatar) {
                        names.add(((Label) ((Avatar) a).getChildren().get(1)).getText().toString());
                    }
                }
                return names;
            }
        });
    }

    private Actor avatar(final int index) throws Exception {
        return App.onRender(new Callable<Actor>() {
            public Actor call() {
                List<Actor> avatars = new ArrayList<Actor>();
                for (Actor a : App.stage().getActors()) {
                    if (a instanceof Avatar) {
                        avatars.add(a);
                    }
                }
                return avatars.get(index);
            }
        });
    }

    private static int value(String card) {
        return Integer.parseInt(card.split(" ")[3]);
    }

    private boolean faceUp(Card card) {
        return ((TextureRegionDrawable) card.getDrawable()).getRegion().getTexture() == Card.face;
    }

    @Test
    public void t01_startShowsMainMenu() throws Exception {
        assertTrue(App.screen() instanceof MainMenu);
        assertNotNull(App.find("Crear Partida"));
        assertNotNull(App.find("Salir"));
    }

    @Test
    public void t02_mainMenuOpensGameSelector() throws Exception {
        App.tap("Crear Partida");
        assertTrue(App.screen() instanceof SelectGameDialog);
        App.press(KeyEvent.VK_ESCAPE);
    }

    @Test
    public void t03_gameSelectorStepsOpensAndGoesBack() throws Exception {
        App.tap("Crear Partida");
        App.tap(">");
        App.tap(">");
        App.tap("<");
        assertNotNull(App.find("BRISCA"));
        App.press(KeyEvent.VK_ESCAPE);
        assertSame(SharedResources.mainMenu, App.screen());
        open();
        assertEquals("brisca", table.kindOfGame);
    }

    @Test
    public void t04_openTableServesAndShowsIP() throws Exception {
        open();
        assertTrue(((Label) App.find("IP: ")).getText().toString().matches("IP: \\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertNotNull(App.find("Esperando Jugadores..."));
        new Socket("localhost", 8080).close();
    }

    @Test
    public void t05_connectGetsIDAndClosingFreesSeat() throws Exception {
        open();
        Phone a = join("ana");
        Phone b = new Phone();
        phones.add(b);
        assertEquals(a.id + 1, b.id);
        assertTrue(brisca.playerList[0].isInUse());
        a.closeBlocking();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !brisca.playerList[0].isInUse();
            }
        });
        assertNotNull(App.find("ana ha abandonado la partida"));
        assertTrue(avatars().isEmpty());
    }

    @Test
    public void t06_joinSeatsSixThenRefuses() throws Exception {
        open();
        join("p1");
        assertEquals(java.util.Arrays.asList("p1"), avatars());
        assertNotNull(App.find("p1 se ha unido a la partida de brisca"));
        assertNull(App.find("Jugar"));
        join("p2");
        assertNotNull(App.find("Jugar"));
        for (int i = 3; i <= 6; i++) {
            join("p" + i);
        }
        assertEquals("MSG_ERROR NOT_ENOUGH_SPACE", join("p7").await("MSG_ERROR"));
        App.tap("Jugar");
        assertEquals("MSG_ERROR PLEASE_WAIT", join("p8").await("MSG_ERROR"));
    }

    @Test
    public void t07_startDealsThreeAndGivesFirstTurn() throws Exception {
        open();
        Phone a = join("ana");
        Phone b = join("bea");
        App.tap("Jugar");
        for (Phone p : new Phone[] {a, b}) {
            assertEquals("MSG_GAME_STARTED brisca", p.await("MSG_GAME_STARTED"));
            for (int i = 0; i < 3; i++) {
                assertTrue(p.await("MSG_GIVE_CARD").matches("MSG_GIVE_CARD spanishSet \\w+ \\d+ \\d+ " + p.id * 10));
            }
            for (int i = 0; i < 6; i++) {
                p.await("MSG_CARD_GIVEN");
            }
        }
        assertEquals("MSG_TURN_STARTED " + a.id + " ana", a.await("MSG_TURN_STARTED"));
        assertFalse(b.got("MSG_TURN_STARTED"));
        assertEquals(33, brisca.tableMainPile.getGroupSize());
        assertTrue(faceUp(brisca.tableDiscardPile.getCard(0)));
        assertFalse(faceUp(brisca.tableMainPile.getLastCard()));
    }

    @Test
    public void t08_throwPassesTheTurn() throws Exception {
        open();
        Phone a = join("ana");
        Phone b = join("bea");
        App.tap("Jugar");
        play(a, -1);
        assertEquals("MSG_TURN_STARTED " + b.id + " bea", b.await("MSG_TURN_STARTED"));
        assertEquals(1, brisca.playerList[0].playerCenterGroup.getGroupSize());
    }

    @Test
    public void t09_lastThrowScoresDealsAndLetsWinnerLead() throws Exception {
        open();
        final Phone a = join("ana");
        final Phone b = join("bea");
        App.tap("Jugar");
        int points = value(play(a, -1)) + value(play(b, -1));
        String scored = "MSG_SPECIAL_ACTION MORE_POINTS " + points + " 0";
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.got("MSG_SPECIAL_ACTION MORE_POINTS") || b.got("MSG_SPECIAL_ACTION MORE_POINTS");
            }
        });
        Phone winner = a.got("MSG_SPECIAL_ACTION MORE_POINTS") ? a : b;
        assertEquals(scored, winner.await("MSG_SPECIAL_ACTION MORE_POINTS"));
        assertEquals("MSG_TURN_STARTED " + winner.id + " " + winner.name, winner.await("MSG_TURN_STARTED"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.hand.size() == 3 && b.hand.size() == 3;
            }
        });
        assertEquals(31, brisca.tableMainPile.getGroupSize());
    }

    @Test
    public void t10_trumpExchangeBySevenThenByTwo() throws Exception {
        open();
        while (brisca.tableDiscardPile.getCard(0).getCardValue() == 0) {
            App.closeTable();
            open();
        }
        int t = brisca.tableDiscardPile.getCard(0).getCardNumber();
        int x = (t / 10 + 1) % 4;
        int y = (t / 10 + 2) % 4;
        int seven = number(t / 10, 6);
        int two = number(t / 10, 1);
        Phone a = join("ana");
        Phone b = join("bea");
        stack(number(x, 2), seven, number(x, 3), number(x, 4), number(y, 4), number(y, 5), two, number(y, 6));
        App.tap("Jugar");
        play(a, number(x, 2));
        play(b, number(x, 4));
        assertEquals("MSG_SPECIAL_ACTION MASTERCARD_CHANGE_BY_SEVEN spanishSet " + t, a.await("MSG_SPECIAL_ACTION MASTERCARD"));
        a.send("MSG_SPECIAL_ACTION MASTERCARD_CHANGE_BY_SEVEN " + a.id + " ana spanishSet " + t);
        assertEquals("MSG_SPECIAL_ACTION TAKE_CARD spanishSet " + seven, a.await("MSG_SPECIAL_ACTION TAKE_CARD"));
        assertNotNull(a.find(t));
        assertEquals(seven, brisca.tableDiscardPile.getCard(0).getCardNumber());
        assertTrue(faceUp(brisca.tableDiscardPile.getCard(0)));
        play(a, number(x, 3));
        play(b, number(y, 4));
        assertEquals("MSG_SPECIAL_ACTION MASTERCARD_CHANGE_BY_TWO spanishSet " + seven, a.await("MSG_SPECIAL_ACTION MASTERCARD"));
        a.send("MSG_SPECIAL_ACTION MASTERCARD_CHANGE_BY_TWO " + a.id + " ana spanishSet " + seven);
        assertEquals("MSG_SPECIAL_ACTION TAKE_CARD spanishSet " + two, a.await("MSG_SPECIAL_ACTION TAKE_CARD"));
        assertNotNull(a.find(seven));
        assertEquals(two, brisca.tableDiscardPile.getCard(0).getCardNumber());
    }

    @Test
    public void t11_lastTrickEndsGameWithWinner() throws Exception {
        open();
        Phone a = join("ana");
        Phone b = join("bea");
        a.autoPlay = true;
        b.autoPlay = true;
        App.tap("Jugar");
        String finished = a.await("MSG_GAME_FINISHED", 120000);
        assertEquals(finished, b.await("MSG_GAME_FINISHED"));
        int pointsA = 0;
        int pointsB = 0;
        while (a.got("MSG_SPECIAL_ACTION MORE_POINTS")) {
            pointsA += Integer.parseInt(a.await("MSG_SPECIAL_ACTION MORE_POINTS").split(" ")[2]);
        }
        while (b.got("MSG_SPECIAL_ACTION MORE_POINTS")) {
            pointsB += Integer.parseInt(b.await("MSG_SPECIAL_ACTION MORE_POINTS").split(" ")[2]);
        }
        assertEquals(120, pointsA + pointsB);
        Phone winner = pointsA >= pointsB ? a : b;
        assertEquals("MSG_GAME_FINISHED " + winner.id + " " + winner.name + " " + Math.max(pointsA, pointsB), finished);
        assertNotNull(App.find("Gana " + winner.name));
    }

    @Test
    public void t12_quitFreesSeatPassesTurnAndEndsUnderTwo() throws Exception {
        open();
        Phone a = join("ana");
        Phone b = join("bea");
        Phone c = join("cris");
        App.tap("Jugar");
        a.await("MSG_TURN_STARTED");
        a.send("MSG_QUIT_GAME " + a.id + " bye");
        assertEquals("MSG_QUIT_GAME " + a.id + " bye", b.await("MSG_QUIT_GAME"));
        assertEquals("MSG_QUIT_GAME " + a.id + " bye", c.await("MSG_QUIT_GAME"));
        assertFalse(brisca.playerList[0].isInUse());
        b.throwCard(b.hand.get(0));
        assertEquals("MSG_TURN_STARTED " + c.id + " cris", c.await("MSG_TURN_STARTED"));
        assertFalse(b.got("MSG_ERROR"));
        b.closeBlocking();
        assertEquals("MSG_GAME_FINISHED -1 NOT_ENOUGH_PLAYERS 0", c.await("MSG_GAME_FINISHED"));
        assertNotNull(App.find("Partida cerrada"));
    }

    @Test
    public void t13_otherMessages() throws Exception {
        open();
        Phone a = join("ana");
        Phone b = join("bea");
        a.send("MSG_END_TURN " + a.id + " ana");
        assertEquals("MSG_TURN_ENDED " + a.id + " ana", a.await("MSG_TURN_ENDED"));
        assertEquals("MSG_TURN_ENDED " + a.id + " ana", b.await("MSG_TURN_ENDED"));
        a.send("MSG_TAKE_CARD " + a.id + " ana " + a.id * 10);
        a.send("MSG_HELLO " + a.id);
        App.waitForConsole("CLIENT: NOT RECOGNIZED MSG : MSG_HELLO " + a.id);
        assertFalse(a.got("MSG_ERROR"));
        assertTrue(a.isOpen());
    }

    @Test
    public void t14_tableMenuBackRestartAndLeave() throws Exception {
        open();
        Phone a = join("ana");
        App.press(KeyEvent.VK_ESCAPE);
        App.tap("Volver");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return App.find("Volver") == null;
            }
        });
        assertSame(table, App.screen());
        App.press(KeyEvent.VK_ESCAPE);
        App.tap("Reiniciar");
        assertEquals("MSG_GAME_FINISHED -1 ENDED_BY_SERVER 0", a.await("MSG_GAME_FINISHED"));
        assertTrue(App.screen() instanceof Tableview);
        assertNotSame(table, App.screen());
        table = (Tableview) App.screen();
        brisca = (BriscaServer) table.getGameServer();
        join("bea");
        assertEquals(java.util.Arrays.asList("bea"), avatars());
        App.closeTable();
        try {
            new Socket("localhost", 8080).close();
            assertTrue("port 8080 still open", false);
        } catch (java.net.ConnectException e) {
            // the table's server is closed
        }
    }

    @Test
    public void t15_selectCardThenPlayerOrOtherGroup() throws Exception {
        open();
        join("ana");
        join("bea");
        App.tap("Jugar");
        App.tap(brisca.playerList[0].playerHandGroup.getCard(0));
        App.tap(avatar(1));
        App.waitForConsole("GIVE CARD TO A PLAYER");
        App.tap(brisca.playerList[0].playerHandGroup.getCard(0));
        App.tap(brisca.tableMainPile.getLastCard());
        App.waitForConsole("MOVE CARD TO ANOTHER GROUP");
    }

    /** Same suit: the higher value wins, then the higher number; a trump beats another suit; else the lead stands. */
    @Test
    public void r01_trickWinner() throws Exception {
        open();
        int t = brisca.tableDiscardPile.getCard(0).getCardNumber();
        int x = (t / 10 + 1) % 4;
        int y = (t / 10 + 2) % 4;
        int trump = number(t / 10, t % 10 == 4 ? 5 : 4);
        Phone a = join("ana");
        Phone b = join("bea");
        stack(number(x, 7), number(y, 5), number(x, 2), number(x, 0), number(y, 3), trump, number(y, 9), number(x, 3));
        App.tap("Jugar");
        play(a, number(x, 7));
        play(b, number(x, 0));
        assertEquals("MSG_SPECIAL_ACTION MORE_POINTS 13 0", b.await("MSG_SPECIAL_ACTION MORE_POINTS"));
        play(b, number(y, 3));
        play(a, number(y, 5));
        assertEquals("MSG_SPECIAL_ACTION MORE_POINTS 0 0", a.await("MSG_SPECIAL_ACTION MORE_POINTS"));
        play(a, number(x, 2));
        play(b, trump);
        assertEquals("MSG_SPECIAL_ACTION MORE_POINTS 10 0", b.await("MSG_SPECIAL_ACTION MORE_POINTS"));
        play(b, number(y, 9));
        play(a, number(x, 3));
        assertEquals("MSG_SPECIAL_ACTION MORE_POINTS 4 0", b.await("MSG_SPECIAL_ACTION MORE_POINTS"));
        assertFalse(a.got("MSG_SPECIAL_ACTION MORE_POINTS"));
    }

    /** Off turn, from another pile, or a card not held: refused, and the turn stays. */
    @Test
    public void r02_cheatersAreRefused() throws Exception {
        open();
        Phone a = join("ana");
        Phone b = join("bea");
        App.tap("Jugar");
        a.await("MSG_TURN_STARTED");
        b.throwCard(b.hand.get(0));
        assertEquals("MSG_ERROR CHEATER", b.await("MSG_ERROR"));
        String card = a.hand.get(0);
        a.send("MSG_THROW_CARD " + a.id + " ana " + card + " " + a.id * 10);
        assertEquals("MSG_ERROR CHEATER", a.await("MSG_ERROR"));
        a.send("MSG_THROW_CARD " + a.id + " ana " + b.hand.get(0) + " " + (a.id * 10 + 1));
        assertEquals("MSG_ERROR CHEATER", a.await("MSG_ERROR"));
        assertEquals(0, brisca.playerList[0].playerCenterGroup.getGroupSize());
        a.throwCard(card);
        b.await("MSG_TURN_STARTED " + b.id);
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
        play(b, -1);
        c.await("MSG_TURN_STARTED " + c.id);
        assertFalse(b.got("MSG_ERROR"));
    }

    @Test
    public void z99_mainMenuQuits() throws Exception {
        App.tap("Salir");
        Thread.sleep(1000);
        assertFalse(App.running());
    }
}
