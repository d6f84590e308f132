/*
 * Drives the shop that the right soft key opens in the town (game phase 14), its send flow, and
 * the pause menu behind its last row. It checks game statics and the records read back through
 * GameEngine.accessRecord. FIRE on a shop row opens a send screen (phase -3); the description must
 * be scrolled to its end before the left soft key sends, and game.stage 2 with game.success then
 * reports the result. The tests run in name order on one game: b expects the send to be refused, c
 * turns on bridge.Connector.acceptSends for every later test, and c's purchases stay in the
 * buydata record.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The SMS shop (right soft key in the town), its send flow behind the billing stand-in, and the pause menu it leads to. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    static GameCanvas canvas;
    static GameScreen game;

    @BeforeClass
    public static void start() {
        canvas = GameHarness.continueInTown();
        game = canvas.keyState;
    }

    static void openShopAt(int row) {
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 14);
        GameHarness.press(GameHarness.DOWN, () -> game.menuCursor == row);
    }

    /** Waits until the send screen shows a description longer than the screen, then holds down to its end. */
    static void scrollToEnd() {
        // scrollAtEnd must first be false, which shows the text is long enough to scroll; DOWN is
        // then held 100 ms at a time until it becomes true.
        GameHarness.waitFor("the description is longer than the screen", () -> !GameCanvas.scrollAtEnd);
        GameHarness.waitFor("the description is scrolled to its end", () -> {
            GameHarness.hold(GameHarness.DOWN, 100);
            return GameCanvas.scrollAtEnd;
        });
    }

    /** OK on the shop row, then scrolls the purchase's description to its end and sends. */
    static void send(int row) {
        GameHarness.press(GameHarness.DOWN, () -> game.menuCursor == row);
        GameHarness.press(GameHarness.FIRE, () -> game.phase == -3);
        scrollToEnd();
        // Only waits for the result screen (stage 2); callers check game.success themselves.
        GameHarness.press(GameHarness.LEFT_SOFT, () -> game.stage == 2);
    }

    @Test
    public void a_shopMovesWrapsNeedsBagRoomForTheGiftSetAndCloses() {
        openShopAt(0);
        // The shop has rows 0 to 3: UP from row 0 wraps to row 3, and DOWN from row 3 wraps back
        // to row 0.
        GameHarness.press(GameHarness.UP, () -> game.menuCursor == 3);
        GameHarness.press(GameHarness.DOWN, () -> game.menuCursor == 0);
        GameHarness.press(GameHarness.DOWN, () -> game.menuCursor == 1);
        BatchGrid bag = GameEngine.gameUi.bagGrid;
        // Fills the bag with item 100 until fewer than 15 slots are free, so row 1, the gift set,
        // is refused: bagHasRoom turns false and the shop stays in phase 14.
        while (bag.batches[0].capacity - bag.batches[0].usedSlots >= 15) {
            bag.addItem(new Skill(100));
        }
        GameHarness.press(GameHarness.FIRE, () -> !game.bagHasRoom);
        assertEquals("no SMS without 15 free bag slots", 14, game.phase);
        GameHarness.waitFor("the message closes", () -> game.bagHasRoom);
        // Every filler item is removed again, so later tests and the gift set purchase in c have
        // room in the bag.
        while (bag.findItem(100) != null) {
            bag.removeItem(100);
        }
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 1);
    }

    @Test
    public void b_refusedSendOffersRetryAndCancelGivesNothing() {
        int gold = GameStats.gold;
        openShopAt(2);
        GameHarness.press(GameHarness.FIRE, () -> game.phase == -3);
        assertEquals(3, canvas.weaponSlot);
        GameHarness.waitFor("the description is longer than the screen", () -> !GameCanvas.scrollAtEnd);
        // A send pressed before the text has been scrolled to its end is ignored, so stage stays
        // 0.
        GameHarness.tap(GameHarness.LEFT_SOFT);
        assertEquals("no send before the end of the text", 0, game.stage);
        scrollToEnd();
        GameHarness.press(GameHarness.LEFT_SOFT, () -> game.stage == 2);
        assertFalse("the stand-in refuses", game.success);
        // After the refusal the left soft key retries, going back to stage 0 and then to the
        // result again, and the right soft key cancels back to the shop.
        GameHarness.press(GameHarness.LEFT_SOFT, () -> game.stage == 0);
        GameHarness.press(GameHarness.LEFT_SOFT, () -> game.stage == 2);
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 14);
        assertEquals(gold, GameStats.gold);
        // A refused, cancelled send changes nothing: the gold is unchanged and all 11 buyData
        // bytes stay 0.
        assertArrayEquals(new byte[11], GameCanvas.buyData);
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 1);
    }

    @Test
    public void c_paidPurchasesAreCountedSavedAndGiven() {
        bridge.Connector.acceptSends = true;
        openShopAt(0);
        send(0);
        assertTrue(game.success);
        // Row 0 marks buyData[2], and the buydata record read back must equal the array in memory,
        // which shows the count was stored.
        assertEquals("double experience is counted", 1, GameCanvas.buyData[2]);
        assertArrayEquals(GameCanvas.buyData, GameEngine.accessRecord(true, null, "buydata"));
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 14);
        assertEquals(2, GameEngine.mode);
        assertEquals("the game is saved", 2, GameEngine.accessRecord(true, null, "save")[1]);
        // FIRE on row 0 again leaves the shop in phase 14 with no send screen, because that
        // purchase sells only once.
        GameHarness.tap(GameHarness.FIRE);
        assertEquals("double experience sells once only", 14, game.phase);

        int gold = GameStats.gold;
        send(2);
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 14);
        assertEquals(gold + 5000, GameStats.gold);
        // The 5000 gold from row 2 is also in the save record, so the purchase is saved as soon as
        // it is paid.
        assertEquals(gold + 5000, savedGold());

        BatchGrid bag = GameEngine.gameUi.bagGrid;
        int keys = bag.countItems(173);
        send(1);
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 14);
        assertEquals(keys + 1, bag.countItems(173));
        assertTrue(bag.findItem(114) != null);
        // After three purchases only byte 2 is set, so rows 1 and 2 leave no mark and can be
        // bought again.
        assertArrayEquals("gold and the gift set can be bought again", new byte[] {0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                GameEngine.accessRecord(true, null, "buydata"));
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 1);
    }

    /** The gold in the "save" record. */
    static int savedGold() {
        try {
            // Skips the save's first 6 bytes and reads the next four as a big-endian int, which is
            // how DataInputStream reads an int.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameEngine.accessRecord(true, null, "save")));
            in.skipBytes(6);
            return in.readInt();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The pause menu (issue 8), reached through the shop's System menu row. */
    @Test
    public void d_systemMenuOpensThePauseMenu() {
        // Row 3 opens the pause menu (phase 0); at index 1 RIGHT turns sound off and LEFT turns it
        // back on, and index 2 opens a scrolling page in phase 2.
        openShopAt(3);
        GameHarness.press(GameHarness.FIRE, () -> game.phase == 0);
        GameHarness.press(GameHarness.DOWN, () -> game.selectedIndex == 1);
        GameHarness.press(GameHarness.RIGHT, () -> !GameEngine.soundOn);
        GameHarness.press(GameHarness.LEFT, () -> GameEngine.soundOn);
        GameHarness.press(GameHarness.DOWN, () -> game.selectedIndex == 2);
        GameHarness.press(GameHarness.FIRE, () -> game.phase == 2);
        GameHarness.press(GameHarness.DOWN, () -> canvas.scrollOffset > 0);
        GameHarness.press(GameHarness.RIGHT_SOFT, () -> game.phase == 0);
        // Backing out of the page keeps the pause menu's cursor on index 2; index 0 then resumes
        // play in phase 1.
        assertEquals(2, game.selectedIndex);
        GameHarness.press(GameHarness.UP, () -> game.selectedIndex == 0);
        GameHarness.press(GameHarness.FIRE, () -> game.phase == 1);

        openShopAt(3);
        GameHarness.press(GameHarness.FIRE, () -> game.phase == 0);
        // UP from index 0 wraps to the last entry, 3; FIRE on it saves first, shown by the saved
        // gold becoming 4321.
        GameHarness.press(GameHarness.UP, () -> game.selectedIndex == 3);
        GameStats.gold = 4321;
        GameHarness.press(GameHarness.FIRE, () -> savedGold() == 4321);
        GameHarness.tap(GameHarness.RIGHT_SOFT);
        // The right soft key dismisses only the question that follows the save; FIRE on it then
        // leaves for the main menu.
        assertEquals("back closes the question only", 0, game.phase);
        GameHarness.press(GameHarness.FIRE, () -> canvas.currentScreen == canvas.menuScreen);
        assertSame(canvas.menuScreen, canvas.currentScreen);
    }
}
