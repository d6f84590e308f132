/*
 * Holds the game's shared state and the helpers that act on it. All state lives in public static
 * fields, so it is shared by direct access rather than passed as arguments. Entities sit in
 * fixed-size pools (enemies, bullets, items and floating messages). Spawn methods fill each pool
 * by scanning forward from its own cursor, and bullets are also filed in one of two slot lists.
 * applyHit runs the combat rules and uses handleSpecialTarget, startShake and showMessage for
 * absorption, screen shake and damage numbers. Other helpers read UTF-16 text resources, wrap text
 * to pixel widths, rebuild PNG images from a packed stream with computed CRCs, and do 7-bit
 * fixed-point and degree-table trigonometry.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every member is static, so there is one shared game state for the whole program. Static
 * initialisers run in declaration order when the class first loads, and that includes reading the
 * string resource into stringTable.
 */
public final class GameEngine {

    public static ScriptRunner scriptRunner = null;
    public static boolean isLoaded = false;

    public static int depotUpgrades = 0;
    public static final int[][] depotUpgradeCosts = {{20, 1000}};
    public static boolean isRunning = false;
    public static boolean isVisible = true;
    public static int score = 0;
    public static int screenOffsetY = 0;
    public static boolean isGameOver = false;
    public static boolean isPlaying = false;

    public static byte townSide = 0;
    public static boolean stageSelectPending = false;
    public static byte mode = 1;
    public static byte subMode = 0;
    public static boolean isPaused = false;
    public static boolean isMuted = false;
    public static String dialogName = null;
    public static boolean isStageChangePending = false;
    public static boolean isWaitingInput = false;
    public static boolean isLevelComplete = false;
    public static Character player = null;
    public static Character companion = null;
    /**
     * Pool of enemy slots. spawnEnemy fills the first null slot at or after enemyCursor, and the
     * slot index it picks is what tileTable and enemyIndexes record.
     */
    public static Character[] enemies = new Character[50];
    /**
     * Slot indexes into enemies. updateVisibleEnemies rewrites it from position 0 with
     * camera-visible enemies, and insertEnemyIndex treats an entry of -1 as free for reuse.
     */
    public static int[] enemyIndexes = new int[50];
    /**
     * Holds positions in enemyIndexes, not enemy slots. addVisible appends to it, and enemyCount
     * is its fill level.
     */
    public static int[] visibleIndexes = new int[50];
    public static Effect[] effects = new Effect[6];
    public static int[] enemyTimers = new int[50];
    /**
     * Number of entries in visibleIndexes. updateVisibleEnemies sets it to 0 before rebuilding,
     * and addVisible is the only method here that raises it.
     */
    public static int enemyCount = 0;
    public static int visibleCount = 0;
    /**
     * Projectile pool. addBullet places each new shot in the first free slot from bulletCursor and
     * files the slot number in shooterSlots or pendingSlots. Because those lists are byte arrays,
     * slot numbers must stay within byte range, which the 50 entries do.
     */
    public static Projectile[] bullets = new Projectile[50];
    /**
     * Pool for items and event boxes. Both spawnItem overloads fill it from itemCursor, and each
     * placement raises itemCount.
     */
    public static MessageBox[] items = new MessageBox[50];
    /**
     * Pool for floating combat text and effects built by showMessage. It is twice the size of the
     * other pools because a single hit can add several messages, such as damage, crit and
     * lifesteal.
     */
    public static BattleEffect[] messages = new BattleEffect[100];
    /**
     * Bullet slot numbers split by the projectile's hasEffect flag, with -1 marking a free entry.
     * A new byte array holds zeros, and registerSlot treats 0 as taken, so clearSlots must run
     * before the first bullet is added or no bullet gets listed.
     */
    public static byte[] shooterSlots = new byte[50];
    public static byte[] pendingSlots = new byte[50];
    /**
     * Counts of occupied entries in shooterSlots and pendingSlots. registerSlot raises them and
     * removeSlot lowers them.
     */
    public static byte shooterCount = 0;
    public static byte pendingCount = 0;
    /**
     * Top-left corner of the 240x320 view in whole pixels. isOnScreen, isVisibleToCamera and
     * isInsideScreen measure against it after shifting fixed-point positions right by 7.
     */
    public static int cameraX = 24;
    public static int cameraY = 24;
    /**
     * Five pixels per tick in the 7-bit fixed-point format: toFixed(5) = 5 << 7 = 640.
     */
    public static final int baseSpeed = toFixed(5);
    /**
     * shakeTimer receives the value passed to startShake. isShakeLocked stops later calls from
     * replacing that value until it is cleared.
     */
    public static int shakeOffset = 0;
    public static int shakeTimer = 0;
    public static boolean isShakeLocked = false;
    public static int pushSourceX = 0;
    /**
     * playerShots counts landed hits on targets other than type 99, and each such hit resets
     * idleTicks to 0.
     */
    public static int playerShots = 0;
    public static byte idleTicks = 0;
    /**
     * enemyShots counts landed hits on type 99 targets, and each such hit resets bossTicks to 0.
     */
    public static int enemyShots = 0;
    public static byte bossTicks = 0;
    public static byte sideStep = 0;
    public static MenuScreen gameUi = null;
    public static final byte[][] levelTable = {{14, 15, 16, 17, 18, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
            15, 16, 17, 19, 21, 21, 23, 23, 24, 25, 25, 26, 27, 28, 29, 30,
            31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46,
            47, 48, 49, 50}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
            14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
            30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46,
            47, 48, 49, 50}};
    /**
     * Stays null until resetUnlockFlags creates its 15 flags, so any reader before that call gets
     * null.
     */
    public static boolean[] messageSlotUsed = null;
    public static byte spawnPhase = 0;
    public static byte[] doorInfo = {0, 0};
    /**
     * Quick-slot item and icon ids, where -1 means empty. setQuickItem writes slot 0 to the A pair
     * and any other slot to the B pair.
     */
    public static short quickItemA = -1;
    public static short quickItemB = -1;
    public static short quickIconA = -1;
    public static short quickIconB = -1;
    public static boolean isInterrupted = false;
    public static SpriteSheet playerSheet = null;
    public static SpriteSheet doorSheet = null;
    public static SpriteSheet shadowSheet = null;
    public static SpriteSheet itemIconSheet = null;
    public static SpriteSheet menuPanel = null;
    public static SpriteSheet[] blastSheets = new SpriteSheet[10];
    public static SpriteSheet[] effectSheets = new SpriteSheet[10];
    public static SpriteSheet weaponSheet = null;
    public static SpriteSheet weaponWheelSheet = null;
    public static SpriteSheet questIconSheet = null;
    public static SpriteSheet npcFjSheet = null;
    public static SpriteSheet npcSsSheet = null;
    public static SpriteSheet npcTdgSheet = null;
    public static SpriteSheet npcXlgSheet = null;
    public static SpriteSheet npcXjwSheet = null;
    public static SpriteSheet[] bulletSheets = new SpriteSheet[20];
    public static SpriteSheet confirmButton = null;
    public static SpriteSheet[] enemySheets = new SpriteSheet[20];
    public static SpritePlayer[] effectSprites = new SpritePlayer[3];
    public static SpritePlayer weaponSprite = null;
    public static SpritePlayer questIconSprite = null;
    public static SpritePlayer staminaBar = null;
    public static SpritePlayer weaponWheel = null;
    public static SpritePlayer shadowSprite = null;
    public static SpritePlayer echoSprite = null;
    public static SpritePlayer iconSprite = null;
    public static SpritePlayer portrait = null;
    public static SpritePlayer cursorSprite = null;
    public static SpritePlayer frameSprite = null;
    public static int worldWidth = 0;
    public static int worldHeight = 0;
    public static int playerStep = 0;
    public static int[][] afterimageHistory = new int[5][5];
    public static SpritePlayer[] afterimageParts = new SpritePlayer[2];
    public static int[][] weaponTrailHistory = new int[4][5];
    public static SpritePlayer[] weaponTrailParts = new SpritePlayer[3];
    public static boolean isShopOpen = false;
    public static boolean echoRunning = false;
    public static boolean echoVisible = false;
    public static boolean afterimageOn = false;
    public static boolean weaponTrailOn = false;
    public static boolean isDialogPending = false;
    public static boolean canTalk = false;
    /**
     * Hint state set by addExp. It shows hint 50 with its tick counter restarted at 0.
     */
    public static int hintId = 0;
    public static boolean isHintShown = false;
    public static int hintTicks = 0;
    /**
     * Amount from the most recent addExp call only. The running total is kept in GameStats.exp.
     */
    public static int expReward = 0;
    public static final int[] colorPalette = {16777215, 255, 10617087,
            15604743};

    public static byte lineHeight = 20;

    public static int frameTicks = 0;

    public static boolean soundOn = false;

    public static MidiPlayer musicPlayer = null;

    public static int scrollOffset = 0;
    public static int scrollTarget = 0;

    /**
     * Stage-play state that only GameScreen sets and reads.
     */
    public static boolean controlsEnabled = true;
    public static boolean respawnPending = false;
    public static boolean frozen = false;
    public static boolean flashing = false;
    public static boolean flashTimerActive = false;
    public static boolean afterimageForced = false;
    public static boolean scrolledLeft = false;
    public static boolean scrolledRight = false;
    public static int stageCursor = 0;
    public static int stepCooldown = 0;

    /**
     * Drops an event box (type 19, event 8) at the player that opens dialog dialogId.
     * Converting fixed to pixels and back in spawnItem drops the low 7 bits, so the spawn snaps to
     * a whole pixel. The (short) cast selects the type-id overload of spawnItem.
     */
    public static void dropDialogBox(int dialogId) {
        spawnItem(player.posX >> 7, player.posY >> 7, (short) 19,
                new int[]{8, dialogId});
    }

    /**
     * Only the first action is kept until isShakeLocked is cleared elsewhere, and later calls are
     * dropped. In applyHit, a crit queues 6, so an 8 from the later weapon roll is lost.
     */
    public static void startShake(int action) {
        if (!isShakeLocked) {
            shakeTimer = action;
            isShakeLocked = true;
        }
    }

    /**
     * Queues dialog id: GameScreen then opens id + ".txt" in its dialog phase.
     */
    public static void queueDialog(int id) {
        // A second call before the dialog phase overwrites dialogName, so only the latest id is
        // opened.
        dialogName = String.valueOf(id);
        isDialogPending = true;
    }


    /**
     * Replaces the array with a new one of 15 false flags instead of clearing it in place, so any
     * reference taken earlier keeps its old values.
     */
    public static void resetUnlockFlags() {
        messageSlotUsed = new boolean[]{false,
                false, false, false, false, false, false, false, false, false,
                false, false, false, false, false};
    }


    /**
     * Assigns an item and its icon to a quick slot. Slot 0 sets quickItemA/quickIconA. Any other value stores
     * the values in quickItemB/quickIconB.
     */
    public static void setQuickItem(short itemId, short iconId, short slot) {
        if (slot == 0) {
            quickItemA = itemId;
            quickIconA = iconId;
            return;
        }
        quickItemB = itemId;
        quickIconB = iconId;
    }

    /**
     * Maps stages 5..44 to {(stageId - 5) / 5, (stageId - 5) % 5 + 1}, the stage name image and
     * the number shown after it. For example, 23 gives {3, 4}. Any other stage gives null.
     */
    public static int[] getStageLabel(int stageId) {
        int[] pos = null;
        switch (stageId) {
            case 5:
                pos = new int[]{0, 1};
                break;
            case 6:
                pos = new int[]{0, 2};
                break;
            case 7:
                pos = new int[]{0, 3};
                break;
            case 8:
                pos = new int[]{0, 4};
                break;
            case 9:
                pos = new int[]{0, 5};
                break;
            case 10:
                pos = new int[]{1, 1};
                break;
            case 11:
                pos = new int[]{1, 2};
                break;
            case 12:
                pos = new int[]{1, 3};
                break;
            case 13:
                pos = new int[]{1, 4};
                break;
            case 14:
                pos = new int[]{1, 5};
                break;
            case 15:
                pos = new int[]{2, 1};
                break;
            case 16:
                pos = new int[]{2, 2};
                break;
            case 17:
                pos = new int[]{2, 3};
                break;
            case 18:
                pos = new int[]{2, 4};
                break;
            case 19:
                pos = new int[]{2, 5};
                break;
            case 20:
                pos = new int[]{3, 1};
                break;
            case 21:
                pos = new int[]{3, 2};
                break;
            case 22:
                pos = new int[]{3, 3};
                break;
            case 23:
                pos = new int[]{3, 4};
                break;
            case 24:
                pos = new int[]{3, 5};
                break;
            case 25:
                pos = new int[]{4, 1};
                break;
            case 26:
                pos = new int[]{4, 2};
                break;
            case 27:
                pos = new int[]{4, 3};
                break;
            case 28:
                pos = new int[]{4, 4};
                break;
            case 29:
                pos = new int[]{4, 5};
                break;
            case 30:
                pos = new int[]{5, 1};
                break;
            case 31:
                pos = new int[]{5, 2};
                break;
            case 32:
                pos = new int[]{5, 3};
                break;
            case 33:
                pos = new int[]{5, 4};
                break;
            case 34:
                pos = new int[]{5, 5};
                break;
            case 35:
                pos = new int[]{6, 1};
                break;
            case 36:
                pos = new int[]{6, 2};
                break;
            case 37:
                pos = new int[]{6, 3};
                break;
            case 38:
                pos = new int[]{6, 4};
                break;
            case 39:
                pos = new int[]{6, 5};
                break;
            case 40:
                pos = new int[]{7, 1};
                break;
            case 41:
                pos = new int[]{7, 2};
                break;
            case 42:
                pos = new int[]{7, 3};
                break;
            case 43:
                pos = new int[]{7, 4};
                break;
            case 44:
                pos = new int[]{7, 5};
                break;
        }
        return pos;
    }

    /**
     * Looks up a fixed display name for a skill id with a switch. Ids without a case, such as 0 or
     * 30, return null. The negative ids -7 and -4 are the same values applyHit tests against a
     * weapon's stats.flag.
     */
    public static String getSkillName(byte id) {
        String name = null;
        switch (id) {
            case -7:
                name = "Haemophilus";
                break;
            case -5:
                name = "La\u0301 c\u01a1\u0300 hi\u00ea\u0323u bay tr\u01b0\u01a1\u0301c gio\u0301";
                break;
            case -4:
                name = "Tai Chi";
                break;
            case 10:
                name = "Nguy\u1ec7t Wah";
                break;
            case 26:
                name = "Kagero";
                break;
            case 27:
                name = "Liao ng\u00e0y";
                break;
            case 28:
                name = "X\u1eaft nh\u1ecf gi\u00f3 chi\u1ebfn thu\u1eadt";
                break;
            case 29:
                name = "Astrotech chi\u1ebfn thu\u1eadt";
                break;
            case 33:
                name = "Crack \u0111\u00e1";
                break;
            case 34:
                name = "S\u1ea5m s\u00e9t";
                break;
            case 35:
                name = "Th\u1ef1c hi\u1ec7n";
                break;
            case 36:
                name = "Strike ma qu\u00e1i";
                break;
            case 37:
                name = "S\u01b0\u0323 b\u00e2n khu\u00e2n";
                break;
            case 38:
                name = "Soul Eater";
                break;
            case 39:
                name = "C\u00e2y \u0111\u1ed1i v\u1edbi m\u00f9a xu\u00e2n";
                break;
            case 40:
                name = "M\u00e1y bay chi\u1ebfn \u0111\u1ea5u";
                break;
            case 41:
                name = "Blood Sacrifice";
                break;
            case 42:
                name = "Pa c\u01a1 th\u1ec3";
                break;
            case 43:
                name = "Mai \u0111\u00f4\u0300i m\u00f4\u0300i";
                break;
        }
        return name;
    }

    /**
     * Looks up a fixed display name for an item, character or equipment type id. Ids without a
     * case, such as 15 to 18, return null. upgradeWeapon appends the result with
     * StringBuffer.append, which writes the text "null" in that case.
     */
    public static String getDisplayName(short id) {
        String name = null;
        switch (id) {
            case 10:
                name = "Xifeng";
                break;
            case 11:
                name = "H\u1ecdc gi\u1ea3";
                break;
            case 12:
                name = "Tr\u00e1i \u0111\u1ea5t Thi\u00ean Ch\u00faa";
                break;
            case 13:
                name = "Brother Sharp";
                break;
            case 14:
                name = "Nh\u1ecf 9";
                break;
            case 19:
                name = "C\u1eeda";
                break;
            case 20:
                name = "Imp";
                break;
            case 21:
                name = "B\u00f9 nh\u00ecn";
                break;
            case 22:
                name = "Mastermind \u0111\u00e8n";
                break;
            case 23:
                name = "Clay l\u1ea1";
                break;
            case 24:
                name = "Bamboo t\u1ed1t";
                break;
            case 25:
                name = "Genki";
                break;
            case 28:
                name = "Thanh ki\u1ebfm qu\u1ef7";
                break;
            case 30:
                name = "Chuy\u00ea\u0323n th\u00e2\u0300n thoa\u0323i";
                break;
            case 31:
                name = "L\u1ea1 Censers";
                break;
            case 32:
                name = "Hades b\u1ea3o v\u1ec7";
                break;
            case 50:
                name = "Th\u1ea3 \u0111\u1ea1o c\u1ee5";
                break;
            case 51:
                name = "Ng\u1ef1c";
                break;
            case 90:
                name = "\u0110\u1ed9c h\u1ea1i ph\u1ee5 n\u1eef";
                break;
            case 91:
                name = "Ngau T\u00e0u";
                break;
            case 92:
                name = "Horse-ph\u1ea3i \u0111\u1ed1i m\u1eb7t";
                break;
            case 93:
                name = "Yama";
                break;
            case 97:
                name = "Chi\u1ebfn \u0111\u1ea5u h\u00ecnh d\u1ea1ng kh\u00f4ng thu\u1ed1c l\u00e1";
                break;
            case 98:
                name = "Lu Xiao Feng";
                break;
            case 99:
                name = "Lu Xiaolan";
                break;
            case 100:
                name = "\u0110i qua c\u1ee7a c\u00e1c thanh ki\u1ebfm";
                break;
            case 101:
                name = "Kh\u00e1t m\u00e1u thanh ki\u1ebfm";
                break;
            case 102:
                name = "Tianshu Ki\u1ebfm";
                break;
            case 103:
                name = "Tianxuan thanh ki\u1ebfm";
                break;
            case 104:
                name = "DNT Ki\u1ebfm";
                break;
            case 106:
                name = "Tianquan Ki\u1ebfm";
                break;
            case 108:
                name = "Pier thanh ki\u1ebfm";
                break;
            case 109:
                name = "M\u1edf CN thanh ki\u1ebfm";
                break;
            case 111:
                name = "L\u1eafc 1 lightsaber";
                break;
            case 112:
                name = "\u0110\u00fang Xuantie Jian";
                break;
            case 113:
                name = "Xuantie Jian";
                break;
            case 114:
                name = "Astrotech thanh ki\u1ebfm";
                break;
            case 115:
                name = "M\u00e0u xanh \u00e1o";
                break;
            case 116:
                name = "Teng r\u1eafn";
                break;
            case 118:
                name = "B\u1ea1ch H\u1ed5 c\u1ed5 t\u00edch v\u00e1y";
                break;
            case 119:
                name = "M\u1ed9t chi\u1ebfc v\u00e1y c\u1ed5 t\u00edch bazan";
                break;
            case 121:
                name = "Con r\u1ed3ng c\u1ed5 t\u00edch v\u00e1y";
                break;
            case 123:
                name = "Suzaku c\u1ed5 t\u00edch v\u00e1y";
                break;
            case 124:
                name = "Unicorn c\u1ed5 t\u00edch v\u00e1y";
                break;
            case 126:
                name = "Astrotech cent qu\u1ea7n \u00e1o";
                break;
            case 128:
                name = "Regulus A";
                break;
            case 129:
                name = "Tianyuan Armor";
                break;
            case 130:
                name = "V\u1ea3i c\u00e1i m\u0169 xanh";
                break;
            case 131:
                name = "Teng c\u00e1i m\u0169 r\u1eafn";
                break;
            case 133:
                name = "Con h\u1ed5 c\u00e1i m\u0169 tr\u1eafng";
                break;
            case 134:
                name = "Bazan headdress";
                break;
            case 136:
                name = "Con r\u1ed3ng c\u00e1i m\u0169";
                break;
            case 138:
                name = "Suzaku headdress";
                break;
            case 139:
                name = "Unicorn headdress";
                break;
            case 141:
                name = "Astrotech headdress";
                break;
            case 143:
                name = "Regulus headdress";
                break;
            case 144:
                name = "Tianyuan headdress";
                break;
            case 145:
                name = "M\u00e0u xanh l\u00e1 c\u00e2y v\u1ea3i kh\u1edfi \u0111\u1ed9ng";
                break;
            case 146:
                name = "Teng kh\u1edfi \u0111\u1ed9ng con r\u1eafn";
                break;
            case 148:
                name = "White Tiger Boots";
                break;
            case 149:
                name = "Bazan kh\u1edfi \u0111\u1ed9ng";
                break;
            case 151:
                name = "R\u1ed3ng kh\u1edfi \u0111\u1ed9ng";
                break;
            case 153:
                name = "Suzaku kh\u1edfi \u0111\u1ed9ng";
                break;
            case 154:
                name = "Kirin kh\u1edfi \u0111\u1ed9ng";
                break;
            case 156:
                name = "Astrotech kh\u1edfi \u0111\u1ed9ng";
                break;
            case 158:
                name = "T\u1eadp c\u00e1c \u0111\u00e1m m\u00e2y";
                break;
            case 159:
                name = "Tianyuan kh\u1edfi \u0111\u1ed9ng";
                break;
            case 160:
                name = "Xiao Jin \u0111au Potion";
                break;
            case 162:
                name = "Daikin \u0111au Potion";
                break;
            case 163:
                name = "Nh\u1ecf kh\u00ed San";
                break;
            case 165:
                name = "Dali kh\u00ed n\u1eb1m r\u1ea3i r\u00e1c";
                break;
            case 169:
                name = "C\u0169ng c\u00f3 tinh th\u1ea7n n\u01b0\u1edbc";
                break;
            case 170:
                name = "Golden Key";
                break;
            case 171:
                name = "\u0110\u1ed3ng kh\u00f3a";
                break;
            case 173:
                name = "Chi\u0300a kho\u0301a chung m\u01a1\u0309 kho\u0301a na\u0300o cu\u0303ng \u0111\u01b0\u01a1\u0323c";
                break;
            case 174:
                name = "D\u1eabn c\u00e1c h\u1ea1t c\u00e1ch";
                break;
            case 175:
                name = "Darksteel";
                break;
            case 176:
                name = "\u0110\u1ed3ng";
                break;
            case 177:
                name = "Toi";
                break;
            case 181:
                name = "B\u1ea1c";
                break;
            case 182:
                name = "V\u00e0ng";
                break;
            case 184:
                name = "Th\u01b0 vi\u1ec7n \u1ea3nh";
                break;
            case 185:
                name = "V\u00e0ng ng\u1ef1c";
                break;
            case 186:
                name = "\u0110\u1ed3ng ng\u1ef1c";
                break;
            case 187:
                name = "V\u00e0ng nguy\u00ean ch\u1ea5t";
                break;
            case 188:
                name = "Aoki";
                break;
            case 189:
                name = "Xuanbing";
                break;
            case 190:
                name = "\u0110\u1ecf l\u1eeda";
                break;
            case 191:
                name = "S\u1ed1ng \u0111\u1ea5t";
                break;
            case 192:
                name = "Xuanyin \u0111\u00e1";
                break;
            case 193:
                name = "Lieyang \u0111\u00e1";
                break;
            case 194:
                name = "Liang Yi Chu";
                break;
            case 195:
                name = "\u0110\u00e1 c\u00f3 m\u00e0u";
                break;
            case 196:
                name = "Thanh ki\u1ebfm g\u00e3y c\u1ee7a hai xu\u1ea5t hi\u1ec7n";
                break;
            case 197:
                name = "G\u00e3y c\u1ee7a s\u1ef1 ra \u0111i c\u1ee7a thanh ki\u1ebfm";
                break;
            case 205:
                name = "Dinghai h\u1ea1t";
                break;
            case 207:
                name = "Aoki b\u00f3ng";
                break;
            case 208:
                name = "Vi\u1ec7c cung c\u1ea5p c\u1ee7a Flaming";
                break;
            case 210:
                name = "\u0110\u1ea5t ph\u00eda sau v\u00f2ng";
                break;
            case 212:
                name = "Sao Shuttle";
                break;
            case 213:
                name = "Nguy\u1ec7t Lun";
                break;
            case 215:
                name = "H\u00ecnh khuy\u00ean";
                break;
            case 217:
                name = "Tinh ch\u1ec9nh n\u1ed3i qu\u00e1i v\u1eadt";
                break;
            case 218:
                name = "Thi\u00ean \u0111\u00e0ng v\u00e0 tr\u00e1i \u0111\u1ea5t t\u1ea5m";
                break;
            case 219:
                name = "C\u00e1c \u0111\u00e1 c\u1ee7a tri\u1ebft gia";
                break;
            case 220:
                name = "Bucket Luo linh h\u1ed3n";
                break;
            case 221:
                name = "Haiwei Bullock h\u00ecnh th\u1ee9c x\u1eed ph\u1ea1t";
                break;
        }
        return name;
    }

    /**
     * expReward holds only the latest amount, not a running total. The hint timer restarts at 50
     * on every call.
     */
    public static void addExp(int amount) {
        expReward = amount;
        // GameStats.exp keeps the cumulative total, while expReward only shows the amount just
        // earned.
        GameStats.exp += amount;
        isHintShown = true;
        hintTicks = 0;
        hintId = 50;
    }

    /**
     * Draws one inventory cell centred on (x, y): a filled 17x17 square, the skill's icon, and a
     * count when more than one is held. A null skill draws nothing. The clip is first reset to the
     * full 240x320 screen, which discards any clip the caller had set.
     */
    public static void drawSlotItem(Graphics graphics, int x, int y,
                                    Skill skill, int count, GameImage[] digits) {
        if (skill == null) {
            return;
        }
        GameImage.setClip(graphics, 0, 0, 240, 320);
        graphics.setColor(2949432);
        graphics.fillRect(x - 8, y - 8, 17, 17);
        // The icon frame is chosen by skill.extraAttribute, not by the skill's type id.
        iconSprite.selectAction(skill.extraAttribute);
        iconSprite.draw(graphics, x + 1, y + 9);
        if (count > 1) {
            // With leftAlign false, drawNumber treats x + 7 as the right edge and draws digits
            // leftward from it, so the count ends at the cell's right side.
            drawNumber(graphics, digits, count, x + 7, y + 1, false);
        }
    }

    public static void log(String message) {
        System.out.println(message);
    }

    /**
     * Filled during class initialisation with one entry per line of the resource, in file order.
     * getString indexes it directly.
     */
    private static final String[] stringTable = readLines("/res/res.txt");

    /**
     * Returns a 0-based line of the string resource. An index past the last line throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String getString(int index) {
        return stringTable[index];
    }

    /**
     * Reads one logical line of two-byte chars up to a carriage return. A backslash starts an
     * escape: backslash-e marks the end of the file through ended[0] and returns the text read so
     * far, backslash-n inserts a newline, and any other escape keeps the backslash and processes
     * the next char normally. Unless raw is true, a double slash drops the rest of the line. Any
     * read failure, including end of stream, sets ended[0] and returns the partial line.
     */
    private static String readLine(DataInputStream stream, boolean[] ended,
                                   boolean raw) {
        String line = null;
        try {
            line = "";
            int count = 0;
            char prev = 32;
            // A value of 1 means a fresh char is read next. A value of 0 means the lookahead char
            // already stored in prev must be handled next, so the char after a lone backslash or
            // slash is not lost. prev's starting value is never read, because pending starts at 1.
            int pending = 1;
            char ch;
            do {
                if (pending != 0) {
                    ch = stream.readChar();
                } else {
                    ch = prev;
                    pending = 1;
                }
                // Char 92 is a backslash. The char after it is read into prev so it can be tested
                // as an escape letter.
                if (ch == 92) {
                    switch (prev = stream.readChar()) {
                        case 'e':
                            ended[0] = true;
                            return line;
                        case 'n':
                            line = new StringBuffer().append(line).append('\n').toString();
                            pending = 1;
                            break;
                        default:
                            line = new StringBuffer().append(line).append(ch).toString();
                            pending = 0;
                            break;
                    }
                } else {
                    // Char 47 is a slash. Outside raw mode the next char decides between a comment
                    // and a plain slash.
                    if (ch == 47 && !raw) {
                        switch (prev = stream.readChar()) {
                            case '/':
                                try {
                                    // Skips the comment up to the carriage return, then drops one
                                    // more char, the line feed of a CRLF pair. The comment text
                                    // never enters the line.
                                    while (stream.readChar() != 13) {
                                        /* empty */
                                    }
                                    stream.readChar();
                                    return line;
                                } catch (Exception ex) {
                                    ended[0] = true;
                                    return line;
                                }
                            default:
                                line = new StringBuffer().append(line).append(ch).toString();
                                pending = 0;
                                break;
                        }
                    } else {
                        // The carriage return ends the loop and is not stored in the line.
                        if (ch != 13) {
                            line = new StringBuffer().append(line).append(ch).toString();
                        }
                    }
                }
            } while (ch != 13);
            // Discards the char after the carriage return, so lines must end in CRLF. With a bare
            // CR, the first char of the next line would be dropped.
            stream.readChar();
        } catch (Exception ex) {
            ended[0] = true;
        }
        return line;
    }

    /**
     * Loads a resource as an array of lines by calling readLine until it reports the end. The text
     * read when the end is reached is appended too, so the last entry holds whatever followed the
     * final line break. If even the first read fails, the result is null.
     */
    static String[] readLines(String path) {
        String[] lines = null;
        InputStream in = GameEngine.class
                .getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(in);
        try {
            // The first two-byte char of the file is skipped before any line is read.
            stream.readChar();
            boolean[] ended = {false};
            while (!ended[0]) {
                lines = appendString(lines,
                        readLine(stream, ended, false));
            }
        } catch (IOException ex) {
        }
        try {
            stream.close();
        } catch (Exception ex) {
        }
        return lines;
    }

    /**
     * Returns the next token starting at start. A run of ASCII letters is one token, cut just
     * before the letter that would make it wider than maxWidth in font. Any other single char,
     * such as a digit, space, punctuation or accented letter, is a token on its own. This keeps
     * plain Latin words whole while other text can break anywhere.
     */
    private static String readWord(char[] chars, int start, int maxWidth,
                                   Font font) {
        String word = "";
        if ((chars[start] >= 65 && chars[start] <= 90)
                || (chars[start] >= 97 && chars[start] <= 122)) {
            do {
                String prev = word;
                word = new StringBuffer().append(word).append(chars[start]).toString();
                // Width is measured after each added letter, and the last string that still fitted
                // is returned.
                if (font.stringWidth(word) > maxWidth) {
                    return prev;
                }
                start++;
            } while (start < chars.length
                    && ((chars[start] >= 65 && chars[start] <= 90)
                    || (chars[start] >= 97 && chars[start] <= 122)));
        } else {
            word = new StringBuffer().append(word).append(chars[start]).toString();
        }
        return word;
    }

    /**
     * Splits text into lines no wider than width pixels in font. A newline char ends the current
     * line. When a token would overflow, the line ends before it and the token starts the next
     * line. With keepWords, tokens come from readWord; for example, "Hi there" too wide for one
     * line gives "Hi " and "there". Without keepWords the text breaks per char. A null text
     * returns null.
     */
    public static String[] wrapText(String text, int width, Font font,
                                    boolean keepWords) {
        if (text == null) {
            return null;
        }
        String[] lines = null;
        char[] chars = text.toCharArray();
        int pos = 0;
        boolean done = false;
        String current = "";
        String word = null;
        String previous = null;
        while (!done) {
            while (!done) {
                // Consumes the newline and ends this line. Two newlines in a row therefore produce
                // an empty line between them.
                if (chars[pos] == '\n') {
                    if (++pos >= chars.length) {
                        done = true;
                    }
                    break;
                }
                previous = current;
                // A space at the start of a line is skipped, so a wrap that falls on a space does
                // not indent the next line.
                if (keepWords) {
                    if (chars[pos] == ' ' && previous.length() == 0) {
                        if (++pos >= chars.length) {
                            done = true;
                            break;
                        }
                        word = readWord(chars, pos, width, font);
                    } else {
                        word = readWord(chars, pos, width, font);
                    }
                } else {
                    word = new StringBuffer().append(chars[pos]).append("")
                            .toString();
                }
                current = new StringBuffer().append(current).append(word).toString();
                // The overflowing token is dropped from this line and pos is not advanced, so the
                // same token is read again at the start of the next line.
                if (font.stringWidth(current) > width) {
                    current = previous;
                    break;
                }
                // pos moves by the token's length, which can be several chars for a word from
                // readWord.
                if ((pos += word.length()) >= chars.length) {
                    done = true;
                }
            }
            // Each line is added to the result with appendString, and current is reset to start
            // the next line.
            lines = appendString(lines, current);
            current = "";
        }
        return lines;
    }

    /**
     * Returns a new array one element longer, holding the old entries with line added at the end.
     * The input array is left unchanged, and a null input gives a one-element array. Every call
     * copies the whole array, so building n lines costs on the order of n squared copies.
     */
    public static String[] appendString(String[] lines, String line) {
        String[] result;
        if (lines == null) {
            result = new String[]{line};
            return result;
        }
        result = new String[lines.length + 1];
        for (int i = 0; i < result.length - 1; i++) {
            result[i] = lines[i];
        }
        result[result.length - 1] = line;
        return result;
    }

    /**
     * When read is true, this returns record 1, or null if the store is empty. When read is
     * false, it deletes the store and stores data as record 1, returning null. Every exception is
     * swallowed and gives null.
     */
    public static final byte[] accessRecord(boolean read, byte[] data,
                                            String name) {
        byte[] result = null;
        // A write with no data returns before touching the store, so the existing record stays as
        // it was.
        if (data == null && !read) {
            return null;
        }
        if (!read) {
            try {
                // Deleting first means a write normally finds an empty store and takes the
                // addRecord branch. setRecord is reached on a write only if the delete failed and
                // records remain.
                RecordStore.deleteRecordStore(name);
            } catch (Exception ex) {
            }
        }
        RecordStore store = null;
        try {
            // Passing true to openRecordStore creates the store when it does not exist, so a read
            // of a missing store creates an empty one and returns null.
            if ((store = RecordStore.openRecordStore(name, true))
                    .getNumRecords() == 0) {
                if (!read) {
                    store.addRecord(data, 0, data.length);
                }
            } else {
                if (read) {
                    // MIDP record ids start at 1, so record 1 is the first record added to the
                    // store.
                    result = store.getRecord(1);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            }
        } catch (Exception ex) {
        }
        try {
            // If openRecordStore threw, store is still null here, and the NullPointerException
            // from this close is swallowed like any other error.
            store.closeRecordStore();
        } catch (Exception ex) {
        }
        return result;
    }

    private static Random random = new Random();

    /**
     * Shifting left and then unsigned-right by one bit clears the sign bit, giving 0 to
     * Integer.MAX_VALUE. For example, -1 becomes 2147483647.
     */
    public static int nextPositiveRandom() {
        return random.nextInt() << 1 >>> 1;
    }

    /**
     * Returns a value from min to max inclusive, using a modulo. For example, randomRange(0, 999)
     * gives 0 to 999 and randomRange(-10, 10) gives -10 to 10. max - min + 1 must be positive;
     * when it is 0 the modulo throws ArithmeticException.
     */
    public static int randomRange(int min, int max) {
        return nextPositiveRandom() % (max - min + 1) + min;
    }

    /**
     * As with Math.abs, Integer.MIN_VALUE comes back unchanged because its negation overflows.
     */
    public static int abs(int value) {
        if (value < 0) {
            return -value;
        }
        return value;
    }

    /**
     * Computes floor(sqrt(value)) one result bit at a time, from bit 15 down to bit 0. remainder
     * always equals result squared. For example, sqrtFixed(10) takes bit 2 (trial 4), then bit 1
     * (trial 9), and returns 3.
     */
    public static int sqrtFixed(int value) {
        int bit = 32768;
        int result = 0;
        int remainder = 0;
        for (int shift = 15; shift >= 0; shift--) {
            int trial;
            // trial is (result + bit) squared, expanded as remainder + 2·result·bit + bit². The
            // shifts do the multiplications because bit equals 1 << shift. The bit is kept only
            // when trial does not exceed value.
            if ((trial = remainder + (result << shift + 1) + (bit << shift)) <= value) {
                result |= bit;
                remainder = trial;
            }
            bit >>= 1;
        }
        return result;
    }

    /**
     * Holds sin of each whole degree from 0 to 90 (91 entries), scaled so that 1.0 is 16384. sine
     * and cosine fold every other angle onto this quarter wave.
     */
    public static final short[] sineTable = {0, 286, 571, 858, 1143, 1428,
            1712, 1997, 2280, 2562, 2844, 3126, 3406, 3684, 3963, 4240, 4515,
            4790, 5062, 5332, 5603, 5872, 6137, 6401, 6663, 6923, 7182, 7438,
            7692, 7942, 8192, 8437, 8681, 8922, 9161, 9397, 9630, 9859, 10085,
            10310, 10531, 10749, 10962, 11173, 11381, 11585, 11785, 11983,
            12174, 12365, 12550, 12732, 12910, 13084, 13254, 13421, 13582,
            13741, 13893, 14044, 14188, 14329, 14465, 14598, 14725, 14848,
            14966, 15081, 15191, 15296, 15396, 15491, 15582, 15668, 15748,
            15825, 15897, 15964, 16025, 16082, 16134, 16182, 16223, 16261,
            16293, 16321, 16344, 16361, 16374, 16380, 16384};

    /**
     * Returns sin(angle) for an angle in degrees, scaled so 1.0 = 16384. For example, sine(30) =
     * 8192, sine(90) = 16384 and sine(210) = -8192.
     */
    public static final short sine(int angle) {
        // Angles above 360 wrap with %. Negative angles become 360 - |angle| % 360, so -30 becomes
        // 330 and -360 becomes 360. An angle of exactly 360 is not wrapped and reaches the last
        // branch, which reads index 0.
        if (angle > 360) {
            angle %= 360;
        } else if (angle < 0) {
            angle = 360 - -angle % 360;
        }
        // The second quadrant mirrors around 90, so sine(150) reads sineTable[30]. The third and
        // fourth quadrants negate the first-quadrant value, so sine(300) reads sineTable[60] and
        // negates it.
        if (angle < 180) {
            if (angle < 90) {
                return sineTable[angle];
            }
            return sineTable[180 - angle];
        }
        if (angle < 270) {
            return (short) -sineTable[angle - 180];
        }
        return (short) -sineTable[360 - angle];
    }

    /**
     * Returns cos(angle) for an angle in degrees, scaled so 1.0 = 16384. For example, cosine(0) =
     * 16384, cosine(60) = 8192 and cosine(180) = -16384.
     */
    public static final short cosine(int angle) {
        // Normalises the angle the same way as sine, so -60 becomes 300 and reads sineTable[30].
        if (angle > 360) {
            angle %= 360;
        } else if (angle < 0) {
            angle = 360 - -angle % 360;
        }
        // In the first quadrant, cos(a) is read as sin(90 - a). The other quadrants use the
        // matching mirror and sign. For example, cosine(120) reads sineTable[30] and returns
        // -8192.
        if (angle < 180) {
            if (angle < 90) {
                return sineTable[90 - angle];
            }
            return (short) -sineTable[angle - 90];
        }
        if (angle < 270) {
            return (short) -sineTable[270 - angle];
        }
        return sineTable[angle - 270];
    }

    /**
     * Draws the text four times, shifted one pixel left, right, up and down in outlineColor, then
     * once on top in textColor to give a one-pixel outline. The graphics colour is left set to
     * textColor.
     */
    public static void drawOutlinedText(Graphics graphics, String text, int x,
                                        int y, int anchor, int textColor, int outlineColor) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Converts whole pixels to the 7-bit fixed-point format used for positions. 5 becomes 640, and
     * >> 7 converts back, rounding down.
     */
    public static int toFixed(int value) {
        return value << 7;
    }

    /**
     * Returns true when the hit is absorbed, after showing message 12. applyHit passes the
     * target's own state. A type 99 target absorbs every hit while effects[0] is set, and
     * otherwise only in the listed states. A type 93 target absorbs hits while actionIndex is 0
     * or 1.
     */
    private static boolean handleSpecialTarget(byte state, Character target) {
        boolean handled = false;
        if (target.typeId == 99) {
            if (effects[0] != null) {
                showMessage((byte) 12, target.posX,
                        target.posY, 0, null);
                return true;
            }
            switch (state) {
                case 29:
                case 35:
                case 36:
                case 37:
                case 38:
                case 42:
                    handled = true;
                    showMessage((byte) 12,
                            target.posX, target.posY, 0, null);
                    break;
            }
        } else {
            if (target.typeId == 93) {
                switch (target.actionIndex) {
                    case 0:
                    case 1:
                        handled = true;
                        showMessage((byte) 12, target.posX,
                                target.posY, 0, null);
                        break;
                }
            }
        }
        return handled;
    }

    /**
     * Applies a consumable whose effect is chosen by skill.typeId, and returns whether the item
     * should be used up. A branch that cannot apply the item clears consumed, usually with a
     * message or dialog saying why. Types without a case do nothing and return true.
     */
    public static boolean useItem(Skill skill) {
        boolean consumed = true;
        Skill weapon;
        switch (skill.typeId) {
            case 160:
            case 162:
                // The heal amount is skill.idCount, capped at player.maxHp. At full value
                // nothing is consumed.
                if (player.hp != player.maxHp) {
                    player.hp += skill.idCount;
                    if (player.hp > player.maxHp) {
                        player.hp = player.maxHp;
                    }
                    showMessage((byte) 2, player.posX, player.posY,
                            skill.idCount, null);
                } else {
                    showMessage((byte) 8, player.posX,
                            player.posY, 0, "Cu\u1ed9c s\u1ed1ng l\u00e0 \u0111\u1ea7y \u0111\u1ee7");
                    consumed = false;
                }
                break;
            // Restores skill.idCount durability to the item in slot 0 (gameUi.getItem(0)), capped
            // at its maxDurability. Success shows no message.
            case 163:
            case 165:
                if ((weapon = gameUi.getItem(0)) != null) {
                    if (weapon.stats.durability != weapon.stats.maxDurability) {
                        weapon.stats.durability += skill.idCount;
                        if (weapon.stats.durability > weapon.stats.maxDurability) {
                            weapon.stats.durability = weapon.stats.maxDurability;
                        }
                    } else {
                        showMessage((byte) 9, player.posX,
                                player.posY, 0, "V\u0169 kh\u00ed b\u1ec1n \u0111\u1ea7y \u0111\u1ee7");
                        consumed = false;
                        break;
                    }
                } else {
                    // With slot 0 empty, the item is kept and no message or dialog appears.
                    consumed = false;
                }
                break;
            // Queues a change to stage 53 through nextStage and isStageChangePending. Stages 53
            // and 54 refuse it and keep the item. exitRequested is set in both branches, so the
            // menu closes either way.
            case 174:
                if (stage != 53 && stage != 54) {
                    nextStage = 53;
                    isStageChangePending = true;
                    gameUi.exitRequested = true;
                } else {
                    consumed = false;
                    gameUi.exitRequested = true;
                    showMessage((byte) 11, 0, 0, 0,
                            "\u1ede \u0111\u00e2y kh\u00f4ng c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng \u0111\u1ec3 Lingzhu");
                }
                break;
            // Needs at least one item 173 in the bag, but does not spend it. The contents are
            // added only if canAllocate confirms that all of skill.ids fit, so a full bag adds
            // nothing.
            case 184:
                if (gameUi.bagGrid.countItems(173) > 0) {
                    if (gameUi.bagGrid.canAllocate(skill.ids)) {
                        int index = 0;
                        // Adds each id of skill.ids in order, and reports each one to the script
                        // through onItemAdded.
                        while (true) {
                            if (index < skill.ids.length) {
                                gameUi.bagGrid.addItem(new Skill(
                                        skill.ids[index]));
                                gameUi.script.onItemAdded(skill.ids[index]);
                                index++;
                                continue;
                            }
                            break;
                        }
                    } else {
                        consumed = false;
                        gameUi.showDialog("L\u0129nh v\u1ef1c ba l\u00f4 c\u1ee7a b\u1ea1n l\u00e0 kh\u00f4ng \u0111\u1ee7");
                    }
                } else {
                    consumed = false;
                    gameUi.showDialog("B\u1ea1n kh\u00f4ng c\u00f3 m\u1ed9t kh\u00f3a ch\u1ee7");
                }
                break;
            // Accepts either item 173 or item 170. The space check runs before any key is spent,
            // so a full bag costs nothing.
            case 185:
                if (gameUi.bagGrid.countItems(173) > 0
                        || gameUi.bagGrid.countItems(170) > 0) {
                    if (gameUi.bagGrid.canAllocate(skill.ids)) {
                        // Item 173 takes priority and is never spent. One item 170 is used up only
                        // when no 173 is present.
                        if (gameUi.bagGrid.countItems(173) <= 0) {
                            gameUi.bagGrid.consumeItems(170, 1);
                        }
                        int index = 0;
                        while (true) {
                            if (index < skill.ids.length) {
                                gameUi.bagGrid.addItem(new Skill(
                                        skill.ids[index]));
                                gameUi.script.onItemAdded(skill.ids[index]);
                                index++;
                                continue;
                            }
                            break;
                        }
                    } else {
                        consumed = false;
                        gameUi.showDialog("L\u0129nh v\u1ef1c ba l\u00f4 c\u1ee7a b\u1ea1n l\u00e0 kh\u00f4ng \u0111\u1ee7");
                    }
                } else {
                    consumed = false;
                    gameUi.showDialog("Ch\u00eca kh\u00f3a v\u00e0ng c\u1ee7a b\u1ea1n l\u00e0 kh\u00f4ng \u0111\u1ee7");
                }
                break;
            // Works the same as the case above, except that item 171 is the key spent when no item
            // 173 is held.
            case 186:
                if (gameUi.bagGrid.countItems(173) > 0
                        || gameUi.bagGrid.countItems(171) > 0) {
                    if (gameUi.bagGrid.canAllocate(skill.ids)) {
                        if (gameUi.bagGrid.countItems(173) <= 0) {
                            gameUi.bagGrid.consumeItems(171, 1);
                        }
                        int index = 0;
                        while (true) {
                            if (index < skill.ids.length) {
                                gameUi.bagGrid.addItem(new Skill(
                                        skill.ids[index]));
                                gameUi.script.onItemAdded(skill.ids[index]);
                                index++;
                                continue;
                            }
                            break;
                        }
                    } else {
                        consumed = false;
                        gameUi.showDialog("L\u0129nh v\u1ef1c ba l\u00f4 c\u1ee7a b\u1ea1n l\u00e0 kh\u00f4ng \u0111\u1ee7");
                    }
                } else {
                    consumed = false;
                    gameUi.showDialog("Ph\u00edm \u0111\u1ed3ng c\u1ee7a b\u1ea1n l\u00e0 kh\u00f4ng \u0111\u1ee7");
                }
                break;
        }
        return consumed;
    }


    public static final int[][] upgradeTable = {{100, 1, 0, 0},
            {100, 1, 0, 10}, {200, 2, 0, 20}, {200, 2, 10, 40},
            {300, 3, 25, 50}};

    /**
     * Only stages 1, 2 and 4 return true. Stage 3 and every other stage return false.
     */
    public static boolean isInBattleMode() {
        boolean result = false;
        switch (stage) {
            case 1:
            case 2:
            case 4:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Resolves one projectile hitting target and returns true only when the hit kills it. Damage
     * starts as attackPower minus target.frameCounter and is scaled by projectile type. The hit
     * then lands for sure when the projectile has a target, or after an accuracy roll otherwise. A
     * landed hit applies crits, lifesteal, the hp loss, blinking, knockback, counters and the kill
     * state, and shows its number through showMessage.
     */
    public static boolean applyHit(Character target, int attackPower,
                                   Projectile proj) {
        int hit = 0;
        boolean killed = false;
        int crit = 0;

        // Skip targets that ignore this hit
        if ((target.state != 7 || proj.bouncing)
                && !handleSpecialTarget(target.state, target)) {
            // These two changes happen before the hit roll, so they also apply when the attack
            // misses.
            target.maxDelay = target.minDelay;
            target.moveState = 1;
            // frameCounter is subtracted as a flat reduction. For example, attackPower 50 against
            // 12 gives 38, and the result can be zero or negative until the clamp further down.
            int dmg = attackPower - target.frameCounter;

            // Scale damage by projectile type
            switch (proj.typeId) {
                // The shifts and divisions truncate. Starting from 38, type 1 gives 19, type 2
                // gives 26, type 4 gives 4, types 6 and 8 give 2, and types 9 to 11 give 57.
                case 1:
                    dmg >>= 1;
                    break;
                case 2:
                    dmg = dmg * 7 / 10;
                    break;
                case 3:
                    dmg = dmg * 9 / 10;
                    break;
                case 4:
                    dmg >>= 3;
                    break;
                case 6:
                case 8:
                case 51:
                case 52:
                case 53:
                    dmg >>= 4;
                    break;
                case 9:
                case 10:
                case 11:
                    dmg += dmg >> 1;
                    break;
                case 13:
                case 14:
                case 21:
                case 16:
                    dmg >>= 4;
                    break;
                case 15:
                    dmg >>= 3;
                    break;
                case 18:
                    dmg >>= 3;
                    break;
                case 22:
                case 23:
                case 24:
                    dmg >>= 2;
                    break;
                case 33:
                    // Type 33 keeps full damage and only requests a shake.
                    startShake(8);
                    break;
                case 34:
                    dmg >>= 3;
                    break;
                case 38:
                    dmg /= 10;
                    break;
                case 45:
                    dmg >>= 2;
                    break;
                case 50:
                    dmg >>= 3;
                    break;
                case 58:
                    dmg >>= 1;
                    break;
                case 17:
                case 54:
                case 55:
                case 57:
                    dmg >>= 2;
                    break;
            }

            // Calculate hit chance and critical
            if (proj.hasTarget) {
                // Guaranteed hit
                hit = 1;
                // proj.critChance is a crit chance per 1000. For example, 150 means 15%. A crit
                // doubles damage.
                if (randomRange(0, 999) < proj.critChance) {
                    crit = 1;
                    dmg <<= 1;
                    startShake(6);
                }

                // Extra critical hit for certain weapons
                if (gameUi.getItem(0) != null
                        && gameUi.getItem(0).stats.flag == -4
                        && randomRange(0, 99) < 2) {
                    crit = 1;
                    dmg <<= 2;
                    startShake(8);
                }
            } else {
                int chance;
                // The hit chance per 1000 is proj.accuracy minus target.evasion. It is capped at 950,
                // so even a high value misses 5% of the time. At 0 or below the hit never lands.
                if ((chance = proj.accuracy - target.evasion) > 950) {
                    chance = 950;
                } else if (chance < 0) {
                    chance = 0;
                }
                if (randomRange(0, 999) < chance) {
                    hit = 1;
                    if (randomRange(0, 999) < proj.critChance) {
                        crit = 1;
                        dmg <<= 1;
                        startShake(6);
                    }
                    if (gameUi.getItem(0) != null
                            && gameUi.getItem(0).stats.flag == -4
                            && randomRange(0, 99) < 2) {
                        crit = 1;
                        dmg <<= 2;
                        startShake(8);
                    }
                } else {
                    // A miss shows message 3 and leaves hit at 0, so no damage, knockback,
                    // counters or kill state apply.
                    showMessage((byte) 3, target.posX, target.posY,
                            0, null);
                }
            }
            if (hit != 0) {
                // The projectile kind is stamped into the template's phase and the target's phase
                // only where they are still 0, so the earliest kind that landed is kept.
                if (proj.template.phase == 0) {
                    proj.template.phase = proj.kind;
                }
                if (target.phase == 0) {
                    target.phase = proj.kind;
                }

                if (target.typeId != 99
                        && gameUi.getItem(0) != null
                        && gameUi.getItem(0).stats.flag == -7) {
                    int drain;
                    // Slot-0 flag -7 heals the player by 5% of the damage, with a minimum of 1.
                    // For example, dmg 30 heals 1 and dmg 200 heals 10. The heal is capped at
                    // player.maxHp.
                    if ((drain = dmg * 5 / 100) == 0) {
                        drain = 1;
                    }
                    player.hp += drain;
                    showMessage((byte) 2, target.posX,
                            target.posY, drain, null);
                    if (player.hp > player.maxHp) {
                        player.hp = player.maxHp;
                    }
                }
                // The clamp runs after crits and lifesteal, so a landed hit removes at least 1 hp.
                // For example, a dmg of -5 becomes 1.
                if (dmg <= 0) {
                    dmg = 1;
                }

                // Message type 1 shows the number as a crit and type 0 as a normal hit. Both carry
                // the final dmg.
                if (crit != 0) {
                    showMessage((byte) 1, target.posX,
                            target.posY, dmg, null);
                } else {
                    showMessage((byte) 0, target.posX,
                            target.posY, dmg, null);
                }
                // Resets the target's waitTicks on every landed hit.
                target.waitTicks = 0;
                applyDamage: {
                    // The labelled block lets type 12 skip the hp subtraction. Against any target
                    // type other than 90 to 93 and 98 it sets hp to 0 outright, while those listed
                    // types take normal damage with a shake.
                    switch (proj.typeId) {
                        case 5:
                        case 26:
                        case 32:
                        case 36:
                            startShake(8);
                            break;
                        case 12:
                            switch (target.typeId) {
                                case 90:
                                case 91:
                                case 92:
                                case 93:
                                case 98:
                                    startShake(8);
                                    break;
                                default:
                                    // Instant kill, damage is not subtracted
                                    target.hp = 0;
                                    break applyDamage;
                            }
                            break;
                        case 17:
                        case 31:
                        case 34:
                            startShake(6);
                            break;
                    }
                    target.hp -= dmg;
                }

                // dying and the 10-tick blink are set on every landed hit, not only on kills.
                target.dying = true;
                target.blinkTimer = 10;
                // Knockback applies only when proj.hitStun exceeds target.maxY. The target's
                // framesTillFire then takes proj.hitStun.
                if (proj.hitStun > target.maxY) {
                    // A projectile with facingDir 2 sets the target's facingDir to 0. Any other
                    // projectile facing sets 2.
                    if (proj.facingDir == 2) {
                        target.facingDir = 0;
                    } else {
                        target.facingDir = 2;
                    }
                    // cost receives the horizontal push and kind the lift strength. The lift is
                    // later turned into speedY = -toFixed(kind). Both start at 0 so that stale
                    // values are not reused.
                    target.cost = 0;
                    target.kind = 0;
                    // A negative launchPower gives no push or lift. It sets a pending attack with
                    // actionDelay 1 and zero vertical speed instead.
                    if (proj.launchPower < 0) {
                        target.pendingAttack = true;
                        target.actionDelay = 1;
                        target.speedY = 0;
                    } else if (proj.collidable) {
                        target.cost = (byte) proj.pushPower;
                        target.kind = (byte) proj.launchPower;
                    } else {
                        // Otherwise the target's range and energy reduce the effect. Push is
                        // pushPower - range, floored at -3 and left at 0 when pushPower is 0. Lift
                        // is launchPower - energy, floored at 6. For example, pushPower 10, range
                        // 4, launchPower 8 and energy 5 give push 6 and lift 6, because 3 is
                        // raised to 6.
                        if (proj.pushPower != 0) {
                            target.cost = (byte) (proj.pushPower
                                    - target.range);
                            if (target.cost < -3) {
                                target.cost = -3;
                            }
                        }
                        target.kind = (byte) (proj.launchPower
                                - target.energy);
                        if (target.kind < 6) {
                            target.kind = 6;
                        }
                    }
                    // The push sign is flipped for facing 2 after the -3 floor has been applied,
                    // so that floor acts on the unflipped value.
                    if (proj.facingDir == 2) {
                        target.cost = (byte) -target.cost;
                    }
                    // Push is clamped to the range -23 to 23. Because of the else-if chain, kind
                    // is raised to 5 only when cost was already inside that range.
                    if (target.cost > 23) {
                        target.cost = 23;
                    } else if (target.cost < -23) {
                        target.cost = -23;
                    } else if (target.kind < 5) {
                        target.kind = 5;
                    }

                    // If the target is already airborne and in state 6, it only gets a new upward
                    // push. Other airborne states go to state 4 with circling, state 6 with homing
                    // (launched with speedY -toFixed(kind), so kind 6 gives -768), or state 8.
                    // Grounded targets go to state 4, 6 or 5 in the same order.
                    if (target.isJumping) {
                        if (target.state != 6) {
                            if (proj.circling) {
                                target.bonus = 3;
                                target.speedY = 0;
                                target.setState((byte) 4);
                            } else if (proj.homing) {
                                target.setState((byte) 6);
                                target.speedY = -toFixed(target.kind);
                            } else {
                                target.speedY = 0;
                                target.setState((byte) 8);
                            }
                        } else {
                            target.speedY = -toFixed(target.kind);
                        }
                    } else if (proj.circling) {
                        target.bonus = 3;
                        target.setState((byte) 4);
                    } else if (proj.homing) {
                        target.setState((byte) 6);
                        target.speedY = -toFixed(target.kind);
                    } else {
                        target.setState((byte) 5);
                    }
                    // The target's framesTillFire is set to the projectile's hitStun, so a
                    // stronger stun delays the target longer.
                    target.framesTillFire = proj.hitStun;
                }
                // Type 99 targets feed the enemyShots counter. Every other type feeds playerShots
                // and can be killed here.
                if (target.typeId != 99) {
                    playerShots++;
                    idleTicks = 0;
                    // Type 97 never dies here. Its hp may go to 0 or below and is left as is.
                    if (target.hp <= 0
                            && target.typeId != 97) {
                        killed = true;
                        target.hp = 0;
                        // A kill sets hp to exactly 0, state -1 and counter 0, and makes the
                        // method return true.
                        target.setState((byte) -1);
                        target.counter = 0;
                    }
                } else {
                    enemyShots++;
                    bossTicks = 0;
                }
            }
        }
        return killed;
    }

    /**
     * Draws text centred in width when it fits. Otherwise it clips to the box and scrolls the text
     * as a marquee, keeping a per-caller offset in scrollPositions[index], so index must be 0, 1
     * or 2. Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER.
     */
    public static void drawCenteredText(Graphics graphics, String text, int x,
                                        int y, int width, int index, Font font, int color) {
        int stringWidth;
        int overflow;
        graphics.setColor(color);
        if ((overflow = (stringWidth = font.stringWidth(text))
                - width) > 0) {
            graphics.setClip(x, y, width, font.getHeight());
            graphics.drawString(text, x + scrollPositions[index] + 60, y, 20);
            graphics.drawString(text, x + scrollPositions[index] - stringWidth, y,
                    20);
            // Restores the full 240x320 clip, so later drawing is not confined to this box.
            graphics.setClip(0, 0, 240, 320);
            // The offset moves 2 pixels left per call and wraps by stringWidth + 60, one full
            // cycle of text plus gap. For example, text 100 pixels wide repeats every 80 calls.
            scrollPositions[index] -= 2;
            if (scrollPositions[index] < 0) {
                scrollPositions[index] += stringWidth + 60;
            }
        } else {
            // Text that fits is drawn with its horizontal centre at x + width / 2, and the marquee
            // offset is left untouched.
            graphics.drawString(text, x + width / 2, y, 17);
        }
    }

    /**
     * stats.upgradeLevel counts upgrades. Upgrades 4 and 5 add 20% attack and double dodge or crit
     * respectively. Every other upgrade adds 10%. For example, 50 goes 55, 60, 66, then 79, then
     * 94.
     */
    public static void upgradeWeapon(Skill skill) {
        skill.stats.upgradeLevel++;
        if (skill.stats.upgradeLevel == 5) {
            skill.stats.attack += skill.stats.attack * 1 / 5;
            skill.stats.crit += skill.stats.crit;
        } else if (skill.stats.upgradeLevel == 4) {
            skill.stats.attack += skill.stats.attack * 1 / 5;
            skill.stats.dodge += skill.stats.dodge;
        } else {
            // Integer division means an attack below 10 gains nothing from this step.
            skill.stats.attack += skill.stats.attack / 10;
        }
        // bonusText reads like "+3 name". The description is rebuilt from the current stats on
        // every upgrade, saved without the prefix in baseDescription, and then prefixed with
        // bonusText.
        skill.bonusText = new StringBuffer().append("+")
                .append(skill.stats.upgradeLevel).append(" ")
                .append(getDisplayName(skill.typeId))
                .toString();
        skill.description = new StringBuffer()
                .append("T\u1ea5n c\u00f4ng+")
                .append(skill.stats.attack)
                .append("V\u00e0 b\u1ec1n v\u1eefng:")
                .append(skill.stats.maxDurability)
                .append(", Crit+").append(skill.stats.crit)
                .append(", T\u1ea5n c\u00f4ng kh\u00f3 kh\u0103n th\u1eb3ng+")
                .append(skill.stats.hitStun).append(", C\u00e1c cu\u1ed9c t\u1ea5n c\u00f4ng \u0111\u1ea9y l\u00f9i+")
                .append(skill.stats.knockback)
                .append(", K\u1ebb t\u1ea5n c\u00f4ng n\u1ed5i+")
                .append(skill.stats.launchPower)
                .append(", Thu\u1ed9c t\u00ednh b\u1ed5 sung:")
                .append(skill.stats.extraAttribute).toString();
        skill.baseDescription = skill.description;
        skill.description = new StringBuffer().append(skill.bonusText)
                .append(skill.description).toString();
    }

    /**
     * propCount must be below props.length (30) when this is called. Nothing here resets or
     * wraps it.
     */
    public static void addProp(int x, int y,
                                        int width, int height, int image) {
        props[propCount] = new int[]{x, y,
                width, height, image};
        propCount++;
    }

    /**
     * Creates a Character in the first free enemies slot at or after enemyCursor and moves the
     * cursor past it. When no slot is free, the call does nothing. Slots below enemyCursor are not
     * searched, so a freed slot there is reused only after the cursor is lowered.
     */
    public static void spawnEnemy(int enemyX, int enemyY, short enemyType,
                                  byte enemyMode, boolean isPlayer, boolean playEffect, int enemyLevel,
                                  int tileIndex) {
        for (int slot = enemyCursor; slot < enemies.length; slot++) {
            if (enemies[slot] == null) {
                enemies[slot] = new Character(enemyX, enemyY,
                        enemyType, enemyMode, isPlayer, tileIndex, enemyLevel);
                // With playEffect, message 10 is shown at the spawn point, converted to
                // fixed-point because the coordinates here are pixels. The slot is also registered
                // in enemyIndexes right away instead of waiting for updateVisibleEnemies.
                if (playEffect) {
                    showMessage((byte) 10, toFixed(enemyX),
                            toFixed(enemyY), 0, null);
                    insertEnemyIndex(slot);
                }
                enemyCursor = slot + 1;
                activeEnemies++;
                // A tileIndex of 0 or more links tileTable[tileIndex] to this slot and sets its
                // flag to 1. A negative tileIndex, as the shorter overload passes, records
                // nothing.
                if (tileIndex >= 0) {
                    tileTable[tileIndex][0] = (short) slot;
                    tileTable[tileIndex][1] = 1;
                }
                return;
            }
        }
    }

    /**
     * Spawns an enemy with no tile link by passing tileIndex -1.
     */
    public static void spawnEnemy(int enemyX, int enemyY, short enemyType,
                                  byte enemyMode, boolean isPlayer, boolean playEffect, int enemyLevel) {
        spawnEnemy(enemyX, enemyY, enemyType, enemyMode, isPlayer, playEffect, enemyLevel,
                -1);
    }


    /**
     * Spawns a type-0 MessageBox carrying the script data for the current stage and this variant.
     * The int parameter type tells this overload apart from the short one, so an unqualified int
     * literal picks it. This is why dropDialogBox casts to short.
     */
    public static void spawnItem(int x, int y, int variant, int[] data) {
        // getScript is called before the free-slot search, so it also runs when the pool is full
        // and nothing is placed.
        int[][] scriptData = ScriptRunner.getScript(stage, variant);
        for (int i = itemCursor; i < items.length; i++) {
            if (items[i] == null) {
                items[i] = new MessageBox(toFixed(x), toFixed(y),
                        (short) 0, scriptData, data);
                // The cursor moves past the new slot. When every slot from the cursor onward is
                // taken, the loop ends and the item is not placed.
                i++;
                itemCursor = i;
                itemCount++;
                return;
            }
        }
    }

    /**
     * Spawns a MessageBox of the given type with its data array, using the same slot search as the
     * variant overload. Pixel coordinates are converted to fixed-point for the box.
     */
    public static void spawnItem(int x, int y, short type, int[] data) {
        for (int i = itemCursor; i < items.length; i++) {
            if (items[i] == null) {
                items[i] = new MessageBox(toFixed(x), toFixed(y),
                        type, data);
                i++;
                itemCursor = i;
                itemCount++;
                return;
            }
        }
    }

    /**
     * Adds a BattleEffect in the first free messages slot at or after messageCursor. The x and y
     * values go to it unchanged, and applyHit passes fixed-point positions.
     */
    public static void showMessage(byte type, int x, int y, int value,
                                   String text) {
        // Once the cursor has passed the end, it is pulled back to index 99. From then on only
        // slot 99 is tried, and a message is dropped while that slot is taken.
        if (messageCursor > messages.length - 1) {
            messageCursor = messages.length - 1;
        }
        for (int index = messageCursor; index < messages.length; index++) {
            if (messages[index] == null) {
                messages[index] = new BattleEffect(type, x, y,
                        value, text);
                index++;
                messageCursor = index;
                messageCount++;
                return;
            }
        }
    }


    /**
     * Creates a moving Projectile in the first free bullet slot at or after bulletCursor, files it
     * with registerSlot and advances the cursor. A full pool drops the shot without an error.
     */
    public static void addBullet(int x, int y, byte kind, int speed, int angle,
                                 byte facing, int accel, Character owner) {
        for (int slot = bulletCursor; slot < bullets.length; slot++) {
            if (bullets[slot] == null) {
                bullets[slot] = new Projectile(x, y, kind, speed, angle,
                        facing, accel, owner);
                registerSlot(slot);
                slot++;
                bulletCursor = slot;
                bulletCount++;
                return;
            }
        }
    }

    /**
     * Creates an area-based Projectile, with the same slot search, registration and cursor rules
     * as the overload above.
     */
    public static void addBullet(byte kind, int[] area, Character owner,
                                 byte facing) {
        for (int slot = bulletCursor; slot < bullets.length; slot++) {
            if (bullets[slot] == null) {
                bullets[slot] = new Projectile(kind, area, owner, facing);
                registerSlot(slot);
                slot++;
                bulletCursor = slot;
                bulletCount++;
                return;
            }
        }
    }

    /**
     * Marks every entry of both slot lists as free (-1). registerSlot depends on this, because an
     * untouched byte array holds zeros, which count as taken.
     */
    public static void clearSlots() {
        for (int index = 0; index < shooterSlots.length; index++) {
            shooterSlots[index] = -1;
        }
        for (int index = 0; index < pendingSlots.length; index++) {
            pendingSlots[index] = -1;
        }
    }

    /**
     * Files the bullet's slot number in the first free entry of shooterSlots when the projectile
     * hasEffect, and of pendingSlots otherwise. When the list is full, the bullet simply stays
     * unlisted and the counter is not raised.
     */
    private static void registerSlot(int bullet) {
        if (bullets[bullet].hasEffect) {
            for (int j = 0; j < shooterSlots.length; j++) {
                if (shooterSlots[j] < 0) {
                    shooterSlots[j] = (byte) bullet;
                    shooterCount++;
                    return;
                }
            }
            return;
        }
        for (int j = 0; j < pendingSlots.length; j++) {
            if (pendingSlots[j] < 0) {
                pendingSlots[j] = (byte) bullet;
                pendingCount++;
                return;
            }
        }
    }

    /**
     * Searches only the list that matches the bullet's current hasEffect flag. If that flag
     * changed after registration, the entry is not found and false is returned. A found entry is
     * set back to -1 and its counter lowered.
     */
    public static boolean removeSlot(int bullet) {
        if (bullets[bullet].hasEffect) {
            for (int j = 0; j < shooterSlots.length; j++) {
                if (shooterSlots[j] == bullet) {
                    shooterSlots[j] = -1;
                    shooterCount--;
                    return true;
                }
            }
        } else {
            for (int j = 0; j < pendingSlots.length; j++) {
                if (pendingSlots[j] == bullet) {
                    pendingSlots[j] = -1;
                    pendingCount--;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Tests two axis-aligned rectangles with inclusive edges, so boxes that only touch count as
     * overlapping. For example, a at x 0 with width 10 and b at x 10 overlap.
     */
    private static boolean overlaps(int ax, int ay, int aw, int ah, int bx,
                                    int by, int bw, int bh) {
        if (by + bh < ay || by > ay + ah || bx + bw < ax || bx > ax + aw) {
            return false;
        }
        return true;
    }

    /**
     * Tests a pixel rectangle against the 240x320 view at cameraX and cameraY, counting touching
     * edges as visible.
     */
    public static boolean isOnScreen(int x, int y, int w, int h) {
        if (overlaps(x, y, w, h, cameraX, cameraY, 240, 320)) {
            return true;
        }
        return false;
    }

    /**
     * Uses a wide activity window in pixels: the object may lie up to 240 pixels beyond any screen
     * edge. The limits are 480 = 240 + 240 to the right and 560 = 320 + 240 below.
     * updateVisibleEnemies uses this test to pick the enemies it lists.
     */
    public static boolean isVisibleToCamera(ScreenObject obj) {
        int dx = (obj.posX >> 7) - cameraX;
        int dy = (obj.posY >> 7) - cameraY;

        if (dx >= -240 && dy >= -240 && dx <= 480 && dy <= 560) {
            return true;
        }
        return false;
    }

    /**
     * The half sizes are 240 and 320 pixels in fixed-point (30720 = 240 << 7 and 40960 = 320 <<
     * 7). The box is therefore 480x640 pixels centred on obj, and the test is whether the player's
     * part-0 bounds overlap it.
     */
    public static boolean collidesWithView(ScreenObject obj) {
        int halfH = 40960;

        int halfW = 30720;
        int[] playerBox = player.getPartBounds(0, true, true);
        int[] box = {obj.posX - halfW, obj.posY - halfH,
                halfW << 1, halfH << 1};
        if (overlaps(playerBox[0], playerBox[1], playerBox[2], playerBox[3], box[0],
                box[1], box[2], box[3])) {
            return true;
        }
        return false;
    }

    /**
     * Uses a smaller box in fixed-point: 80 pixels either side of obj horizontally (10240 = 80 <<
     * 7) and 40 pixels above and below, 160x80 pixels in all. It is tested against the player's
     * part-0 bounds.
     */
    public static boolean collidesNearView(ScreenObject obj) {
        int[] playerBox = player.getPartBounds(0, true,
                true);
        int[] box = {obj.posX - 10240, obj.posY - 5120, 20480,
                10240};
        if (overlaps(playerBox[0], playerBox[1], playerBox[2], playerBox[3], box[0],
                box[1], box[2], box[3])) {
            return true;
        }
        return false;
    }

    /**
     * The object's pixel position must lie within 20 pixels of the 240x320 view, a much tighter
     * margin than isVisibleToCamera allows.
     */
    public static boolean isInsideScreen(ScreenObject obj) {
        int dx = (obj.posX >> 7) - cameraX;
        int dy = (obj.posY >> 7) - cameraY;
        if (dx >= -20 && dy >= -20 && dx <= 260 && dy <= 340) {
            return true;
        }
        return false;
    }


    /**
     * Number of live enemies. spawnEnemy raises it, and updateVisibleEnemies stops scanning once
     * it has seen this many non-null slots, so it must match the number of filled slots.
     */
    public static int activeEnemies = 0;

    /**
     * Start of spawnEnemy's free-slot search, left just past the last slot filled.
     */
    public static int enemyCursor = 0;

    public static MessageBox talkTarget = null;

    /**
     * itemCount and itemCursor track the items pool the same way activeEnemies and enemyCursor
     * track enemies.
     */
    public static int itemCount = 0;

    public static int itemCursor = 0;

    public static int messageCount = 0;

    /**
     * Start of showMessage's slot search. It is pulled back to 99 when it passes the end of
     * messages.
     */
    public static int messageCursor = 0;

    public static int bulletCount = 0;

    /**
     * Start of addBullet's slot search, left just past the last bullet placed.
     */
    public static int bulletCursor = 0;

    public static int visibleEnemyCount = 0;

    /**
     * Rebuilds enemyIndexes from position 0. It scans enemies in slot order, and for each non-null
     * enemy that passes isVisibleToCamera it stores the slot at the next position and lists that
     * position in visibleIndexes. It returns as soon as activeEnemies non-null slots have been
     * seen, so enemies in later slots are not examined.
     */
    public static void updateVisibleEnemies() {
        byte counted = 0;
        visibleEnemyCount = 0;
        enemyCount = 0;
        visibleCount = 0;
        for (byte idx = 0; idx < enemies.length; idx++) {
            if (enemies[idx] != null) {
                if (isVisibleToCamera(enemies[idx])) {
                    enemyIndexes[visibleEnemyCount] = idx;
                    addVisible(enemies[idx], visibleEnemyCount, true);
                    visibleEnemyCount++;
                }
                // The counter covers every non-null enemy, visible or not, so it tracks how many
                // live enemies the scan has already passed.
                if (++counted >= activeEnemies) {
                    return;
                }
            }
        }
    }

    /**
     * Appends index, a position in enemyIndexes, to visibleIndexes. With allowDuplicates false, a
     * position already listed among the first enemyCount entries is not added again.
     */
    private static void addVisible(Character enemy, int index,
                                   boolean allowDuplicates) {
        int i;
        if (!allowDuplicates) {
            for (i = 0; i < enemyCount; i++) {
                if (visibleIndexes[i] == index) {
                    return;
                }
            }
        }
        visibleIndexes[enemyCount++] = index;
    }

    /**
     * Registers a newly spawned enemy slot. It reuses the first enemyIndexes entry holding -1
     * within the first max(1, visibleEnemyCount) entries, or else appends at position
     * visibleEnemyCount. Either way the position goes into visibleIndexes without duplicates, and
     * visibleEnemyCount grows by one.
     */
    private static void insertEnemyIndex(int enemyIndex) {
        byte counted = 0;
        for (int i = 0; i < enemyIndexes.length; i++) {
            if (enemyIndexes[i] == -1) {
                enemyIndexes[i] = enemyIndex;
                addVisible(enemies[enemyIndex], i, false);
                visibleEnemyCount++;
                return;
            }
            if (++counted >= visibleEnemyCount) {
                break;
            }
        }
        // No -1 entry was found in the searched range, so the slot is appended after the current
        // visible entries.
        enemyIndexes[visibleEnemyCount] = enemyIndex;
        addVisible(enemies[enemyIndex], visibleEnemyCount, false);
        visibleEnemyCount++;
    }


    /**
     * Up to 30 props, each stored as {x, y, width, height, image} by addProp.
     */
    public static int[][] props = new int[30][];

    public static int propCount = 0;

    public static int[][] enemyCounters = new int[30][];

    public static int enemyCounterCount = 0;

    /**
     * One {enemy slot, flag} pair per tile entry, written by spawnEnemy when it receives a
     * tileIndex of 0 or more.
     */
    public static short[][] tileTable = new short[100][2];

    /**
     * Draws value with digit images: digits[0] to digits[9] for 0 to 9 and digits[10] for the
     * minus sign, each step advanced by digits[0].width. With leftAlign, drawing runs rightward
     * from x; otherwise x is the right edge. Returns the total width including any sign. For
     * example, 125 with 8-pixel digits returns 24, and right-aligned at x 100 it covers 76 to 100.
     */
    public static int drawNumber(Graphics graphics, GameImage[] digits,
                                 int value, int x, int y, boolean leftAlign) {
        int digitWidth = digits[0].width;
        char[] chars = String.valueOf(value)
                .toCharArray();
        int index = 0;
        if (leftAlign) {
            if (chars[0] == '-') {
                digits[10].draw(graphics, x, y, 20);
                x += digitWidth;
                index++;
            }
            for (; index < chars.length; index++) {
                // Subtracting 48, the char code of '0', turns each digit char into its index in
                // digits.
                digits[chars[index] - 48].draw(graphics, x, y, 20);
                x += digitWidth;
            }
        } else {
            int last = chars.length - 1;
            if (chars[0] == '-') {
                for (; last > 0; last--) {
                    x -= digitWidth;
                    digits[chars[last] - 48].draw(graphics, x, y, 20);
                }
                // The minus sign goes one digit width left of the leftmost digit drawn.
                digits[10].draw(graphics, x - digitWidth, y, 20);
            } else {
                for (; last >= 0; last--) {
                    x -= digitWidth;
                    digits[chars[last] - 48].draw(graphics, x, y, 20);
                }
            }
        }
        return digitWidth * chars.length;
    }

    public static int entryPoint = 0;

    public static int nextStage = 0;

    /**
     * Current stage id. isInBattleMode, useItem and spawnItem's script lookup all read it.
     */
    public static int stage = 0;

    public static byte[][] collisionMap = null;

    public static byte[][] tileMap = null;

    public static int mapColumns = 0;

    public static int mapRows = 0;

    /**
     * Marquee offsets for drawCenteredText, one per index 0 to 2. Each keeps scrolling between
     * calls until it is reset.
     */
    public static int[] scrollPositions = {0, 0, 0};


    /**
     * Rebuilds the smith grid's stock: the grid is resized and cleared, then single items and
     * stacks of 10 are added in a fixed order.
     */
    public static void initShopItems() {
        gameUi.smithGrid.resizeBatch(18, 0);
        gameUi.smithGrid.clearAll();
        gameUi.smithGrid.addItem(new Skill(174));
        gameUi.smithGrid.addCopies(new Skill(163), 10);
        gameUi.smithGrid.addCopies(new Skill(165), 10);
        gameUi.smithGrid.addCopies(new Skill(160), 10);
        gameUi.smithGrid.addCopies(new Skill(162), 10);
        gameUi.smithGrid.addCopies(new Skill(171), 10);
        gameUi.smithGrid.addCopies(new Skill(170), 10);
        gameUi.smithGrid.addItem(new Skill(175));
        gameUi.smithGrid.addItem(new Skill(193));
        gameUi.smithGrid.addItem(new Skill(192));
        gameUi.smithGrid.addItem(new Skill(116));
        gameUi.smithGrid.addItem(new Skill(131));
        gameUi.smithGrid.addItem(new Skill(146));
        gameUi.smithGrid.addItem(new Skill(113));
    }

    /**
     * Returns the spawnTables index for a stage. Unlisted stages also return 0, so they can't be
     * told apart from stages 6-9 and 54-57.
     */
    public static int getDropTable(int stageId) {
        int dropTable = 0;
        switch (stageId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 53:
                dropTable = 2;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 54:
            case 55:
            case 56:
            case 57:
                dropTable = 0;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                dropTable = 1;
                break;
            case 16:
            case 17:
            case 18:
            case 19:
                dropTable = 3;
                break;
            case 21:
            case 22:
            case 23:
            case 24:
                dropTable = 4;
                break;
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                dropTable = 5;
                break;
            case 32:
            case 33:
            case 34:
            case 35:
                dropTable = 6;
                break;
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                dropTable = 7;
                break;
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
                dropTable = 8;
                break;
        }
        return dropTable;
    }

    // Rolls every entry of a drop table and spawns the unlocked items that hit
    public static void spawnDrops(int tableIndex, int fixedX, int fixedY) {
        // Converts fixed-point to pixels, because spawnItem takes pixels and converts back.
        int pixelX = fixedX >> 7;
        int pixelY = fixedY >> 7;
        for (int i = 0; i < spawnTables[tableIndex].length; i++) {
            // Each entry rolls on its own, so one call can drop several items. Chances are out of
            // 10000 plus player.score; for example, 8929 is 89.29% and 152 is 1.52%. Only ids
            // marked in GameStats.unlockedFlags can drop.
            int roll = randomRange(0, 9999);
            if (GameStats.unlockedFlags[spawnTables[tableIndex][i][0]]
                    && roll < spawnTables[tableIndex][i][1] + player.score) {
                // Each drop lands within 10 pixels left or right of the source at the same height.
                // It is a type-50 item whose data array holds the item id.
                spawnItem(pixelX + randomRange(-10, 10), pixelY, (short) 50,
                        new int[]{(short) spawnTables[tableIndex][i][0]});
            }
        }
    }

    /**
     * Rows of {item id, chance out of 10000}, indexed by the table number from getDropTable. Empty
     * rows produce no drops; getDropTable's table 8, for stages 47 to 51, is one of them.
     * getDropTable never returns the rows from 11 on.
     */
    public static int[][][] spawnTables = {
            {{160, 152}, {163, 152}, {171, 303}, {176, 8929},
                    {102, 329}, {186, 303}, {191, 2030}, {219, 200}},
            {{160, 152}, {163, 152}, {103, 326}, {205, 200},
                    {171, 303}, {176, 8929}, {188, 329}, {186, 303},
                    {116, 351}, {131, 351}, {146, 351}},
            {{160, 152}, {163, 152}, {104, 126}, {207, 200},
                    {171, 303}, {176, 8929}, {189, 219}, {186, 303},
                    {175, 151}, {121, 344}, {136, 344}, {151, 344},
                    {189, 260}},
            {{162, 66}, {165, 66}, {208, 300}, {176, 8929},
                    {181, 4465}, {190, 214}, {185, 32}, {175, 165},
                    {106, 324}, {123, 344}, {138, 344}, {153, 344}},
            {{162, 66}, {165, 66}, {176, 8929}, {181, 4465},
                    {210, 300}, {185, 32}, {175, 165}, {187, 264},
                    {108, 324}, {118, 344}, {133, 344}, {148, 344}},
            {{162, 132}, {165, 132}, {176, 8929}, {181, 4465},
                    {192, 244}, {193, 263}, {185, 32}, {175, 165},
                    {109, 324}, {119, 344}, {134, 344}, {149, 344},
                    {215, 335}},
            {{162, 104}, {165, 104}, {170, 208}, {175, 104},
                    {176, 8929}, {181, 4465}, {182, 2232}, {192, 244},
                    {193, 263}, {185, 108}, {175, 165}, {111, 335},
                    {124, 335}, {139, 335}, {154, 335}, {213, 335}},
            {{170, 208}, {175, 104}, {176, 8929}, {181, 4465},
                    {182, 2232}, {185, 108}, {175, 1465}, {109, 335},
                    {128, 335}, {143, 335}, {158, 335}, {212, 335}},
            new int[0][], new int[0][], new int[0][],
            {{160, 1667}, {163, 1667}, {171, 3333}, {176, 8929},
                    {189, 286}, {103, 556}, {118, 556}, {133, 556},
                    {148, 556}, {207, 556}},
            {{192, 5000}, {162, 834}, {165, 834}, {176, 8929},
                    {181, 4465}, {106, 556}, {121, 556}, {136, 556},
                    {151, 556}, {210, 556}},
            {{162, 834}, {165, 834}, {101, 100}, {176, 8929},
                    {181, 4465}, {187, 2564}, {188, 1282}},
            {{162, 1667}, {165, 1667}, {176, 8929}, {181, 4465},
                    {101, 556}, {128, 556}, {143, 556}, {158, 556},
                    {212, 556}},
            new int[0][], new int[0][], new int[0][]
    };

    public static int[][][] waveTables = {
            {{160, 1112}, {163, 1112}, {176, 8929}, {100, 1056},
                    {115, 1056}, {130, 1056}, {145, 1056}, {219, 1056}},
            {{162, 2780}, {165, 2780}, {176, 4929}, {181, 4465}},
            {{162, 1556}, {165, 1556}, {175, 1111}, {176, 4465},
                    {181, 4465}, {182, 4465}, {114, 1039}, {129, 1039},
                    {144, 1039}, {159, 1039}, {218, 1039}, {101, 1039},
                    {100, 1039}},
            {{175, 2222}, {176, 8929}, {181, 4465}, {182, 4465},
                    {114, 2039}, {129, 2039}, {144, 2039}, {159, 2039},
                    {218, 2039}},
    };

    public static final short[][] pngChunkTemplates = {
            {137, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82},
            {80, 76, 84, 69}, {116, 82, 78, 83},
            {1, 116, 82, 78, 83, 0, 64, 230, 216, 102}, {73, 68, 65, 84},
            {73, 69, 78, 68, 174, 66, 96, 130}};


    /**
     * CRC lookup table, built by crc32 on its first call and reused afterwards.
     */
    public static int[] crcTable = null;


    /**
     * Writes value as four big-endian bytes at offset and returns the offset just after them. This
     * lets callers chain writes.
     */
    private static int writeInt(byte[] data, int value, int offset) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
        return offset + 4;
    }

    private static int crc32(byte[] data, int offset, int length) {
        // Computes the standard reflected CRC-32 used by PNG: the register starts at all ones, is
        // updated one byte at a time through the table, and is inverted at the end.
        int crc = 0xffffffff;
        if (crcTable == null) {
            // Generate CRC-32 lookup table
            crcTable = new int[256];
            for (int i = 0; i < 256; i++) {
                int c = i;
                for (int bit = 0; bit < 8; bit++) {
                    if ((c & 1) == 1) {
                        c = 0xedb88320 ^ c >>> 1;
                    } else {
                        c >>>= 1;
                    }
                }
                crcTable[i] = c;
            }
        }
        // Calculate CRC-32 checksum
        for (int i = 0; i < length; i++) {
            // Bytes are signed, but & 0xff keeps only the low eight bits, so the table index is
            // always 0 to 255.
            crc = crcTable[(crc ^ data[offset + i]) & 0xff]
                    ^ crc >>> 8;
        }
        return ~crc;
    }

    /**
     * Rebuilds a complete PNG byte array from a packed stream that leaves out the fixed parts. It
     * reads the output size, writes the fixed opening bytes, fills and XOR-decodes some header
     * bytes, and optionally writes palette and transparency chunks. It then copies the compressed
     * data and appends the closing bytes, computing each chunk CRC with crc32. Any exception, such
     * as a short stream, makes it return null, and loadSpriteScaled then falls back to a plain
     * PNG.
     */
    public static byte[] readPngData(DataInputStream stream,
                                     byte[][] palette) {
        // Four key bytes, each XORed into one of the four encoded header bytes below, in order.
        byte[] xorKey = ("0011").getBytes();
        byte[] pngData = null;
        try {
            // The first int is the full output size, so png is allocated once. Positions skipped
            // with cursor += n keep the array's initial zeros.
            byte[] png = new byte[stream.readInt()];
            boolean hasPalette = stream
                    .readBoolean();
            int cursor = 0;
            int lengthPos = 0;
            // Write PNG signature
            for (int i = 0; i < pngChunkTemplates[0].length; i++) {
                png[cursor++] = (byte) pngChunkTemplates[0][i];
            }
            // Write XOR encrypted header
            cursor += 2;
            // After the 16 template bytes, cursor skips two zero bytes, decodes two bytes, skips
            // two more, decodes two more, copies two bytes unchanged and skips three.
            png[cursor++] = (byte) (xorKey[0] ^ stream.readByte());
            png[cursor++] = (byte) (xorKey[1] ^ stream.readByte());
            cursor += 2;
            png[cursor++] = (byte) (xorKey[2] ^ stream.readByte());
            png[cursor++] = (byte) (xorKey[3] ^ stream.readByte());
            png[cursor++] = stream.readByte();
            png[cursor++] = stream.readByte();
            cursor += 3;
            // The CRC covers offsets 12 to 28, everything after the first 12 template bytes, and
            // is written at offset 29. That leaves lengthPos at 33.
            lengthPos = writeInt(png, crc32(png, 12, 17),
                    cursor);
            if (hasPalette) {
                boolean indexed = stream.readBoolean();
                int rawCount;
                // Each palette entry takes 3 bytes, and that product is written as the chunk
                // length.
                int paletteLength = (rawCount = stream.readShort())
                        * 3;
                int entryPos;
                int paletteBase = entryPos = writeInt(png,
                        paletteLength, lengthPos);
                // The 4 added bytes make the CRC cover the chunk's 4-byte template as well as the
                // palette bytes.
                paletteLength += 4;
                for (int j = 0; j < pngChunkTemplates[1].length; j++) {
                    png[entryPos++] = (byte) pngChunkTemplates[1][j];
                }
                if (indexed) {
                    // Write indexed palette colors
                    for (int j = 0; j < rawCount; j++) {
                        int index = stream.readByte() & 255;
                        // With indexed colours, each stream byte (masked to 0..255) selects a
                        // 3-byte row of palette. A null palette throws here, and the whole
                        // read then returns null.
                        png[entryPos++] = palette[index][0];
                        png[entryPos++] = palette[index][1];
                        png[entryPos++] = palette[index][2];
                    }
                } else {
                    // Write direct RGB colors
                    for (int j = 0; j < rawCount; j++) {
                        png[entryPos++] = stream.readByte();
                        png[entryPos++] = stream.readByte();
                        png[entryPos++] = stream.readByte();
                    }
                }
                // The CRC starts at paletteBase, where the chunk's template begins, and is written
                // right after the last colour.
                lengthPos = writeInt(png, crc32(png, paletteBase,
                        paletteLength), entryPos);
                int trnsCount;
                // A count of -1 means no transparency chunk.
                if ((trnsCount = stream.readShort()) != -1) {
                    if (trnsCount == 1) {
                        // Three zero bytes are skipped, then the 10-byte template is copied whole,
                        // with no CRC computed.
                        lengthPos += 3;
                        for (int j = 0; j < pngChunkTemplates[3].length; j++) {
                            png[lengthPos++] = (byte) pngChunkTemplates[3][j];
                        }
                    } else {
                        int writePos;
                        // Writes a chunk of trnsCount data bytes, with its length first and then
                        // the chunk's template.
                        int chunkStart = writePos = writeInt(
                                png, trnsCount, lengthPos);
                        int chunkLength = trnsCount + 4;
                        for (int k = 0; k < pngChunkTemplates[2].length; k++) {
                            png[writePos++] = (byte) pngChunkTemplates[2][k];
                        }
                        // Write transparency data (0xFF = opaque)
                        for (int k = 0; k < trnsCount - 1; k++) {
                            png[writePos++] = (byte) 255;
                        }
                        // The final entry is skipped and stays 0. For example, trnsCount 4 gives
                        // 255, 255, 255, 0.
                        writePos++;
                        lengthPos = writeInt(png, crc32(png,
                                chunkStart, chunkLength),
                                writePos);
                    }
                }
            }
            // Write image data chunk length
            int dataLen = stream.readInt();
            int dataPos = writeInt(png, dataLen - 4,
                    lengthPos);
            // Write IDAT chunk header
            for (int i = 0; i < pngChunkTemplates[4].length; i++) {
                png[dataPos++] = (byte) pngChunkTemplates[4][i];
            }
            stream.readFully(png, dataPos, dataLen);
            // Leaves four zero bytes after the copied data before the closing template.
            int tailPos = dataPos + (dataLen + 4);
            // Write PNG IEND chunk
            for (int i = 0; i < pngChunkTemplates[5].length; i++) {
                png[tailPos++] = (byte) pngChunkTemplates[5][i];
            }
            pngData = png;
        } catch (Exception ex) {
        }
        return pngData;
    }

    /**
     * Wraps readPngData's bytes in a GameImage, or returns null when the packed read failed.
     */
    public static GameImage readSprite(DataInputStream stream,
                                       byte[][] palette) {
        byte[] data;
        if ((data = readPngData(stream, palette)) == null) {
            return null;
        }
        return new GameImage(data);
    }

    /**
     * Loads a sprite that adds 1 to the load progress.
     */
    public static GameImage loadSprite(String name) {
        return loadSpriteScaled(name, 1);
    }

    /**
     * Tries the packed format first and falls back to a plain PNG at the same path. progress is
     * added to the load progress for each sprite that loads.
     */
    public static GameImage loadSpriteScaled(String path, int progress) {
        GameImage sprite;
        DataInputStream stream;
        if ((sprite = readSprite(stream = new DataInputStream(
                GameEngine.class
                        .getResourceAsStream(new StringBuffer().append("/res/")
                                .append(path).toString())),
                null)) == null) {
            // The fallback passes the bare path to GameImage, without the /res/ prefix used for
            // the packed read.
            sprite = new GameImage(path);
            log(new StringBuffer().append("fileName (").append(path)
                    .append(") is nomal png file.").toString());
        }
        try {
            stream.close();
        } catch (Exception ex) {
        }
        if (sprite != null) {
            sprite.path = path;
            addLoadProgress(progress);
        }
        return sprite;
    }

    /**
     * Loads /res/name with Image.createImage. A failure is logged and returns null.
     */
    public static final Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage(new StringBuffer().append("/res/")
                    .append(name).toString());
        } catch (Exception ex) {
            log(new StringBuffer().append("Image :\"").append(name)
                    .append("\" load fail.").toString());
        }
        // Progress is added even when loading failed, so the bar still moves past a missing image.
        addLoadProgress(1);
        return image;
    }

    /**
     * Keeps loadProgress within 0 to 99. loadProgress is a byte, so a sum above 127 wraps
     * negative. That case, any other negative result and any value above 99 all become 99.
     */
    public static void addLoadProgress(int amount) {
        loadProgress += amount;
        if (loadProgress > 99 || loadProgress < 0) {
            loadProgress = 99;
        }
    }


    public static byte loadProgress = 0;

    public static byte tipIndex = 0;

    public static byte tipTimer = 0;

    public static int messageColor = 16777215;

    public static int helpIndex = -1;

    public static HelpLine[] helpLines = null;

    public static int helpScrollMax = 0;

    public static byte lineSpacing = GameCanvas.fontHeight;

    /**
     * Corner art for drawPanel, which copies four 15x15 quarters of its top-left 30x30 area.
     */
    public static GameImage spriteSheet = null;

    /**
     * pulseLevel runs from 0 to 5 and moves one step per drawPulse call toward 5 while isPulsing,
     * or toward 0 otherwise.
     */
    public static int pulseLevel = 0;

    public static boolean isPulsing = false;



    /**
     * Selects help message index and rebuilds helpLines from its text. Inline colour markers in
     * the form backslash RGB(r\g\b) are embedded in the text, and the red segments hold single key
     * labels. Indexes without a case (14, 19 to 21 and above 47), and index 13 when no enemies are
     * active, leave text null. messageColor returns to its default on every call and changes only
     * for index 45.
     */
    public static void setHelpTip(int index) {
        messageColor = 16777215;
        helpIndex = index;
        helpLines = null;
        String text = null;
        String white = "\\RGB(255\\255\\255)";
        String red = "\\RGB(236\\26\\26)";
        String yellow = "\\RGB(255\\255\\0)";
        switch (helpIndex) {
            case 0:
                text = new StringBuffer().append("Nh\u1ea5n").append(red)
                        .append("6").append(white)
                        .append("Di chuy\u1ec3n sang ph\u1ea3i")
                        .toString();
                break;
            case 1:
                text = new StringBuffer().append("Nh\u1ea5n").append(red)
                        .append("4").append(white)
                        .append("Di chuy\u1ec3n sang tr\u00e1i")
                        .toString();
                break;
            case 2:
                text = new StringBuffer().append("Nh\u1ea5n").append(red)
                        .append("2").append(white).append("Chuy\u1ec3n")
                        .toString();
                break;
            case 3:
                text = new StringBuffer()
                        .append(yellow)
                        .append("Hai li\u00ean ti\u1ebfp")
                        .append(white)
                        .append("Nh\u1ea5n")
                        .append(red)
                        .append("2")
                        .append(white)
                        .append("Ch\u00eca kh\u00f3a \u0111\u1ec3 th\u1ef1c hi\u1ec7n Ti Yunzong")
                        .toString();
                break;
            case 4:
                text = new StringBuffer().append("Nh\u1ea5n").append(red)
                        .append("8").append(white).append("Sprint")
                        .toString();
                break;
            case 5:
                text = new StringBuffer().append(yellow)
                        .append("B\u1ea5m v\u00e0 gi\u1eef").append(red)
                        .append("5").append(white)
                        .append("Combo Key s\u1ebd gi\u1ebft ma qu\u1ef7")
                        .toString();
                break;
            case 6:
                text = new StringBuffer()
                        .append("Theo")
                        .append(yellow)
                        .append("M\u0169i t\u00ean")
                        .append(white)
                        .append("Ch\u1ec9 ra h\u01b0\u1edbng")
                        .toString();
                break;
            case 7:
                text = new StringBuffer()
                        .append(yellow)
                        .append("Ti\u1ebfp t\u1ee5c click")
                        .append(red)
                        .append("8")
                        .append(white)
                        .append("Ch\u00eca kh\u00f3a \u0111\u1ec3 k\u00edch ho\u1ea1t ch\u1ea1y n\u01b0\u1edbc r\u00fat c\u1ee7a thanh ki\u1ebfm c\u1eaft gi\u1ebft")
                        .toString();
                break;
            case 8:
                text = new StringBuffer().append("Nh\u1ea5n").append(red)
                        .append("0").append(white)
                        .append("Thay th\u1ebf \u01b0u ti\u00ean v\u0169 kh\u00ed")
                        .toString();
                break;
            case 9:
                text = new StringBuffer().append("Nh\u1ea5n").append(red)
                        .append("7").append(white)
                        .append("Di\u1ec5n vi\u00ean c\u1ee7a c\u00e1c lo\u1ea1i v\u0169 kh\u00ed hi\u1ec7n t\u1ea1i c\u1ee7a ni\u1ebft b\u00e0n")
                        .toString();
                break;
            case 10:
                text = new StringBuffer().append("Nh\u1ea5n").append(red)
                        .append("7").append(white)
                        .append("Grab v\u0169 kh\u00ed c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng")
                        .toString();
                break;
            case 11:
                text = new StringBuffer()
                        .append("Nh\u1ea5n")
                        .append(red)
                        .append("7")
                        .append(yellow)
                        .append("S\u1eed d\u1ee5ng v\u0169 kh\u00ed b\u1ecb b\u1eaft \u0111\u1ec3 t\u1ea5n c\u00f4ng")
                        .append(white)
                        .append("D\u01b0\u1edbi c\u00f9ng c\u1ee7a m\u00e0n h\u00ecnh")
                        .append(yellow)
                        .append("N\u00fat \u0111\u1ec3 nh\u1eafc nh\u1edf thanh")
                        .append(white)
                        .append("V\u0169 kh\u00ed n\u00e0y c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng s\u1ed1 l\u01b0\u1ee3ng")
                        .toString();
                break;
            case 12:
                text = new StringBuffer().append("Nh\u1ea5n").append(red)
                        .append("*").append(white)
                        .append("V\u0169 kh\u00ed n\u00e0y b\u1ecb lo\u1ea1i b\u1ecf,")
                        .append(yellow).append("N\u1ebfu kh\u00f4ng").append(white)
                        .append("Kh\u00f4ng c\u00f2n c\u00f3 th\u1ec3 \u0111\u1ec3 n\u1eafm b\u1eaft c\u00e1c lo\u1ea1i v\u0169 kh\u00ed kh\u00e1c")
                        .toString();
                break;
            case 13:
                if (activeEnemies > 0) {
                    text = "\u0110\u1ec3 \u0111\u00e1nh b\u1ea1i con kh\u1ec9 \u0111\u1ed9t kh\u1ed5ng l\u1ed3";
                }
                break;
            case 15:
                text = new StringBuffer().append("Nh\u1ea5n").append(red)
                        .append("#").append(white)
                        .append("B\u1eaft \u0111\u1ea7u ki\u1ec3m so\u00e1t c\u00e1c con v\u1eadt c\u01b0ng Emily")
                        .toString();
                break;
            case 16:
                text = new StringBuffer().append("\u0110\u00e3 \u0111\u01b0\u1ee3c")
                        .append(yellow)
                        .append("New con v\u1eadt c\u01b0ng")
                        .append(white)
                        .append("Ki\u1ec3m so\u00e1t Emily c\u00f3 th\u1ec3 bay v\u00e0o m\u1ed9t kh\u00f4ng gian nh\u1ecf, b\u1ea5m")
                        .append(red)
                        .append("5")
                        .append(white)
                        .append("Key \u0111\u1ec3 x\u00e1c nh\u1eadn \u0111\u1ec3 ti\u1ebfp t\u1ee5c")
                        .toString();
                break;
            case 17:
                text = new StringBuffer().append("Click v\u00e0o n\u00fat")
                        .append(red).append("5").append(white)
                        .append("N\u00fat \u0111\u1ec3 m\u1edf c\u00e1nh c\u1eeda \u1edf tr\u00ean")
                        .toString();
                break;
            case 18:
                text = new StringBuffer().append("B\u1ea5m m\u1ed9t l\u1ea7n n\u1eefa")
                        .append(red).append("#").append(white)
                        .append("Ch\u00eca kh\u00f3a \u0111\u1ec3 h\u1ee7y b\u1ecf s\u1ef1 ki\u1ec3m so\u00e1t")
                        .toString();
                break;
            case 22:
                text = "Ch\u00fa \u00fd ph\u00e1t hi\u1ec7n \u1edf ph\u00eda tr\u01b0\u1edbc c\u1ee7a c\u00e1c \u0111\u1ed1i t\u01b0\u1ee3ng l\u1edbn g\u1ea7n, xin vui l\u00f2ng l\u01b0u \u00fd r\u1eb1ng \u0111\u1ec3 tr\u00e1nh";
                break;
            case 23:
                text = "Nh\u1ea3y v\u00e0o x\u1eed l\u00fd \u0111\u00ecnh ch\u1ec9 \u1edf tr\u00ean";
                break;
            case 24:
                text = "Gun M\u1ed9t kh\u1ea9u s\u00fang ph\u00e1 h\u1ee7y c\u00e1c fan kh\u00f3c";
                break;
            case 25:
                text = "C\u1ea3nh b\u00e1o ph\u00e1t hi\u1ec7n th\u1eddi gian! Spitfire h\u1ed9i \u0111\u1ed3ng qu\u1ea3n tr\u1ecb";
                break;
            case 26:
                text = "C\u00e1c d\u00e2y chuy\u1ec1n \u0111\u1ec3 b\u1ea1n di chuy\u1ec3n v\u1ec1 ph\u00eda tr\u01b0\u1edbc hay ph\u00eda sau";
                break;
            case 27:
                text = new StringBuffer()
                        .append("Chi\u1ec1u cao c\u1ee7a c\u00e1c b\u01b0\u1edbc tr\u00ean \u0111\u00e3 l\u00e0 qu\u00e1 cao, s\u1eed d\u1ee5ng")
                        .append(yellow).append("Assa").append(white).append("Nh\u1ea3y si\u00eau")
                        .toString();
                break;
            case 28:
                text = "B\u1ecb b\u1eaft tr\u00ean kh\u00e1 b\u1ea3o v\u1ec7 Tomahawk";
                break;
            case 29:
                text = "Di chuy\u1ec3n \u0111\u1ebfn giai \u0111o\u1ea1n truy\u1ec1n d\u1eabn ti\u1ebfp theo";
                break;
            case 30:
                text = new StringBuffer().append("Nh\u1ea3y v\u00e0 nh\u1ea5n").append(red)
                        .append("6").append(yellow)
                        .append("Ch\u00eca kh\u00f3a \u0111\u1ec3 h\u1ea1 c\u00e1nh ch\u00ednh x\u00e1c")
                        .toString();
                break;
            case 31:
                text = "Ch\u00fa \u00fd ph\u00e1t hi\u1ec7n Freezing Trap";
                break;
            case 32:
                text = "H\u00e3y c\u1ea9n th\u1eadn tr\u00ean b\u0103ng kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c di chuy\u1ec3n";
                break;
            case 33:
                text = new StringBuffer()
                        .append("T\u00f4i ch\u1ea1m v\u00e0o b\u1ee9c t\u01b0\u1eddng s\u1ebd nh\u1ea3y v\u00e0o t\u00ecnh tr\u1ea1ng leo.")
                        .append(yellow).append("Li\u00ean ti\u1ebfp l\u01b0\u1ee3t truy c\u1eadp").append(red)
                        .append("2").append(white)
                        .append("Key c\u00f3 th\u1ec3 ti\u1ebfp t\u1ee5c nh\u1ea3y")
                        .toString();
                break;
            case 34:
                text = "Ch\u00fa \u00fd ph\u00e1t hi\u1ec7n \u0111\u1eb1ng sau tr\u1eadn tuy\u1ebft l\u1edf, Xin l\u01b0u \u00fd r\u1eb1ng \u0111\u1ec3 tr\u00e1nh";
                break;
            case 35:
                text = "B\u1eaft Fort snowman n\u00e9m snowballs";
                break;
            case 36:
                text = new StringBuffer().append("Nh\u1ea5n").append(red)
                        .append("7").append(white)
                        .append("Thu gi\u1eef v\u0169 kh\u00ed c\u1ee7a lo\u00e0i kh\u1ec9 kh\u1ed5ng l\u1ed3")
                        .toString();
                break;
            case 37:
                text = new StringBuffer().append("Nh\u1ea5n").append(red)
                        .append("7").append(white)
                        .append("Ice t\u01b0\u1eddng s\u1ebd b\u1ecb ph\u00e1 v\u1ee1 v\u1edbi c\u00e1c lo\u1ea1i v\u0169 kh\u00ed b\u1ecb \u0111\u00e1nh c\u1eafp")
                        .toString();
                break;
            case 38:
                text = new StringBuffer().append("Nh\u1eadn").append(yellow)
                        .append("New con v\u1eadt c\u01b0ng Eric").append(white)
                        .append("Khi Eric t\u1ea5n c\u00f4ng k\u1ebb th\u00f9 khi s\u1ebd thu h\u00fat s\u1ef1 ch\u00fa \u00fd sau khi b\u1ecb t\u1ea5n c\u00f4ng s\u1ebd b\u1ecb h\u1ee7y b\u1ecf t\u1ef1 \u0111\u1ed9ng ki\u1ec3m so\u00e1t.")
                        .append(yellow).append("B\u1ea5m v\u00e0 gi\u1eef").append(red).append("2")
                        .append(white)
                        .append("Key s\u1ebd tham gia v\u00e0o c\u00e1c chuy\u1ebfn bay l\u01b0\u1ee3n.").append(red)
                        .append("0").append(white)
                        .append("N\u00fat \u0111\u1ec3 x\u00e1c nh\u1eadn ti\u1ebfp t\u1ee5c")
                        .toString();
                break;
            case 39:
                text = "B\u1eaft \u0111\u1ea7u ki\u1ec3m so\u00e1t c\u00e1c con v\u1eadt c\u01b0ng Eric";
                break;
            case 40:
                text = new StringBuffer()
                        .append("Ki\u1ec3m so\u00e1t Eric c\u1eeda trong b\u00e1o ch\u00ed th\u1ebf gi\u1edbi")
                        .append(red).append("5").append(white).append("Ph\u00edm \u0111\u1ec3 v\u00e0o")
                        .toString();
                break;
            case 41:
                text = "Nh\u1ea3y l\u00ean x\u1eed l\u00fd treo ti\u1ebfp theo";
                break;
            case 42:
                text = "Ch\u00fa \u00fd ph\u00e1t hi\u1ec7n \u1edf ph\u00eda tr\u01b0\u1edbc c\u1ee7a c\u00e1i b\u1eaby kim!";
                break;
            case 43:
                text = "Gi\u00e0nh chi\u1ebfn th\u1eafng m\u1ed9t con d\u01a1i nh\u1ecf sau khi n\u00e9m phi ti\u00eau d\u01a1i";
                break;
            case 44:
                text = "S\u1eed d\u1ee5ng c\u1ee7a leo n\u00fai c\u00f3 th\u1ec3 b\u1ecf qua \u1edf tr\u00ean";
                break;
            case 45:
                messageColor = 16743168;
                text = "Ch\u00eca kh\u00f3a th\u00e0nh c\u00f4ng";
                break;
            case 46:
                text = new StringBuffer().append("Nh\u1ea5n").append(red)
                        .append("7").append(white).append("Nh\u1eb7t l\u00e1 ch\u1eafn")
                        .toString();
                break;
            case 47:
                text = new StringBuffer().append("Nh\u1ea5n").append(red)
                        .append("9").append(white)
                        .append("B\u1ecf qua gi\u1ebft trong nh\u1eefng v\u0169 kh\u00ed hi\u1ec7n h\u00e0nh")
                        .toString();
                break;
        }

        // Splits at 220 pixels, so a line drawn at x 10 ends by x 230, inside the 240-pixel panel.
        helpLines = new Dialog()
                .split(text, 220);

    }

    /**
     * Draws nothing while helpIndex is -1 (its starting value) or helpLines is null. Otherwise the
     * text goes at x 10 and y 65 with a 320-pixel visible height.
     */
    public static void drawHelp(Graphics graphics) {
        if (helpIndex == -1) {
            return;
        }
        if (helpLines != null) {
            drawHelpLines(graphics, helpLines, 10, 65, 320, messageColor);
        }
    }

    /**
     * height is the visible height. helpScrollMax is the text height beyond it. One
     * line is centred in 214 px and several are left-aligned at x. For example, with lineSpacing
     * 16 and 3 lines, the panel is 68 px tall.
     */
    private static void drawHelpLines(Graphics graphics, HelpLine[] lines,
                                      int x, int y, int height, int color) {
        // For example, with lineSpacing 16, height 320 and 25 lines, helpScrollMax is 400 - 320 =
        // 80.
        helpScrollMax = lines.length * lineSpacing - height;
        if (helpScrollMax < 0) {
            helpScrollMax = 0;
        }
        int last;
        // last is the index of the final line drawn: one more line than fits in height, capped at
        // the last line. With height 320 and lineSpacing 16 that is 320 / 16 + 1 = 21.
        if ((last = height / lineSpacing + 1) >= lines.length) {
            last = lines.length - 1;
        }
        drawPanel(graphics, 0, y - 10, 240, lineSpacing * (last + 1) + 20);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(color);
        for (int i = 0; i <= last; i++) {
            if (last > 0) {
                lines[i].draw(graphics, x, y + i * lineSpacing);
            } else {
                lines[i].draw(graphics, x
                        + (214 - lines[i].getWidth()) / 2, y
                        + i * lineSpacing);
            }
        }
    }

    /**
     * Draws a framed box: three nested one-pixel outlines, a filled body, an inner fill inset by
     * 11 pixels, and two edge lines along the inner top and left. Four corner images go on last.
     * spriteSheet must be loaded before the first call.
     */
    private static void drawPanel(Graphics graphics, int x, int y, int w,
                                  int h) {
        graphics.setColor(16314819);
        graphics.drawRect(x, y, w - 1, h - 1);
        graphics.setColor(10851430);
        graphics.drawRect(x + 1, y + 1, w - 1 - 2, h - 1 - 2);
        graphics.setColor(0);
        graphics.drawRect(x + 2, y + 2, w - 1 - 4,
                h - 1 - 4);
        graphics.setColor(10269);
        graphics.fillRect(x + 3, y + 3, w - 6, h - 6);
        graphics.setColor(7701);
        graphics.fillRect(x + 11, y + 11, w - 22, h - 22);
        graphics.setColor(5648);
        graphics.drawLine(x + 10, y + 10, x + 10 + w - 18, y + 10);
        graphics.drawLine(x + 10, y + 10, x + 10, y + 10 + h - 18);
        // The corners are drawn after the outlines so they cover the outline corners. Each copies
        // the 15x15 quarter of spriteSheet's 30x30 region that matches the panel corner it sits
        // in.
        spriteSheet.drawRegion(graphics, x, y, 0, 0, 15, 15, 0);
        spriteSheet.drawRegion(graphics, x + w - 15, y, 15, 0, 15, 15, 0);
        spriteSheet.drawRegion(graphics, x, y + h - 15, 0, 15, 15, 15, 0);
        spriteSheet.drawRegion(graphics, x + w - 15, y + h - 15, 15, 15, 15,
                15, 0);
    }

    /**
     * Fades an overlay in and out across calls. pulseLevel rises by 1 per call up to 5 while
     * isPulsing and falls by 1 per call otherwise. At 0 with pulsing off, the method returns
     * without drawing.
     */
    public static void drawPulse(Graphics graphics, GameImage sprite) {
        if (isPulsing) {
            if (pulseLevel < 5) {
                pulseLevel++;
            }
        } else {
            if (pulseLevel > 0) {
                pulseLevel--;
            } else {
                return;
            }
        }
        // Tiles the sprite 5 by 4 at 60x80-pixel steps to cover the 240x320 screen, and repeats
        // the whole tiling pulseLevel times, so each higher level stacks one more copy of every
        // tile.
        for (int i = 0; i < pulseLevel; i++) {
            for (int j = 0; j < 5; j++) {
                for (int k = 0; k < 4; k++) {
                    sprite.draw(graphics, j * 60, k * 80, 20);
                }
            }
        }
    }

}
