/*
 * Starts the real program in an LWJGL window and drives it for tests. Work that touches the scene
 * is posted to the render thread and awaited there. Taps become touch events for whatever input
 * processor the current screen installed, while Escape is pressed through the operating system.
 * Everything printed to standard output is also copied into a buffer so tests can wait for log
 * lines. Every wait has a 10 second limit and fails the test when it runs out.
 */
package com.taldetra.cardma;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.lwjgl.opengl.Display;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.taldetra.screens.SharedResources;
import com.taldetra.screens.Tableview;
import com.taldetra.servidor.JAVAServer;

/** The real program in a window, driven as a user drives it: taps on its stage, keys held on the display. */
class App {
    /**
     * Written from the render thread through System.out and read by test threads, so both sides
     * lock on it.
     */
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    static void start() throws Exception {
        final PrintStream out = System.out;
        // Each byte still goes to the previous stream, so output stays visible; the new stream
        // flushes automatically.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true));
        LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
        cfg.width = 1024;
        cfg.height = 600;
        // With forceExit off, the JVM and the test run outlive the application, so the last test
        // can check that the render thread has ended.
        cfg.forceExit = false;
        new LwjglApplication(new JAVAServer(), cfg);
        // Polls until the program has set its main menu, then waits half a second more for the
        // first frames.
        waitFor(() -> SharedResources.mainMenu != null);
        Thread.sleep(500);
    }

    static boolean running() {
        // Searches for the backend's render thread by its name; when no such thread exists, the
        // program has quit.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("LWJGL Application"));
    }

    static <T> T onRender(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        // The task runs on a coming frame of the render thread. get rethrows the task's exception
        // and gives up with a TimeoutException after 10 seconds.
        Gdx.app.postRunnable(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The condition is polled every 50 ms and the test fails with "timed out" if it is
            // still false 10 seconds after the first check.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static void waitForConsole(String line) throws Exception {
        waitFor(() -> {
            synchronized (console) {
                return console.toString().contains(line);
            }
        });
    }

    static Screen screen() {
        return SharedResources.game.getScreen();
    }

    static Stage stage() {
        // Assumes the current screen has set its Stage as the input processor, as MainMenu does in
        // show; the cast fails otherwise.
        return (Stage) Gdx.input.getInputProcessor();
    }

    /** The uppermost visible label or button of the current stage whose text starts so, else null. */
    static Actor find(String text) throws Exception {
        return onRender(() -> find(stage().getRoot(), text));
    }

    private static Actor find(Group group, String text) {
        // Children are walked last to first, topmost first, so a dialog is searched before what
        // lies under it. A hidden actor is skipped together with everything inside it.
        for (int i = group.getChildren().size - 1; i >= 0; i--) {
            Actor a = group.getChildren().get(i);
            CharSequence shown = a instanceof TextButton ? ((TextButton) a).getText()
                    : a instanceof Label ? ((Label) a).getText() : null;
            if (!a.isVisible()) {
                continue;
            } else if (shown != null && shown.toString().trim().startsWith(text)) {
                return a;
            }
            Actor inside = a instanceof Group ? find((Group) a, text) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    static void tap(String text) throws Exception {
        Actor a = find(text);
        assertNotNull("no " + text + " on the screen", a);
        tap(a);
    }

    /** A touch down and up at the middle of the actor, given to the program's input processor. */
    static void tap(Actor a) throws Exception {
        onRender(() -> {
            // The centre is converted from the actor's coordinates to stage coordinates and then
            // to screen coordinates, whose y runs downward, because touchDown takes screen
            // coordinates like real input.
            Vector2 p = stage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
            Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, Buttons.LEFT);
            return Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, Buttons.LEFT);
        });
        // Gives the program a few frames to handle any screen change the tap caused.
        Thread.sleep(100);
    }

    /** Escape held down on the display for a few frames, with the pointer over the window. */
    static void escape() throws Exception {
        // The first pause lets a screen that was just shown settle. The pointer then goes to the
        // middle of the 1024 by 600 window, and the key is held for 300 ms, long enough for
        // several frames to see it pressed.
        Thread.sleep(600);
        Robot robot = new Robot();
        robot.mouseMove(Display.getX() + 512, Display.getY() + 300);
        robot.keyPress(KeyEvent.VK_ESCAPE);
        Thread.sleep(300);
        robot.keyRelease(KeyEvent.VK_ESCAPE);
        Thread.sleep(300);
    }

    /** From the main menu: "Crear Partida", then OK in the game selector. */
    static Tableview openTable() throws Exception {
        tap("Crear Partida");
        tap("OK");
        // Polls for the screen switch instead of assuming it is done when the tap returns.
        waitFor(() -> screen() instanceof Tableview);
        return (Tableview) screen();
    }

    /** Escape, then "Salir" in the table menu. */
    static void closeTable() throws Exception {
        escape();
        tap("Salir");
        waitFor(() -> screen() == SharedResources.mainMenu);
    }
}
