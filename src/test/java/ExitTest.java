/*
 * Boots to the main menu, moves the cursor with LEFT to entry 6 and presses FIRE until the MIDlet
 * bridge no longer reports the harness's MIDlet as current.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNotSame;

/** Exit on the main menu quits the MIDlet. */
public class ExitTest {

    @Test
    public void exitQuitsTheMidlet() {
        GameCanvas canvas = GameHarness.bootToMenu();
        GameHarness.press(GameHarness.LEFT, () -> canvas.menuScreen.selectedIndex == 6);
        GameHarness.press(GameHarness.FIRE, () -> MIDletBridge.getCurrentMIDlet() != GameHarness.midlet);
        assertNotSame(GameHarness.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
