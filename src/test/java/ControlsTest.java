/*
 * Exercises movement and input in stage 1 of a new game. The class setup follows the tutorial
 * script row by row, making the moves it waits for, until the player stands on the floor, and
 * stores that y in floorY. The tests then crouch, jump onto and drop through a one-way platform,
 * use a potion through the quick-item key, and hide and show the canvas. They share one game and
 * run in name order, each starting where the last one stopped.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Crouching, dropping through a platform and the quick-item keys, in stage 1 once the tutorial's first fight unlocks the keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ControlsTest {

    static GameCanvas canvas;
    static int floorY;

    @BeforeClass
    public static void start() {
        canvas = GameHarness.newGame();
        // Each waitForRow waits until the script's next row begins with the given values, closing
        // dialogs on the way; the key input between two waits is what lets the script go on to the
        // next one.
        GameHarness.waitForRow(3, 4, 10);
        GameHarness.hold(GameHarness.LEFT, 200);
        GameHarness.waitForRow(3, 4, 12);
        GameHarness.hold(GameHarness.RIGHT, 200);
        GameHarness.waitForRow(3, 0, -1, 22);
        GameHarness.press(GameHarness.UP, () -> GameEngine.player.state != 1);
        GameHarness.waitFor("the player lands", () -> GameEngine.player.state == 1);
        GameHarness.waitForRow(3, 0, -1, 127);
        GameHarness.press(GameHarness.UP, () -> GameEngine.player.isFalling);
        GameHarness.waitForRow(3, 3);
        GameHarness.waitFor("the player stands", () -> GameEngine.player.state == 1 && !GameEngine.player.isFalling);
        floorY = GameEngine.player.posY;
    }

    @Test
    public void a_crouchesThenDropsThroughAPlatform() {
        // State 24 is the crouch that DOWN enters here; holding UP for 100 ms brings back state 1
        // at floorY.
        GameHarness.press(GameHarness.DOWN, () -> GameEngine.player.state == 24);
        GameHarness.hold(GameHarness.UP, 100);
        GameHarness.waitFor("the player stands", () -> GameEngine.player.state == 1 && GameEngine.player.posY == floorY);
        // The one-way platform of map1 spans x 288..432 at y 168; a jump from below lands on it.
        GameHarness.waitFor("the player walks under the platform", () -> {
            int x = GameEngine.player.posX >> 7;
            // Steers into 330..370 px, well inside the platform's span, so that the jump lands on
            // it rather than beside it.
            if (x > 370) {
                GameHarness.hold(GameHarness.LEFT, 100);
            } else if (x < 330) {
                GameHarness.hold(GameHarness.RIGHT, 100);
            }
            x = GameEngine.player.posX >> 7;
            return x >= 330 && x <= 370;
        });
        // y grows downwards, so a smaller posY means the player rose; the landing must be more
        // than 40 px above the floor.
        GameHarness.press(GameHarness.UP, () -> GameEngine.player.posY < floorY);
        GameHarness.waitFor("the player lands on the platform",
                () -> GameEngine.player.state == 1 && GameEngine.player.posY < floorY - GameEngine.toFixed(40));
        int platformY = GameEngine.player.posY;
        GameHarness.press(GameHarness.DOWN, () -> GameEngine.player.state == 24);
        // The second DOWN, given from the crouch, drops through: posY goes past platformY and
        // settles at floorY again.
        GameHarness.press(GameHarness.DOWN, () -> GameEngine.player.posY > platformY);
        GameHarness.waitFor("the player drops to the floor", () -> GameEngine.player.posY == floorY);
    }

    @Test
    public void b_quickItemKeyUsesItsItem() {
        Skill potion = new Skill(160);
        GameEngine.gameUi.bagGrid.addItem(potion);
        GameEngine.gameUi.bagGrid.addItem(new Skill(160));
        // Binds quick slot A to the potion's type and extraAttribute; the slot counts every
        // matching bag item, two here.
        GameEngine.setQuickItem(potion.typeId, potion.extraAttribute, (short) 0);
        GameHarness.waitFor("the quick slot counts two", () -> canvas.keyState.quickCountA == 2);
        GameEngine.player.hp = GameEngine.player.maxHp / 2;
        int hp = GameEngine.player.hp;
        // '*' is the quick-item key; success shows as health rising from half of maxHp.
        GameHarness.press('*', () -> GameEngine.player.hp > hp);
        GameHarness.waitFor("one is used up", () -> canvas.keyState.quickCountA == 1);
        assertEquals(1, GameEngine.gameUi.bagGrid.countItems(160));
        assertTrue(GameEngine.player.hp <= GameEngine.player.maxHp);
    }

    @Test
    public void c_hidingTheGameAsksForAKeyAndAKeyResumes() {
        canvas.hideNotify();
        assertTrue(GameEngine.isInterrupted);
        // showNotify alone does not clear the interruption; only a key press does, and that same
        // LEFT press also resumes movement.
        canvas.showNotify();
        GameHarness.sleep(300);
        assertTrue("the overlay stays until a key", GameEngine.isInterrupted);
        int x = GameEngine.player.posX;
        GameHarness.press(GameHarness.LEFT, () -> !GameEngine.isInterrupted);
        GameHarness.hold(GameHarness.LEFT, 300);
        assertTrue("play goes on", GameEngine.player.posX < x);
    }
}
