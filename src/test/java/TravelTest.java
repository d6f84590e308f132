import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * From the town's left gate through the gate list into stage 5, a fight with a stage enemy there,
 * then the door on to stage 6 and the door back, a scripted walk and the weapon wheel there.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TravelTest {

    /**
     * Static so every test sees the same running game; it is never reset between tests.
     */
    static GameCanvas canvas;
    static GameScreen game;

    @BeforeClass
    public static void start() {
        canvas = GameHarness.continueInTown();
        game = canvas.keyState;
    }

    /** Walks left onto the town's left gate until its list opens. */
    static void toGate() {
        // Each poll holds LEFT for another 150 before checking, so the player keeps walking until
        // the phase reaches 17.
        GameHarness.waitFor("the gate list opens", () -> {
            GameHarness.hold(GameHarness.LEFT, 150);
            return game.phase == 17;
        });
    }

    @Test
    public void a_gateListMovesLocksAndEnters() {
        toGate();
        assertEquals("the left gate shows rows 0-3", 0, GameEngine.townSide);
        // The cursor walks 0→1→2→1→0; a further LEFT from 0 wraps to 3, and RIGHT from 3 wraps
        // back to 0.
        GameHarness.press(GameHarness.RIGHT, () -> GameEngine.stageCursor == 1);
        GameHarness.press(GameHarness.DOWN, () -> GameEngine.stageCursor == 2);
        GameHarness.press(GameHarness.UP, () -> GameEngine.stageCursor == 1);
        GameHarness.press(GameHarness.LEFT, () -> GameEngine.stageCursor == 0);
        GameHarness.press(GameHarness.LEFT, () -> GameEngine.stageCursor == 3);
        GameHarness.press(GameHarness.RIGHT, () -> GameEngine.stageCursor == 0);
        // At quest stage 2 the destination is locked: the first FIRE shows the notice, the second
        // hides it, and the phase stays 17.
        QuestScript.quests[0].stage = 2;
        GameHarness.press(GameHarness.FIRE, () -> !game.lockedNoticeHidden);
        GameHarness.press(GameHarness.FIRE, () -> game.lockedNoticeHidden);
        assertEquals("a locked destination stays in the list", 17, game.phase);

        // At quest stage 4, FIRE leads to phase -3 rather than a load, and backing out with
        // RIGHT_SOFT leaves GameEngine.stage unchanged at 53.
        QuestScript.quests[0].stage = 4;
        GameHarness.press(GameHarness.FIRE, () -> game.phase == -3);
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 1);
        assertEquals("without the activation the stage does not load", 53, GameEngine.stage);

        QuestScript.quests[0].stage = 3;
        toGate();
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 1);
        assertTrue("back steps off the gate", GameEngine.player.posX > GameEngine.toFixed(80));
        toGate();
        GameHarness.press(GameHarness.FIRE, () -> GameEngine.stage == 5);
        GameHarness.finishLoading(game, 1);
        // Positions carry 7 fraction bits, so >> 7 gives pixels; for example posX 15360 gives 120.
        assertEquals("entry 2 places the player right of the arrival mark", 120, GameEngine.player.posX >> 7);
    }

    static Character enemy(int type) {
        // Returns the first live slot of that kind, or null when none is left, which test b uses
        // to see that the enemy is gone.
        for (int i = 0; i < GameEngine.enemies.length; i++) {
            if (GameEngine.enemies[i] != null && GameEngine.enemies[i].typeId == type) {
                return GameEngine.enemies[i];
            }
        }
        return null;
    }

    static int drops() {
        int count = 0;
        for (int i = 0; i < GameEngine.items.length; i++) {
            if (GameEngine.items[i] != null && GameEngine.items[i].typeId == 50) {
                count++;
            }
        }
        return count;
    }

    /** Walks to the enemy and attacks until it dies, keeping the player alive. */
    static void fight(Character target) {
        // The 30000 ms deadline stops a fight that never ends from hanging; the assert below then
        // fails.
        long end = System.currentTimeMillis() + 30000;
        while (target.state >= 0 && System.currentTimeMillis() < end) {
            // The player's hp is refilled every round so they cannot die mid-fight.
            GameEngine.player.hp = GameEngine.player.maxHp;
            int dx = (target.posX - GameEngine.player.posX) >> 7;
            // The player walks while more than 28 px away or facing away (facingDir 2 is treated
            // as facing left) and attacks otherwise; a target 40 px to the left gives dx = -40, so
            // LEFT is held.
            if (Math.abs(dx) > 28 || (dx < 0) != (GameEngine.player.facingDir == 2)) {
                GameHarness.hold(dx < 0 ? GameHarness.LEFT : GameHarness.RIGHT, 100);
            } else {
                GameHarness.tap(GameHarness.FIRE);
            }
        }
        assertTrue("the enemy dies", target.state < 0);
    }

    /** Clears the stage: the player fights each enemy left, given 1 hp. */
    static void clearStage() {
        for (int i = 0; i < GameEngine.enemies.length; i++) {
            Character e = GameEngine.enemies[i];
            if (e != null && e.state >= 0) {
                // With 1 hp left, one hit kills the enemy, which keeps each fight short.
                e.hp = 1;
                fight(e);
            }
        }
    }

    /** Walks towards x (px) until the player stands at a door of the type (0 back, 1 on) and goes through it with OK. */
    static void door(int x, int type, int stage) {
        GameHarness.waitFor("the player reaches the door at " + x, () -> {
            // doorInfo[0] == 1 marks that the player stands at a door, and doorInfo[1] gives its
            // kind.
            if (GameEngine.doorInfo[0] == 1 && GameEngine.doorInfo[1] == type) {
                return true;
            }
            GameHarness.hold(x < GameEngine.player.posX >> 7 ? GameHarness.LEFT : GameHarness.RIGHT, 100);
            return false;
        });
        GameHarness.press(GameHarness.FIRE, () -> GameEngine.stage == stage);
        GameHarness.finishLoading(game, 1);
    }

    @Test
    public void b_stageEnemyNoticesChasesHitsDiesAndDrops() {
        // Kind 20 is the enemy the rest of this test tracks.
        Character imp = enemy(20);
        assertNotNull("stage 5 places an enemy of kind 20", imp);
        assertNotNull("and one of kind 24", enemy(24));
        int x = imp.posX;
        assertEquals("it waits until it notices the player", 0, imp.moveState);
        // Holding RIGHT closes in on the enemy until its moveState turns from 0 to 1.
        GameHarness.waitFor("the enemy notices the player", () -> {
            GameHarness.hold(GameHarness.RIGHT, 100);
            return imp.moveState == 1;
        });
        int hp = GameEngine.player.hp;
        GameHarness.waitFor("the enemy chases and hits the player", () -> GameEngine.player.hp < hp);
        // The enemy started to the player's right, so a smaller x means it moved towards them.
        assertTrue("it came towards the player", imp.posX < x);
        GameEngine.player.score = 10000;
        fight(imp);
        GameHarness.waitFor("the enemy is gone and its drops lie on the ground", () -> enemy(20) == null && drops() > 0);
        // Gives the drops time to fall before their resting height is checked.
        GameHarness.sleep(1000);
        for (int i = 0; i < GameEngine.items.length; i++) {
            MessageBox drop = GameEngine.items[i];
            // Drops whose confirmPending flag is set are left out of the check.
            if (drop != null && drop.typeId == 50 && !drop.confirmPending) {
                // A tile is 24 px, so row = pixel y / 24; the loop then steps down to the first
                // cell whose value is above 30.
                int row = (drop.posY >> 7) / 24;
                while (GameEngine.collisionMap[row][(drop.posX >> 7) / 24] <= 30) {
                    row++;
                }
                // The drop must rest within half a tile of that row's top; with y 250 and ground
                // at row 11 (top 264) the gap is 14, so the check fails.
                assertTrue("a drop falls to the ground below it (camera y " + GameEngine.cameraY + ")",
                        Math.abs((drop.posY >> 7) - 24 * row) <= 12);
            }
        }
    }

    @Test
    public void c_doorOnAndDoorBack() {
        clearStage();
        // The door on, at x 912, leads to stage 6, whose arrival point is entry 0 at x 48.
        door(912, 1, 6);
        assertEquals("entry 0: at the back door", 48, GameEngine.player.posX >> 7);
        assertNotNull("stage 6 loads its kinds", enemy(28));
        clearStage();
        // The back door at x 24 returns to stage 5, placing the player at the door on (x 912).
        door(24, 0, 5);
        assertEquals("entry 1: at the door on", 912, GameEngine.player.posX >> 7);
    }

    @Test
    public void d_aScriptedWalkToWhereTheUnitStandsEndsAtOnce() {
        ScriptRunner script = GameEngine.scriptRunner;
        int x = GameEngine.player.posX >> 7;
        // Snaps the player to a whole pixel so that the script's target x matches the position
        // exactly.
        GameEngine.player.posX = x << 7;
        // As a stage's box hands its table to the script: unit 60 appears 40 px left of the player,
        // then it and the player are each sent to where they stand.
        script.instructions = new int[][] {{0, 0, 0}, {23, -40, 0, 20, 2, 60, -1}, {12, 60, 60, 0}, {13, -1, x}, {0}};
        script.pc = 0;
        // Setting isLoaded starts the script from pc 0; the script clears the flag when it ends.
        GameEngine.isLoaded = true;
        GameHarness.waitFor("the script ends", () -> !GameEngine.isLoaded);
        // tileTable[60][0] holds the enemies index of unit 60.
        Character unit = GameEngine.enemies[GameEngine.tileTable[60][0]];
        // A tolerance of one tile (24 px) allows for a step or two before the walk ends.
        assertTrue("the player stays", Math.abs((GameEngine.player.posX >> 7) - x) < 24);
        assertTrue("the unit stays", Math.abs((unit.posX >> 7) - (x - 40)) < 24);
    }

    @Test
    public void e_theWeaponWheelOpensWithTheFirstSlotEmpty() {
        // Empties the first slot of the first batch, the case this test covers.
        GameEngine.gameUi.equipGrid.batches[0].clearSlot(0);
        GameHarness.waitFor("the player is idle", () -> GameEngine.player.state == 1);
        GameHarness.press('0', () -> game.phase == 15);
        // With the first slot empty, the wheel's actionIndex settles on 5.
        GameHarness.waitFor("the wheel shows the empty slot", () -> GameEngine.weaponWheel.actionIndex == 5);
        GameHarness.press(GameHarness.FIRE, () -> game.phase == 1);
    }
}
