/*
 * Checks the main menu's Game centre entry, at index 5, end to end. Its prompt (menu phase 6) is
 * closed with the left soft key and opened again, and after that the same MIDlet must still be
 * current. Then the right soft key must leave the MIDlet and hand a URL to the device. The URL is
 * caught from the emulator's message listener, which is registered before the boot so that no
 * message is missed.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertSame;

/** The main menu's options that leave the game: Game centre and Exit (one JVM each, so one test a class). */
public class QuitTest {

    /**
     * Written by the listener on the emulator's thread and polled by waitFor on the test thread,
     * so it is volatile.
     */
    static volatile String requested;

    @Test
    public void gameCentreLeftReturnsRightOpensTheUrlAndQuits() {
        Message.addListener((level, title, text, error) -> {
            if (text != null && text.indexOf("handle the following URL:") >= 0) {
                // Keeps the trimmed text after the first colon, so it assumes the message has no
                // colon before the marker.
                requested = text.substring(text.indexOf(':') + 1).trim();
            }
        });
        GameCanvas canvas = GameHarness.bootToMenu();
        GameMenuScreen menu = canvas.menuScreen;
        GameHarness.press(GameHarness.RIGHT, () -> menu.selectedIndex == 5);
        GameHarness.press(GameHarness.FIRE, () -> menu.phase == 6);
        GameHarness.press(GameHarness.LEFT_SOFT, () -> menu.phase == 1);
        GameHarness.press(GameHarness.FIRE, () -> menu.phase == 6);
        // The MIDlet is still current after backing out and reopening, which shows that only the
        // right soft key quits.
        assertSame(GameHarness.midlet, MIDletBridge.getCurrentMIDlet());
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> MIDletBridge.getCurrentMIDlet() != GameHarness.midlet);
        GameHarness.waitFor("the URL is handed to the device", () -> requested != null);
        assertEquals("http://localhost:8080/gamecenter", requested);
    }
}
