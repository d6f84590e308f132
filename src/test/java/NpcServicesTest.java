/*
 * Checks the town NPCs' services from a continued town game, driving each through its menu with
 * keys and reading MenuScreen's private counters by reflection. talkTo walks to an NPC and opens
 * its menu, and choose picks an entry by its option value in talkTarget.flags. pick selects a grid
 * item, confirm answers yes, and leave closes a notice and then the menu. Tests run in name order
 * on one shared game and build on each other: repair and the refusal test reuse the sword that the
 * forge test added and upgraded. freeInTown backs out to phase 1 before each test.
 */
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The town NPCs' services, each driven through the NPC's menu with keys. Every test starts and
 * ends with the player free in the town.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcServicesTest {

    static GameCanvas canvas;
    static GameScreen game;
    static MenuScreen menu;

    @BeforeClass
    public static void start() {
        canvas = GameHarness.continueInTown();
        game = canvas.keyState;
        menu = GameEngine.gameUi;
    }

    /** Backs out of whatever a failed test left open. */
    @Before
    public void freeInTown() {
        GameHarness.waitFor("the player is free in the town", () -> {
            if (game.phase != 1) {
                // RIGHT_SOFT is tapped until play is back at phase 1, within waitFor's 30 s.
                GameHarness.tap(GameHarness.RIGHT_SOFT);
            }
            return game.phase == 1;
        });
    }

    /** A private counter of the menu (subState, npcMenuCursor, confirmCursor...). */
    static int field(String name) {
        try {
            java.lang.reflect.Field f = MenuScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            // Read through Number so that byte, short and int counters all come back as int; a
            // missing field fails the test as an AssertionError.
            return ((Number) f.get(menu)).intValue();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Every roll of the game's dice gives the value. */
    static void dice(int value) throws ReflectiveOperationException {
        // A static field, so set(null, ...) replaces it for the whole game. Only the no-argument
        // nextInt is overridden; other Random methods keep their normal results.
        java.lang.reflect.Field f = GameEngine.class.getDeclaredField("random");
        f.setAccessible(true);
        f.set(null, new java.util.Random() {
            public int nextInt() {
                return value;
            }
        });
    }

    /** Stands a little left of the NPC, walks up to it and opens its menu with OK. */
    static void talkTo(int type) {
        MessageBox npc = null;
        // There is no break, so with several NPCs of the type the last one in items is used; with
        // none, target is null and the next line throws.
        for (int i = 0; i < GameEngine.items.length; i++) {
            if (GameEngine.items[i] != null && GameEngine.items[i].typeId == type) {
                npc = GameEngine.items[i];
            }
        }
        MessageBox target = npc;
        // Placed 60 px left of the NPC at its height, then walked right in 60 ms steps until the
        // NPC's confirmPending shows it is in reach.
        GameEngine.player.posX = target.posX - GameEngine.toFixed(60);
        GameEngine.player.posY = target.posY;
        GameHarness.waitFor("the player stands beside NPC " + type, () -> {
            GameHarness.hold(GameHarness.RIGHT, 60);
            return target.confirmPending;
        });
        GameHarness.press(GameHarness.FIRE, () -> game.phase == 16);
        assertEquals(target, GameEngine.talkTarget);
    }

    /** Moves the NPC menu's cursor to the option and picks it. */
    static void choose(int option, BooleanSupplier done) {
        int index = 0;
        // The menu's entries are the values in talkTarget.flags, so the option's index there is
        // the cursor position to reach; an option the NPC lacks runs past the array's end.
        while (GameEngine.talkTarget.flags[index] != option) {
            index++;
        }
        int at = index;
        GameHarness.press(GameHarness.DOWN, () -> field("npcMenuCursor") == at);
        GameHarness.press(GameHarness.FIRE, done);
    }

    /** Answers yes on the yes/no prompt. */
    static void confirm(BooleanSupplier done) {
        GameHarness.waitFor("the prompt asks", () -> field("subState") == 3);
        // Yes is confirmCursor 1, reached with LEFT.
        GameHarness.press(GameHarness.LEFT, () -> field("confirmCursor") == 1);
        GameHarness.press(GameHarness.FIRE, done);
    }

    /** Moves right to the first item of the type on the page and picks the first option of its popup. */
    static void pick(int type) {
        GameHarness.press(GameHarness.RIGHT, () -> menu.selectedItem != null && menu.selectedItem.typeId == type);
        // The first FIRE opens the item's popup (subState 1); the second takes its first option
        // and leaves that state.
        GameHarness.press(GameHarness.FIRE, () -> field("subState") == 1);
        GameHarness.press(GameHarness.FIRE, () -> field("subState") != 1);
    }

    /** Closes the menu's notice, then the menu. */
    static void leave() {
        GameHarness.press(GameHarness.FIRE, () -> field("subState") == 0);
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 1);
    }

    @Test
    public void a_talkOpensTheNpcsDialog() {
        talkTo(11);
        choose(0, () -> game.phase == 8);
        assertEquals("NPC 11 tells dialog 2", "2", GameEngine.dialogName);
        GameHarness.waitFor("the dialog ends", () -> {
            GameHarness.tap(GameHarness.FIRE);
            return game.phase == 1;
        });
    }

    @Test
    public void b_tradeBuysAndSells() {
        // 1200 gold buys two potions at 500, leaving 200; selling one back gives a tenth, 50,
        // which makes 250.
        GameStats.gold = 1200;
        talkTo(11);
        choose(2, () -> field("mode") == 1);
        GameHarness.press(GameHarness.UP, () -> menu.currentGrid == menu.smithGrid);
        Batch stock = menu.smithGrid.batches[0];
        // The stock count is read first so that the check after buying is relative: two fewer.
        int onOffer = stock.counts[stock.findSlot(160)];
        pick(160);
        // UP raises the amount to buy until countValue is 2.
        GameHarness.press(GameHarness.UP, () -> field("countValue") == 2);
        GameHarness.press(GameHarness.FIRE, () -> field("subState") == 3);
        confirm(() -> menu.bagGrid.countItems(160) == 2);
        assertEquals("two potions at 500", 200, GameStats.gold);
        assertEquals(onOffer - 2, stock.counts[stock.findSlot(160)]);

        GameHarness.press(GameHarness.DOWN, () -> menu.currentGrid == menu.bagGrid);
        pick(160);
        GameHarness.press(GameHarness.FIRE, () -> field("subState") == 3);
        confirm(() -> menu.bagGrid.countItems(160) == 1);
        assertEquals("one potion sells for a tenth", 250, GameStats.gold);
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 1);
    }

    @Test
    public void c_forgeUpgradesWithGoldAndMaterialOrFails() throws Exception {
        Skill sword = new Skill(113);
        menu.bagGrid.addItem(sword);
        menu.bagGrid.addCopies(new Skill(175), 2);
        // 300 gold and two scrolls of type 175 pay for two attempts at 100 gold and one scroll
        // each.
        GameStats.gold = 300;
        int attack = sword.stats.attack;
        talkTo(12);
        choose(3, () -> field("mode") == 2);
        // A roll of 99 makes the upgrade succeed. The dice(0) below makes the second attempt fail,
        // and it still costs 100 gold and the last scroll.
        dice(99);
        pick(113);
        confirm(() -> sword.stats.upgradeLevel == 1);
        assertTrue("the upgrade raises the attack", sword.stats.attack > attack);
        assertEquals(200, GameStats.gold);
        assertEquals(1, menu.bagGrid.countItems(175));
        GameHarness.press(GameHarness.FIRE, () -> field("subState") == 0);

        dice(0);
        pick(113);
        confirm(() -> GameStats.gold == 100);
        assertEquals("the failed upgrade leaves the sword as it was", 1, sword.stats.upgradeLevel);
        assertEquals(1, menu.bagGrid.countItems(113));
        assertEquals("and still takes the material", 0, menu.bagGrid.countItems(175));
        leave();
    }

    @Test
    public void d_repairAllMendsEveryWeapon() {
        Skill worn = menu.getItem(0);
        Skill sword = menu.bagGrid.findItem(113);
        // Wear of 80 and of 160 costs an eighth each, 10 plus 20, so 100 gold becomes 70.
        worn.stats.durability = worn.stats.maxDurability - 80;
        sword.stats.durability = sword.stats.maxDurability - 160;
        GameStats.gold = 100;
        talkTo(12);
        choose(4, () -> field("subState") == 3);
        confirm(() -> worn.stats.durability == worn.stats.maxDurability);
        assertEquals(sword.stats.maxDurability, sword.stats.durability);
        assertEquals("an eighth of the wear", 100 - 10 - 20, GameStats.gold);
        leave();
    }

    @Test
    public void e_depotTakesInAndGivesBack() {
        talkTo(10);
        choose(5, () -> field("mode") == 4);
        pick(193);
        GameHarness.waitFor("the item is stored", () -> menu.depotGrid.countItems(193) == 1);
        assertEquals(0, menu.bagGrid.countItems(193));
        GameHarness.press(GameHarness.UP, () -> menu.currentGrid == menu.depotGrid);
        pick(193);
        GameHarness.waitFor("the item is back", () -> menu.bagGrid.countItems(193) == 1);
        assertEquals(0, menu.depotGrid.countItems(193));
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 1);
    }

    @Test
    public void f_expandDepotAddsSlotsForGold() {
        GameStats.gold = 1500;
        int slots = menu.depotGrid.batches[0].capacity;
        talkTo(10);
        choose(6, () -> field("subState") == 3);
        // Costs 1000 of the 1500 gold and adds 20 slots to the first batch, and depotUpgrades
        // becomes 1.
        confirm(() -> menu.depotGrid.batches[0].capacity == slots + 20);
        assertEquals(500, GameStats.gold);
        assertEquals(1, GameEngine.depotUpgrades);
        leave();
    }

    @Test
    public void g_saveWritesTheRecord() throws Exception {
        GameStats.gold = 4321;
        talkTo(14);
        choose(7, () -> field("subState") == 5);
        // Reads the saved record back; bytes 6 to 9 are read as a big-endian int and must hold the
        // gold.
        byte[] record = GameEngine.accessRecord(true, null, "save");
        assertNotNull(record);
        assertEquals("the gold follows two bytes and the health", 4321,
                new java.io.DataInputStream(new java.io.ByteArrayInputStream(record, 6, 4)).readInt());
        leave();
    }

    @Test
    public void h_servicesRefuseWithoutGoldOrMaterial() {
        Skill worn = menu.getItem(0);
        worn.stats.durability = worn.stats.maxDurability - 80;
        // 5 gold is below the 10 that 80 wear costs, so repair shows only a notice, subState 5.
        GameStats.gold = 5;
        talkTo(12);
        choose(4, () -> field("subState") == 5);
        GameHarness.press(GameHarness.FIRE, () -> field("subState") == 0);
        GameStats.gold = 150;
        // The forge test used up the scrolls, so even with 150 gold the forge stops at a notice
        // and nothing is paid.
        choose(3, () -> field("mode") == 2);
        pick(113);
        assertEquals("no scroll: only a notice", 5, field("subState"));
        leave();
        assertEquals(150, GameStats.gold);
        assertTrue("the weapon stays worn", worn.stats.durability < worn.stats.maxDurability);
        // Still level 1 from the forge test's one success.
        assertEquals(1, menu.bagGrid.findItem(113).stats.upgradeLevel);
    }
}
