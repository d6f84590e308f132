/**
 * Inventory of batches, each holding items with a stack count per slot. setLimits pushes visibleRows
 * and columns to every batch.
 */
public final class BatchGrid {

    /**
     * One Batch per index, all created by the constructor. placeItem and resizeBatch build a new
     * Batch when an entry is null, and the counting and search methods skip null entries.
     */
    public Batch[] batches = null;
    /**
     * setLimits narrows its int argument to a byte here, so values above 127 wrap; for example,
     * 200 is stored as -56.
     */
    public byte visibleRows = 1;
    public byte columns = 1;
    public byte[] positions = null;

    /**
     * Builds batchCount empty batches, each given a reference to this grid.
     */
    public BatchGrid(int batchCount) {
        batches = new Batch[batchCount];
        for (int i = 0; i < batches.length; i++) {
            batches[i] = new Batch(this);
        }
    }

    /**
     * Replaces batch targetIndex with a fresh batch whose bag is the item in slot slotIndex of
     * batch sourceIndex. This only happens when that item's idCount is at least the target's
     * usedSlots; for example, idCount 6 against usedSlots 4 is accepted, while 3 is refused. The
     * old batch's stacks are re-added one by one, and its bag item goes back into the inventory.
     * It returns false when targetIndex is out of range or idCount is too small.
     */
    public final boolean moveBatch(int targetIndex, int sourceIndex, int slotIndex) {
        if (targetIndex >= batches.length) {
            System.out.println("\u0110\u1eb7t v\u1ecb tr\u00ed c\u1ee7a ba l\u00f4 tr\u00ean tr\u00f2 ch\u01a1i s\u1ed1 ba l\u00f4 l\u1edbn nh\u1ea5t c\u1ee7a l\u0129nh v\u1ef1c!");
            return false;
        }
        Skill item;
        if ((item = batches[sourceIndex].slots[slotIndex]).idCount >= batches[targetIndex].usedSlots) {
            short bagTypeId = batches[sourceIndex].bagItem.typeId;
            // item was read from the slot before this reduction, so setBag below still receives it
            // whatever reduceCount leaves in the slot.
            batches[sourceIndex].reduceCount(slotIndex, 1);
            Batch oldBatch = batches[targetIndex];
            batches[targetIndex] = new Batch(this);
            batches[targetIndex].setBag(item);
            for (int i = 0; i < oldBatch.capacity; i++) {
                batches[targetIndex].addStack(oldBatch.slots[i], oldBatch.counts[i]);
            }
            // The replaced bag re-enters the inventory through addItem, so it may stack onto an
            // existing slot rather than take a new one.
            addItem(oldBatch.bagItem);
            batches[0].setNeighbour(new int[]{1, 4}, 0);
            return true;
        }
        return false;
    }

    /**
     * Makes item the bag of batch index. A null entry gets a new batch holding only that bag. An
     * existing batch accepts it only when item.idCount is at least its usedSlots. It returns false
     * when index is out of range or the item is too small.
     */
    public final boolean placeItem(Skill item, int index) {
        if (index >= batches.length) {
            System.out.println("\u0110\u1eb7t v\u1ecb tr\u00ed c\u1ee7a ba l\u00f4 tr\u00ean tr\u00f2 ch\u01a1i s\u1ed1 ba l\u00f4 l\u1edbn nh\u1ea5t c\u1ee7a l\u0129nh v\u1ef1c!");
            return false;
        }
        if (batches[index] == null) {
            batches[index] = new Batch(this);
            batches[index].setBag(item);
            return true;
        }
        if (item.idCount >= batches[index].usedSlots) {
            Batch oldBatch = batches[index];
            batches[index].setBag(item);
            batches[index].usedSlots = oldBatch.usedSlots;
            for (int i = 0; i < oldBatch.capacity; i++) {
                batches[index].slots[i] = oldBatch.slots[i];
                batches[index].counts[i] = oldBatch.counts[i];
            }
            return true;
        }
        return false;
    }

    /**
     * Resizes batch index to count slots, refused when count is below usedSlots. Only min(old
     * capacity, count) slots are copied, e.g. 6 to 4 copies 4. neighbours is copied using the old
     * dimensions.
     */
    public final boolean resizeBatch(int count, int index) {
        if (index >= batches.length) {
            System.out.println("Thi\u1ebft l\u1eadp v\u1ecb tr\u00ed c\u1ee7a ba l\u00f4 trong tr\u00f2 ch\u01a1i s\u1ed1 ba l\u00f4 l\u1edbn nh\u1ea5t c\u1ee7a l\u0129nh v\u1ef1c!");
            return false;
        }
        int i;
        int copyCount;
        // With no batch yet, there is nothing to copy and usedSlots is not checked.
        if (batches[index] == null) {
            batches[index] = new Batch(this);
            batches[index].setCapacity(count);
            return true;
        }
        if (count >= batches[index].usedSlots) {
            Batch oldBatch = batches[index];
            batches[index] = new Batch(this);
            batches[index].setCapacity(count);
            copyCount = oldBatch.capacity > count ? count : oldBatch.capacity;
            // usedSlots carries over unchanged; the guard above keeps it at or below the new
            // capacity.
            batches[index].usedSlots = oldBatch.usedSlots;
            for (i = 0; i < copyCount; i++) {
                batches[index].slots[i] = oldBatch.slots[i];
                batches[index].counts[i] = oldBatch.counts[i];
            }
            for (i = 0; i < oldBatch.neighbours.length; i++) {
                for (int j = 0; j < oldBatch.neighbours[0].length; j++) {
                    batches[index].neighbours[i][j] = oldBatch.neighbours[i][j];
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Calls clear on every entry, so no entry may be null at this point.
     */
    public final void clearAll() {
        for (int i = 0; i < batches.length; i++) {
            batches[i].clear();
        }
    }

    /**
     * Adds item up to count times and stops at the first addItem failure, returning how many went
     * in. For example, with count 5 and room for only 3, it returns 3. A count of zero or less
     * returns 0.
     */
    public final int addCopies(Skill item, int count) {
        int added = 0;
        for (int i = 0; i < count; i++) {
            if (addItem(item)) {
                added++;
            } else {
                return added;
            }
        }
        return added;
    }

    /**
     * Stacking is tried first: the first slot in batch order that findStackSlot accepts (anything
     * but -1) gains one. A fresh slot is taken only when no stack in any batch fits.
     */
    public final boolean addItem(Skill item) {
        for (int i = 0; i < batches.length; i++) {
            int slot;
            if ((slot = batches[i].findStackSlot(item)) != -1) {
                batches[i].counts[slot]++;
                return true;
            }
        }
        return insertIntoEmptySlot(item);
    }

    /**
     * hasFreeSlot rejects early when every batch is full; otherwise each batch's insertItem is
     * tried in order until one accepts.
     */
    private boolean insertIntoEmptySlot(Skill item) {
        if (!hasFreeSlot()) {
            return false;
        }
        for (int i = 0; i < batches.length; i++) {
            if (batches[i].insertItem(item)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasFreeSlot() {
        for (int i = 0; i < batches.length; i++) {
            if (batches[i].hasEmptySlot()) {
                return true;
            }
        }
        return false;
    }

    public final int getBatchCount() {
        return batches.length;
    }

    /**
     * Both fields are assigned before the loop, so each applyLimits call runs with the new rows
     * and columns already in place.
     */
    public final void setLimits(int maxCount, int columns) {
        this.visibleRows = (byte) maxCount;
        this.columns = (byte) columns;
        for (int i = 0; i < batches.length; i++) {
            if (batches[i] != null) {
                batches[i].applyLimits();
            }
        }
    }

    /**
     * Sums the stack counts of every slot holding typeId across all batches; for example, stacks
     * of 3 and 5 give 8.
     */
    public final int countItems(int typeId) {
        int total = 0;
        for (int i = 0; i < batches.length; i++) {
            if (batches[i] != null) {
                for (int j = 0; j < batches[i].capacity; j++) {
                    if (batches[i].slots[j] != null) {
                        if (batches[i].slots[j].typeId == typeId) {
                            total += batches[i].counts[j];
                        }
                    }
                }
            }
        }
        return total;
    }

    /**
     * Returns the first matching item in batch-then-slot order, or null when none is held.
     */
    public final Skill findItem(int typeId) {
        for (int i = 0; i < batches.length; i++) {
            if (batches[i] != null) {
                for (int j = 0; j < batches[i].capacity; j++) {
                    if (batches[i].slots[j] != null) {
                        if (batches[i].slots[j].typeId == typeId) {
                            return batches[i].slots[j];
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Clears only the first matching slot, taking its whole stack whatever its count.
     */
    public final void removeItem(int typeId) {
        for (int i = 0; i < batches.length; i++) {
            if (batches[i] != null) {
                for (int j = 0; j < batches[i].capacity; j++) {
                    if (batches[i].slots[j] != null) {
                        if (batches[i].slots[j].typeId == typeId) {
                            batches[i].clearSlot(j);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the first item of that type, as useSlot does. Nothing happens when none is held.
     */
    public final void useItem(int typeId) {
        for (int i = 0; i < batches.length; i++) {
            if (batches[i] != null) {
                int j;
                if ((j = batches[i].findSlot(typeId)) != -1) {
                    batches[i].useSlot(j);
                    return;
                }
            }
        }
    }

    /**
     * For each matching slot, adds level minus the stack count, which is the room left in that
     * stack as canAllocate reads it; for example, level 10 with count 3 adds 7.
     */
    public final int countRemaining(int typeId) {
        int total = 0;
        for (int i = 0; i < batches.length; i++) {
            if (batches[i] != null) {
                for (int j = 0; j < batches[i].capacity; j++) {
                    if (batches[i].slots[j] != null) {
                        if (batches[i].slots[j].typeId == typeId) {
                            total += batches[i].slots[j].level - batches[i].counts[j];
                        }
                    }
                }
            }
        }
        return total;
    }

    /**
     * Removes count items of typeId from matching slots in order, emptying earlier stacks first.
     * With stacks of 3 and 5 and a count of 4, the first stack goes to 0 with 1 still owed, then
     * the second drops to 4. If fewer are held, every matching stack is emptied and the method
     * returns silently.
     */
    public final void consumeItems(int typeId, int count) {
        int remaining = count;
        for (int i = 0; i < batches.length; i++) {
            if (batches[i] != null) {
                for (int j = 0; j < batches[i].capacity; j++) {
                    if (batches[i].slots[j] != null) {
                        if (batches[i].slots[j].typeId == typeId) {
                            // A difference of zero or less means this stack covers the rest, so
                            // only remaining is taken and the loop ends.
                            if (remaining - batches[i].counts[j] <= 0) {
                                batches[i].reduceCount(j, remaining);
                                return;
                            }
                            remaining -= batches[i].counts[j];
                            batches[i].reduceCount(j, batches[i].counts[j]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks whether all listed items, repeats included, would fit. Ids are first tallied into
     * needed as (typeId, count) pairs. Then, for each type, the room left in existing stacks is
     * subtracted and whole free slots are charged for the rest. For example, {7, 7, 7, 9} tallies
     * to 7×3 and 9×1. An empty array returns true, and the method returns false as soon as free
     * slots go negative.
     */
    public final boolean canAllocate(int[] typeIds) {
        if (typeIds.length == 0) {
            return true;
        }
        int count = 0;
        int[][] needed = new int[typeIds.length][2];
        needed[0][0] = typeIds[0];
        needed[0][1] = 1;
        count++;
        for (int i = 1; i < typeIds.length; i++) {
            boolean isNew = true;
            // Entries in needed are distinct, so at most one matches even though the loop does not
            // break.
            for (int j = 0; j < count; j++) {
                if (needed[j][0] == typeIds[i]) {
                    needed[j][1]++;
                    isNew = false;
                }
            }
            if (isNew) {
                needed[count][0] = typeIds[i];
                needed[count][1] = 1;
                count++;
            }
        }
        int freeSlots = countFreeSlots();
        for (int i = 0; i < count; i++) {
            int stored = countRemaining(needed[i][0]);
            // A new Skill's level is taken as the per-slot stack size for this type. It divides
            // below, so it must not be zero.
            byte perSlot = new Skill(needed[i][0]).level;
            int required;
            if ((required = needed[i][1] - stored) > 0) {
                // Ceiling division: 5 items still required with 2 per slot cost 2 + 1 = 3 free
                // slots.
                freeSlots -= required / perSlot + (required % perSlot > 0 ? 1 : 0);
            }
            if (freeSlots < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sums capacity minus usedSlots over every batch; no entry may be null.
     */
    private int countFreeSlots() {
        int total = 0;
        for (int i = 0; i < batches.length; i++) {
            total += batches[i].capacity - batches[i].usedSlots;
        }
        return total;
    }

}
