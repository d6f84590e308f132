/*
 * Drives the slot-0 purchase prompt from a continued town game. The first test reaches the prompt
 * from the gate's stage list after marking quest 0 done, then refuses. The second sets
 * canvas.hasBonus so that play start prompts, refuses once back to the main menu, then re-enters
 * and pays. Both tests share one booted game through the static canvas and game, so the
 * name-sorted order matters: b starts from the town that a leaves behind. GameCanvas.buyData[0]
 * counts the purchase messages and is checked after every choice.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The activation purchase (slot 0): asked for at the gate once quest 0 is done, and at play start while the config flag is set. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivationTest {

    static GameCanvas canvas;
    static GameScreen game;

    @BeforeClass
    public static void start() {
        canvas = GameHarness.continueInTown();
        game = canvas.keyState;
    }

    @Test
    public void a_theGateAsksOnceQuestZeroIsDoneAndARefusalStaysInTown() {
        // Stage 4 of quest 0 is the done state the test relies on; with stageSelectPending set,
        // the gate's stage list (phase 17) must open.
        QuestScript.quests[0].stage = 4;
        GameEngine.stageSelectPending = true;
        GameHarness.waitFor("the gate's stage list opens", () -> game.phase == 17);
        GameHarness.press(GameHarness.FIRE, () -> game.phase == -3);
        assertEquals(0, canvas.weaponSlot);
        ShopTest.scrollToEnd();
        // Refusing returns play to phase 1 in the town, stage 53, with nothing counted in
        // buyData[0].
        GameHarness.press(GameHarness.LEFT_SOFT, () -> game.stage == 2);
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 1);
        assertEquals(53, GameEngine.stage);
        assertEquals(0, GameCanvas.buyData[0]);
    }

    @Test
    public void b_playStartAsksWhileTheFlagIsSetAndTakesTwoMessages() {
        canvas.hasBonus = true;
        GameHarness.waitFor("play asks for the activation", () -> game.phase == -3 && canvas.weaponSlot == 0);
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> canvas.currentScreen == canvas.menuScreen);
        assertEquals("a refusal goes back to the main menu", 0, GameCanvas.buyData[0]);

        GameHarness.finishLoading(canvas.menuScreen, 1);
        GameHarness.press(GameHarness.FIRE, () -> canvas.currentScreen == game);
        GameHarness.waitFor("the town's loading screen is done", () -> GameEngine.tipTimer == 2 && game.phase == -2);
        GameHarness.press(GameHarness.FIRE, () -> game.phase == -3);
        // Turned on before the first send; from here each LEFT_SOFT moves game.stage through 1, 0,
        // then 2, and buyData[0] reaches 2.
        bridge.Connector.acceptSends = true;
        ShopTest.scrollToEnd();
        GameHarness.press(GameHarness.LEFT_SOFT, () -> game.stage == 1);
        assertEquals("the first of two messages is counted", 1, GameCanvas.buyData[0]);
        GameHarness.press(GameHarness.LEFT_SOFT, () -> game.stage == 0);
        GameHarness.press(GameHarness.LEFT_SOFT, () -> game.stage == 2);
        assertTrue(game.success);
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 1);
        assertEquals(2, GameCanvas.buyData[0]);
        // The pause gives a renewed prompt time to appear; play still at phase 1 on the same
        // screen shows that paying ends the asking.
        GameHarness.sleep(300);
        assertEquals("paid: play goes on", 1, game.phase);
        assertSame(game, canvas.currentScreen);
    }
}
