/*
 * Holds every quest in a static array shared by the game and menu screens, loaded once from a
 * resource. Each quest's stage and kill counters are the only state that changes. Screens pick an
 * NPC with select, then read list 0 or list 1 through index-based getters that all resolve
 * positions with findQuestIndex. submitQuest, claimReward and abandonQuest move quests between
 * stages and recordKill advances kill steps; each change then calls refresh to recompute the
 * markers over the NPCs. save and load carry only stages and counters.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

/**
 * The quests: their texts, objectives and rewards from /res/script.qsc, and each quest's stage.
 * <p>
 * Stages: 0 hidden, 1 shown but not yet acceptable, 2 acceptable, 3 accepted, 4 finished.
 * <p>
 * Lists: list 0 holds the quests of the NPC chosen by select() (the NPC quest page): the quests
 * it gives at stage 1 or 2 and the accepted ones that are handed in to it. List 1 is the player's
 * log, the accepted quests. The (index, list) getters take the position in such a list.
 * <p>
 * File layout (DataInputStream): u8 quest count; per quest UTF title, UTF description, short
 * giver NPC, short turn-in NPC (npcIds), short accept dialog, short reward dialog (dialogIds,
 * -1 for none), byte initial stage, u8 step count; per step byte type, u8 parameter count, int
 * parameters. Step types: 0 kill {monster type, count}, 1 collect {item id, count} (the items are
 * handed in), 2 gold {amount}, 3 open quest {quest index} (raises a hidden or shown quest to
 * acceptable), 8 item {item id, count}. Types 0 and 1 are objectives, the others are paid by
 * claimReward. A quest without objectives is finished by talking to its turn-in NPC.
 * <p>
 * A missing or broken file leaves empty hidden quests, at least MIN_QUESTS of them.
 */
public final class QuestScript {

    /**
     * One objective or reward of a quest.
     */
    public static final class Step {
        /**
         * Holds one of the STEP_ constants. params is read as {id, count} for kill, collect and
         * item steps, {amount} for gold and {quest index} for open.
         */
        public byte type;
        public int[] params;
    }

    public static final class Entry {
        public String title = "";
        public String description = "";
        // {giver NPC, turn-in NPC}, ids of GameEngine.getDisplayName
        public short[] npcIds = {
                -1, -1
        };
        // {dialog shown on accepting, dialog shown on claiming the reward}, -1 for none
        public short[] dialogIds = {
                -1, -1
        };
        public byte initialStage = 0;
        /**
         * The current stage, 0 to 4. reset and load overwrite it, while initialStage keeps the
         * value read from the file.
         */
        public byte stage = 0;
        public Step[] steps = new Step[0];
        // kill counter per step (only kill steps count)
        public int[] progress = new int[0];
    }

    public static final byte STEP_KILL = 0;
    public static final byte STEP_COLLECT = 1;
    public static final byte STEP_GOLD = 2;
    public static final byte STEP_OPEN = 3;
    public static final byte STEP_ITEM = 8;

    // GameScreen and MenuScreen read quests[9]; menuLayout reads quests 0 to 7.
    private static final int MIN_QUESTS = 10;

    /**
     * Static so the static getters and update can reach it; each constructor call replaces it for
     * every user.
     */
    public static Entry[] quests = null;

    // typeId of the NPC whose quests form list 0
    private static int npcId = -1;

    /**
     * Reads the quests of path. format 1 is the layout above, the only one there is; width is the
     * pixel width the menu wraps the quest texts to (MenuScreen wraps them itself).
     */
    public QuestScript(String path, int format, int width) {
        Entry[] read = null;
        try {
            InputStream in = QuestScript.class.getResourceAsStream(path);
            if (in != null) {
                DataInputStream stream = new DataInputStream(in);
                try {
                    // readUnsignedByte limits the file to 255 quests, and to 255 steps per quest
                    // at the step count.
                    read = new Entry[stream.readUnsignedByte()];
                    for (int i = 0; i < read.length; i++) {
                        read[i] = readEntry(stream);
                    }
                } finally {
                    // The stream is closed on both paths. An exception after a partial read still
                    // reaches the catch, which discards every entry.
                    stream.close();
                }
            }
        } catch (Exception e) {
            GameEngine.log("quest data error");
            // Dropping partial data means a truncated file yields only blank quests rather than a
            // mix of read and blank ones.
            read = null;
        }
        int count = read == null ? 0 : read.length;
        // Pads to at least MIN_QUESTS: 3 quests read give 10 entries, the last 7 blank with stage
        // 0 and no steps.
        quests = new Entry[count < MIN_QUESTS ? MIN_QUESTS : count];
        for (int i = 0; i < quests.length; i++) {
            quests[i] = i < count ? read[i] : new Entry();
        }
        // Stages start from each entry's initialStage, since a new Entry has stage 0.
        reset();
    }

    private static Entry readEntry(DataInputStream stream) throws Exception {
        Entry entry = new Entry();
        entry.title = stream.readUTF();
        entry.description = stream.readUTF();
        entry.npcIds[0] = stream.readShort();
        entry.npcIds[1] = stream.readShort();
        entry.dialogIds[0] = stream.readShort();
        entry.dialogIds[1] = stream.readShort();
        entry.initialStage = stream.readByte();
        entry.steps = new Step[stream.readUnsignedByte()];
        for (int j = 0; j < entry.steps.length; j++) {
            Step step = new Step();
            step.type = stream.readByte();
            step.params = new int[stream.readUnsignedByte()];
            for (int k = 0; k < step.params.length; k++) {
                step.params[k] = stream.readInt();
            }
            entry.steps[j] = step;
        }
        // There is one counter per step, not just per kill step, so progress[j] lines up with
        // steps[j].
        entry.progress = new int[entry.steps.length];
        return entry;
    }

    /**
     * Chooses the NPC (a MessageBox typeId) whose quests list 0 holds.
     */
    public static void select(int npc) {
        npcId = npc;
    }

    private static boolean inList(Entry entry, int list) {
        if (list == 0) {
            // The giver sees stage 1 and 2 quests and the turn-in NPC sees accepted ones. A quest
            // whose giver and turn-in NPC are the same still appears once, since its stage picks
            // only one branch.
            if (entry.stage == 1 || entry.stage == 2) {
                return entry.npcIds[0] == npcId;
            }
            return entry.stage == 3 && entry.npcIds[1] == npcId;
        }
        // Any list other than 0 is treated as the log.
        return entry.stage == 3;
    }

    public static int countQuests(int list) {
        int count = 0;
        for (int i = 0; i < quests.length; i++) {
            if (inList(quests[i], list)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The index in quests of the idx-th quest of the list, or -1.
     */
    public static int findQuestIndex(int idx, int list) {
        for (int i = 0; i < quests.length; i++) {
            if (inList(quests[i], list)) {
                // Counts down over matching quests only: if quests 1, 4 and 7 match, idx 1 returns
                // 4 and idx 3 returns -1.
                if (idx == 0) {
                    return i;
                }
                idx--;
            }
        }
        return -1;
    }

    private static Entry find(int idx, int list) {
        int i = findQuestIndex(idx, list);
        return i == -1 ? null : quests[i];
    }

    /**
     * line is for titles of more than one line; every title is one line, so only 0 is used.
     */
    public static String getTitle(int idx, int list, int line) {
        Entry entry = find(idx, list);
        return entry == null ? "" : entry.title;
    }

    public static String getDescription(int idx, int list) {
        Entry entry = find(idx, list);
        return entry == null ? "" : entry.description;
    }

    private static boolean isObjective(Step step) {
        return step.type == STEP_KILL || step.type == STEP_COLLECT;
    }

    // how much of a kill or collect step is done, at most the count asked for
    private static int getProgress(Entry entry, int j) {
        Step step = entry.steps[j];
        int done = 0;
        if (step.type == STEP_KILL) {
            done = entry.progress[j];
        } else if (step.type == STEP_COLLECT) {
            // Collect progress is the live bag count, so items that leave the bag lower it again.
            done = GameEngine.gameUi.bagGrid.countItems(step.params[0]);
        }
        // Clamped, so a bag holding 7 of 5 required items shows 5/5.
        return done > step.params[1] ? step.params[1] : done;
    }

    /**
     * One line "name done/count" per objective. An empty array means the quest is done by talking
     * to its turn-in NPC; null means no such quest.
     */
    public static String[] getTargets(int idx, int list) {
        Entry entry = find(idx, list);
        if (entry == null) {
            return null;
        }
        int count = 0;
        for (int j = 0; j < entry.steps.length; j++) {
            if (isObjective(entry.steps[j])) {
                count++;
            }
        }
        // Sized from the first pass, so the array holds objectives only, in step order.
        String[] lines = new String[count];
        count = 0;
        for (int j = 0; j < entry.steps.length; j++) {
            if (isObjective(entry.steps[j])) {
                lines[count] = new StringBuffer()
                        .append(GameEngine.getDisplayName((short) entry.steps[j].params[0])).append(" ")
                        .append(getProgress(entry, j)).append("/").append(entry.steps[j].params[1])
                        .toString();
                count++;
            }
        }
        return lines;
    }

    /**
     * One line per gold or item reward: "name" + "x" + count for items (an id without a name
     * gives "nullx1"), the amount and "Vàng" for gold. null means no such quest.
     */
    public static String[] getRewards(int idx, int list) {
        Entry entry = find(idx, list);
        if (entry == null) {
            return null;
        }
        int count = 0;
        for (int j = 0; j < entry.steps.length; j++) {
            if (entry.steps[j].type == STEP_ITEM || entry.steps[j].type == STEP_GOLD) {
                count++;
            }
        }
        String[] lines = new String[count];
        count = 0;
        for (int j = 0; j < entry.steps.length; j++) {
            Step step = entry.steps[j];
            if (step.type == STEP_ITEM) {
                lines[count] = new StringBuffer().append(GameEngine.getDisplayName((short) step.params[0]))
                        .append("x").append(step.params[1]).toString();
                count++;
            } else if (step.type == STEP_GOLD) {
                lines[count] = new StringBuffer().append(step.params[0]).append(" V\u00E0ng").toString();
                count++;
            }
        }
        return lines;
    }

    private static boolean isDone(Entry entry) {
        for (int j = 0; j < entry.steps.length; j++) {
            // With no objectives nothing is found unmet, so the quest counts as done at once.
            if (isObjective(entry.steps[j]) && getProgress(entry, j) < entry.steps[j].params[1]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 1 when every objective is met, 0 while some are not, -1 for no such quest.
     */
    public static int getStatus(int idx, int list) {
        Entry entry = find(idx, list);
        if (entry == null) {
            return -1;
        }
        return isDone(entry) ? 1 : 0;
    }

    /**
     * Whether the list-0 quest has been accepted, so the page offers to hand it in.
     */
    public static boolean isAccepted(int idx) {
        Entry entry = find(idx, 0);
        return entry != null && entry.stage == 3;
    }

    /**
     * Whether the list-0 quest can be accepted now.
     */
    public static boolean isReady(int idx) {
        Entry entry = find(idx, 0);
        return entry != null && entry.stage == 2;
    }

    private static void clearProgress(Entry entry) {
        for (int j = 0; j < entry.progress.length; j++) {
            entry.progress[j] = 0;
        }
    }

    /**
     * Accepts the list-0 quest.
     */
    public final void submitQuest(int idx) {
        Entry entry = find(idx, 0);
        if (entry == null) {
            return;
        }
        // Counters restart on accepting, so a quest accepted again starts from zero kills.
        clearProgress(entry);
        entry.stage = 3;
        refresh();
    }

    /**
     * Hands in the list-0 quest: takes the collected items, pays gold and items and opens the
     * follow-up quests. The caller has checked that the bag holds the items.
     */
    public final void claimReward(int idx) {
        Entry entry = find(idx, 0);
        if (entry == null) {
            return;
        }
        for (int j = 0; j < entry.steps.length; j++) {
            Step step = entry.steps[j];
            switch (step.type) {
                case STEP_COLLECT:
                    // Collected items leave the bag only here, at hand-in; until then they stay in
                    // the bag.
                    GameEngine.gameUi.bagGrid.consumeItems(step.params[0], step.params[1]);
                    break;

                case STEP_GOLD:
                    // Gold is added straight to GameStats.gold, with no limit applied here.
                    GameStats.gold += step.params[0];
                    break;

                case STEP_ITEM:
                    // Items are added one at a time, params[1] times, each as a new Skill of that
                    // id.
                    for (int k = 0; k < step.params[1]; k++) {
                        GameEngine.gameUi.bagGrid.addItem(new Skill(step.params[0]));
                    }
                    break;
            }
        }
        // Stage 4 is set before the follow-ups are opened. A quest that names itself as a
        // follow-up therefore stays finished, because the check below raises only stages under 2.
        entry.stage = 4;
        for (int j = 0; j < entry.steps.length; j++) {
            if (entry.steps[j].type == STEP_OPEN) {
                int next = entry.steps[j].params[0];
                // Out-of-range indexes are skipped, and quests already acceptable, accepted or
                // finished keep their stage.
                if (next >= 0 && next < quests.length && quests[next].stage < 2) {
                    quests[next].stage = 2;
                }
            }
        }
        refresh();
    }

    /**
     * Gives up the list-1 quest: it can be accepted again, from the start.
     */
    public final void abandonQuest(int idx) {
        Entry entry = find(idx, 1);
        if (entry == null) {
            return;
        }
        clearProgress(entry);
        // Goes back to stage 2, not to initialStage, so the quest stays acceptable at its giver.
        entry.stage = 2;
        refresh();
    }

    /**
     * Counts a kill for the accepted quests that ask for that monster type.
     */
    public final void recordKill(int monsterType) {
        for (int i = 0; i < quests.length; i++) {
            Entry entry = quests[i];
            if (entry.stage != 3) {
                continue;
            }
            for (int j = 0; j < entry.steps.length; j++) {
                // The counter stops at the required count, and every accepted quest with a
                // matching step counts the same kill.
                if (entry.steps[j].type == STEP_KILL && entry.steps[j].params[0] == monsterType
                        && entry.progress[j] < entry.steps[j].params[1]) {
                    entry.progress[j]++;
                }
            }
        }
    }

    /**
     * Told when the menu puts items into the bag or takes them out (count is negative then).
     * Collect steps count the bag itself, so only the NPC markers are brought up to date.
     */
    public final void addCount(int itemId, int count, boolean unused) {
        // itemId and count are not needed, since every marker is recomputed from the current bag.
        refresh();
    }

    /**
     * Told when a chest or a pickup puts an item into the bag; see addCount.
     */
    public final void onItemAdded(int itemId) {
        refresh();
    }

    /**
     * Back to the start of a new game: initial stages, no kills counted.
     */
    public final void reset() {
        for (int i = 0; i < quests.length; i++) {
            quests[i].stage = quests[i].initialStage;
            clearProgress(quests[i]);
        }
        // Clears the chosen NPC; list 0 then matches only quests whose NPC id is -1.
        npcId = -1;
    }

    /**
     * u8 quest count; per quest byte stage, u8 step count and an int kill counter per step.
     */
    public static void save(DataOutputStream out) throws Exception {
        // Writes every quest, padding included, so load gets as many records as there are entries.
        out.writeByte(quests.length);
        for (int i = 0; i < quests.length; i++) {
            out.writeByte(quests[i].stage);
            out.writeByte(quests[i].progress.length);
            for (int j = 0; j < quests[i].progress.length; j++) {
                out.writeInt(quests[i].progress[j]);
            }
        }
    }

    /**
     * Reads what save wrote. Records beyond the quests or steps of the data are read and dropped.
     */
    public final void load(DataInputStream in) throws Exception {
        // Resets first, so quests missing from the save keep their initial stage and zero
        // counters.
        reset();
        int count = in.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            byte stage = in.readByte();
            int steps = in.readUnsignedByte();
            for (int j = 0; j < steps; j++) {
                int done = in.readInt();
                // Every int is read even when it is dropped, which keeps the stream aligned with
                // the next record.
                if (i < quests.length && j < quests[i].progress.length) {
                    quests[i].progress[j] = done;
                }
            }
            if (i < quests.length) {
                // The stage is applied after the counters, so the saved stage replaces the one
                // reset set.
                quests[i].stage = stage;
            }
        }
        refresh();
    }

    /**
     * Sets the quest marker over each NPC now, e.g. right after the stage's NPCs are created.
     */
    public final void refresh() {
        update();
    }

    /**
     * Per frame: sets MessageBox.questMarker of the NPCs (types 10 to 14), the questicon action
     * drawn over them: 3 an accepted quest is done and handed in here, 1 a quest can be accepted
     * here, 2 an accepted quest is handed in here but not done, 0 none.
     */
    public static void update() {
        // Before the constructor has run there are no quests, and the markers are left as they
        // are.
        if (quests == null) {
            return;
        }
        for (int k = 0; k < GameEngine.items.length; k++) {
            MessageBox npc = GameEngine.items[k];
            // Only types 10 to 14 carry markers; other items are left alone.
            if (npc == null || npc.typeId < 10 || npc.typeId > 14) {
                continue;
            }
            byte marker = 0;
            // Stops at 3, the strongest marker. A stage-2 quest sets 1 even over an earlier 2, and
            // 2 is set only when the marker is still 0, so the precedence is 3, then 1, then 2.
            for (int i = 0; i < quests.length && marker != 3; i++) {
                Entry entry = quests[i];
                if (entry.stage == 3 && entry.npcIds[1] == npc.typeId) {
                    if (isDone(entry)) {
                        marker = 3;
                    } else if (marker == 0) {
                        marker = 2;
                    }
                } else if (entry.stage == 2 && entry.npcIds[0] == npc.typeId) {
                    marker = 1;
                }
            }
            // Written on every call, so an NPC with nothing pending goes back to 0.
            npc.questMarker = marker;
        }
    }
}
