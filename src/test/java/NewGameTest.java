/*
 * Boots to the menu and opens New game twice: answering with choice 0 closes the question and
 * stays on the menu, while choice 1 switches to the game screen on stage 1.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** New game from the main menu: the overwrite question, then stage 1. */
public class NewGameTest {

    @Test
    public void newGameAsksFirstThenStartsStageOne() {
        GameCanvas canvas = GameHarness.bootToMenu();
        GameMenuScreen menu = canvas.menuScreen;
        GameHarness.press(GameHarness.FIRE, () -> menu.subState == 1);
        // RIGHT moves the question's cursor to choice 0, the no answer.
        GameHarness.press(GameHarness.RIGHT, () -> menu.choice == 0);
        GameHarness.press(GameHarness.FIRE, () -> menu.subState == 0);
        assertEquals("no: still on the menu", canvas.menuScreen, canvas.currentScreen);
        GameHarness.press(GameHarness.FIRE, () -> menu.subState == 1);
        GameHarness.press(GameHarness.LEFT, () -> menu.choice == 1);
        GameHarness.press(GameHarness.FIRE, () -> canvas.currentScreen == canvas.keyState);
        assertEquals(1, GameEngine.stage);
    }
}
