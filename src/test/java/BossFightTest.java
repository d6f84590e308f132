/*
 * Plays a whole boss encounter from a continued town game. It sets quest 7 to stage 3, sends the
 * player to stage 44 at entry 3, clears dialog 109 and finds the type-93 enemy. It waits until
 * that enemy's shots of types 49 and 50 have both been seen, then drops the enemy's health to 1
 * and attacks until it falls. Afterwards dialog 110 must open and no enemy may remain, and the
 * player walks to the opened type-19 door until stage 53 is pending or loaded.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Boss 93 on stage 44 with quest 7 accepted: the quest's event, the boss's attack pattern, its defeat and the way home. */
public class BossFightTest {

    /**
     * True only while a dialog is on screen and its name matches, so a stale dialogName with no
     * dialog open never counts.
     */
    static boolean dialog(GameCanvas canvas, String name) {
        return canvas.dialog != null && name.equals(GameEngine.dialogName);
    }

    @Test
    public void bossNinetyThreeFiresItsPatternAndIsDefeated() {
        GameCanvas canvas = GameHarness.continueInTown();
        GameScreen game = canvas.keyState;
        QuestScript.quests[7].stage = 3;
        // The door on from stage 43, which enters stage 44 at entry 3.
        GameEngine.nextStage = 44;
        GameEngine.entryPoint = 3;
        GameEngine.isStageChangePending = true;
        GameHarness.waitFor("stage 44 loads", () -> GameEngine.stage == 44 && GameEngine.tipTimer == 2 && game.phase == -2);
        GameHarness.press(GameHarness.FIRE, () -> game.phase == 8);
        assertTrue("quest 7's event opens dialog 109", dialog(canvas, "109"));
        // posX keeps 7 fraction bits, so >> 7 gives pixels: 36864 >> 7 = 288.
        assertEquals("entry 3 places the player 240 px left of the town door", 288, GameEngine.player.posX >> 7);
        GameHarness.press(GameHarness.FIRE, () -> game.phase == 1);

        Character boss = null;
        // There is no break, so with several type-93 enemies the last one in the array is kept.
        for (int i = 0; i < GameEngine.enemies.length; i++) {
            if (GameEngine.enemies[i] != null && GameEngine.enemies[i].typeId == 93) {
                boss = GameEngine.enemies[i];
            }
        }
        assertNotNull("boss 93 is there", boss);
        java.util.Set<Integer> shots = new java.util.HashSet<Integer>();
        GameHarness.waitFor("the boss fires its homing shot and its pair of shots", () -> {
            // Reset on every poll so the boss's shots cannot end the run before both shot types
            // are seen.
            GameEngine.player.hp = 100000;
            for (Projectile p : GameEngine.bullets) {
                if (p != null) {
                    shots.add(Integer.valueOf(p.typeId));
                }
            }
            return shots.contains(49) && shots.contains(50);
        });

        boss.hp = 1;
        long end = System.currentTimeMillis() + 30000;
        // Ends when the boss's state goes negative, when play leaves phase 1, when a dialog is
        // pending, or after 30 s; the waitFor below then fails if dialog 110 never opened.
        while (boss.state >= 0 && game.phase == 1 && !GameEngine.isDialogPending && System.currentTimeMillis() < end) {
            // Kept alive, and not knocked out of reach by the boss's shots.
            GameEngine.player.hp = 100000;
            GameEngine.player.maxY = 127;
            int dx = (boss.posX - GameEngine.player.posX) >> 7;
            // Walks only when the boss is over 40 px away or on the side the player is not facing,
            // treating facingDir 2 as facing left. The hold lasts 6 ms per pixel, at least 60 ms:
            // dx = -50 holds LEFT for 300 ms.
            if (Math.abs(dx) > 40 || (dx < 0) != (GameEngine.player.facingDir == 2)) {
                GameHarness.hold(dx < 0 ? GameHarness.LEFT : GameHarness.RIGHT, Math.max(60, 6 * Math.abs(dx)));
            }
            GameHarness.tap(GameHarness.FIRE);
        }
        GameHarness.waitFor("the boss's defeat opens dialog 110", () -> dialog(canvas, "110"));
        GameHarness.press(GameHarness.FIRE, () -> game.phase == 1);
        assertEquals("the boss is gone", 0, GameEngine.activeEnemies);
        GameHarness.waitFor("the town door opens and takes the player home", () -> {
            if (GameEngine.nextStage == 53 || GameEngine.stage == 53) {
                return true;
            }
            for (MessageBox door : GameEngine.items) {
                // Only a type-19 item whose flags[0] is 3 is walked to. FIRE is tapped only while
                // doorInfo holds 1 and 3.
                if (door != null && door.typeId == 19 && door.flags[0] == 3) {
                    GameHarness.hold(door.posX < GameEngine.player.posX ? GameHarness.LEFT : GameHarness.RIGHT, 60);
                }
            }
            if (GameEngine.doorInfo[0] == 1 && GameEngine.doorInfo[1] == 3) {
                GameHarness.tap(GameHarness.FIRE);
            }
            return false;
        });
    }
}
