/*
 * Drives two phases through drawContent. Phase 0 draws a blank screen and switches straight to the
 * menu screen. Phase 8 draws the closing text prepared by loadData and an OK sprite until an OK
 * key is taken. finish records the phase and resets input, and loadData for phase 8 saves the game
 * before wrapping the closing text.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The start screen and the closing screen. GameCanvas makes it current without enterState, so
 * it starts in phase 0, which hands over to the main menu at once. Phase 8 is the closing screen
 * after the final quest's reward (GameScreen enters it after dialog9); OK returns to the menu.
 */
public final class PlayScreen extends SmsSendScreen {

    private String[] closingLines = null;

    public PlayScreen(GameCanvas host) {
        super(host);
    }

    public final void drawContent(Graphics g) {
        switch (phase) {
            case 0:
                GameCanvas.fillArea(g, 0, null);
                host.setScreen(host.menuScreen, (byte) 1, (byte) -2);
                break;
            case 8:
                GameCanvas.fillArea(g, 0, null);
                if (closingLines != null) {
                    for (int i = 0; i < closingLines.length; i++) {
                        // Lines are stacked from y 110, fontHeight + 4 pixels apart, and centred
                        // on x 120, half of the 240-pixel width.
                        GameEngine.drawOutlinedText(g, closingLines[i], 120, 110 + i * (GameCanvas.fontHeight + 4),
                                Graphics.HCENTER | Graphics.TOP, 16777215, 144872);
                    }
                }
                host.okCancelSprites[0].draw(g, 7, 318, Graphics.BOTTOM | Graphics.LEFT);
                // Only a key from GameCanvas.okKeys leaves this screen; other keys are ignored.
                if (consumeAnyClear(GameCanvas.okKeys)) {
                    host.setScreen(host.menuScreen, (byte) 1, (byte) -2);
                }
                break;
            default:
                break;
        }
    }

    // Nothing plays or is held here while the screen is hidden.
    public final void step() {
    }

    // Nothing to release.
    public final void handleKey(byte state) {
    }

    public final void finish(byte state) {
        // GameScreen restarts the stage music when it leaves its dialog, after the switch to
        // this screen; it ends here, before the menu creates its own player.
        if (GameEngine.musicPlayer != null) {
            GameEngine.musicPlayer.stop();
        }
        // phase selects the drawContent branch; any state other than 0 or 8 draws nothing.
        phase = state;
        resetInput();
    }

    public final void loadData(byte state) {
        switch (state) {
            case 8:
                // The reward (10000 gold) and the finished quest are kept for Continue.
                GameCanvas.saveGame();
                // Wrapped to 200 pixels in host.font and kept, so each frame of phase 8 reuses the
                // same lines.
                closingLines = GameEngine.wrapText("Ch\u00fac m\u1eebng! B\u1ea1n \u0111\u00e3 ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 cu\u1ed1i c\u00f9ng.\nC\u1ea3m \u01a1n b\u1ea1n \u0111\u00e3 ch\u01a1i!",
                        200, host.font, true);
                break;
            default:
                break;
        }
    }
}
