/*
 * Boots once to the main menu for the whole class and checks the entries that keep the player
 * there: the start state, Continue without a save, sound, help, about, hiding and showing the app,
 * and a clip case of image drawing. No test order is fixed, so each test returns to the menu at
 * phase 1 before ending.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start and the main menu's options that stay in the menu. Every test ends back on the main menu. */
public class MainMenuTest {

    static GameCanvas canvas;
    static GameMenuScreen menu;
    static int startIndex;

    @BeforeClass
    public static void start() {
        canvas = GameHarness.bootToMenu();
        menu = canvas.menuScreen;
        // Read at setup, before any test can move the cursor, since the tests share one menu.
        startIndex = menu.selectedIndex;
    }

    /**
     * RIGHT moves the cursor until it sits on the index, then FIRE opens that entry until the
     * menu's phase is the expected one.
     */
    static void open(int index, int phase) {
        GameHarness.press(GameHarness.RIGHT, () -> menu.selectedIndex == index);
        GameHarness.press(GameHarness.FIRE, () -> menu.phase == phase);
    }

    static void back() {
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> menu.phase == 1);
    }

    @Test
    public void startGoesThroughTheLoadingScreenToTheMainMenu() {
        assertEquals(1, menu.phase);
        assertEquals("no save: the cursor starts on New game", 0, startIndex);
        assertNull(menu.saveData);
        assertNotNull(GameEngine.gameUi);
        assertEquals("http://localhost:8080/gamecenter", menu.gameCenterUrl);
    }

    @Test
    public void continueWithoutSaveShowsTheNotice() {
        GameHarness.press(GameHarness.RIGHT, () -> menu.selectedIndex == 1);
        GameHarness.press(GameHarness.FIRE, () -> menu.subState == 2);
        assertEquals(1, menu.phase);
        GameHarness.press(GameHarness.FIRE, () -> menu.subState == 0);
        assertEquals(canvas.menuScreen, canvas.currentScreen);
    }

    @Test
    public void soundIsTurnedOnAndOff() {
        open(2, 3);
        // LEFT turns sound on and RIGHT turns it off; ending on leaves the shared state on for the
        // other tests.
        GameHarness.press(GameHarness.LEFT, () -> GameEngine.soundOn);
        GameHarness.press(GameHarness.RIGHT, () -> !GameEngine.soundOn);
        GameHarness.press(GameHarness.LEFT, () -> GameEngine.soundOn);
        back();
        assertTrue(GameEngine.soundOn);
    }

    @Test
    public void helpShowsTheHelpTextAndScrolls() {
        open(3, 4);
        StringBuffer text = new StringBuffer();
        // The help text is kept in lines, which are joined so that its start can be tested no
        // matter where the lines break.
        for (int i = 0; i < canvas.helpPageLines.length; i++) {
            text.append(canvas.helpPageLines[i]);
        }
        assertTrue(text.toString().startsWith("Hướng dẫn"));
        assertEquals(0, canvas.scrollOffset);
        // DOWN must move scrollOffset off 0 for the text to count as scrolled.
        GameHarness.press(GameHarness.DOWN, () -> canvas.scrollOffset > 0);
        back();
    }

    @Test
    public void aboutShowsTheConfiguredText() {
        open(4, 5);
        assertEquals("Trò chơi nhập vai hành động. Phiên bản 1.0.", canvas.playerName);
        assertTrue(canvas.aboutPageLines[0].trim().startsWith("Trò chơi"));
        assertEquals("opens at the top", 0, canvas.scrollOffset);
        back();
    }

    @Test
    public void hidingTheAppAsksForAKeyAndAKeyResumes() {
        canvas.hideNotify();
        assertTrue(GameEngine.isInterrupted);
        canvas.showNotify();
        GameHarness.sleep(300);
        // showNotify alone keeps the overlay; FIRE clears it, and the menu is still at phase 1.
        assertTrue("the overlay stays until a key", GameEngine.isInterrupted);
        GameHarness.press(GameHarness.FIRE, () -> !GameEngine.isInterrupted);
        assertEquals(1, menu.phase);
        assertEquals(canvas.menuScreen, canvas.currentScreen);
    }

    @Test
    public void anImageDrawnAfterAClipIsSetStaysInsideIt() {
        Graphics g = Image.createImage(240, 320).getGraphics();
        GameImage.setClip(g, 10, 20, 30, 40);
        // Drawn at 0,0 on a 240x320 image; a clip width still at 30 afterwards shows that draw
        // keeps the clip set before it.
        canvas.missSprite.draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        assertEquals(30, g.getClipWidth());
    }
}
