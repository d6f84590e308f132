/*
 * Drives the town's character overlay and an NPC's quest pages with simulated key presses, and
 * reads the results from game statics and from MenuScreen's private fields through reflection.
 * start continues a saved game in the town once for the whole class and sends System.err into a
 * buffer, so that close can check that no frame threw while the overlay was open. The tests run in
 * name order and share quest state: f abandons quest 0, g accepts it again, h fills its kill count
 * and i hands it in, so running one alone or changing the order breaks the later assertions. After
 * each press the helpers wait on a state change, not on a delay.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * In the town: the character overlay (left soft key while idle) with its Status, Bag and Quest
 * tabs, then an NPC's quest page (accept, hand in), kill counting and the final quest's ending.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestTest {

    static GameCanvas canvas;
    static GameScreen game;
    static MenuScreen ui;
    static Batch bag;
    /**
     * Holds everything written to System.err once start redirects it. Nothing here ever resets it,
     * so one thrown frame makes every later close fail.
     */
    static java.io.ByteArrayOutputStream errors = new java.io.ByteArrayOutputStream();

    @BeforeClass
    public static void start() {
        canvas = GameHarness.continueInTown();
        game = canvas.keyState;
        ui = GameEngine.gameUi;
        // Only the first batch of the bag grid is used; fillBag and every slot assertion look at
        // this batch alone.
        bag = ui.bagGrid.batches[0];
        // The second argument turns on autoflush, so printed text reaches the buffer without an
        // explicit flush before close reads it.
        System.setErr(new java.io.PrintStream(errors, true)); // GameCanvas.paint prints what a frame throws
    }

    static Object field(String name) {
        try {
            // A missing field name becomes an AssertionError, so a renamed MenuScreen field fails
            // the test with the cause attached instead of surfacing as a bare reflection error.
            java.lang.reflect.Field f = MenuScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(ui);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int menuField(String name) {
        Object v = field(name);
        // Booleans map to 1 or 0 and any Number is narrowed to int, so flags such as inDetail and
        // cursors such as menuCursor can be compared the same way; a field of any other type
        // throws ClassCastException.
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    /** Opens the overlay on the given tab (0 Status, 1 Bag, 2 Quest). */
    static void openTab(int tab) {
        // The left soft key opens the overlay only from phase 1 with the player in state 1, so the
        // press would otherwise be lost; the overlay then shows as phase 16 in mode 0.
        GameHarness.waitFor("the player is idle", () -> game.phase == 1 && GameEngine.player.state == 1);
        GameHarness.press(GameHarness.LEFT_SOFT, () -> game.phase == 16);
        assertEquals(0, menuField("mode"));
        GameHarness.press(GameHarness.RIGHT, () -> menuField("menuCursor") == tab);
    }

    /** Backs out of the overlay; no frame of it may have thrown. */
    static void close() {
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 1);
        assertEquals("", errors.toString());
    }

    /** Empties the bag and puts the items given into its first slots, one each. */
    static void fillBag(int... ids) {
        // Every occupied slot up to capacity is cleared first, so the ids passed in start from
        // slot 0 whatever earlier tests left behind.
        for (int j = 0; j < bag.capacity; j++) {
            if (bag.slots[j] != null) {
                bag.clearSlot(j);
            }
        }
        for (int id : ids) {
            // Each id gets a fresh Skill, so tests can compare by identity the object they read
            // back from a slot.
            ui.bagGrid.addItem(new Skill(id));
        }
    }

    /** In the bag tab, opens the item menu of the given slot and picks the given menu id in it. */
    static void pick(int slot, int action) {
        // FIRE enters the bag's detail view, RIGHT moves ui.cursor to the slot, and FIRE opens
        // that item's menu, which shows as subState 1.
        GameHarness.press(GameHarness.FIRE, () -> menuField("inDetail") == 1);
        GameHarness.press(GameHarness.RIGHT, () -> ui.cursor == slot);
        GameHarness.press(GameHarness.FIRE, () -> menuField("subState") == 1);
        // Checking first that the id is offered makes a missing option fail with a message naming
        // the id, rather than inside the DOWN wait.
        assertTrue("menu id " + action + " is offered", indexOf(action) >= 0);
        // positions maps a menu row (actionCursor) to its menu id, so the wait compares the id
        // under the cursor and not the row number.
        GameHarness.press(GameHarness.DOWN, () -> ui.bagGrid.positions[menuField("actionCursor")] == action);
        // The press ends when subState leaves 1; the callers then tell which state it reached, for
        // example 3 for a question or 5 for a refusal.
        GameHarness.press(GameHarness.FIRE, () -> menuField("subState") != 1);
    }

    /**
     * Returns the menu row that offers the id, or -1 when the open item menu does not offer it, as
     * e checks for use (id 0).
     */
    static int indexOf(int action) {
        for (int i = 0; i < ui.bagGrid.positions.length; i++) {
            if (ui.bagGrid.positions[i] == action) {
                return i;
            }
        }
        return -1;
    }

    /** Puts the player beside the NPC of that type, talks to it with OK and opens its quest page on the given quest. */
    static void openQuest(int npc, int quest) {
        MessageBox box = null;
        // The whole array is scanned and the last match is kept, so if two NPCs share the type the
        // one at the higher index is chosen.
        for (int i = 0; i < GameEngine.items.length; i++) {
            if (GameEngine.items[i] != null && GameEngine.items[i].typeId == npc) {
                box = GameEngine.items[i];
            }
        }
        assertNotNull("NPC " + npc + " stands in the town", box);
        // The player is put 10 units left of the NPC at the same height; the wait then lets the
        // game loop settle the player and set talkTarget to this NPC before OK is pressed.
        GameEngine.player.posX = box.posX - GameEngine.toFixed(10);
        GameEngine.player.posY = box.posY;
        final MessageBox target = box;
        GameHarness.waitFor("the player stands by the NPC", () -> GameEngine.player.state == 1 && GameEngine.talkTarget == target);
        GameHarness.press(GameHarness.FIRE, () -> game.phase == 16);
        // OK beside an NPC opens the overlay in mode 5; DOWN then moves npcMenuCursor to the row
        // whose flag in target.flags is 1.
        assertEquals("the NPC menu", 5, menuField("mode"));
        GameHarness.press(GameHarness.DOWN, () -> target.flags[menuField("npcMenuCursor")] == 1);
        GameHarness.press(GameHarness.FIRE, () -> menuField("mode") == 3);
        // In the quest list (mode 3), findQuestIndex maps the selected row in selTask to a quest
        // index, so DOWN stops on the wanted quest and FIRE opens its page in mode 6.
        GameHarness.press(GameHarness.DOWN, () -> QuestScript.findQuestIndex(menuField("selTask"), 0) == quest);
        GameHarness.press(GameHarness.FIRE, () -> menuField("mode") == 6);
    }

    @Test
    public void a_statusTabDrawsAndBackCloses() {
        openTab(0);
        // The pause lets the Status tab paint for several frames, so an exception thrown while
        // drawing lands in errors before close checks it.
        GameHarness.sleep(300);
        close();
    }

    @Test
    public void b_bagUsesAPotion() {
        fillBag(160);
        // Halving hp leaves room for the potion to heal; the wait then looks for any rise above
        // the value captured before.
        GameEngine.player.hp = GameEngine.player.maxHp / 2;
        int hp = GameEngine.player.hp;
        openTab(1);
        // Menu id 0 is the use action; the same id is the one e expects to be missing for a quest
        // item.
        pick(0, 0);
        GameHarness.waitFor("the potion heals", () -> GameEngine.player.hp > hp);
        assertNull("the potion is used up", bag.slots[0]);
        close();
    }

    @Test
    public void c_bagEquipsAWeaponOfThePlayersLevel() {
        // Slot 0 gets item 102 and slot 1 item 101; the first is refused with subState 5 and the
        // message that level 6 is needed, the second is equipped.
        fillBag(102, 101);
        Skill sword = bag.slots[1];
        Skill old = ui.getItem(0);
        openTab(1);
        pick(0, 1);
        assertEquals("level 6 is needed", 5, menuField("subState"));
        // FIRE dismisses the refusal and returns the item menu to subState 0 before the second
        // pick.
        GameHarness.press(GameHarness.FIRE, () -> menuField("subState") == 0);
        pick(1, 1);
        GameHarness.press(GameHarness.FIRE, () -> ui.getItem(0) == sword);
        // The equipped weapon moves into slot 1, the slot the new sword left empty.
        assertSame("the old weapon goes to the bag", old, bag.slots[1]);
        close();
    }

    @Test
    public void d_bagDiscardsAfterYes() {
        fillBag(160);
        openTab(1);
        // Menu id 6 is discard; it first asks a question (subState 3), and LEFT moves
        // confirmCursor to 1, the answer that discards.
        pick(0, 6);
        assertEquals("asks first", 3, menuField("subState"));
        GameHarness.press(GameHarness.LEFT, () -> menuField("confirmCursor") == 1);
        GameHarness.press(GameHarness.FIRE, () -> bag.slots[0] == null);
        close();
    }

    @Test
    public void e_aQuestItemIsNeitherUsedNorDiscarded() {
        fillBag(196);
        Skill shard = bag.slots[0];
        openTab(1);
        pick(0, 6);
        // For a quest item the discard action gives a refusal (subState 5) instead of the
        // question, and the use action is not in the menu at all.
        assertEquals("a refusal, no question", 5, menuField("subState"));
        assertEquals("no use offered", -1, indexOf(0));
        GameHarness.press(GameHarness.FIRE, () -> menuField("subState") == 0);
        assertSame(shard, bag.slots[0]);
        close();
    }

    @Test
    public void f_questTabListsAndAbandons() {
        // Stage 3 (accepted) with progress 2 is set directly, so the Quest tab lists the quest and
        // its page shows the count as 2 of 5.
        QuestScript.quests[0].stage = 3;
        QuestScript.quests[0].progress[0] = 2;
        openTab(2);
        GameHarness.press(GameHarness.FIRE, () -> menuField("inDetail") == 1);
        // A second FIRE opens the quest's detail page in mode 7; its lines are read from
        // questDetailLines and joined to search for the title and the count.
        GameHarness.press(GameHarness.FIRE, () -> menuField("mode") == 7);
        String page = String.join(" ", (String[]) field("questDetailLines"));
        assertTrue(page, page.contains(QuestScript.quests[0].title) && page.contains("2/5"));
        GameHarness.press(GameHarness.FIRE, () -> menuField("subState") == 3);
        GameHarness.press(GameHarness.LEFT, () -> menuField("confirmCursor") == 1);
        // Confirming the abandon question puts the quest back to stage 2, clears its progress and
        // leaves countQuests(1) at 0.
        GameHarness.press(GameHarness.FIRE, () -> QuestScript.quests[0].stage == 2);
        assertEquals(0, QuestScript.quests[0].progress[0]);
        assertEquals(0, QuestScript.countQuests(1));
        close();
    }
    @Test
    public void g_acceptingQuestZeroOpensItsDialog() {
        // NPC type 13 offers quest 0; OK on its page accepts it, setting stage 3 and opening the
        // dialog named dialog20 in phase 8.
        openQuest(13, 0);
        GameHarness.press(GameHarness.FIRE, () -> game.phase != 16);
        assertEquals("accepted", 3, QuestScript.quests[0].stage);
        GameHarness.waitFor("the accept dialog opens", () -> game.phase == 8 && canvas.dialog != null);
        assertEquals("dialog20", GameEngine.dialogName);
        GameHarness.press(GameHarness.FIRE, () -> game.phase == 1);
    }

    @Test
    public void h_dyingImpsCountForTheKillQuest() {
        // The first enemy sprite sheet is loaded before spawning, so the imps have a sheet when
        // they are created and drawn.
        GameEngine.enemySheets[0] = new SpriteSheet("enemy0");
        int luck = GameEngine.player.score;
        GameEngine.player.score = -10000; // no drops
        for (int k = 0; k < 5; k++) {
            // The shift drops the seven fractional bits of the fixed-point position, for example
            // 25600 >> 7 = 200, because spawnEnemy takes whole units.
            GameEngine.spawnEnemy(GameEngine.player.posX >> 7, GameEngine.player.posY >> 7, (short) 20, (byte) 2, false, true, 0);
            // enemyCursor minus one is taken as the slot the spawn just filled.
            Character imp = GameEngine.enemies[GameEngine.enemyCursor - 1];
            GameHarness.waitFor("the imp dies and is gone", () -> {
                if (imp.state >= 0) {
                    imp.setState((byte) -1); // its death, again should a frame overwrite it
                }
                // Each imp must reach state -2 with no active enemies left before the next one
                // spawns, so the kills are counted one at a time.
                return imp.state == -2 && GameEngine.activeEnemies == 0;
            });
        }
        GameEngine.player.score = luck;
        // Five kills fill the quest's count to 5, and getStatus then reports 1 for quest 0.
        assertEquals(5, QuestScript.quests[0].progress[0]);
        assertEquals(1, QuestScript.getStatus(0, 1));
    }

    @Test
    public void i_handingInQuestZeroPaysItsReward() {
        // The potion count and gold are read first, so the reward is checked as a difference: 5
        // more of item 160, 500 more gold, quest 0 at stage 4 and quest 1 opened at stage 2.
        int potions = ui.bagGrid.countItems(160);
        int gold = GameStats.gold;
        openQuest(13, 0);
        GameHarness.press(GameHarness.FIRE, () -> game.phase == 1);
        assertEquals("finished", 4, QuestScript.quests[0].stage);
        assertEquals(potions + 5, ui.bagGrid.countItems(160));
        assertEquals(gold + 500, GameStats.gold);
        assertEquals("quest 1 opens", 2, QuestScript.quests[1].stage);
    }

    @Test
    public void j_theFinalQuestEndsTheGame() {
        // Quest 9 is forced to stage 3 so NPC 13 lists it for handing in; doing so gives one item
        // 170, opens dialog9 and adds 10000 gold.
        QuestScript.quests[9].stage = 3;
        int gold = GameStats.gold;
        openQuest(13, 9);
        GameHarness.press(GameHarness.FIRE, () -> game.phase != 16);
        assertEquals(1, ui.bagGrid.countItems(170));
        GameHarness.waitFor("dialog9 opens", () -> game.phase == 8 && canvas.dialog != null);
        assertEquals("dialog9", GameEngine.dialogName);
        // OK on the final dialog switches to the play screen, which loads until phase 8; a further
        // FIRE returns to the main menu, which loads until phase 1.
        GameHarness.press(GameHarness.FIRE, () -> canvas.currentScreen == canvas.playScreen);
        assertEquals(gold + 10000, GameStats.gold);
        GameHarness.finishLoading(canvas.playScreen, 8);
        GameHarness.press(GameHarness.FIRE, () -> canvas.currentScreen == canvas.menuScreen);
        GameHarness.finishLoading(canvas.menuScreen, 1);
    }
}
