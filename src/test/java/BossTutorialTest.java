/*
 * Runs the tutorial from a new game. It jumps to stage 2 at entry 2, waits for a script row
 * starting with 16 and checks that item 100 is equipped, then collects shot types until 41 and 47
 * both appear. It keeps closing dialogs until the script moves to stage 4. There it records
 * whether dialog 15 was open with enemy 93 present, taps through to the town at stage 53 and
 * finally compares the bag counts of item 174.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tutorial's boss stages: stage 2's script equips the sword it drops and shows bosses 91 and 92
 * firing, stage 4's shows boss 93, and dialog 15's reward sends the player to the town.
 */
public class BossTutorialTest {

    /**
     * Returns the first enemy of the type in array order, or null when none is present.
     */
    static Character enemy(int type) {
        for (int i = 0; i < GameEngine.enemies.length; i++) {
            if (GameEngine.enemies[i] != null && GameEngine.enemies[i].typeId == type) {
                return GameEngine.enemies[i];
            }
        }
        return null;
    }

    @Test
    public void stagesTwoAndFourShowTheBossesThenDialog15SendsThePlayerToTown() {
        GameCanvas canvas = GameHarness.newGame();
        GameScreen game = canvas.keyState;
        // Stage 1's last step, as its script does it: stage 2 at entry 2.
        GameEngine.nextStage = 2;
        GameEngine.entryPoint = 2;
        GameEngine.isStageChangePending = true;
        GameHarness.press(GameHarness.FIRE, () -> GameEngine.stage == 2);
        GameHarness.finishLoading(game, 1);
        GameHarness.waitForRow(16);
        assertEquals("the player picked up the dropped sword and the script equipped it", 1, GameEngine.gameUi.equipGrid.countItems(100));
        GameHarness.waitFor("bosses 91 and 92 appear", () -> enemy(91) != null && enemy(92) != null);
        java.util.Set<Integer> shots = new java.util.HashSet<Integer>();
        GameHarness.waitFor("bosses 91 and 92 fire their patterns", () -> {
            if (canvas.dialog != null) {
                GameHarness.tap(GameHarness.FIRE);
            }
            for (Projectile p : GameEngine.bullets) {
                if (p != null) {
                    shots.add(Integer.valueOf(p.typeId));
                }
            }
            return shots.contains(41) && shots.contains(47);
        });

        GameHarness.waitFor("the script sends the player to stage 4", () -> {
            if (canvas.dialog != null) {
                GameHarness.tap(GameHarness.FIRE);
            }
            return GameEngine.stage == 4;
        });
        // Counted before the reward so the final check is relative: 3 before means 4 expected.
        int returnItems = GameEngine.gameUi.bagGrid.countItems(174);
        // An array so that the lambda can write to it; each poll on stage 4 with a dialog open
        // overwrites both entries, so they describe the last such dialog before leaving.
        boolean[] seen = new boolean[2];
        GameHarness.waitFor("stage 4's dialog 15 sends the player to the town", () -> {
            if (canvas.dialog != null && GameEngine.stage == 4) {
                seen[0] = "15".equals(GameEngine.dialogName);
                seen[1] = enemy(93) != null;
            }
            // FIRE both closes dialogs and answers the loading prompt, which shows as tipTimer 2
            // with phase -2.
            if (canvas.dialog != null || GameEngine.tipTimer == 2 && game.phase == -2) {
                GameHarness.tap(GameHarness.FIRE);
            }
            return GameEngine.stage == 53 && game.phase == 1;
        });
        assertTrue("stage 4 shows dialog 15 with boss 93", seen[0] && seen[1]);
        assertEquals("with the reward's bag items", returnItems + 1, GameEngine.gameUi.bagGrid.countItems(174));
    }
}
