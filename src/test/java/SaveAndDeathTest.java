/*
 * Checks what happens when the player's health runs out, and that Continue restores a save. All
 * tests share one continued game in the town, stage 53, and run in name order. Setting hp to 0
 * lets the game loop handle death: with item 169 in the bag the item is spent and health is
 * refilled on the spot; without it the player is sent back to the town and loses a tenth of the
 * gold. The last test changes the state, saves, resets, continues, and checks each value again.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;

/** Death in a stage away from the tutorials, and a save restored by Continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveAndDeathTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = GameHarness.continueInTown();
    }

    @Test
    public void a_deathSpendsARevivalItem() {
        GameEngine.gameUi.bagGrid.addItem(new Skill(169));
        GameEngine.player.hp = 0;
        GameHarness.waitFor("the player is revived", () -> GameEngine.player.hp == GameEngine.player.maxHp);
        // The revival uses up the item and keeps the player in stage 53 instead of sending them
        // anywhere.
        assertEquals(0, GameEngine.gameUi.bagGrid.countItems(169));
        assertEquals(53, GameEngine.stage);
    }

    @Test
    public void b_deathWithoutOneRespawnsInTownForATenthOfTheGold() {
        GameStats.gold = 1000;
        // Moving the player to x 500 first makes the later check of x 190 show that the respawn
        // really moved them.
        GameEngine.player.posX = GameEngine.toFixed(500);
        GameEngine.player.hp = 0;
        GameHarness.waitFor("the player is sent to the town", () -> canvas.keyState.phase == -2);
        // A tenth of 1000 is 100, so 900 gold remains; the loss is applied before the town reloads
        // in phase -2.
        assertEquals(900, GameStats.gold);
        GameHarness.finishLoading(canvas.keyState, 1);
        assertEquals(53, GameEngine.stage);
        assertEquals(GameEngine.player.maxHp, GameEngine.player.hp);
        assertEquals("back at the town's start", 190, GameEngine.player.posX >> 7);
    }

    @Test
    public void c_continueRestoresTheSave() {
        GameStats.gold = 4321;
        GameStats.exp = 42;
        GameStats.playerLevel = 3;
        Skill potion = new Skill(160);
        GameEngine.gameUi.bagGrid.addItem(potion);
        GameEngine.gameUi.bagGrid.addItem(new Skill(160));
        GameEngine.gameUi.depotGrid.addItem(new Skill(176));
        // The potion is put in the first quick slot, so after Continue quickItemA must be 160 and
        // the quick count must reach 2, one for each saved potion.
        GameEngine.setQuickItem(potion.typeId, potion.extraAttribute, (short) 0);
        QuestScript.quests[0].stage = 3;
        short weapon = GameEngine.gameUi.getItem(0).typeId;
        // The stats are recomputed from level 3 before maxHp is read, so the value compared after
        // Continue is the one that level gives.
        GameStats.computeStats(GameEngine.player);
        int maxHp = GameEngine.player.maxHp;
        GameCanvas.saveGame();

        canvas.setScreen(canvas.menuScreen, (byte) 1, (byte) -1);
        GameHarness.finishLoading(canvas.menuScreen, 1);
        // Going back to the menu and resetting clears the statics; gold at 0 shows that the values
        // checked later come from the save and not from what was left in memory.
        canvas.resetGame();
        assertEquals("a new game would start from scratch", 0, GameStats.gold);
        // With a save present, the menu's cursor starts on Continue at index 1, so a single FIRE
        // continues.
        assertEquals("Continue is offered first", 1, canvas.menuScreen.selectedIndex);
        GameHarness.press(GameHarness.FIRE, () -> canvas.currentScreen == canvas.keyState);
        GameHarness.finishLoading(canvas.keyState, 1);

        assertEquals(53, GameEngine.stage);
        assertEquals(4321, GameStats.gold);
        assertEquals(42, GameStats.exp);
        assertEquals(3, GameStats.playerLevel);
        assertEquals(maxHp, GameEngine.player.maxHp);
        assertEquals(2, GameEngine.gameUi.bagGrid.countItems(160));
        assertEquals(1, GameEngine.gameUi.depotGrid.countItems(176));
        assertEquals(160, GameEngine.quickItemA);
        assertEquals(3, QuestScript.quests[0].stage);
        assertEquals(weapon, GameEngine.gameUi.getItem(0).typeId);
        GameHarness.waitFor("the quick slot counts its potions", () -> canvas.keyState.quickCountA == 2);
    }
}
