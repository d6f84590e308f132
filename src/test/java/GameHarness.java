/*
 * Starts the game in a headless emulator and feeds it key events, which are the tests' only way of
 * driving play. Every step pairs an input with a condition: press taps until the condition holds,
 * waitFor polls it with a 30 s limit, and both fail the test through assertTrue. The boot helpers
 * build on each other in the order boot, bootToMenu, newGame, continueInTown. They leave midlet
 * and canvas in static fields that the other helpers and the test classes read.
 */
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Boots GameMIDlet headless in MicroEmulator, in the test's own JVM (one JVM per test class), and
 * drives it through the canvas' key handlers with the device key codes of GameCanvas.buildKeyTable.
 */
final class GameHarness {

    /**
     * Device key codes passed straight to keyPressed and keyReleased; the canvas's key table must
     * hold the same values.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    static MIDlet midlet;
    static GameCanvas canvas;

    private GameHarness() {
    }

    /** Starts the MIDlet as the README's start command does, with the start command's JAD properties. */
    static GameCanvas boot() {
        // Set before the emulator starts so that AWT never tries to open a display.
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "game.jad",
                "--resizableDevice", "240", "320", "GameMIDlet"});
        midlet = (MIDlet) MIDletBridge.getCurrentMIDlet();
        // Polled because the canvas may not be current yet when Headless.main returns.
        waitFor("the canvas is shown", () -> Display.getDisplay(midlet).getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        return canvas;
    }

    /** Boots, waits for the loading screen's prompt and goes on to the main menu with OK. */
    static GameCanvas bootToMenu() {
        boot();
        waitFor("the menu's loading screen is done", () -> canvas.currentScreen == canvas.menuScreen && GameEngine.tipTimer == 2);
        press(FIRE, () -> canvas.menuScreen.phase == 1);
        return canvas;
    }

    /** Waits until a loading screen is done, then presses OK until the screen's phase is the one expected. */
    static void finishLoading(SmsSendScreen screen, int phase) {
        waitFor("the loading screen is done", () -> canvas.currentScreen == screen && GameEngine.tipTimer == 2);
        press(FIRE, () -> screen.phase == phase);
    }

    /** New game from the main menu, through the overwrite question and the loading screen, into stage 1. */
    static GameCanvas newGame() {
        bootToMenu();
        GameMenuScreen menu = canvas.menuScreen;
        // FIRE on New game opens the overwrite question (subState 1); LEFT moves to choice 1,
        // which starts the game.
        press(FIRE, () -> menu.subState == 1);
        press(LEFT, () -> menu.choice == 1);
        press(FIRE, () -> canvas.currentScreen == canvas.keyState);
        waitFor("the stage's loading screen is done", () -> GameEngine.tipTimer == 2 && canvas.keyState.phase == -2);
        press(FIRE, () -> canvas.keyState.phase != -2);
        return canvas;
    }

    /**
     * Starts a new game, saves it at once with the game's own save, goes back to the main menu and
     * continues the save, which starts in the town (stage 53) with no script running.
     */
    static GameCanvas continueInTown() {
        newGame();
        // Writes the save directly, so the menu below has a save to continue from.
        GameCanvas.saveGame();
        // Returns to the main menu screen, which goes through its loading screen again before
        // finishLoading can go on.
        canvas.setScreen(canvas.menuScreen, (byte) 1, (byte) -1);
        finishLoading(canvas.menuScreen, 1);
        press(FIRE, () -> canvas.currentScreen == canvas.keyState);
        waitFor("the town's loading screen is done", () -> GameEngine.tipTimer == 2 && canvas.keyState.phase == -2);
        press(FIRE, () -> canvas.keyState.phase == 1);
        waitFor("the player stands in the town", () -> GameEngine.stage == 53 && GameEngine.player.state == 1);
        return canvas;
    }

    /** The script row the running script waits on or runs next, or null when no script runs. */
    static int[] nextRow() {
        ScriptRunner script = GameEngine.scriptRunner;
        int[][] rows = script.instructions;
        // Index pc + 1 is the row after pc. The result is null when no program is loaded or pc is
        // at or past the last row, for example pc 4 in 5 rows.
        return rows == null || script.pc + 1 >= rows.length ? null : rows[script.pc + 1];
    }

    /** Closes dialogs with OK until the script waits on a row that starts with the given values. */
    static void waitForRow(int... start) {
        waitFor("the script reaches " + java.util.Arrays.toString(start), () -> {
            if (canvas.dialog != null) {
                tap(FIRE);
            }
            int[] row = nextRow();
            // A row shorter than the prefix never matches, so the prefix may have any length up to
            // the row's.
            if (row == null || row.length < start.length) {
                return false;
            }
            for (int i = 0; i < start.length; i++) {
                if (row[i] != start[i]) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Holds a key down for the given time. */
    static void hold(int keyCode, long ms) {
        canvas.keyPressed(keyCode);
        sleep(ms);
        canvas.keyReleased(keyCode);
        // The pause after the release lets the game see the key go up before the next event.
        sleep(60);
    }

    /** Presses and releases a key once, and lets two frames pass. */
    static void tap(int keyCode) {
        canvas.keyPressed(keyCode);
        sleep(120);
        canvas.keyReleased(keyCode);
        sleep(120);
    }

    /**
     * Taps a key until the condition holds. A press that lands while a frame ends is dropped by the
     * game (paint clears the one-shot mask), so a tap that changed nothing is tried again.
     */
    static void press(int keyCode, BooleanSupplier done) {
        // At most 8 taps, each taking up to 240 ms of tapping plus 400 ms of polling, so a key
        // gets about 5 s before the assertion fails.
        for (int i = 0; i < 8 && !done.getAsBoolean(); i++) {
            tap(keyCode);
            long end = System.currentTimeMillis() + 400;
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                sleep(20);
            }
        }
        assertTrue("key " + keyCode + " had no effect", done.getAsBoolean());
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            // Checked before each sleep, so a condition that already holds returns at once and a
            // false one fails after 30 s.
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the exception cleared, leaving the shortened sleep
            // to the caller.
            Thread.currentThread().interrupt();
        }
    }
}
