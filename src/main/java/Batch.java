/*
 * Keeps one page of item slots for a BatchGrid as parallel slots and counts arrays of length
 * capacity. usedSlots tracks how many slots are filled, and applyLimits recomputes the layout
 * (columns, rows, scroll) whenever capacity changes or the page is cleared. The insert, stack,
 * clear and reduce methods all keep usedSlots equal to the number of non-null slots, and
 * hasEmptySlot relies on that. draw walks only the visible rows from scrollOffset. save and load
 * handle each slot in index order, so a batch needs its capacity set before load runs.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One page of item slots with a stack count per slot. A BatchGrid holds several of them: the bag
 * page, each equipment slot (capacity 1), the shop stock and the depot. The page shows
 * grid.columns columns and grid.visibleRows rows at a time, 20 pixels apart.
 */
public final class Batch {

    /**
     * The owning grid. applyLimits reads its columns and visibleRows, so it must be assigned
     * before the constructor calls clear.
     */
    public BatchGrid grid = null;
    /**
     * The two arrays are indexed by slot. counts[j] means something only while slots[j] is
     * non-null, and every method that empties a slot sets its count to 0.
     */
    public Skill[] slots = new Skill[0];
    public short[] counts = new short[0];
    // The bag item that gives this page its capacity (its idCount).
    public Skill bagItem = null;
    /**
     * After setCapacity this equals slots.length, and every loop here is bounded by it rather than
     * by the array length.
     */
    public short capacity = 0;
    /**
     * The number of non-null slots, which hasEmptySlot compares with capacity instead of scanning
     * the slots.
     */
    public short usedSlots = 0;
    /**
     * Edge links {gridIndex, batchIndex} for up, down, left and right. -1 means no neighbour.
     */
    public byte[][] neighbours = {
            {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}
    };
    public byte columns = 1;
    // Cells in the last row, e.g. 8 slots in 6 columns leave 2.
    public byte lastRowColumns = 0;
    public short rows = 0;
    /**
     * The first visible row. applyLimits pulls it back into 0..scrollMax when the page shrinks.
     */
    public short scrollOffset = 0;
    public short scrollMax = 0;
    // Centre of the top-left cell on screen.
    public int originX = 0;
    public int originY = 0;

    public Batch(BatchGrid grid) {
        this.grid = grid;
        // Capacity is still 0 here, so clear only zeroes usedSlots and computes an empty layout
        // with rows 0 and scrollMax 0.
        clear();
    }

    /**
     * Resizes to n slots. The first min(old, n) slots keep their contents, and usedSlots is
     * counted again.
     */
    public final void setCapacity(int n) {
        Skill[] oldSlots = slots;
        short[] oldCounts = counts;
        slots = new Skill[n];
        counts = new short[n];
        usedSlots = 0;
        // Only the overlap is copied: shrinking from 10 slots to 6 keeps slots 0 to 5 and drops
        // the rest. usedSlots is rebuilt from the kept slots, so it never counts dropped items.
        for (int i = 0; i < n && i < oldSlots.length; i++) {
            slots[i] = oldSlots[i];
            counts[i] = oldCounts[i];
            if (slots[i] != null) {
                usedSlots++;
            }
        }
        capacity = (short) n;
        // Rows and scrollMax depend on capacity, so the layout is redone after every resize.
        applyLimits();
    }

    public final void setBag(Skill bag) {
        bagItem = bag;
        // The bag's idCount becomes the slot count, so a bigger bag grows the page and keeps the
        // items already on it.
        setCapacity(bag.idCount);
    }

    /**
     * Empties the page, keeping its capacity, and recomputes its layout. BatchGrid.clearAll runs it
     * before a grid is filled anew (new game, load, the shop's stock, the starter gear).
     */
    public final void clear() {
        for (int i = 0; i < capacity; i++) {
            slots[i] = null;
            counts[i] = 0;
        }
        usedSlots = 0;
        applyLimits();
    }

    /**
     * Recomputes columns, rows, lastRowColumns and scrollMax from the grid's limits.
     */
    public final void applyLimits() {
        columns = grid.columns;
        if (columns < 1) {
            columns = 1;
        }
        // Ceiling division: 8 slots in 6 columns give (8+5)/6 = 2 rows, and 12 slots also give 2
        // rows, with a full last row of 6.
        rows = (short) ((capacity + columns - 1) / columns);
        lastRowColumns = (byte) (rows == 0 ? 0 : capacity - (rows - 1) * columns);
        // With 5 rows and 3 visible rows, scrollMax is 2. A page that fits on screen gets 0 and
        // never scrolls.
        scrollMax = (short) (rows - grid.visibleRows > 0 ? rows - grid.visibleRows : 0);
        if (scrollOffset > scrollMax) {
            scrollOffset = scrollMax;
        }
    }

    public final void setNeighbour(int[] target, int edge) {
        neighbours[edge][0] = (byte) target[0];
        neighbours[edge][1] = (byte) target[1];
    }

    public final void setPosition(int x, int y) {
        originX = x;
        originY = y;
    }

    /**
     * Draws the visible rows. cell is the frame under each slot (null for none), digits the
     * images for the stack counts.
     */
    public final void draw(Graphics g, GameImage cell, GameImage[] digits) {
        // Only rows scrollOffset to scrollOffset+visibleRows-1 are drawn, and y is measured from
        // the first visible row, so scrolling shifts the contents up.
        for (int row = scrollOffset; row < rows && row < scrollOffset + grid.visibleRows; row++) {
            for (int col = 0; col < columns; col++) {
                int i = row * columns + col;
                // Stops early in a partial last row, so cells past capacity get neither a frame
                // nor an item.
                if (i >= capacity) {
                    break;
                }
                int x = originX + col * 20;
                int y = originY + (row - scrollOffset) * 20;
                if (cell != null) {
                    cell.draw(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
                }
                GameEngine.drawSlotItem(g, x, y, slots[i], counts[i], digits);
            }
        }
    }

    /**
     * Puts the item with count 1 into the first empty slot. Returns false when none is empty.
     */
    public final boolean insertItem(Skill item) {
        for (int j = 0; j < capacity; j++) {
            // Only empty slots are used. This never merges into an existing stack; findStackSlot
            // and stackSlot do that.
            if (slots[j] == null) {
                slots[j] = item;
                counts[j] = 1;
                usedSlots++;
                return true;
            }
        }
        return false;
    }

    /**
     * A slot of the same type whose count is below the item's level (the stack maximum), or -1.
     */
    public final int findStackSlot(Skill item) {
        for (int j = 0; j < capacity; j++) {
            // A slot's level caps its stack: with level 5, a slot already holding 5 is skipped and
            // the next matching slot is tried.
            if (slots[j] != null && slots[j].typeId == item.typeId && counts[j] < slots[j].level) {
                return j;
            }
        }
        return -1;
    }

    public final boolean hasEmptySlot() {
        return usedSlots < capacity;
    }

    public final int findSlot(int typeId) {
        for (int j = 0; j < capacity; j++) {
            if (slots[j] != null && slots[j].typeId == typeId) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Adds n to slot j, putting the item there first if the slot is empty.
     */
    public final void stackSlot(int j, Skill item, int n) {
        if (slots[j] == null) {
            slots[j] = item;
            // A fresh slot starts from 0, so the addition below leaves exactly n.
            counts[j] = 0;
            usedSlots++;
        }
        counts[j] += n;
    }

    /**
     * Puts n of the item into the first empty slot. A null item is skipped.
     */
    public final void addStack(Skill item, int n) {
        if (item == null) {
            return;
        }
        for (int j = 0; j < capacity; j++) {
            if (slots[j] == null) {
                stackSlot(j, item, n);
                return;
            }
        }
    }

    public final void clearSlot(int j) {
        if (slots[j] != null) {
            slots[j] = null;
            counts[j] = 0;
            // usedSlots is decremented only when the slot held something, so clearing an already
            // empty slot does not lower it again.
            usedSlots--;
        }
    }

    /**
     * Takes n from slot j and empties the slot when nothing is left.
     */
    public final void reduceCount(int j, int n) {
        counts[j] -= n;
        // The count may reach zero or go below it, for example taking 3 from 2; in either case the
        // slot is emptied.
        if (counts[j] <= 0) {
            clearSlot(j);
        }
    }

    public final void useSlot(int j) {
        // The count drops only when GameEngine.useItem returns true.
        if (GameEngine.useItem(slots[j])) {
            reduceCount(j, 1);
        }
    }

    /**
     * Repair cost of a kind-0 item: an eighth of its lost durability. Other items cost 0.
     */
    public final int getRepairCost(int j) {
        if (slots[j] == null || slots[j].kind != 0 || slots[j].stats == null) {
            return 0;
        }
        // Shifting right by 3 divides by 8: max 100 and current 60 give 40 >> 3 = 5. A loss of
        // less than 8 costs nothing.
        return (slots[j].stats.maxDurability - slots[j].stats.durability) >> 3;
    }

    /**
     * Per slot: the type id (-1 for empty); for a filled slot then the count and the item's own
     * data (Skill.writeTo). load reads the same layout into a batch of the same capacity.
     */
    public final void save(DataOutputStream out) throws Exception {
        for (int i = 0; i < capacity; i++) {
            if (slots[i] == null) {
                // -1 is the empty marker that load tests for. A filled slot is always followed by
                // its count and then the item's data.
                out.writeShort(-1);
            } else {
                out.writeShort(slots[i].typeId);
                out.writeShort(counts[i]);
                slots[i].writeTo(out);
            }
        }
    }

    public final void load(DataInputStream in) throws Exception {
        // Reads exactly capacity records, so the stream stays in step with what save wrote only
        // when the capacities match. usedSlots is recounted from the records.
        usedSlots = 0;
        for (int i = 0; i < capacity; i++) {
            short typeId = in.readShort();
            if (typeId == -1) {
                slots[i] = null;
                counts[i] = 0;
            } else {
                // The item is built from its type id and then given its saved state by readFrom,
                // after the count that save wrote before it.
                Skill item = new Skill(typeId);
                counts[i] = in.readShort();
                item.readFrom(in);
                slots[i] = item;
                usedSlots++;
            }
        }
    }
}
