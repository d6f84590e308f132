/*
 * Plays a new game's stage 1, whose tutorial script unlocks the keys one at a time. Each test
 * waits through GameHarness.waitForRow until the script reaches its step, then presses what that
 * step asks for. The tests must therefore run in name order, each leaving the script at the next
 * step. Fights go through fightStep, which walks towards an enemy until it is within 28 units and
 * then attacks; fight repeats this for up to 60 seconds while a sampler thread records the
 * player's states so that a combo can be seen.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A new game plays stage 1 and its tutorial script, which unlocks the keys one by one. The tests
 * follow the script in order, each doing what the step it waits on asks for.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageOneTest {

    static GameCanvas canvas;
    static GameScreen game;

    @BeforeClass
    public static void start() {
        canvas = GameHarness.newGame();
        game = canvas.keyState;
    }

    /**
     * Returns the first enemy whose state is not negative, or null when every slot is empty or has
     * a negative state.
     */
    static Character enemy() {
        for (int i = 0; i < GameEngine.enemies.length; i++) {
            if (GameEngine.enemies[i] != null && GameEngine.enemies[i].state >= 0) {
                return GameEngine.enemies[i];
            }
        }
        return null;
    }

    /** Walks to the enemy and attacks until it is dead; returns the player states seen meanwhile. */
    static java.util.Set<Integer> fight(Character target) {
        // The set is synchronized because the sampler thread adds to it while the test thread may
        // read it after fight returns.
        java.util.Set<Integer> states = java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());
        Thread sampler = new Thread(() -> {
            // Samples every 5 ms and stops once the target's state goes negative or its hp reaches
            // 0, the same test that ends the fight loop.
            while (target.state >= 0 && target.hp > 0) {
                states.add(Integer.valueOf(GameEngine.player.state));
                GameHarness.sleep(5);
            }
        });
        sampler.start();
        // The 60-second limit keeps a fight that never ends from hanging the run; the caller's
        // assertions then report it.
        long end = System.currentTimeMillis() + 60000;
        while (target.state >= 0 && target.hp > 0 && System.currentTimeMillis() < end) {
            fightStep(target);
        }
        return states;
    }

    /** One step towards the enemy, or one attack once it is in reach; true for an attack. */
    static boolean fightStep(Character target) {
        // The gap is shifted to whole units, keeping its sign: a target 4000 ahead gives 4000 >> 7
        // = 31, more than 28, so RIGHT is held for 150 ms; -4000 gives -32 and LEFT is held.
        int dx = (target.posX - GameEngine.player.posX) >> 7;
        if (Math.abs(dx) > 28) {
            GameHarness.hold(dx < 0 ? GameHarness.LEFT : GameHarness.RIGHT, 150);
            return false;
        }
        GameHarness.tap(GameHarness.FIRE);
        return true;
    }

    @Test
    public void a_newGameStartsStageOneWithTheTutorialDialogs() {
        assertEquals(1, GameEngine.stage);
        assertTrue("the tutorial script runs", GameEngine.isLoaded);
        // Phase 8 is the dialog state; the first OK turns the dialog's page and keeps the same
        // Dialog object, and a second OK replaces it.
        assertEquals("dialog 5 opens", 8, game.phase);
        Dialog first = canvas.dialog;
        assertNotNull(first);
        GameHarness.tap(GameHarness.FIRE);
        assertSame("OK shows the second page", first, canvas.dialog);
        GameHarness.press(GameHarness.FIRE, () -> canvas.dialog != first);
        GameHarness.waitFor("dialog 6 opens", () -> canvas.dialog != null);
        Dialog second = canvas.dialog;
        // The right soft key skips dialog 6 at once instead of paging through it.
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> canvas.dialog != second);
        assertNotSame("back skips the dialog", second, canvas.dialog);
    }

    @Test
    public void b_movesLeftAndRight() {
        GameHarness.waitForRow(3, 4, 10);
        int x = GameEngine.player.posX;
        // Each move is checked only as a change in the right direction from the position read just
        // before the key is held.
        GameHarness.hold(GameHarness.LEFT, 400);
        assertTrue("left moves left", GameEngine.player.posX < x);
        GameHarness.waitForRow(3, 4, 12);
        x = GameEngine.player.posX;
        GameHarness.hold(GameHarness.RIGHT, 400);
        assertTrue("right moves right", GameEngine.player.posX > x);
    }

    @Test
    public void c_jumpsAndLands() {
        GameHarness.waitForRow(3, 0, -1, 22);
        int y = GameEngine.player.posY;
        GameHarness.tap(GameHarness.UP);
        // A smaller posY is higher, so the jump must rise more than 20 units and then land back at
        // the same y in state 1.
        GameHarness.waitFor("the player rises", () -> GameEngine.player.posY < y - GameEngine.toFixed(20));
        GameHarness.waitFor("the player lands", () -> GameEngine.player.posY == y && GameEngine.player.state == 1);
        GameHarness.waitForRow(3, 0, -1, 127);
        // The second jump step only needs isFalling to become true after UP, then the same
        // landing.
        GameHarness.press(GameHarness.UP, () -> GameEngine.player.isFalling);
        GameHarness.waitFor("the player lands again", () -> GameEngine.player.posY == y && GameEngine.player.state == 1);
    }

    @Test
    public void d_enemyWakesOnAHitFightsBackAndDiesToCombos() {
        GameHarness.waitForRow(3, 3);
        Character target = enemy();
        assertNotNull("the script spawns an enemy", target);
        int enemyHp = target.hp;
        // A negative waitTicks means the enemy stays still; steps are repeated until it reaches 0,
        // which follows the first hit.
        assertTrue("it stands still until it is hit", target.waitTicks < 0);
        while (target.waitTicks != 0) {
            fightStep(target);
        }
        assertTrue("the hit takes its health", target.hp < enemyHp);
        int hp = GameEngine.player.hp;
        GameHarness.waitFor("the enemy chases and hits the player", () -> GameEngine.player.hp < hp);
        // Experience is set one short of the next level, so the kill's experience must level the
        // player up.
        GameStats.exp = GameStats.expToNextLevel - 1;
        int level = GameStats.playerLevel;
        java.util.Set<Integer> states = fight(target);
        assertTrue("the enemy died", target.hp <= 0 || target.state < 0);
        GameHarness.waitFor("the enemy is gone", () -> GameEngine.activeEnemies == 0);

        assertTrue("combo: the second attack follows the first, saw " + states,
                states.contains(Integer.valueOf(9)) && states.contains(Integer.valueOf(11)));
        GameHarness.waitFor("the experience levels the player up (exp " + GameStats.exp + "/" + GameStats.expToNextLevel + ")",
                () -> GameStats.playerLevel == level + 1);
        boolean levelUpShown = false;
        for (int i = 0; i < GameEngine.messages.length; i++) {
            // A level-up shows as a message of type 7 in any slot of GameEngine.messages.
            levelUpShown |= GameEngine.messages[i] != null && GameEngine.messages[i].type == 7;
        }
        assertTrue("the level-up message shows", levelUpShown);
    }

    @Test
    public void e_skillOnSeven() {
        GameHarness.waitForRow(3, 4, 7);
        GameHarness.waitFor("the player is idle", () -> GameEngine.player.state == 1);
        // Key 7 works only once the script reaches this step; leaving state 1 shows that it did
        // something.
        GameHarness.press('7', () -> GameEngine.player.state != 1);
    }

    @Test
    public void f_weaponWheelRotatesAndFireLeaves() {
        GameHarness.waitForRow(3, 4, 0);
        GameHarness.waitFor("the player is idle", () -> GameEngine.player.state == 1);
        // Key 0 opens the weapon wheel (phase 15); RIGHT turns it so the second weapon becomes
        // item 0, LEFT turns it away again, and FIRE closes it.
        GameHarness.press('0', () -> game.phase == 15);
        Skill first = GameEngine.gameUi.getItem(0);
        Skill second = GameEngine.gameUi.getItem(1);
        assertNotNull(first);
        GameHarness.press(GameHarness.RIGHT, () -> GameEngine.gameUi.getItem(0) != first);
        assertSame("right brings the next weapon round", second, GameEngine.gameUi.getItem(0));
        GameHarness.press(GameHarness.LEFT, () -> GameEngine.gameUi.getItem(0) != second);
        GameHarness.press(GameHarness.FIRE, () -> game.phase == 1);
    }

    @Test
    public void g_skillOnNine() {
        GameHarness.waitForRow(3, 4, 9);
        GameHarness.waitFor("the player is idle", () -> GameEngine.player.state == 1);
        // Key 9 is checked the same way as key 7: from idle, the player must leave state 1.
        GameHarness.press('9', () -> GameEngine.player.state != 1);
    }

    @Test
    public void h_lastDialogSendsThePlayerOn() {
        GameHarness.waitFor("the script sends the player to stage 2", () -> {
            // OK is pressed whenever a dialog is open, so the remaining dialogs cannot stall the
            // script before it loads stage 2.
            if (canvas.dialog != null) {
                GameHarness.tap(GameHarness.FIRE);
            }
            return GameEngine.stage == 2;
        });
    }
}
