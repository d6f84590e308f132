/*
 * A positioned world object whose typeId picks its sprite sheet in init, what draw renders and
 * which Animator routine update calls on each tick. The value-array constructor runs init: for
 * types 19, 50 and 51 it keeps values as flags and derives variant from them, and for types 10 to
 * 14 it ignores values and sets fixed flags, spriteChoices and variant. The table constructor
 * stores flags and tableData without running init. While state is -1, update only plays the
 * current animation out and skips all type logic. addFlag and removeFlag grow and shrink flags by
 * adding or dropping the value 1.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageBox extends ScreenObject {
    /**
     * Per-type integer list; flags[0] is read as the source value for types 19, 50 and 51, and it
     * stays null if the value constructor gets a typeId outside init's cases.
     */
    public int[] flags;
    public Skill item = null;
    public int[][] tableData = null;
    public boolean confirmPending = false;
    public byte questMarker = 0;
    /**
     * Animation index passed to selectAction for types 19, 50 and 51; for types 10 to 14 it is a
     * fixed value from 0 to 4.
     */
    public int variant;
    /**
     * Set only by init for types 10 to 14, each time with exactly one entry.
     */
    public short[] spriteChoices;
    public short pickedSprite;

    /**
     * init switches on typeId, so typeId must be assigned before init runs.
     */
    public MessageBox(final int posX, final int posY, final short typeId, final int[] values) {
        this.typeId = typeId;
        this.posX = posX;
        this.posY = posY;
        this.init(values);
    }

    /**
     * Skips init, so no sprite sheet is set, variant stays 0 and spriteChoices stays null.
     */
    public MessageBox(final int posX, final int posY, final short typeId, final int[][] tableData, final int[] flags) {
        this.flags = flags;
        this.typeId = typeId;
        this.posX = posX;
        this.posY = posY;
        this.tableData = tableData;
    }

    // Maps a hint value to an animation index depending on the current stage.
    private static int mapIndex(final int index) {
        int result = 0;
        // Example: on stage 28, index 0 gives 2 and index 1 gives 3; stage 26 swaps these; stage
        // 53 gives 1 only for index 5; other stages give 1 for index 1 or 3; every unmatched index
        // gives 0.
        switch (GameEngine.stage) {
            case 28:
            case 29:
            case 17:
            case 32:
            case 25: {
                switch (index) {
                    case 0: {
                        result = 2;
                        break;
                    }
                    case 1: {
                        result = 3;
                        break;
                    }
                }
                break;
            }
            case 26:
            case 23:
            case 33:
            case 21: {
                switch (index) {
                    case 0: {
                        result = 3;
                        break;
                    }
                    case 1: {
                        result = 2;
                        break;
                    }
                }
                break;
            }
            case 53: {
                if (index == 5) {
                    result = 1;
                    break;
                }
                break;
            }
            default: {
                if (index == 1 || index == 3) {
                    result = 1;
                    break;
                }
                break;
            }
        }
        return result;
    }

    private void init(final int[] values) {
        switch (this.typeId) {
            case 19: {
                this.flags = values;
                // The animation comes from mapIndex, so the same flags[0] can show a different
                // animation on different stages.
                this.variant = mapIndex(this.flags[0]);
                this.setData(GameEngine.doorSheet);
                this.selectAction(this.variant);
                break;
            }
            case 51: {
                this.flags = values;
                // Type 51 sets no sprite sheet here and uses flags[0] directly as its animation
                // index.
                this.variant = this.flags[0];
                this.selectAction(this.variant);
                break;
            }
            case 50: {
                this.flags = values;
                this.item = new Skill(this.flags[0]);
                // The animation index comes from the Skill built from flags[0], not from flags
                // itself.
                this.variant = this.item.extraAttribute;
                this.setData(GameEngine.itemIconSheet);
                this.selectAction(this.variant);
                break;
            }
            case 10: {
                // The values argument is not used for NPC types; each one gets its own single
                // sprite choice and flag list.
                this.spriteChoices = new short[] { 4 };
                this.flags = new int[] { 0, 5, 6 };
                this.variant = 0;
                this.setData(GameEngine.npcFjSheet);
                break;
            }
            case 11: {
                this.spriteChoices = new short[] { 2 };
                this.flags = new int[] { 0, 2 };
                this.variant = 1;
                this.setData(GameEngine.npcSsSheet);
                break;
            }
            case 12: {
                this.spriteChoices = new short[] { 0 };
                this.flags = new int[] { 0, 3, 4 };
                this.variant = 2;
                this.setData(GameEngine.npcTdgSheet);
                // Only type 12 starts mirrored.
                this.setTransform((byte)2);
                break;
            }
            case 13: {
                this.spriteChoices = new short[] { 1 };
                this.flags = new int[] { 0 };
                this.variant = 3;
                this.setData(GameEngine.npcXlgSheet);
                break;
            }
            case 14: {
                this.spriteChoices = new short[] { 3 };
                this.flags = new int[] { 0, 7 };
                this.variant = 4;
                this.setData(GameEngine.npcXjwSheet);
                break;
            }
        }
    }

    public final void draw(final Graphics graphics) {
        // Screen coordinates are computed once and reused for both the body and the quest marker.
        final int screenX = this.getScreenX();
        final int screenY = this.getScreenY();
        drawBody: {
            switch (this.typeId) {
                case 0: {
                    break;
                }
                case 10:
                case 11:
                case 12:
                case 13:
                case 14: {
                    this.draw(graphics, screenX, screenY);
                    // The prompt shows only while a confirmation is pending and GameEngine.isLoaded is
                    // false.
                    if (!this.confirmPending || GameEngine.isLoaded) {
                        break;
                    }
                    GameEngine.drawOutlinedText(graphics, "Nh\u1ea5n h\u1ed9p tho\u1ea1i x\u00e1c nh\u1eadn", screenX, screenY - 70, 17, 16777215, 144872);
                    break;
                }
                case 19: {
                    // Type 19 draws nothing of its own while flags[0] is 2 or any enemies remain
                    // active.
                    if (this.flags[0] == 2 || GameEngine.activeEnemies != 0) {
                        break;
                    }
                    this.draw(graphics, screenX, screenY);
                    // Text is added only when doorInfo[0] is 1, and only for doorInfo[1] values 0,
                    // 1 or 3; any other value draws the sprite with no text.
                    if (GameEngine.doorInfo[0] != 1) {
                        break;
                    }
                    switch (GameEngine.doorInfo[1]) {
                        case 0: {
                            GameEngine.drawOutlinedText(graphics, "B\u1ea5m OK \u0111\u1ec3 quay tr\u1edf l\u1ea1i c\u1ea3nh cu\u1ed1i c\u00f9ng", 120, 160, 17, 16777215, 144872);
                            break drawBody;
                        }
                        case 1: {
                            GameEngine.drawOutlinedText(graphics, "Nh\u1ea5n 5 \u0111\u1ec3 bo\u0309 qua", 120, 160, 17, 16777215, 144872);
                            break drawBody;
                        }
                        case 3: {
                            GameEngine.drawOutlinedText(graphics, "Nh\u1ea5n \u0111\u1ec3 x\u00e1c nh\u1eadn tr\u1edf l\u1ea1i ng\u00f4i l\u00e0ng c\u1ee7a h\u1ecd", 120, 160, 17, 16777215, 144872);
                            break drawBody;
                        }
                    }
                    break;
                }
                default: {
                    this.draw(graphics, screenX, screenY);
                    break;
                }
            }
        }
        // The quest marker is drawn for every type, including type 0, and cycles frames 0 to 7
        // with GameEngine.frameTicks.
        if (this.questMarker > 0) {
            GameEngine.questIconSprite.selectAction(this.questMarker);
            GameEngine.questIconSprite.setFrameIndex(GameEngine.frameTicks % 8);
            GameEngine.questIconSprite.draw(graphics, screenX, screenY - 48);
        }
    }

    public final boolean update() {
        boolean retired = false;
        // State -1 ignores visibility and type: each call advances the animation, and once
        // advanceFrame returns true the state becomes -2; this path always returns false.
        if (this.state == -1) {
            if (this.advanceFrame()) {
                this.setState((byte)(-2));
            }
            return false;
        }
        // Objects outside the camera view skip their type logic for this tick.
        if (!GameEngine.isVisibleToCamera(this)) {
            return false;
        }
        // Only type 19 can make update return true, when Animator.handleFlagEvent does.
        switch (this.typeId) {
            case 19: {
                if (Animator.handleFlagEvent(this)) {
                    retired = true;
                    break;
                }
                break;
            }
            case 0: {
                Animator.checkPlayerZone(this);
                break;
            }
            case 51: {
                Animator.spawnWaveItems(this);
                break;
            }
            case 50: {
                Animator.updatePickup(this);
                break;
            }
            case 10:
            case 11:
            case 12:
            case 13:
            case 14: {
                // NPCs stop updating once GameEngine.isLoaded is set.
                if (!GameEngine.isLoaded) {
                    Animator.updateNpc(this);
                    break;
                }
                break;
            }
        }
        return retired;
    }

    public final void setState(final byte state) {
        this.state = state;
    }

    public final void assignRandomSprite(final GameScreen unit) {
        // spriteChoices is non-null only for types 10 to 14. After the pick, the UI enters mode 5
        // and the given unit is finished with code 16.
        this.pickedSprite = this.spriteChoices[GameEngine.randomRange(0, this.spriteChoices.length - 1)];
        GameEngine.gameUi.enterMode(5);
        unit.finish((byte)16);
    }

    // Appends the value 1 unless it is already present.
    public final void addFlag() {
        // The scan covers the whole array, so found is true if any entry is 1.
        boolean found = false;
        for (int i = 0; i < this.flags.length; ++i) {
            if (this.flags[i] == 1) {
                found = true;
            }
        }
        if (!found) {
            final int[] oldFlags = this.flags;
            // Example: flags [0, 2] becomes [0, 2, 1].
            this.flags = new int[oldFlags.length + 1];
            for (int j = 0; j < oldFlags.length; ++j) {
                this.flags[j] = oldFlags[j];
            }
            this.flags[this.flags.length - 1] = 1;
        }
    }

    // Removes the value 1, shifting the remaining entries down.
    public final void removeFlag() {
        boolean found = false;
        for (int i = 0; i < this.flags.length; ++i) {
            if (this.flags[i] == 1) {
                found = true;
            }
        }
        if (found) {
            final int[] oldFlags = this.flags;
            // Example: flags [0, 1, 2] becomes [0, 2]; when n reaches the 1 it is stepped over, so
            // each later entry moves down one slot.
            this.flags = new int[oldFlags.length - 1];
            int n = 0;
            for (int j = 0; j < this.flags.length; ++j) {
                if (oldFlags[n] == 1) {
                    ++n;
                }
                this.flags[j] = oldFlags[n];
                ++n;
            }
        }
    }
}
