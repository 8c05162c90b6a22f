package com.taldetra.cardma;

import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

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

/** The real program in a window, driven as a user drives it: taps on its stage and keys pressed on the display. */
class App {
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private static LwjglApplication app;

    static synchronized void start() throws Exception {
        if (app != null) {
            return;
        }
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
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
        cfg.forceExit = false;
        app = new LwjglApplication(new JAVAServer(), cfg);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SharedResources.mainMenu != null;
            }
        });
        Thread.sleep(500);
    }

    static boolean running() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("LWJGL Application")) {
                return true;
            }
        }
        return false;
    }

    static <T> T onRender(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        Gdx.app.postRunnable(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static void waitForConsole(final String line) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (console) {
                    return console.toString().contains(line);
                }
            }
        });
    }

    static Screen screen() {
        return SharedResources.game.getScreen();
    }

    static Stage stage() {
        return (Stage) Gdx.input.getInputProcessor();
    }

    /** The uppermost visible actor of the current stage whose text (a label's or a button's) starts so, else null. */
    static Actor find(final String text) throws Exception {
        return onRender(new Callable<Actor>() {
            public Actor call() {
                return find(stage().getRoot(), text);
            }
        });
    }

    private static Actor find(Group group, String text) {
        for (int i = group.getChildren().size - 1; i >= 0; i--) {
            Actor a = group.getChildren().get(i);
            if (!a.isVisible()) {
                continue;
            }
            if (a instanceof TextButton && ((TextButton) a).getText().toString().trim().startsWith(text)
                    || a instanceof Label && ((Label) a).getText().toString().trim().startsWith(text)) {
                return a;
            }
            if (a instanceof Group && find((Group) a, text) != null) {
                return find((Group) a, text);
            }
        }
        return null;
    }

    static void tap(String text) throws Exception {
        Actor a = find(text);
        assertTrue("no " + text + " on the screen", a != null);
        tap(a);
    }

    /** A touch down and up at the middle of the actor, given to the program's input processor. */
    static void tap(final Actor a) throws Exception {
        onRender(new Callable<Void>() {
            public Void call() {
                Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
                stage().stageToScreenCoordinates(p);
                Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, Buttons.LEFT);
                Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, Buttons.LEFT);
                return null;
            }
        });
        Thread.sleep(100);
    }

    /** Holds a key down on the display for a few frames, with the pointer over the window. */
    static void press(int awtKey) throws Exception {
        Thread.sleep(600);
        Robot robot = new Robot();
        robot.mouseMove(org.lwjgl.opengl.Display.getX() + 512, org.lwjgl.opengl.Display.getY() + 300);
        robot.keyPress(awtKey);
        Thread.sleep(300);
        robot.keyRelease(awtKey);
        Thread.sleep(300);
    }

    /** From the main menu: "Crear Partida", then OK in the game selector. */
    static Tableview openTable() throws Exception {
        tap("Crear Partida");
        tap("OK");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen() instanceof Tableview;
            }
        });
        return (Tableview) screen();
    }

    /** Escape, then "Salir" in the table menu. */
    static void closeTable() throws Exception {
        press(java.awt.event.KeyEvent.VK_ESCAPE);
        tap("Salir");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen() == SharedResources.mainMenu;
            }
        });
    }
}
