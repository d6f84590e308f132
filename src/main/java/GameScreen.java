/*
 * Runs the in-game screen. Each drawContent call dispatches on the inherited phase to one painter.
 * Phase 1 runs a whole simulation step (input, player, enemies, bullets, items, floating messages,
 * timers, quests) and then paints; the other phases repaint the world unchanged under a menu,
 * dialog, stage list or roll. finish switches phase, clears input and starts or stops music.
 * loadData(1) builds a stage from its map resource, and handleKey(0) drops every stage asset and
 * counter again, so a stage change goes through changeStage, which re-enters this screen. Nearly
 * all shared state is static in GameEngine and GameStats, and world positions and speeds are fixed
 * point with 7 fraction bits, turned into pixels with >> 7.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Inherited members used here include phase, host, the consume* input tests, resetInput,
 * isLimitReached and startSend. onResult handles the same item numbers that this class passes to
 * startSend.
 */
public final class GameScreen extends SmsSendScreen {
    /**
     * Pause-menu row, 0 to 3. finish(0) resets it to 0, and closing the help page sets it to 2 so
     * the help row stays highlighted.
     */
    public int selectedIndex = 0;
    /**
     * Null until loadLayers assigns the current stage's table, and null again after handleKey(0).
     * After loadLayers, columns 0 and 2 are fixed point. Column 0 changes every frame as
     * paintLayerStack scrolls and wraps the layer.
     */
    public int[][] backgroundLayers = null;
    /**
     * Front parallax rows, drawn by paintForeground after all sprites. Rows have five columns, so
     * the vertical-range offset used for back layers never applies to them.
     */
    public int[][] frontLayers = null;
    /**
     * Scratch value that paintLayerStack writes for each back layer just before paintLayer reads
     * it; it means nothing between layers.
     */
    public int layerOffsetY = 0;
    /**
     * Indexed like backgroundLayers rows. A kind-10 row also reads the image one index higher as
     * its second animation frame. Kind 1 and kind 6 rows draw from mapTiles instead and leave
     * their slot empty.
     */
    public GameImage[] backLayerImages = new GameImage[20];
    /**
     * Indexed like frontLayers rows, with the same extra slot for the second frame of a kind-10
     * row.
     */
    public GameImage[] frontLayerImages = new GameImage[20];
    /**
     * Shop row, 0 to 3, wrapping at both ends; finish(14) resets it to 0.
     */
    public byte menuCursor = 0;
    /**
     * Set while a weapon-wheel spin started from the left keys or event 0 is playing. While either
     * spin flag is set, the HUD hides the side item icons and the energy bar, and the wheel
     * ignores new direction and fire input.
     */
    public boolean scrollRightFlag = false;
    /**
     * Set while a spin started from the right keys is playing; cleared once advanceFrame reports
     * the spin finished and the slots have moved.
     */
    public boolean scrollLeftFlag = false;
    /**
     * False while the bag-space notice is shown. The shop and the HUD both draw it, and each
     * clears it when bagFullTimer runs out or any key arrives.
     */
    public boolean bagHasRoom = true;
    /**
     * Frames left on the bag-space notice; the shop sets 30 when the first bag page lacks room.
     */
    public byte bagFullTimer = 0;
    /**
     * Pause-menu sub-state: 0 shows the row list and reads its keys, 1 shows the full-screen
     * confirmation for returning to the main menu.
     */
    private int subState = 0;
    /**
     * Bag count of GameEngine.quickItemA, refreshed at the start of each game frame while that
     * item is set; -1 until first counted. Quick use through event 15 needs it above 0, and
     * paintQuickItems prints it.
     */
    public int quickCountA = -1;
    /**
     * Same as quickCountA, for quickItemB and event 16.
     */
    public int quickCountB = -1;
    /**
     * Frames left before dialog 116 is queued on stage 52. handleKey(0) resets it to 0, so unless
     * other code raises it the dialog queues on the first qualifying frame.
     */
    public int questDelay = 0;
    /**
     * Fixed-point player position saved at the start of each game frame and by centerCamera.
     * scrollCamera subtracts it from the new position to get this frame's movement.
     */
    public static int lastPlayerX;
    public static int lastPlayerY;
    /**
     * Counts frames of the active flash timer; updateFlash resets it and clears flashTimerActive
     * once it passes 16.
     */
    public byte flashTimer = 0;
    /**
     * Counts frames painted while GameEngine.frozen; the freeze ends on the fifth.
     */
    public int freezeTimer = 0;
    /**
     * Image cache indexed by map tile or prop code, each code loaded at most once while a stage
     * loads. handleKey(0) replaces it with an empty array of 120, so codes must stay below 120.
     */
    public GameImage[] mapTiles = new GameImage[120];
    /**
     * Slide-in step of the combo sprite, 0 to 2. Its x is 300 - 20 * comboSlide, so it draws at
     * 300, then 280, then stays at 260 while the combo lasts.
     */
    public int comboSlide = 0;
    /**
     * Dialog opening step: 0 to 3 draw the sliding frame, 4 or more draw the dialog itself. It is
     * reset to 0 whenever a dialog closes.
     */
    public int introFrame;
    // stage select layout: x, y, -, -, stage id, required quest, first level, last level
    private static final short[][] menuLayout = {{47, 46, 0, 0, 5, 0, 1, 5}, {124, 46, 0, 0, 10, 1, 6, 10},
            {47, 131, 0, 0, 15, 2, 11, 16}, {124, 131, 0, 0, 20, 3, 17, 21}, {49, 40, 0, 0, 25, 4, 22, 26},
            {124, 78, 0, 0, 30, 5, 27, 32}, {49, 117, 0, 0, 35, 6, 33, 37}, {124, 155, 0, 0, 40, 7, 38, 47}};
    /**
     * False while the notice that a stage needs its quest is shown over the stage list; any key
     * hides it again.
     */
    public boolean lockedNoticeHidden;
    /**
     * Chooses the image set that initRoll loads, 0 to 2. This class only sets it in the
     * constructor.
     */
    public byte rollType;
    /**
     * Screen y of the scrolling strip. For type 0 it sits 3 px above the bottom of the header
     * image; other types draw from the top.
     */
    private int rollOffsetY;
    private int rollWidth;
    private int rollHeight;
    /**
     * Counts the pauses before and after the scroll; each pause lasts 11 frames.
     */
    private int rollTimer;
    /**
     * Source x of the 240-px window into the strip. It starts at width - 240 and falls by 1 per
     * frame to 0, so the picture appears to move right.
     */
    private int rollScroll;
    /**
     * Roll step: 0 waits, 1 scrolls, 2 waits and then leaves the screen.
     */
    private byte rollPhase;
    /**
     * Type 0 holds strip, header and footer; types 1 and 2 hold only the strip. handleKey(15)
     * drops them.
     */
    private GameImage[] rollImages;

    /**
     * phase and host come from the superclass constructor; everything here starts idle, with no
     * roll images loaded.
     */
    public GameScreen(GameCanvas canvas) {
        super(canvas);
        introFrame = 0;
        lockedNoticeHidden = true;
        rollType = 0;
        rollOffsetY = 0;
        rollWidth = 0;
        rollHeight = 0;
        rollTimer = 0;
        rollScroll = 0;
        rollPhase = 0;
        rollImages = null;
    }

    /**
     * Draws one frame and, when nothing interrupts, runs the painter for the current phase and
     * then one step of the stage script.
     */
    public final void drawContent(Graphics g) {
        // step sets isInterrupted when the host's current screen is keyState. While it is set, no
        // phase runs and the script does not step; only a prompt is drawn. The next call with any
        // key held clears it and restarts the music if sound is on.
        if (GameEngine.isInterrupted) {
            GameCanvas.fillArea(g, 7089411, null);
            g.setColor(16777215);
            GameEngine.drawOutlinedText(g, "Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", 120, 160, 17,
                    16777215, 144872);
            if (host.keyMask != 0) {
                GameEngine.isInterrupted = false;
                if (GameEngine.soundOn) {
                    GameEngine.musicPlayer.play(true);
                }
            }
            return;
        }
        // Reset before the phase painter runs, on every call that is not interrupted.
        Animator.spotted = false;
        // Phases not listed draw nothing, though the script still steps below.
        switch (phase) {
            case 0:
                paintPauseMenu(g);
                break;
            case 1:
                paintGame(g);
                break;
            case 2:
                paintHelpScreen(g);
                break;
            case 8:
                paintDialog(g);
                break;
            case 14:
                paintShopMenu(g);
                break;
            case 15:
                paintWeaponWheel(g);
                break;
            case 16:
                paintOverlayMenu(g);
                break;
            case 17:
                paintStageList(g);
                break;
            case 19:
                paintRollScreen(g);
                break;
            default:
                break;
        }
        // The script steps after painting and only once a stage has loaded. changeStage clears
        // isLoaded, so no script runs between a stage change and the next load.
        if (GameEngine.isLoaded) {
            GameEngine.scriptRunner.step();
        }
    }

    /**
     * Phase 16, entered from handleInput after enterMode(0). The world is drawn without being
     * updated, and gameUi draws and runs its own menu on top. When gameUi raises exitRequested,
     * the game resumes in phase 1.
     */
    private void paintOverlayMenu(Graphics g) {
        // Painting order used by every world-showing phase: back layers, tiles, items, enemies
        // behind, player, enemies in front, bullets, front layers, HUD. Each later call covers the
        // earlier ones.
        paintBackdrop(g);
        paintTiles(g);
        paintSprites(g);
        paintEnemiesBehind(g);
        paintPlayer(g);
        paintEnemiesFront(g);
        paintBullets(g);
        paintForeground(g);
        paintHud(g);
        GameEngine.gameUi.render(g);
        if (GameEngine.gameUi.exitRequested) {
            finish((byte) 1);
        }
    }

    /**
     * Phase 15: the world stays frozen while the weapon wheel, drawn 50 px above the player by
     * paintHud, shows the equipped items. A direction key loads item 1's kind into the wheel and
     * sets a spin flag. Each later frame advances the wheel until it reports the end, then the
     * slots are moved and the wheel shows the new item 0. A fire key closes the wheel when no spin
     * runs.
     */
    private void paintWeaponWheel(Graphics g) {
        paintBackdrop(g);
        paintTiles(g);
        paintSprites(g);
        paintEnemiesBehind(g);
        paintPlayer(g);
        paintEnemiesFront(g);
        paintBullets(g);
        paintForeground(g);
        paintHud(g);
        // When weaponWheel.advanceFrame() returns true, the skill slots are reassigned and the wheel is
        // reset to skill 0's kind at frame 3. Kind 5 is used when slot 0 is empty.
        if (scrollLeftFlag && GameEngine.weaponWheel.advanceFrame()) {
            GameEngine.gameUi.moveSlot(0, 1);
            GameEngine.gameUi.moveSlot(1, 2);
            if (GameEngine.gameUi.getItem(0) != null) {
                GameEngine.weaponWheel.selectAction(GameEngine.gameUi.getItem(0).stats.kind);
                GameEngine.weaponWheel.frameIndex = 3;
            } else {
                GameEngine.weaponWheel.selectAction(5);
                GameEngine.weaponWheel.frameIndex = 3;
            }
            scrollLeftFlag = false;
        }
        if (scrollRightFlag && GameEngine.weaponWheel.advanceFrame()) {
            GameEngine.gameUi.moveSlot(0, 1);
            GameEngine.gameUi.moveSlot(1, 2);
            if (GameEngine.gameUi.getItem(0) != null) {
                GameEngine.weaponWheel.selectAction(GameEngine.gameUi.getItem(0).stats.kind);
                GameEngine.weaponWheel.frameIndex = 3;
            } else {
                GameEngine.weaponWheel.selectAction(5);
                GameEngine.weaponWheel.frameIndex = 3;
            }
            scrollRightFlag = false;
        }
        // A new spin starts only when none is running. Returning here keeps this frame from also
        // reading the left or fire keys.
        if (consumeAnyClear(GameCanvas.rightKeys) && !scrollLeftFlag && !scrollRightFlag) {
            if (GameEngine.gameUi.getItem(1) != null) {
                GameEngine.weaponWheel.selectAction(GameEngine.gameUi.getItem(1).stats.kind);
            } else {
                GameEngine.weaponWheel.selectAction(5);
            }
            scrollLeftFlag = true;
            return;
        }
        // Read as: unless the left keys or event 0 arrived with no spin running, only the fire
        // keys are checked. Because of short-circuiting, event 0 is not consumed in a frame where
        // a left key already was.
        if (!consumeAnyClear(GameCanvas.leftKeys) && !consumeEventClear((byte) 0) || scrollLeftFlag || scrollRightFlag) {
            // Fire closes the wheel only when idle. Stats are recomputed before play resumes, so
            // they match the slot order the spins left.
            if (consumeAnyClear(GameCanvas.fireKeys) && !scrollLeftFlag && !scrollRightFlag) {
                GameStats.computeStats(GameEngine.player);
                finish((byte) 1);
            }
            return;
        }
        // Left keys or event 0 start a spin the same way as the right keys, but set the other
        // flag.
        if (GameEngine.gameUi.getItem(1) != null) {
            GameEngine.weaponWheel.selectAction(GameEngine.gameUi.getItem(1).stats.kind);
        } else {
            GameEngine.weaponWheel.selectAction(5);
        }
        scrollRightFlag = true;
    }

    /**
     * Phase 14: the world is frozen under a four-row menu. Rows 0 to 2 start a send with startSend
     * and return at once, leaving onResult to apply the outcome. Row 3 goes to the pause menu, and
     * back keys resume the game.
     */
    private void paintShopMenu(Graphics g) {
        paintBackdrop(g);
        paintTiles(g);
        paintSprites(g);
        paintEnemiesBehind(g);
        paintPlayer(g);
        paintEnemiesFront(g);
        paintBullets(g);
        paintForeground(g);
        paintHud(g);
        GameEngine.gameUi.background.draw(g, 120, 160, 3);
        GameEngine.drawOutlinedText(g, "Th\u1ef1c hi\u1ec7n c\u00e1c c\u1eeda h\u00e0ng", 120, 59, 17, 16777215, 16077312);
        // Labels are rebuilt on every frame, so the price suffix added below never piles up.
        String[] options = {"\u0110\u00f4i kinh nghi\u1ec7m",
                "Thi\u00ean Ch\u00faa c\u00e0i \u0111\u1eb7t m\u1ed9t t\u1eadp h\u1ee3p c\u00e1c", "5000 v\u00e0ng",
                "Menu H\u1ec7 th\u1ed1ng"};
        g.setColor(0);
        // Every row except the last gets a price: speedTable[i + 3] times difficulty. A price of 2 at
        // difficulty 3 shows 6.
        for (int i = 0; i < options.length; i++) {
            if (i != 3) {
                options[i] = new StringBuffer().append(options[i]).append("(").append(GameCanvas.speedTable[i + 3] * host.difficulty)
                        .append("Tri\u1ec7u USD)").toString();
            }
            // Once the limit for item 2 is reached, the row label is replaced and choosing the row
            // does nothing.
            if (i == 0 && isLimitReached((byte) 2)) {
                options[i] = "\u0110\u00f4i kinh nghi\u1ec7m \u0111\u00e3 bi\u1ebfn";
            }
            // Rows are 20 px apart: row i's text top is at 79 + 20 * i, and the cursor below is
            // drawn 8 px lower at 87 + 20 * i.
            g.drawString(options[i], 64, 59 + i * 20 + 20, 20);
        }
        GameEngine.gameUi.renderCursor(g, 51, 59 + menuCursor * 20 + 28, 0);
        // The notice stays on for bagFullTimer frames or until any key. In this phase paintHud,
        // called above, runs the same countdown first, so the timer falls by two per frame here
        // and 30 lasts about 15 frames.
        if (!bagHasRoom) {
            GameEngine.gameUi.yesNoBack.draw(g, 120, 160, 3);
            g.setColor(16777215);
            g.drawString("Thi\u1ebfu kh\u00f4ng gian t\u00fai!", 120, 145, 17);
            if (bagFullTimer > 0) {
                bagFullTimer--;
            } else {
                bagHasRoom = true;
            }
            if (host.lastKeyMask != 0) {
                bagFullTimer = 0;
                bagHasRoom = true;
            }
        }
        // Soft-key hint sprites: anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so they sit in
        // the bottom corners.
        host.okCancelSprites[0].draw(g, 7, 318, 36);
        host.okCancelSprites[1].draw(g, 234, 318, 40);
        if (consumeAnyClear(GameCanvas.okKeys)) {
            // Row to send: row 0 sends item 2, row 1 item 1 and row 2 item 3; onResult switches on
            // the same numbers.
            switch (menuCursor) {
                case 0:
                    {
                        if (isLimitReached((byte) 2)) {
                            return;
                        }
                        startSend((byte) 2, "13");
                        return;
                    }
                case 1:
                    // For item 1, onResult makes 15 addItem calls (four single pieces, ten of item
                    // 184 and one of 173). The first bag page therefore needs 15 free slots before
                    // the send starts.
                    if (hasBagSpace(15)) {
                        startSend((byte) 1, "03");
                        return;
                    }
                    // Without room nothing is sent; the notice shows for up to 30 frames.
                    bagFullTimer = 30;
                    bagHasRoom = false;
                    return;
                case 2:
                    {
                        startSend((byte) 3, "06");
                        return;
                    }
                case 3:
                    finish((byte) 0);
                    break;
                default:
                    break;
            }
            return;
        }
        if (consumeAnyClear(GameCanvas.backKeys)) {
            finish((byte) 1);
            return;
        }
        // Up and down wrap: up from row 0 goes to row 3, down from row 3 to row 0.
        // pressCounters[0] is cleared on each move.
        if (consumeAnyClear(GameCanvas.upKeys)) {
            GameEngine.gameUi.pressCounters[0] = 0;
            menuCursor--;
            if (menuCursor < 0) {
                menuCursor = (byte) (options.length - 1);
                return;
            }
        } else if (consumeAnyClear(GameCanvas.downKeys)) {
            GameEngine.gameUi.pressCounters[0] = 0;
            menuCursor++;
            if (menuCursor > (byte) (options.length - 1)) {
                menuCursor = 0;
            }
        }
    }

    // true if the first bag page has at least the given number of free slots
    private static boolean hasBagSpace(int needed) {
        // Free slots are capacity minus usedSlots on batches[0] only. Capacity 40 with 28 used
        // leaves 12, below 15, so the result is false.
        if (GameEngine.gameUi.bagGrid.batches[0].capacity - GameEngine.gameUi.bagGrid.batches[0].usedSlots < needed) {
            return false;
        }
        return true;
    }

    /**
     * Phase 0: the world stays frozen under a grid of translucent tiles and four rows. Row 0
     * resumes. Row 1 switches sound with left and right. Row 2 opens help. Row 3 saves and asks
     * whether to return to the main menu. Back keys also resume.
     */
    private void paintPauseMenu(Graphics g) {
        paintBackdrop(g);
        paintTiles(g);
        paintSprites(g);
        paintEnemiesBehind(g);
        paintPlayer(g);
        paintEnemiesFront(g);
        paintBullets(g);
        paintForeground(g);
        paintHud(g);
        // Fifteen tiles in five rows and three columns, placed 65 px apart across and 50 px apart
        // down from (22, 60).
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 3; col++) {
                GameEngine.gameUi.translucentBack.draw(g, 22 + col * 65, 60 + row * 50, 20);
            }
        }
        GameEngine.gameUi.backCorner.draw(g, 9, 49, 20);
        GameEngine.gameUi.backCorner.drawRegion(g, 200, 49, 0, 0, 30, 25, 2);
        GameEngine.gameUi.background.draw(g, 35, 60, 20);
        // Each row's word is a 22-px strip of menuWordImage at source y (frame * 4 + i) * 22, with
        // frame 0 for the selected row and 1 for the others. Row 2 reads y 44 when selected and y
        // 132 otherwise.
        for (int i = 0; i < 4; i++) {
            int frame;
            if (i == selectedIndex) {
                frame = 0;
            } else {
                frame = 1;
            }
            GameEngine.gameUi.stateIcon.draw(g, 120, 99 + i * 40, 3);
            // The selected sound row is split into a 40-px label and two 20-px words. The word for
            // the current setting comes from the highlighted strip and the other from the plain
            // strip at (4 + i) * 22. The highlighted word is therefore on the side whose key
            // selects it: left for on, right for off.
            if (i == 1 && frame == 0) {
                host.menuWordImage.drawRegion(g, 80, 88 + i * 40, 0, (frame * 4 + i) * 22, 40, 22, 0);
                if (GameEngine.soundOn) {
                    host.menuWordImage.drawRegion(g, 120, 88 + i * 40, 40, (frame * 4 + i) * 22, 20, 22, 0);
                    host.menuWordImage.drawRegion(g, 140, 88 + i * 40, 60, (4 + i) * 22, 20, 22, 0);
                } else {
                    host.menuWordImage.drawRegion(g, 120, 88 + i * 40, 40, (4 + i) * 22, 20, 22, 0);
                    host.menuWordImage.drawRegion(g, 140, 88 + i * 40, 60, (frame * 4 + i) * 22, 20, 22, 0);
                }
            } else {
                host.menuWordImage.drawRegion(g, 80, 88 + i * 40, 0, (frame * 4 + i) * 22, 80, 22, 0);
            }
        }
        // The confirmation screen is painted over everything before input is read, so the menu
        // rows are hidden while subState is 1.
        switch (subState) {
            case 1:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                GameEngine.drawOutlinedText(g, "Quay tr\u1edf l\u1ea1i menu ch\u00ednh?", 120, 160, 17, 16777215, 144872);
                // getString(12) and getString(13) label the bottom-left and bottom-right soft
                // keys.
                GameEngine.drawOutlinedText(g, GameEngine.getString(12), 2, 315, 36, 16777215, 825635);
                GameEngine.drawOutlinedText(g, GameEngine.getString(13), 238, 315, 40, 16777215, 825635);
                break;
            default:
                break;
        }
        switch (subState) {
            case 0:
                // Row 1 has no ok action; sound changes only through left and right.
                if (consumeAnyClear(GameCanvas.okKeys)) {
                    switch (selectedIndex) {
                        case 0:
                            finish((byte) 1);
                            return;
                        case 1:
                            return;
                        case 2:
                            finish((byte) 2);
                            return;
                        case 3:
                            // The game is saved except on stages 54-57.
                            if (GameEngine.stage != 54 && GameEngine.stage != 55 && GameEngine.stage != 56
                                    && GameEngine.stage != 57) {
                                GameCanvas.saveGame();
                            }
                            // The save is made before the question, so declining the confirmation
                            // still leaves the game saved.
                            subState = 1;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (consumeAnyClear(GameCanvas.backKeys)) {
                    finish((byte) 1);
                    return;
                }
                if (consumeAnyClear(GameCanvas.upKeys)) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        // Wrapping uses host.slotIds.length, while four rows are drawn; the two
                        // must stay equal.
                        selectedIndex = host.slotIds.length - 1;
                        return;
                    }
                    break;
                }
                if (consumeAnyClear(GameCanvas.downKeys)) {
                    selectedIndex++;
                    if (selectedIndex >= host.slotIds.length) {
                        selectedIndex = 0;
                        return;
                    }
                    break;
                }
                // Left turns sound on and right turns it off, only on row 1. finish later plays or
                // stops music according to soundOn.
                if (consumeAnyClear(GameCanvas.leftKeys)) {
                    if (selectedIndex == 1) {
                        GameEngine.soundOn = true;
                        return;
                    }
                    break;
                }
                if (consumeAnyClear(GameCanvas.rightKeys) && selectedIndex == 1) {
                    GameEngine.soundOn = false;
                    return;
                }
                break;
            case 1:
                if (consumeAnyClear(GameCanvas.backKeys)) {
                    subState = 0;
                    return;
                }
                // Confirming hands the host menuScreen in mode 1 with transition -1, puts its
                // cursor on row 0 and resets this menu for the next pause.
                if (consumeAnyClear(GameCanvas.okKeys)) {
                    host.setScreen(host.menuScreen, (byte) 1, (byte) -1);
                    host.menuScreen.selectedIndex = 0;
                    subState = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Phase 2: the frozen world without the HUD, the same tile grid as the pause menu, and the
     * help text lines. Ok or back returns to the pause menu.
     */
    private void paintHelpScreen(Graphics g) {
        paintBackdrop(g);
        paintTiles(g);
        paintSprites(g);
        paintEnemiesBehind(g);
        paintPlayer(g);
        paintEnemiesFront(g);
        paintBullets(g);
        paintForeground(g);
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 3; col++) {
                GameEngine.gameUi.translucentBack.draw(g, 22 + col * 65, 60 + row * 50, 20);
            }
        }
        GameEngine.gameUi.backCorner.draw(g, 9, 49, 20);
        GameEngine.gameUi.backCorner.drawRegion(g, 200, 49, 0, 0, 30, 25, 2);
        GameEngine.gameUi.background.draw(g, 35, 60, 20);
        host.drawTextList(g, host.helpPageLines, 55, 70, 181, 16777215);
        // The clip is set back to the whole 240 by 320 screen after the text, so later drawing in
        // this frame is not cut off.
        g.setClip(0, 0, 240, 320);
        // finish(0) sets selectedIndex to 0, so the assignment to 2 must come after it to keep the
        // help row highlighted.
        if (consumeAnyEvent(GameCanvas.okKeys) || consumeAnyEvent(GameCanvas.backKeys)) {
            finish((byte) 0);
            selectedIndex = 2;
        }
    }

    /**
     * Phase 1, the only phase that updates the game. Checks run in a fixed order, and most of them
     * end the frame early: a pending send, a stage change, a respawn, a companion or player
     * defeat, a pending dialog or stage list, a freeze, and input that changed phase. Only a frame
     * that passes them all updates effects, the player, enemies, bullets, items and messages, and
     * then paints.
     */
    private void paintGame(Graphics g) {
        // Saved before anything moves, so scrollCamera can measure this frame's player movement.
        lastPlayerX = GameEngine.player.posX;
        lastPlayerY = GameEngine.player.posY;
        // While host.hasBonus is set and the item-0 limit is not reached, each frame tries a send
        // for item 0. When startSend returns true the frame ends, and onResult later chooses
        // between resuming and leaving for the menu.
        if (host.hasBonus && !isLimitReached((byte) 0) && startSend((byte) 0, "01")) {
            return;
        }
        // On stage 52, with quest 9 at stage 3 and controls disabled, questDelay counts down
        // first. Once it is 0, queueDialog(116) is called on every frame in which those conditions
        // still hold.
        if (GameEngine.stage == 52 && QuestScript.quests[9].stage == 3 && !GameEngine.controlsEnabled) {
            if (questDelay > 0) {
                questDelay--;
            } else {
                GameEngine.queueDialog(116);
            }
        }
        // Counts are refreshed before input, so the quick-use checks in handleInput see this
        // frame's bag.
        if (GameEngine.quickItemA >= 0) {
            quickCountA = GameEngine.gameUi.bagGrid.countItems(GameEngine.quickItemA);
        }
        if (GameEngine.quickItemB >= 0) {
            quickCountB = GameEngine.gameUi.bagGrid.countItems(GameEngine.quickItemB);
        }
        // Cleared every frame. scrollCamera sets one of them when the camera moves sideways, and
        // paintLayerStack reads them later in the same frame to decide whether parallax layers
        // shift.
        GameEngine.scrolledLeft = false;
        GameEngine.scrolledRight = false;
        // A pending stage change wins over everything else and ends the frame; changeStage
        // re-enters this screen for the new stage.
        if (GameEngine.isStageChangePending) {
            changeStage();
            return;
        }
        // A respawn sends the player to town (stage 53, entry 0) at full hp and costs a tenth of
        // the gold, rounded down: 1234 gold loses 123 and leaves 1111. The flag is set in one
        // frame and handled here in the next.
        if (GameEngine.respawnPending) {
            GameEngine.nextStage = 53;
            GameEngine.entryPoint = 0;
            GameEngine.isStageChangePending = true;
            GameEngine.player.hp = GameEngine.player.maxHp;
            GameStats.gold -= GameStats.gold / 10;
            GameEngine.respawnPending = false;
            GameEngine.player.blinkTimer = 10;
            GameEngine.player.dying = false;
            return;
        }
        // A defeated companion is revived by one item 169 and shows icon 69 above it. Without one,
        // the player is sent to town at full hp, with no gold lost.
        if (GameEngine.companion != null && GameEngine.companion.hp <= 0) {
            if (GameEngine.gameUi.bagGrid.countItems(169) > 0) {
                GameEngine.gameUi.bagGrid.consumeItems(169, 1);
                GameEngine.companion.hp = GameEngine.companion.maxHp;
                // statData[0] is a frame counter read by paintPlayer. The portrait shows while it
                // is above 17, and the icon in statData[1] while it is above 0. updateGameStep
                // lowers it by 1 per step, so a start of 20 shows the portrait only at 18 to 20
                // and the icon until it reaches 0.
                GameEngine.companion.statData[0] = 20;
                GameEngine.companion.statData[1] = 69;
                GameEngine.portrait.selectAction(0);
                return;
            }
            GameEngine.nextStage = 53;
            GameEngine.entryPoint = 0;
            GameEngine.isStageChangePending = true;
            GameEngine.player.hp = GameEngine.player.maxHp;
            GameEngine.player.blinkTimer = 10;
            GameEngine.player.dying = false;
            return;
        }
        if (GameEngine.player.hp <= 0) {
            // On stage 57 a defeat never ends play: hp is refilled, and an item of type 19 with
            // parameter 7 spawns at the player's pixel position (fixed point >> 7).
            if (GameEngine.stage == 57) {
                GameEngine.player.hp = GameEngine.player.maxHp;
                GameEngine.spawnItem(GameEngine.player.posX >> 7, GameEngine.player.posY >> 7, (short) 19, new int[]{7});
                return;
            }
            // Stages 1, 2 and 4 simply refill hp. Elsewhere one item 169 revives the player;
            // without it respawnPending is set and handled at the top of the next frame.
            if (GameEngine.stage != 1 && GameEngine.stage != 2 && GameEngine.stage != 4) {
                if (GameEngine.gameUi.bagGrid.countItems(169) > 0) {
                    GameEngine.gameUi.bagGrid.consumeItems(169, 1);
                    GameEngine.player.hp = GameEngine.player.maxHp;
                    GameEngine.player.statData[0] = 20;
                    GameEngine.player.statData[1] = 69;
                    GameEngine.portrait.selectAction(0);
                    return;
                }
                GameEngine.respawnPending = true;
                return;
            }
            GameEngine.player.hp = GameEngine.player.maxHp;
            return;
        }
        // A dialog request opens phase 8, where finish loads the dialog named by dialogName.
        if (GameEngine.isDialogPending) {
            GameEngine.isDialogPending = false;
            finish((byte) 8);
            return;
        }
        // A stage-list request opens phase 17.
        if (GameEngine.stageSelectPending) {
            GameEngine.stageSelectPending = false;
            finish((byte) 17);
            return;
        }
        // While frozen, the world is drawn without updates and input is ignored; the freeze lifts
        // after five frames.
        if (GameEngine.frozen) {
            paintFrozenFrame(g);
            return;
        }
        // handleInput returns true when it opened another phase, started a talk or read a door.
        // The frame then ends without updating or painting.
        if (handleInput()) {
            return;
        }
        updateEffects();
        // A positive waitTicks skips the whole player step for that many frames: input, camera,
        // state machine and the per-step counters.
        if (GameEngine.player.waitTicks == 0) {
            if (updateGameStep()) {
                return;
            }
        } else {
            GameEngine.player.waitTicks--;
        }
        updateEnemies();
        updateBullets();
        // canTalk is cleared here, before the item updates, and handleInput reads it on the next
        // frame. A true value there can only come from code that runs after this point.
        GameEngine.canTalk = false;
        // A true result from any item's update ends the frame before messages, timers, quests and
        // painting.
        if (updateItems()) {
            return;
        }
        updateMessages();
        updateShake();
        updateTimers();
        // Quest logic runs after all world updates and before painting, so the frame drawn below
        // already reflects it.
        QuestScript.update();
        paintBackdrop(g);
        paintTiles(g);
        paintSprites(g);
        paintEnemiesBehind(g);
        paintPlayer(g);
        paintEnemiesFront(g);
        paintBullets(g);
        paintForeground(g);
        paintHud(g);
        // Floating numbers and labels are drawn after the HUD, so they sit above it.
        paintWorldEffects(g);
        // flashing paints over the whole finished frame; flashTimerActive separately drives the
        // counter in updateFlash.
        if (GameEngine.flashing) {
            paintFlash(g);
        }
        if (GameEngine.flashTimerActive) {
            updateFlash();
        }
        if (GameEngine.helpIndex >= 0) {
            GameEngine.drawHelp(g);
        }
        // drawPulse runs last, over everything else in the frame.
        GameEngine.drawPulse(g, host.blackFade2);
    }

    /**
     * Walks the effect slots. An effect in state 2 is dropped and the player's stats are
     * recomputed with its slot empty; any other effect updates.
     */
    private static void updateEffects() {
        for (int i = 0; i < GameEngine.effects.length; i++) {
            if (GameEngine.effects[i] != null) {
                if (GameEngine.effects[i].state != 2) {
                    GameEngine.effects[i].update();
                } else {
                    GameEngine.effects[i] = null;
                    GameStats.computeStats(GameEngine.player);
                }
            }
        }
    }

    /**
     * Fills with colour 0 over everything painted so far.
     */
    private void paintFlash(Graphics g) {
        GameCanvas.fillArea(g, 0, null);
    }

    /**
     * flashTimer rises by 1 per call. The call that takes it to 17 resets it and clears
     * flashTimerActive, so the timer lasts 17 calls.
     */
    private void updateFlash() {
        flashTimer++;
        if (flashTimer > 16) {
            flashTimer = 0;
            GameEngine.flashTimerActive = false;
        }
    }

    /**
     * Built when phase 8 starts, from the resource named dialogName plus ".txt". paintDialog draws
     * it and clears host.dialog when it closes.
     */
    private void loadDialog() {
        host.dialog = new Dialog(new StringBuffer().append(GameEngine.dialogName).append(".txt").toString(), 2, false, null, false, false);
    }

    /**
     * Draws the world like the menu phases. freezeTimer reaches 5 on the fifth frozen frame, which
     * resets it and lifts GameEngine.frozen.
     */
    private void paintFrozenFrame(Graphics g) {
        paintBackdrop(g);
        paintTiles(g);
        paintSprites(g);
        paintEnemiesBehind(g);
        paintPlayer(g);
        paintEnemiesFront(g);
        paintBullets(g);
        paintForeground(g);
        paintHud(g);
        freezeTimer++;
        if (freezeTimer > 4) {
            freezeTimer = 0;
            GameEngine.frozen = false;
        }
    }

    /**
     * Keeps two streak counters. While playerShots is positive, idleTicks rises each frame. Once
     * it has passed 45, both reset, so a streak ends 46 frames after counting starts unless other
     * code lowers idleTicks. enemyShots works the same way with bossTicks and a limit of 20.
     */
    private static void updateTimers() {
        if (GameEngine.idleTicks > 45) {
            GameEngine.playerShots = 0;
            GameEngine.idleTicks = 0;
        }
        if (GameEngine.bossTicks > 20) {
            GameEngine.enemyShots = 0;
            GameEngine.bossTicks = 0;
        }
        // Whenever enemyShots % 11 is 10 (10, 21, 32 and so on), the player gets icon 125 briefly,
        // effect slot 5 is replaced with a new Effect(5) and stats are recomputed. This repeats on
        // every frame the count stays there.
        if (GameEngine.enemyShots % 11 == 10) {
            GameEngine.player.statData[0] = 20;
            GameEngine.player.statData[1] = 125;
            GameEngine.portrait.selectAction(0);
            GameEngine.effects[5] = new Effect((byte) 5);
            GameStats.computeStats(GameEngine.player);
        }
        if (GameEngine.playerShots > 0) {
            GameEngine.idleTicks++;
        }
        if (GameEngine.enemyShots > 0) {
            GameEngine.bossTicks++;
        }
    }

    /**
     * Even timer values set the offset: 8 gives 10, 6 gives 6, 4 gives 3 and 2 gives 2; any other
     * value gives 0. A shake started at 8 runs 10, 0, 6, 0, 3, 0, 2, 0. isShakeLocked is cleared
     * at 4.
     */
    private static void updateShake() {
        if (GameEngine.shakeTimer > 0) {
            switch (GameEngine.shakeTimer) {
                case 2:
                    GameEngine.shakeOffset = 2;
                    break;
                case 4:
                    GameEngine.shakeOffset = 3;
                    GameEngine.isShakeLocked = false;
                    break;
                case 6:
                    GameEngine.shakeOffset = 6;
                    break;
                case 8:
                    GameEngine.shakeOffset = 10;
                    break;
                default:
                    GameEngine.shakeOffset = 0;
                    break;
            }
            GameEngine.shakeTimer--;
        }
    }

    /**
     * screenOffsetY pushes the world down. The band above it, plus the current shake offset, is
     * filled with colour 0 so nothing drawn earlier shows there.
     */
    private void paintForeground(Graphics g) {
        if (GameEngine.screenOffsetY > 0) {
            g.setColor(0);
            g.fillRect(0, 0, 240, GameEngine.screenOffsetY + GameEngine.shakeOffset);
        }
        paintLayerStack(g, true);
        // In town the fences are drawn here, over the player. Six copies of one fence step 46 px
        // left from world x 717, and nine copies of the other step 46 px right from world x -11,
        // all at world y 530.
        if (GameEngine.stage == 53) {
            for (int i = 0; i < 6; i++) {
                host.townFence0.draw(g, 717 - GameEngine.cameraX - 46 * i, 530 - GameEngine.cameraY + GameEngine.shakeOffset, 20);
            }
            for (int i = 0; i < 9; i++) {
                host.townFence1.draw(g, -11 - GameEngine.cameraX + 46 * i, 530 - GameEngine.cameraY + GameEngine.shakeOffset, 20);
            }
        }
    }

    /**
     * Items are drawn only when GameEngine.isInsideScreen accepts them; every state draws the same
     * way.
     */
    private static void paintSprites(Graphics g) {
        for (int i = 0; i < GameEngine.items.length; i++) {
            if (GameEngine.items[i] != null && GameEngine.isInsideScreen(GameEngine.items[i])) {
                switch (GameEngine.items[i].state) {
                    case -1:
                        GameEngine.items[i].draw(g);
                        break;
                    default:
                        GameEngine.items[i].draw(g);
                        break;
                }
            }
        }
    }

    /**
     * Draws each floating message by type. Types 0 to 2 use three digit fonts. Types 3, 7 and 12
     * draw fixed sprites at the message's screen position, and 10 draws with no digit font. Label
     * types 4, 5, 6 and 11 turn their fixed-point x and y into pixels and add the shake and screen
     * offsets; 8 and 9 use the screen position. Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER.
     */
    private void paintWorldEffects(Graphics g) {
        for (int i = 0; i < GameEngine.messages.length; i++) {
            if (GameEngine.messages[i] != null) {
                switch (GameEngine.messages[i].type) {
                    case 0:
                        GameEngine.messages[i].draw(g, host.normalDigits);
                        break;
                    case 1:
                        GameEngine.messages[i].draw(g, host.bigDigits);
                        break;
                    case 2:
                        GameEngine.messages[i].draw(g, host.greenDigits);
                        break;
                    case 3:
                        host.missSprite.draw(g, GameEngine.messages[i].getScreenX(), GameEngine.messages[i].getScreenY(), 3);
                        break;
                    case 4:
                        GameEngine.drawOutlinedText(g, GameEngine.messages[i].label, GameEngine.messages[i].x >> 7,
                                (GameEngine.messages[i].y >> 7) + GameEngine.shakeOffset + GameEngine.screenOffsetY,
                                20, 16777215, 16711680);
                        break;
                    case 5:
                    case 11:
                        GameEngine.drawOutlinedText(g, GameEngine.messages[i].label, GameEngine.messages[i].x >> 7,
                                (GameEngine.messages[i].y >> 7) + GameEngine.shakeOffset + GameEngine.screenOffsetY,
                                17, 16777215, 144872);
                        break;
                    case 6:
                        GameEngine.drawOutlinedText(g, GameEngine.messages[i].label, GameEngine.messages[i].x >> 7,
                                (GameEngine.messages[i].y >> 7) + GameEngine.shakeOffset + GameEngine.screenOffsetY,
                                20, 16777215, 144872);
                        break;
                    case 7:
                        host.levelUpSprite.draw(g, GameEngine.messages[i].getScreenX(), GameEngine.messages[i].getScreenY(), 3);
                        break;
                    case 8:
                        GameEngine.drawOutlinedText(g, GameEngine.messages[i].label, GameEngine.messages[i].getScreenX(),
                                GameEngine.messages[i].getScreenY(), 17, 16777215, 144872);
                        break;
                    case 9:
                        GameEngine.drawOutlinedText(g, GameEngine.messages[i].label, GameEngine.messages[i].getScreenX(),
                                GameEngine.messages[i].getScreenY(), 17, 16777215, 144872);
                        break;
                    case 10:
                        GameEngine.messages[i].draw(g, null);
                        break;
                    case 12:
                        host.invincibleSprite.draw(g, GameEngine.messages[i].getScreenX(), GameEngine.messages[i].getScreenY(), 3);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Updates every live item and removes those in state -2. This keeps itemCursor at or below the
     * lowest freed index and itemCount equal to the number of live items. The walk stops once it
     * has seen itemCount live items: with three items in slots 0, 4 and 9, it ends at slot 9. It
     * returns true if any update returned true, but every item is still updated that frame.
     */
    private static boolean updateItems() {
        boolean blocked = false;
        byte count = 0;
        for (byte i = 0; i < GameEngine.items.length; i++) {
            if (GameEngine.items[i] != null) {
                if (GameEngine.items[i].update()) {
                    blocked = true;
                }
                if (GameEngine.items[i].state == -2) {
                    GameEngine.items[i] = null;
                    if (i < GameEngine.itemCursor) GameEngine.itemCursor = i;
                    GameEngine.itemCount--;
                } else {
                    count++;
                }
            }
            if (count >= GameEngine.itemCount) {
                break;
            }
        }
        return blocked;
    }

    /**
     * Same walk as updateItems, for floating messages. Types 4 and 6 also give back their
     * messageSlotUsed entry when they finish. The result is always false, and paintGame ignores
     * it.
     */
    private static boolean updateMessages() {
        byte count = 0;
        for (byte i = 0; i < GameEngine.messages.length; i++) {
            if (GameEngine.messages[i] != null) {
                GameEngine.messages[i].update();
                if (GameEngine.messages[i].state == 2) {
                    if (GameEngine.messages[i].type == 6 || GameEngine.messages[i].type == 4) {
                        GameEngine.messageSlotUsed[GameEngine.messages[i].slot] = false;
                    }
                    GameEngine.messages[i] = null;
                    if (i < GameEngine.messageCursor) GameEngine.messageCursor = i;
                    GameEngine.messageCount--;
                } else {
                    count++;
                }
            }
            if (count >= GameEngine.messageCount) {
                break;
            }
        }
        return false;
    }

    /**
     * Clears from the shake and screen offsets downward to colour 0, then draws the back layers
     * over it.
     */
    private void paintBackdrop(Graphics g) {
        g.setColor(0);
        g.fillRect(0, GameEngine.shakeOffset + GameEngine.screenOffsetY, 240, 320);
        paintLayerStack(g, false);
    }

    /**
     * Draws the player group in order: an effect under the player in state 29 from frame 6;
     * portrait and icon 30 px above the player (42 px above the companion); afterimages; the echo
     * sprite; the player unless in state -1; the companion; and health bars for whoever has dying
     * set. portrait and iconSprite are shared, so the portrait animation advances once per
     * character showing it, and selectAction must come before every icon draw.
     */
    private void paintPlayer(Graphics g) {
        if (GameEngine.player.state == 29 && GameEngine.player.frameIndex >= 6) {
            GameEngine.effectSprites[2].draw(g, GameEngine.player.getScreenX(), GameEngine.player.getScreenY() + 20);
            GameEngine.effectSprites[2].advanceFrame();
        }
        if (GameEngine.player.statData[0] > 0) {
            if (GameEngine.player.statData[0] > 17) {
                GameEngine.portrait.draw(g, GameEngine.player.getScreenX(), GameEngine.player.getScreenY() - 30);
                GameEngine.portrait.advanceFrame();
            }
            GameEngine.iconSprite.selectAction(GameEngine.player.statData[1]);
            GameEngine.iconSprite.draw(g, GameEngine.player.getScreenX(), GameEngine.player.getScreenY() - 30);
        }
        if (GameEngine.companion != null && GameEngine.companion.statData[0] > 0) {
            if (GameEngine.companion.statData[0] > 17) {
                GameEngine.portrait.draw(g, GameEngine.companion.getScreenX(), GameEngine.companion.getScreenY() - 42);
                GameEngine.portrait.advanceFrame();
            }
            GameEngine.iconSprite.selectAction(GameEngine.companion.statData[1]);
            GameEngine.iconSprite.draw(g, GameEngine.companion.getScreenX(), GameEngine.companion.getScreenY() - 42);
        }
        if (GameEngine.afterimageOn || GameEngine.afterimageForced) {
            for (int i = 0; i < GameEngine.afterimageParts.length; i++) {
                GameEngine.afterimageParts[i].drawParts(g, GameEngine.afterimageParts[i].getScreenX(), GameEngine.afterimageParts[i].getScreenY(), 0, 0);
            }
        }
        if (GameEngine.echoVisible) {
            GameEngine.echoSprite.drawParts(g, GameEngine.echoSprite.getScreenX(), GameEngine.echoSprite.getScreenY(), 0, 0);
        }
        if (GameEngine.player.state != -1) {
            GameEngine.player.draw(g);
        }
        if (GameEngine.companion != null) {
            GameEngine.companion.draw(g);
            if (GameEngine.companion.dying) {
                GameEngine.companion.drawHealthBar(g);
            }
        }
        if (GameEngine.player.dying) {
            GameEngine.player.drawHealthBar(g);
        }
    }

    /**
     * Called each frame while isHintShown is set. hintTicks rises by 1 and the colour alternates
     * between two values. The text for hint 50 (built from expReward), 56 or 57 rises 1 px per
     * frame from y 314, centred at x 120 by its bottom (anchor 33). Hints 52 and 53 blink at (65,
     * 48) instead, and 54 draws nothing. After 16 frames the hint ends and hintTicks resets.
     */
    private static void paintFloatingText(Graphics g) {
        GameEngine.hintTicks++;
        if (GameEngine.hintTicks % 2 == 0) {
            g.setColor(250, 70, 70);
        } else {
            g.setColor(250, 255, 255);
        }
        String text = null;
        switch (GameEngine.hintId) {
            case 50:
                text = new StringBuffer().append("Kinh nghi\u1ec7m+").append(GameEngine.expReward).append("").toString();
                break;
            case 56:
                text = "V\u0169 kh\u00ed \u0111\u1ee7 b\u1ec1n";
                break;
            case 57:
                text = "K\u1ef9 n\u0103ng l\u00e0m m\u00e1t";
                break;
            default:
                break;
        }
        if (GameEngine.hintId != 52 && GameEngine.hintId != 53) {
            if (GameEngine.hintId != 54) {
                g.drawString(text, 120, 320 - GameEngine.hintTicks - 5, 33);
            }
        } else if (GameEngine.hintTicks % 2 == 0) {
            GameEngine.drawOutlinedText(g, text, 65, 48, 20, 16777215, 144872);
        }
        if (GameEngine.hintTicks > 15) {
            GameEngine.isHintShown = false;
            GameEngine.hintTicks = 0;
        }
    }

    /**
     * Each of the first enemyCount entries of visibleIndexes names a position in enemyIndexes,
     * which holds an index into enemies or -1 for a free slot.
     */
    private void paintEnemiesFront(Graphics g) {
        for (int i = 0; i < GameEngine.enemyCount; i++) {
            if (GameEngine.enemyIndexes[GameEngine.visibleIndexes[i]] != -1) {
                paintEnemy(g, GameEngine.enemyIndexes[GameEngine.visibleIndexes[i]]);
            }
        }
    }

    /**
     * Same as paintEnemiesFront, but the positions come from the first visibleCount entries of
     * enemyTimers. This group is drawn before the player and the other after.
     */
    private void paintEnemiesBehind(Graphics g) {
        for (int i = 0; i < GameEngine.visibleCount; i++) {
            if (GameEngine.enemyIndexes[GameEngine.enemyTimers[i]] != -1) {
                paintEnemy(g, GameEngine.enemyIndexes[GameEngine.enemyTimers[i]]);
            }
        }
    }

    /**
     * Enemies in state -1 are drawn without a health bar; others get one while dying is set.
     */
    private void paintEnemy(Graphics g, int index) {
        if (GameEngine.enemies[index] != null) {
            switch (GameEngine.enemies[index].state) {
                case -1:
                    GameEngine.enemies[index].draw(g);
                    return;
                default:
                    GameEngine.enemies[index].draw(g);
                    if (GameEngine.enemies[index].dying) {
                        GameEngine.enemies[index].drawHealthBar(g);
                    }
                    break;
            }
        }
    }

    /**
     * Two lists of bullet indices, with -1 for empty entries: shooterSlots first, then
     * pendingSlots, so pending bullets are drawn on top. Each walk stops once it has drawn its
     * list's count; with shooterCount 2 and live entries at positions 1 and 5, it stops at 5.
     */
    private static void paintBullets(Graphics g) {
        int drawn = 0;
        if (GameEngine.shooterCount > 0) {
            for (int i = 0; i < GameEngine.shooterSlots.length; i++) {
                Projectile bullet;
                if (GameEngine.shooterSlots[i] != -1) {
                    bullet = GameEngine.bullets[GameEngine.shooterSlots[i]];
                } else {
                    bullet = null;
                }
                if (bullet != null) {
                    switch (bullet.state) {
                        case -1:
                            bullet.draw(g);
                            break;
                        default:
                            bullet.draw(g);
                            break;
                    }
                    drawn++;
                }
                if (drawn >= GameEngine.shooterCount) {
                    break;
                }
            }
        }
        if (GameEngine.pendingCount > 0) {
            int drawnHigh = 0;
            for (int i = 0; i < GameEngine.pendingSlots.length; i++) {
                Projectile bullet;
                if (GameEngine.pendingSlots[i] != -1) {
                    bullet = GameEngine.bullets[GameEngine.pendingSlots[i]];
                } else {
                    bullet = null;
                }
                if (bullet != null) {
                    bullet.draw(g);
                    drawnHigh++;
                }
                if (drawnHigh >= GameEngine.pendingCount) {
                    return;
                }
            }
        }
    }

    /**
     * Returns false at once when no key arrived. Otherwise: event 18 opens the shop, or the pause
     * menu on stages 54 to 57. In state levelTable[spawnPhase][1], event 17 opens the gameUi menu
     * and event 0 opens the weapon wheel with the player in state 32. Events 15 and 16 use a quick
     * item. Ok keys talk to talkTarget or use a door. A true result ends paintGame's frame.
     */
    private boolean handleInput() {
        if (host.lastKeyMask == 0) {
            return false;
        }
        boolean handled = false;
        if (consumeEvent((byte) 18)) {
            if (GameEngine.stage != 54 && GameEngine.stage != 55 && GameEngine.stage != 56 && GameEngine.stage != 57) {
                finish((byte) 14);
            } else {
                finish((byte) 0);
            }
            handled = true;
        } else {
            if (GameEngine.player.state == GameEngine.levelTable[GameEngine.spawnPhase][1] && consumeEvent((byte) 17)) {
                GameEngine.gameUi.enterMode(0);
                finish((byte) 16);
            } else if (GameEngine.player.state == GameEngine.levelTable[GameEngine.spawnPhase][1] && consumeEventClear((byte) 0)) {
                finish((byte) 15);
                // The weapon view shows getItem(0)'s kind, or kind 5 when slot 0 is empty.
                GameEngine.player.setState((byte) 32);
                if (GameEngine.gameUi.getItem(0) != null) {
                    GameEngine.weaponWheel.selectAction(GameEngine.gameUi.getItem(0).stats.kind);
                } else {
                    GameEngine.weaponWheel.selectAction(5);
                }
            } else {
                // Quick use needs a count above 0. These paths return false, so the game still
                // updates in this frame.
                if (consumeEventClear((byte) 15)) {
                    if (quickCountA > 0) {
                        GameEngine.gameUi.bagGrid.useItem(GameEngine.quickItemA);
                    }
                    return handled;
                }
                if (consumeEventClear((byte) 16)) {
                    if (quickCountB > 0) {
                        GameEngine.gameUi.bagGrid.useItem(GameEngine.quickItemB);
                    }
                    return handled;
                }
                if (!consumeAnyEvent(GameCanvas.okKeys)) {
                    return handled;
                }
                // canTalk holds what the previous frame's updates left in it.
                if (GameEngine.canTalk) {
                    QuestScript.select(GameEngine.talkTarget.typeId);
                    // QuestScript.select must run before countQuests(0) so the count refers to the talk
                    // target.
                    if (QuestScript.countQuests(0) == 0) {
                        GameEngine.talkTarget.removeFlag();
                    } else {
                        GameEngine.talkTarget.addFlag();
                    }
                    GameEngine.talkTarget.assignRandomSprite(this);
                } else {
                    // doorInfo[0] of 1 marks the player as at a door. doorInfo[1] picks the
                    // target: 0 is the previous stage arriving at entry 1, 1 the next stage at
                    // entry 0, 3 the town at entry 0. Other values move nothing but still return
                    // true.
                    if (GameEngine.doorInfo[0] != 1) {
                        return handled;
                    }
                    switch (GameEngine.doorInfo[1]) {
                        case 0:
                            GameEngine.nextStage = GameEngine.stage - 1;
                            GameEngine.entryPoint = 1;
                            GameEngine.isStageChangePending = true;
                            break;
                        case 1:
                            GameEngine.nextStage = GameEngine.stage + 1;
                            // Going forward from stages 13, 23, 33 or 43 enters the next stage at
                            // entry 3. From stage 13 the player arrives on stage 14, 240 px left
                            // of its entry-3 door.
                            switch (GameEngine.stage) {
                                case 13:
                                case 23:
                                case 33:
                                case 43:
                                    GameEngine.entryPoint = 3;
                                    break;
                                default:
                                    GameEngine.entryPoint = 0;
                                    break;
                            }
                            GameEngine.isStageChangePending = true;
                            break;
                        case 3:
                            GameEngine.nextStage = 53;
                            GameEngine.entryPoint = 0;
                            GameEngine.isStageChangePending = true;
                            break;
                        default:
                            break;
                    }
                }
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Sets isInterrupted and stops music when the host's current screen is keyState; drawContent
     * then shows only the resume prompt.
     */
    public final void step() {
        if (host.currentScreen == host.keyState) {
            GameEngine.isInterrupted = true;
            if (GameEngine.musicPlayer != null) {
                GameEngine.musicPlayer.stop();
            }
        }
    }

    /**
     * State 1 builds a stage for GameEngine.stage: UI and stage-select images, sprite sheets (town
     * NPC sheets and shop only on stage 53), the player's start pose, the map, the script, the
     * dialog frame and the music. State 19 prepares the roll screen. State 0 and others do
     * nothing.
     */
    public final void loadData(byte state) {
        switch (state) {
            case 0:
                return;
            case 1:
                System.gc();
                GameEngine.resetUnlockFlags();
                // The wheel is set to item 0's kind at frame 3, or to kind 5 with no item 0, as
                // finish(1) and the weapon wheel also do.
                if (GameEngine.gameUi.getItem(0) != null) {
                    GameEngine.weaponWheel.selectAction(GameEngine.gameUi.getItem(0).stats.kind);
                    GameEngine.weaponWheel.frameIndex = 3;
                } else {
                    GameEngine.weaponWheel.selectAction(5);
                    GameEngine.weaponWheel.frameIndex = 3;
                }
                GameEngine.gameUi.loadImages();
                host.stageNameImages = new GameImage[8];
                for (int i = 0; i < host.stageNameImages.length; i++) {
                    host.stageNameImages[i] = GameEngine.loadSprite(new StringBuffer().append("placeselectw").append(i).append(".png")
                            .toString());
                }
                host.menuWordImage = GameEngine.loadSprite("gamemenuword.png");
                GameEngine.spriteSheet = GameEngine.loadSprite("drawpng.png");
                if (GameEngine.stage == 53) {
                    loadTownImages();
                    GameEngine.npcFjSheet = new SpriteSheet("npcfj");
                    GameEngine.npcSsSheet = new SpriteSheet("npcss");
                    GameEngine.npcTdgSheet = new SpriteSheet("npctdg");
                    GameEngine.npcXlgSheet = new SpriteSheet("npcxlg");
                    GameEngine.npcXjwSheet = new SpriteSheet("npcxjw");
                    GameEngine.initShopItems();
                    host.stageImages = new GameImage[8];
                    for (int i = 0; i < host.stageImages.length; i++) {
                        host.stageImages[i] = GameEngine.loadSprite(new StringBuffer().append("placeselect").append(i).append(".png")
                                .toString());
                    }
                    GameEngine.confirmButton = new SpriteSheet("light");
                    GameEngine.cursorSprite = new SpritePlayer();
                    GameEngine.cursorSprite.setData(GameEngine.confirmButton);
                    GameEngine.frameSprite = new SpritePlayer();
                    GameEngine.frameSprite.setData(GameEngine.confirmButton);
                    GameEngine.frameSprite.selectAction(1);
                    // In town the player starts at pixel (190, 550); other stages use (100, 200)
                    // until loadMap moves the player to the door for entryPoint. loadMap calls
                    // centerCamera again once the world size is known, so that call decides the
                    // final camera.
                    GameEngine.player.posX = GameEngine.toFixed(190);
                    GameEngine.player.posY = GameEngine.toFixed(550);
                    centerCamera();
                    if (GameEngine.gameUi.getItem(0) != null) {
                        GameEngine.weaponWheel.selectAction(GameEngine.gameUi.getItem(0).stats.kind);
                        GameEngine.weaponWheel.frameIndex = 3;
                    } else {
                        GameEngine.weaponWheel.selectAction(5);
                        GameEngine.weaponWheel.frameIndex = 3;
                    }
                } else {
                    GameEngine.player.posX = GameEngine.toFixed(100);
                    GameEngine.player.posY = GameEngine.toFixed(200);
                }
                // Facing 0 is right here: turnHero receives 2 for left and 0 for right.
                GameEngine.player.facingDir = 0;
                GameEngine.player.setState((byte) 1);
                loadMap(false);
                GameEngine.gameUi.script.refresh();
                Dialog.frameImage = GameEngine.loadSprite("frame.png");
                // Boss stages 2, 4, 14, 24, 34 and 44 get one track, town another and all others a
                // third. The player is only created here; finish starts it when sound is on.
                switch (GameEngine.stage) {
                    case 2:
                    case 4:
                    case 14:
                    case 24:
                    case 34:
                    case 44:
                        GameEngine.musicPlayer = new MidiPlayer("/res/backboss.mid");
                        break;
                    case 53:
                        GameEngine.musicPlayer = new MidiPlayer("/res/backtown.mid");
                        break;
                    default:
                        GameEngine.musicPlayer = new MidiPlayer("/res/back.mid");
                        break;
                }
                System.gc();
                break;
            case 19:
                initRoll();
                return;
            default:
                break;
        }
    }

    private static void loadEnemyAssets(byte type) {
        // Each enemy type loads once until handleKey state 0 replaces enemySheets. Its extra
        // bullet and blast sheets load only on that first call.
        if (GameEngine.enemySheets[type] != null) {
            return;
        }
        switch (type) {
            case 2:
                GameEngine.blastSheets[1] = new SpriteSheet("blast1");
                break;
            case 3:
                GameEngine.blastSheets[1] = new SpriteSheet("blast1");
                break;
            case 4:
                GameEngine.bulletSheets[17] = new SpriteSheet("bullet17");
                GameEngine.blastSheets[2] = new SpriteSheet("blast2");
                break;
            case 11:
                GameEngine.bulletSheets[18] = new SpriteSheet("bullet18");
                GameEngine.blastSheets[1] = new SpriteSheet("blast1");
                break;
            default:
                break;
        }
        // Sheet names follow the type: type 4 loads enemy4, plus bullet17 and blast2 on the first
        // call.
        GameEngine.enemySheets[type] = new SpriteSheet(new StringBuffer().append("enemy").append(type).toString());
    }

    // loads the sheet of an enemy kind placed on the current stage and returns the stage id, 0 if not used there
    public final int loadEnemyForStage(short kind) {
        // Each stage accepts two enemy kinds, mapped to sheet types: 20 to 0, 21 to 10, 22 to 2,
        // 23 to 3, 24 to 4, 28 to 8, 30 to 1, 31 to 11 and 32 to 12. On stage 7, kind 30 loads
        // enemy1 and returns 7. The same kind on stage 5 loads nothing and returns 0, and loadMap
        // still spawns it with that 0.
        int result = 0;
        switch (GameEngine.stage) {
            case 5:
                switch (kind) {
                    case 20:
                        result = 5;
                        loadEnemyAssets((byte) 0);
                        break;
                    case 24:
                        result = 5;
                        loadEnemyAssets((byte) 4);
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (kind) {
                    case 24:
                        result = 6;
                        loadEnemyAssets((byte) 4);
                        break;
                    case 28:
                        result = 6;
                        loadEnemyAssets((byte) 8);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (kind) {
                    case 21:
                        result = 7;
                        loadEnemyAssets((byte) 10);
                        break;
                    case 30:
                        result = 7;
                        loadEnemyAssets((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (kind) {
                    case 20:
                        result = 8;
                        loadEnemyAssets((byte) 0);
                        break;
                    case 28:
                        result = 8;
                        loadEnemyAssets((byte) 8);
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch (kind) {
                    case 24:
                        result = 9;
                        loadEnemyAssets((byte) 4);
                        break;
                    case 28:
                        result = 9;
                        loadEnemyAssets((byte) 8);
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch (kind) {
                    case 20:
                        result = 10;
                        loadEnemyAssets((byte) 0);
                        break;
                    case 24:
                        result = 10;
                        loadEnemyAssets((byte) 4);
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                switch (kind) {
                    case 21:
                        result = 11;
                        loadEnemyAssets((byte) 10);
                        break;
                    case 22:
                        result = 11;
                        loadEnemyAssets((byte) 2);
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                switch (kind) {
                    case 20:
                        result = 12;
                        loadEnemyAssets((byte) 0);
                        break;
                    case 28:
                        result = 12;
                        loadEnemyAssets((byte) 8);
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                switch (kind) {
                    case 22:
                        result = 13;
                        loadEnemyAssets((byte) 2);
                        break;
                    case 30:
                        result = 13;
                        loadEnemyAssets((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                switch (kind) {
                    case 21:
                        result = 15;
                        loadEnemyAssets((byte) 10);
                        break;
                    case 30:
                        result = 15;
                        loadEnemyAssets((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                switch (kind) {
                    case 21:
                        result = 16;
                        loadEnemyAssets((byte) 10);
                        break;
                    case 22:
                        result = 16;
                        loadEnemyAssets((byte) 2);
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                switch (kind) {
                    case 20:
                        result = 17;
                        loadEnemyAssets((byte) 0);
                        break;
                    case 30:
                        result = 17;
                        loadEnemyAssets((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                switch (kind) {
                    case 22:
                        result = 18;
                        loadEnemyAssets((byte) 2);
                        break;
                    case 30:
                        result = 18;
                        loadEnemyAssets((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                switch (kind) {
                    case 21:
                        result = 19;
                        loadEnemyAssets((byte) 10);
                        break;
                    case 30:
                        result = 19;
                        loadEnemyAssets((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 20:
                switch (kind) {
                    case 21:
                        result = 20;
                        loadEnemyAssets((byte) 10);
                        break;
                    case 22:
                        result = 20;
                        loadEnemyAssets((byte) 2);
                        break;
                    default:
                        break;
                }
                break;
            case 21:
                switch (kind) {
                    case 22:
                        result = 21;
                        loadEnemyAssets((byte) 2);
                        break;
                    case 30:
                        result = 21;
                        loadEnemyAssets((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 22:
                switch (kind) {
                    case 22:
                        result = 22;
                        loadEnemyAssets((byte) 2);
                        break;
                    case 30:
                        result = 22;
                        loadEnemyAssets((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 23:
                switch (kind) {
                    case 22:
                        result = 23;
                        loadEnemyAssets((byte) 2);
                        break;
                    case 30:
                        result = 23;
                        loadEnemyAssets((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                switch (kind) {
                    case 22:
                        result = 25;
                        loadEnemyAssets((byte) 2);
                        break;
                    case 30:
                        result = 25;
                        loadEnemyAssets((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 26:
                switch (kind) {
                    case 20:
                        result = 26;
                        loadEnemyAssets((byte) 0);
                        break;
                    case 22:
                        result = 26;
                        loadEnemyAssets((byte) 2);
                        break;
                    default:
                        break;
                }
                break;
            case 27:
                switch (kind) {
                    case 22:
                        result = 27;
                        loadEnemyAssets((byte) 2);
                        break;
                    case 30:
                        result = 27;
                        loadEnemyAssets((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 28:
                switch (kind) {
                    case 22:
                        result = 28;
                        loadEnemyAssets((byte) 2);
                        break;
                    case 30:
                        result = 28;
                        loadEnemyAssets((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 29:
                switch (kind) {
                    case 20:
                        result = 29;
                        loadEnemyAssets((byte) 0);
                        break;
                    case 22:
                        result = 29;
                        loadEnemyAssets((byte) 2);
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                switch (kind) {
                    case 20:
                        result = 30;
                        loadEnemyAssets((byte) 0);
                        break;
                    case 22:
                        result = 30;
                        loadEnemyAssets((byte) 2);
                        break;
                    default:
                        break;
                }
                break;
            case 31:
                switch (kind) {
                    case 21:
                        result = 31;
                        loadEnemyAssets((byte) 10);
                        break;
                    case 30:
                        result = 31;
                        loadEnemyAssets((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 32:
                switch (kind) {
                    case 22:
                        result = 32;
                        loadEnemyAssets((byte) 2);
                        break;
                    case 30:
                        result = 32;
                        loadEnemyAssets((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 33:
                switch (kind) {
                    case 22:
                        result = 33;
                        loadEnemyAssets((byte) 2);
                        break;
                    case 30:
                        result = 33;
                        loadEnemyAssets((byte) 1);
                        break;
                    default:
                        break;
                }
                break;
            case 35:
                switch (kind) {
                    case 23:
                        result = 35;
                        loadEnemyAssets((byte) 3);
                        break;
                    case 31:
                        result = 35;
                        loadEnemyAssets((byte) 11);
                        break;
                    default:
                        break;
                }
                break;
            case 36:
                switch (kind) {
                    case 23:
                        result = 36;
                        loadEnemyAssets((byte) 3);
                        break;
                    case 32:
                        result = 36;
                        loadEnemyAssets((byte) 12);
                        break;
                    default:
                        break;
                }
                break;
            case 37:
                switch (kind) {
                    case 23:
                        result = 37;
                        loadEnemyAssets((byte) 3);
                        break;
                    case 31:
                        result = 37;
                        loadEnemyAssets((byte) 11);
                        break;
                    default:
                        break;
                }
                break;
            case 38:
                switch (kind) {
                    case 23:
                        result = 38;
                        loadEnemyAssets((byte) 3);
                        break;
                    case 32:
                        result = 38;
                        loadEnemyAssets((byte) 12);
                        break;
                    default:
                        break;
                }
                break;
            case 39:
                switch (kind) {
                    case 23:
                        result = 39;
                        loadEnemyAssets((byte) 3);
                        break;
                    case 31:
                        result = 39;
                        loadEnemyAssets((byte) 11);
                        break;
                    default:
                        break;
                }
                break;
            case 40:
                switch (kind) {
                    case 23:
                        result = 40;
                        loadEnemyAssets((byte) 3);
                        break;
                    case 32:
                        result = 40;
                        loadEnemyAssets((byte) 12);
                        break;
                    default:
                        break;
                }
                break;
            case 41:
                switch (kind) {
                    case 23:
                        result = 41;
                        loadEnemyAssets((byte) 3);
                        break;
                    case 31:
                        result = 41;
                        loadEnemyAssets((byte) 11);
                        break;
                    default:
                        break;
                }
                break;
            case 42:
                switch (kind) {
                    case 23:
                        result = 42;
                        loadEnemyAssets((byte) 3);
                        break;
                    case 32:
                        result = 42;
                        loadEnemyAssets((byte) 12);
                        break;
                    default:
                        break;
                }
                break;
            case 43:
                switch (kind) {
                    case 23:
                        result = 43;
                        loadEnemyAssets((byte) 3);
                        break;
                    case 31:
                        result = 43;
                        loadEnemyAssets((byte) 11);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Reads /res/map<stage>.map: two shorts (columns, rows), one skipped boolean, then rows ×
     * columns tile bytes and rows × columns collision bytes, both row by row. Marker bytes spawn
     * enemies, doors, items or props and are stored as 0; the rest stay as tile codes with images
     * named <code>.png. Then it loads layers, sets the world size, loads stage objects and centres
     * the camera. With layersOnly true only the layers load.
     */
    private void loadMap(boolean layersOnly) {
        if (layersOnly) {
            loadLayers();
            return;
        }
        DataInputStream stream = new DataInputStream(GameScreen.class
                .getResourceAsStream(new StringBuffer().append("/res/map").append(GameEngine.stage).append(".map").toString()));
        try {
            // A read failure is swallowed, and loading continues with whatever was read.
            GameEngine.mapColumns = stream.readShort();
            GameEngine.mapRows = stream.readShort();
            stream.readBoolean();
            // Both grids start at 0. Prop markers write 31 into collisionMap during the tile pass,
            // and the collision pass then leaves those cells alone.
            GameEngine.collisionMap = new byte[GameEngine.mapRows][GameEngine.mapColumns];
            GameEngine.tileMap = new byte[GameEngine.mapRows][GameEngine.mapColumns];
            for (int row = 0; row < GameEngine.mapRows; row++) {
                for (int col = 0; col < GameEngine.mapColumns; col++) {
                    byte readByte;
                    switch (readByte = stream.readByte()) {
                        case 1:
                        case 9:
                            readByte = 0;
                            break;
                        case 2:
                            // Enemy markers spawn at the tile's top-left pixel. The last argument
                            // is loadEnemyForStage's stage id, which also loads the sheet on first
                            // use. Codes 2 and 30 both spawn kind 30.
                            GameEngine.spawnEnemy(col * 24, row * 24, (short) 30, (byte) 2, false, false, loadEnemyForStage((short) 30));
                            readByte = 0;
                            break;
                        case 3:
                            GameEngine.spawnEnemy(col * 24, row * 24, (short) 21, (byte) 2, false, false, loadEnemyForStage((short) 21));
                            readByte = 0;
                            break;
                        case 4:
                            GameEngine.spawnEnemy(col * 24, row * 24, (short) 22, (byte) 2, false, false, loadEnemyForStage((short) 22));
                            readByte = 0;
                            break;
                        case 5:
                            {
                                // Door for entry point 0 sits one tile to the left. A player
                                // arriving by entry 0 stands at col*24, with feet one pixel above
                                // the row's bottom edge. For example, row 10 with halfWidth 20
                                // gives bottom 264 and a posY of 243 px.
                                int x = col * 24 - 24;
                                GameEngine.spawnItem(x, row * 24, (short) 19, new int[]{0});
                                if (GameEngine.entryPoint == 0) {
                                    int bottom = (row + 1) * 24;
                                    GameEngine.player.posX = GameEngine.toFixed(x + 24);
                                    GameEngine.player.posY = GameEngine.toFixed(bottom - GameEngine.player.halfWidth - 1);
                                }
                                readByte = 0;
                                break;
                            }
                        case 6:
                            {
                                // The door sits one tile right of marker 6. An entry-1 arrival
                                // stands on the door tile at the same foot height as entry 0.
                                int x = col * 24 + 24;
                                GameEngine.spawnItem(x, row * 24, (short) 19, new int[]{1});
                                if (GameEngine.entryPoint == 1) {
                                    int bottom = (row + 1) * 24;
                                    GameEngine.player.posX = GameEngine.toFixed(x);
                                    GameEngine.player.posY = GameEngine.toFixed(bottom - GameEngine.player.halfWidth - 1);
                                }
                                readByte = 0;
                                break;
                            }
                        case 7:
                            {
                                // Marker 7 puts its door on the marker tile and an entry-2 arrival
                                // one tile to its right; the stage list enters through entry 2.
                                int x = col * 24;
                                GameEngine.spawnItem(x, row * 24, (short) 19, new int[]{2});
                                if (GameEngine.entryPoint == 2) {
                                    int bottom = (row + 1) * 24;
                                    GameEngine.player.posX = GameEngine.toFixed(x + 24);
                                    GameEngine.player.posY = GameEngine.toFixed(bottom - GameEngine.player.halfWidth - 1);
                                }
                                readByte = 0;
                                break;
                            }
                        case 8:
                            {
                                // For entry 3 the player starts 240 px, one screen width, left of
                                // this door.
                                int x = col * 24 + 24;
                                GameEngine.spawnItem(x, row * 24, (short) 19, new int[]{3});
                                if (GameEngine.entryPoint == 3) {
                                    int bottom = (row + 1) * 24;
                                    GameEngine.player.posX = GameEngine.toFixed(x - 240);
                                    GameEngine.player.posY = GameEngine.toFixed(bottom - GameEngine.player.halfWidth - 1);
                                }
                                readByte = 0;
                                break;
                            }
                        case 16:
                            GameEngine.spawnEnemy(col * 24, row * 24, (short) 20, (byte) 2, false, false, loadEnemyForStage((short) 20));
                            readByte = 0;
                            break;
                        case 17:
                            {
                                // Code 17 places a 172 by 468 prop 86 px left of the tile and
                                // marks blocking cells 3, 8 and 13 rows below. Its image is cached
                                // under the same code passed to addProp, and paintLayer draws
                                // props from mapTiles by code.
                                int x = col * 24 - 86;
                                int y = row * 24;
                                GameEngine.collisionMap[row + 3][col + 1] = 31;
                                GameEngine.collisionMap[row + 3][col + 2] = 31;
                                GameEngine.collisionMap[row + 8][col - 1] = 31;
                                GameEngine.collisionMap[row + 8][col - 2] = 31;
                                GameEngine.collisionMap[row + 8][col - 3] = 31;
                                GameEngine.collisionMap[row + 13][col - 1] = 31;
                                GameEngine.collisionMap[row + 13][col - 2] = 31;
                                GameEngine.collisionMap[row + 13][col - 3] = 31;
                                GameEngine.addProp(x, y, 172, 468, readByte);
                                if (mapTiles[17] == null) {
                                    mapTiles[17] = GameEngine.loadSprite("17.png");
                                }
                                readByte = 0;
                                break;
                            }
                        case 19:
                            {
                                int x = col * 24;
                                int y = row * 24 - 15;
                                // Codes 19, 29, 39, 48 and 49 mark their run of cells with 31 only
                                // where a cell is still 0; codes 17, 57 and 58 write 31
                                // unconditionally.
                                if (GameEngine.collisionMap[row + 1][col] == 0) {
                                    GameEngine.collisionMap[row + 1][col] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col + 1] == 0) {
                                    GameEngine.collisionMap[row + 1][col + 1] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col + 2] == 0) {
                                    GameEngine.collisionMap[row + 1][col + 2] = 31;
                                }
                                GameEngine.addProp(x, y, 96, 48, readByte);
                                if (mapTiles[19] == null) {
                                    mapTiles[19] = GameEngine.loadSprite("19.png");
                                }
                                readByte = 0;
                                break;
                            }
                        case 27:
                            readByte = 0;
                            break;
                        case 29:
                            {
                                int x = col * 24 + 1;
                                int y = row * 24 - 3;
                                if (GameEngine.collisionMap[row][col + 1] == 0) {
                                    GameEngine.collisionMap[row][col + 1] = 31;
                                }
                                if (GameEngine.collisionMap[row][col + 2] == 0) {
                                    GameEngine.collisionMap[row][col + 2] = 31;
                                }
                                if (GameEngine.collisionMap[row][col + 3] == 0) {
                                    GameEngine.collisionMap[row][col + 3] = 31;
                                }
                                GameEngine.addProp(x, y, 95, 47, readByte);
                                if (mapTiles[29] == null) {
                                    mapTiles[29] = GameEngine.loadSprite("29.png");
                                }
                                readByte = 0;
                                break;
                            }
                        case 30:
                            GameEngine.spawnEnemy(col * 24, row * 24, (short) 30, (byte) 2, false, false, loadEnemyForStage((short) 30));
                            readByte = 0;
                            break;
                        case 31:
                            GameEngine.spawnEnemy(col * 24, row * 24, (short) 31, (byte) 2, false, false, loadEnemyForStage((short) 31));
                            readByte = 0;
                            break;
                        case 32:
                            GameEngine.spawnEnemy(col * 24, row * 24, (short) 23, (byte) 2, false, false, loadEnemyForStage((short) 23));
                            readByte = 0;
                            break;
                        case 37:
                            readByte = 0;
                            break;
                        case 38:
                            // Code 38 places a 73 by 59 prop one tile left and 46 px up, with no
                            // collision cells.
                            GameEngine.addProp(col * 24 - 24, row * 24 - 46, 73, 59, readByte);
                            if (mapTiles[38] == null) {
                                mapTiles[38] = GameEngine.loadSprite("38.png");
                            }
                            readByte = 0;
                            break;
                        case 39:
                            {
                                int x = col * 24;
                                int y = row * 24 - 29;
                                if (GameEngine.collisionMap[row + 1][col] == 0) {
                                    GameEngine.collisionMap[row + 1][col] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col + 1] == 0) {
                                    GameEngine.collisionMap[row + 1][col + 1] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col + 2] == 0) {
                                    GameEngine.collisionMap[row + 1][col + 2] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col + 3] == 0) {
                                    GameEngine.collisionMap[row + 1][col + 3] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col + 4] == 0) {
                                    GameEngine.collisionMap[row + 1][col + 4] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col + 5] == 0) {
                                    GameEngine.collisionMap[row + 1][col + 5] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col + 6] == 0) {
                                    GameEngine.collisionMap[row + 1][col + 6] = 31;
                                }
                                GameEngine.addProp(x, y, 179, 73, readByte);
                                if (mapTiles[39] == null) {
                                    mapTiles[39] = GameEngine.loadSprite("39.png");
                                }
                                readByte = 0;
                                break;
                            }
                        case 40:
                            GameEngine.spawnEnemy(col * 24, row * 24, (short) 28, (byte) 2, false, false, loadEnemyForStage((short) 28));
                            readByte = 0;
                            break;
                        case 41:
                            GameEngine.spawnEnemy(col * 24, row * 24, (short) 24, (byte) 2, false, false, loadEnemyForStage((short) 24));
                            readByte = 0;
                            break;
                        case 42:
                            // Kind 32 spawns 20 px above its tile, unlike the other enemy markers.
                            GameEngine.spawnEnemy(col * 24, row * 24 - 20, (short) 32, (byte) 2, false, false, loadEnemyForStage((short) 32));
                            readByte = 0;
                            break;
                        case 48:
                            {
                                int x = col * 24 + 4;
                                int y = row * 24 - 12;
                                if (GameEngine.collisionMap[row + 1][col] == 0) {
                                    GameEngine.collisionMap[row + 1][col] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col + 1] == 0) {
                                    GameEngine.collisionMap[row + 1][col + 1] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col + 2] == 0) {
                                    GameEngine.collisionMap[row + 1][col + 2] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col + 3] == 0) {
                                    GameEngine.collisionMap[row + 1][col + 3] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col + 4] == 0) {
                                    GameEngine.collisionMap[row + 1][col + 4] = 31;
                                }
                                GameEngine.addProp(x, y, 116, 70, readByte);
                                if (mapTiles[48] == null) {
                                    mapTiles[48] = GameEngine.loadSprite("48.png");
                                }
                                readByte = 0;
                                break;
                            }
                        case 49:
                            {
                                int x = col * 24 - 95;
                                int y = row * 24 - 12;
                                if (GameEngine.collisionMap[row + 1][col] == 0) {
                                    GameEngine.collisionMap[row + 1][col] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col - 1] == 0) {
                                    GameEngine.collisionMap[row + 1][col - 1] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col - 2] == 0) {
                                    GameEngine.collisionMap[row + 1][col - 2] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col - 3] == 0) {
                                    GameEngine.collisionMap[row + 1][col - 3] = 31;
                                }
                                if (GameEngine.collisionMap[row + 1][col - 4] == 0) {
                                    GameEngine.collisionMap[row + 1][col - 4] = 31;
                                }
                                GameEngine.addProp(x, y, 116, 70, readByte);
                                if (mapTiles[49] == null) {
                                    mapTiles[49] = GameEngine.loadSprite("49.png");
                                }
                                readByte = 0;
                                break;
                            }
                        case 51:
                            // Markers 51 and 52 place type-19 items with parameters 4 and 5, one
                            // tile left and right. No entry point positions the player at them.
                            GameEngine.spawnItem(col * 24 - 24, row * 24, (short) 19, new int[]{4});
                            readByte = 0;
                            break;
                        case 52:
                            GameEngine.spawnItem(col * 24 + 24, row * 24, (short) 19, new int[]{5});
                            readByte = 0;
                            break;
                        case 57:
                            {
                                int x = col * 24;
                                int y = row * 24 + 13;
                                GameEngine.collisionMap[row + 1][col] = 31;
                                GameEngine.collisionMap[row + 1][col + 1] = 31;
                                GameEngine.collisionMap[row + 1][col + 2] = 31;
                                GameEngine.addProp(x, y, 76, 56, readByte);
                                if (mapTiles[57] == null) {
                                    mapTiles[57] = GameEngine.loadSprite("57.png");
                                }
                                readByte = 0;
                                break;
                            }
                        case 58:
                            {
                                int x = col * 24;
                                int y = row * 24 + 14;
                                GameEngine.collisionMap[row + 1][col] = 31;
                                GameEngine.collisionMap[row + 1][col + 1] = 31;
                                GameEngine.collisionMap[row + 1][col + 2] = 31;
                                GameEngine.collisionMap[row + 1][col + 3] = 31;
                                GameEngine.addProp(x, y, 98, 76, readByte);
                                if (mapTiles[58] == null) {
                                    mapTiles[58] = GameEngine.loadSprite("58.png");
                                }
                                readByte = 0;
                                break;
                            }
                        case 59:
                            readByte = 0;
                            break;
                        case 98:
                            // Codes 98 and 99 spawn an item whose type is the code itself, one
                            // tile left of the marker, with parameters {2, 2}.
                            GameEngine.spawnItem((col - 1) * 24, row * 24, (int) readByte, new int[]{2, 2});
                            readByte = 0;
                            break;
                        case 99:
                            GameEngine.spawnItem((col - 1) * 24, row * 24, (int) readByte, new int[]{2, 2});
                            readByte = 0;
                            break;
                        case 110:
                            readByte = 0;
                            break;
                        default:
                            break;
                    }
                    // After the switch every marker has become 0, so only plain tile codes get
                    // here. Each code's image loads once; code 12, for example, loads 12.png.
                    GameEngine.tileMap[row][col] = readByte;
                    if (GameEngine.tileMap[row][col] > 0 && mapTiles[GameEngine.tileMap[row][col]] == null) {
                        mapTiles[GameEngine.tileMap[row][col]] = GameEngine.loadSprite(new StringBuffer().append(GameEngine.tileMap[row][col]).append("")
                                .append(".png").toString());
                    }
                }
            }
            for (int row = 0; row < GameEngine.mapRows; row++) {
                for (int col = 0; col < GameEngine.mapColumns; col++) {
                    // Collision bytes are stored plus 30, except where a prop already wrote 31. A
                    // file byte of 7 becomes 37, which scrollCamera treats as a wall for the
                    // camera, as it does 38.
                    byte readByte = stream.readByte();
                    if (GameEngine.collisionMap[row][col] < 30) {
                        GameEngine.collisionMap[row][col] = (byte) (readByte + 30);
                    }
                }
            }
        } catch (IOException e1) {}
        // Closing is tried even after a read failure; its errors are ignored.
        try {
            stream.close();
        } catch (Exception e1) {}
        System.gc();
        GameEngine.addLoadProgress(20);
        loadLayers();
        // World size in pixels: 40 columns give 40 * 24 - 24 = 936, and 20 rows give 20 * 24 - 27
        // = 453. centerCamera and scrollCamera keep the camera's right and bottom edges inside
        // these.
        GameEngine.worldWidth = GameEngine.mapColumns * 24 - 24;
        GameEngine.worldHeight = GameEngine.mapRows * 24 - 24 - 3;
        // Stage objects and the camera come after the world size, because centerCamera clamps
        // against it; the visible enemy list is rebuilt once the camera is placed.
        loadStageObjects();
        centerCamera();
        GameEngine.updateVisibleEnemies();
    }

    /**
     * Runs loadStageSpecial first, then loads what each special stage needs. Boss stages 14, 24,
     * 34 and 44 also spawn kinds 90 to 93 at fixed points with stage id 21. Town places five fixed
     * items of types 10 to 14. Stage 2 loads two boss sheets but spawns neither here.
     */
    private void loadStageObjects() {
        loadStageSpecial();
        switch (GameEngine.stage) {
            case 1:
                GameEngine.npcTdgSheet = new SpriteSheet("npctdg");
                GameEngine.enemySheets[0] = new SpriteSheet("enemy0");
                return;
            case 2:
                GameEngine.bulletSheets[5] = new SpriteSheet("bullet5");
                GameEngine.blastSheets[1] = new SpriteSheet("blast1");
                GameEngine.enemySheets[14] = new SpriteSheet("boss2");
                GameEngine.bulletSheets[9] = new SpriteSheet("bullet9");
                GameEngine.blastSheets[6] = new SpriteSheet("blast6");
                GameEngine.enemySheets[16] = new SpriteSheet("boss3");
                return;
            case 4:
                GameEngine.enemySheets[0] = new SpriteSheet("enemy0");
                GameEngine.npcTdgSheet = new SpriteSheet("npctdg");
                GameEngine.enemySheets[17] = new SpriteSheet("boss4");
                return;
            case 14:
                GameEngine.bulletSheets[4] = new SpriteSheet("bullet4");
                GameEngine.bulletSheets[11] = new SpriteSheet("bullet11");
                GameEngine.blastSheets[5] = new SpriteSheet("blast5");
                GameEngine.enemySheets[15] = new SpriteSheet("boss1");
                GameEngine.spawnEnemy(216, 300, (short) 90, (byte) 0, false, false, 21);
                return;
            case 24:
                GameEngine.bulletSheets[5] = new SpriteSheet("bullet5");
                GameEngine.blastSheets[1] = new SpriteSheet("blast1");
                GameEngine.enemySheets[14] = new SpriteSheet("boss2");
                GameEngine.spawnEnemy(216, 350, (short) 91, (byte) 0, false, false, 21);
                return;
            case 34:
                GameEngine.bulletSheets[9] = new SpriteSheet("bullet9");
                GameEngine.blastSheets[6] = new SpriteSheet("blast6");
                GameEngine.enemySheets[16] = new SpriteSheet("boss3");
                GameEngine.spawnEnemy(216, 350, (short) 92, (byte) 0, false, false, 21);
                return;
            case 44:
                GameEngine.bulletSheets[8] = new SpriteSheet("bullet8");
                GameEngine.bulletSheets[7] = new SpriteSheet("bullet7");
                GameEngine.blastSheets[1] = new SpriteSheet("blast1");
                GameEngine.enemySheets[17] = new SpriteSheet("boss4");
                GameEngine.spawnEnemy(230, 280, (short) 93, (byte) 0, false, false, 21);
                break;
            case 53:
                GameEngine.spawnItem(611, 361, (short) 10, null);
                GameEngine.spawnItem(263, 499, (short) 11, null);
                GameEngine.spawnItem(550, 503, (short) 12, null);
                GameEngine.spawnItem(333, 361, (short) 13, null);
                GameEngine.spawnItem(336, 509, (short) 14, null);
                return;
            default:
                break;
        }
    }

    /**
     * On each boss stage a dialog is queued when its quest is at stage 3: stage 14 checks quest 1
     * for dialog 103, 24 quest 3 for 105, 34 quest 5 for 107, and 44 quest 7 for 109.
     */
    private static void loadStageSpecial() {
        switch (GameEngine.stage) {
            case 14:
                if (QuestScript.quests[1].stage == 3) {
                    GameEngine.queueDialog(103);
                    return;
                }
                break;
            case 24:
                if (QuestScript.quests[3].stage == 3) {
                    GameEngine.queueDialog(105);
                    return;
                }
                break;
            case 34:
                if (QuestScript.quests[5].stage == 3) {
                    GameEngine.queueDialog(107);
                    return;
                }
                break;
            case 44:
                if (QuestScript.quests[7].stage == 3) {
                    GameEngine.queueDialog(109);
                }
                break;
            default:
                break;
        }
    }

    // layer row: x, y, speed, width, kind, follows camera, vertical range
    private void loadLayers() {
        // Stages not listed keep the layer arrays and images from before. They are cleared only by
        // handleKey state 0.
        GameEngine.screenOffsetY = 0;
        // Stages share four table sets plus one for town; unlisted stages keep the previous
        // tables. The kind column picks the behaviour in paintLayerStack and paintLayer. Kind 3
        // never scrolls sideways, 5 and 10 scroll by layerSpeed, 0 by the full camera step, and -1
        // drifts by its own speed. Kind 9 is a fixed world tile, 1 draws the map props and 6 the
        // enemyCounters list. Column 6 is the vertical range, used when column 5 is 1.
        switch (GameEngine.stage) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
                backgroundLayers = new int[][]{{24, 24, 0, 240, 3, 1, 160}, {24, 100, 10, 240, 5, 1, 138},
                        {24, 167, 20, 240, 5, 1, 102}, {24, 198, 40, 240, 5, 1, 87}, {24, 267, 50, 240, 5, 1, 38},
                        {24, 309, 60, 240, 5, 1, 30}, {24, 355, 70, 240, 5, 1, 18}, {0, 0, 0, 0, 1, 0, 0},
                        {24, 397, 100, 240, 0, 0, 392}};
                backLayerImages[0] = GameEngine.loadSprite("backmap10.png");
                backLayerImages[1] = GameEngine.loadSprite("backmap11.png");
                backLayerImages[2] = GameEngine.loadSprite("backmap12.png");
                backLayerImages[3] = GameEngine.loadSprite("backmap13.png");
                backLayerImages[4] = GameEngine.loadSprite("backmap14.png");
                backLayerImages[5] = GameEngine.loadSprite("backmap15.png");
                backLayerImages[6] = GameEngine.loadSprite("backmap16.png");
                // Slot 7 stays empty: row 7 has kind 1 and draws the props from mapTiles instead.
                backLayerImages[8] = GameEngine.loadSprite("backmap17.png");
                frontLayers = new int[][]{{24, 449, 0, 240, 4}};
                frontLayerImages[0] = GameEngine.loadSprite("frontmap10.png");
                break;
            case 4:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
                // Rows 2 and 3 share position, speed and range; row 3 has kind 1 and draws the
                // props, while row 2 draws backmap22.
                backgroundLayers = new int[][]{{24, 24, 0, 240, 3, 1, 160}, {24, 114, 0, 240, 3, 1, 160},
                        {24, 320, 50, 240, 5, 1, 50}, {24, 320, 50, 240, 1, 1, 50}};
                backLayerImages[0] = GameEngine.loadSprite("backmap20.png");
                backLayerImages[1] = GameEngine.loadSprite("backmap21.png");
                backLayerImages[2] = GameEngine.loadSprite("backmap22.png");
                break;
            case 7:
            case 11:
            case 13:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
            case 22:
            case 24:
            case 27:
            case 31:
            case 34:
                backgroundLayers = new int[][]{{24, 24, 0, 240, 3, 1, 141}, {24, 144, 0, 240, 3, 1, 141},
                        {24, 184, 10, 240, 5, 1, 96}, {24, 236, 20, 240, 5, 1, 73}, {-9, 348, 60, 240, 5, 0, 50}};
                backLayerImages[0] = GameEngine.loadSprite("backmap0.png");
                backLayerImages[1] = GameEngine.loadSprite("backmap1.png");
                backLayerImages[2] = GameEngine.loadSprite("backmap2.png");
                backLayerImages[3] = GameEngine.loadSprite("backmap4.png");
                backLayerImages[4] = GameEngine.loadSprite("backmap5.png");
                frontLayers = new int[][]{{24, 427, 0, 240, 10}};
                frontLayerImages[0] = GameEngine.loadSprite("frontmap0.png");
                frontLayerImages[1] = GameEngine.loadSprite("frontmap1.png");
                break;
            case 17:
            case 21:
            case 23:
            case 25:
            case 26:
            case 28:
            case 29:
            case 30:
            case 32:
            case 33:
                // Rows 1 to 6 are kind 9 and share one image, drawn at six fixed world positions
                // by paintLayer; row 7 draws the props.
                backgroundLayers = new int[][]{{0, 0, 0, 240, 3, 1, 160}, {0, 24, 0, 240, 9, 0, 0}, {0, 24, 0, 240, 9, 0, 0},
                        {0, 344, 0, 240, 9, 0, 0}, {0, 344, 0, 240, 9, 0, 0}, {0, 664, 0, 240, 9, 0, 0},
                        {0, 664, 0, 240, 9, 0, 0}, {0, 0, 0, 0, 1, 0, 0}};
                backLayerImages[0] = GameEngine.loadSprite("backmap30.png");
                backLayerImages[1] = GameEngine.loadSprite("59.png");
                backLayerImages[2] = backLayerImages[1];
                backLayerImages[3] = backLayerImages[1];
                backLayerImages[4] = backLayerImages[1];
                backLayerImages[5] = backLayerImages[1];
                backLayerImages[6] = backLayerImages[1];
                break;
            case 53:
                backgroundLayers = new int[][]{{0, 76, 3, 240, 0, 0, 0}};
                backLayerImages[0] = GameEngine.loadSprite("backmap90.png");
                break;
            default:
                break;
        }
        // Columns 0 (x) and 2 (speed) become fixed point on every load; y, width and range stay in
        // pixels. A speed of 50 becomes 6400.
        if (backgroundLayers != null) {
            for (int i = 0; i < backgroundLayers.length; i++) {
                backgroundLayers[i][0] = GameEngine.toFixed(backgroundLayers[i][0]);
                backgroundLayers[i][2] = GameEngine.toFixed(backgroundLayers[i][2]);
            }
        }
        if (frontLayers != null) {
            for (int i = 0; i < frontLayers.length; i++) {
                frontLayers[i][0] = GameEngine.toFixed(frontLayers[i][0]);
                frontLayers[i][2] = GameEngine.toFixed(frontLayers[i][2]);
            }
        }
    }

    /**
     * Draws one layer row. x is the fixed-point scroll position in pixels; y follows the camera
     * and the shake and screen offsets, plus layerOffsetY for back layers. Strips at least 240 px
     * wide are drawn at x and x - width; narrower ones at x - 2w, x - w, x and x + w.
     * paintLayerStack keeps x within 0 to 240, so a 240-px strip at x 100 covers the screen with
     * copies at 100 and -140.
     */
    private void paintLayer(Graphics g, int layerIndex, boolean front) {
        if (front) {
            int drawX = frontLayers[layerIndex][0] >> 7;
            int drawY = frontLayers[layerIndex][1] - GameEngine.cameraY + GameEngine.shakeOffset + GameEngine.screenOffsetY;
            if (frontLayers[layerIndex][4] == 10) {
                // Kind 10 alternates between this image and the next: (frameTicks >> 2) % 2 flips
                // every 4 ticks for front rows, and the back version with >> 3 flips every 8.
                int frame = (GameEngine.frameTicks >> 2) % 2;
                if (frontLayers[layerIndex][3] >= 240) {
                    frontLayerImages[layerIndex + frame].draw(g, drawX, drawY, 20);
                    frontLayerImages[layerIndex + frame].draw(g, drawX - frontLayers[layerIndex][3], drawY, 20);
                    return;
                }
                frontLayerImages[layerIndex + frame].draw(g, drawX, drawY, 20);
                frontLayerImages[layerIndex + frame].draw(g, drawX - frontLayers[layerIndex][3], drawY, 20);
                frontLayerImages[layerIndex + frame].draw(g, drawX - (frontLayers[layerIndex][3] << 1), drawY, 20);
                frontLayerImages[layerIndex + frame].draw(g, drawX + frontLayers[layerIndex][3], drawY, 20);
            } else {
                // A front row of kind 1 is one image fixed in the world, moved only by cameraX.
                if (frontLayers[layerIndex][4] == 1) {
                    int screenX = drawX - GameEngine.cameraX;
                    frontLayerImages[layerIndex].draw(g, screenX, drawY, 20);
                    return;
                }
                if (frontLayers[layerIndex][3] < 240) {
                    frontLayerImages[layerIndex].draw(g, drawX, drawY, 20);
                    frontLayerImages[layerIndex].draw(g, drawX - frontLayers[layerIndex][3], drawY, 20);
                    frontLayerImages[layerIndex].draw(g, drawX - (frontLayers[layerIndex][3] << 1), drawY, 20);
                    frontLayerImages[layerIndex].draw(g, drawX + frontLayers[layerIndex][3], drawY, 20);
                    return;
                }
                frontLayerImages[layerIndex].draw(g, drawX, drawY, 20);
                frontLayerImages[layerIndex].draw(g, drawX - frontLayers[layerIndex][3], drawY, 20);
            }
            return;
        }
        int drawX = backgroundLayers[layerIndex][0] >> 7;
        int drawY = backgroundLayers[layerIndex][1] - GameEngine.cameraY + GameEngine.shakeOffset + GameEngine.screenOffsetY + layerOffsetY;
        if (backgroundLayers[layerIndex][4] == 10) {
            int frame = (GameEngine.frameTicks >> 3) % 2;
            if (backgroundLayers[layerIndex][3] >= 240) {
                backLayerImages[layerIndex + frame].draw(g, drawX, drawY, 20);
                backLayerImages[layerIndex + frame].draw(g, drawX - backgroundLayers[layerIndex][3], drawY, 20);
                return;
            }
            backLayerImages[layerIndex + frame].draw(g, drawX, drawY, 20);
            backLayerImages[layerIndex + frame].draw(g, drawX - backgroundLayers[layerIndex][3], drawY, 20);
            backLayerImages[layerIndex + frame].draw(g, drawX - (backgroundLayers[layerIndex][3] << 1), drawY, 20);
            backLayerImages[layerIndex + frame].draw(g, drawX + backgroundLayers[layerIndex][3], drawY, 20);
        } else {
            if (backgroundLayers[layerIndex][4] == 9) {
                // fixed world-positioned tiles
                switch (layerIndex) {
                    // Rows 1 to 6 form a grid two wide and three high: world x 100 and 340, world
                    // y 24, 344 and 664, so copies sit 240 px apart across and 320 px apart down.
                    case 1:
                        drawX = 100 - GameEngine.cameraX;
                        drawY = 24 - GameEngine.cameraY + GameEngine.shakeOffset + GameEngine.screenOffsetY;
                        break;
                    case 2:
                        drawX = 340 - GameEngine.cameraX;
                        drawY = 24 - GameEngine.cameraY + GameEngine.shakeOffset + GameEngine.screenOffsetY;
                        break;
                    case 3:
                        drawX = 100 - GameEngine.cameraX;
                        drawY = 344 - GameEngine.cameraY + GameEngine.shakeOffset + GameEngine.screenOffsetY;
                        break;
                    case 4:
                        drawX = 340 - GameEngine.cameraX;
                        drawY = 344 - GameEngine.cameraY + GameEngine.shakeOffset + GameEngine.screenOffsetY;
                        break;
                    case 5:
                        drawX = 100 - GameEngine.cameraX;
                        drawY = 664 - GameEngine.cameraY + GameEngine.shakeOffset + GameEngine.screenOffsetY;
                        break;
                    case 6:
                        drawX = 340 - GameEngine.cameraX;
                        drawY = 664 - GameEngine.cameraY + GameEngine.shakeOffset + GameEngine.screenOffsetY;
                        break;
                    default:
                        break;
                }
                backLayerImages[layerIndex].draw(g, drawX, drawY, 20);
                return;
            }
            // Kind 1 draws each map prop whose box GameEngine.isOnScreen accepts, using the image
            // cached under the prop's code. Kind 6 does the same for enemyCounters. With an empty
            // list nothing is drawn.
            if (backgroundLayers[layerIndex][4] == 1) {
                if (GameEngine.propCount > 0) {
                    for (int i = 0; i < GameEngine.propCount; i++) {
                        int x = GameEngine.props[i][0];
                        int y = GameEngine.props[i][1];
                        if (GameEngine.isOnScreen(x, y, GameEngine.props[i][2], GameEngine.props[i][3])) {
                            mapTiles[GameEngine.props[i][4]].draw(g, x - GameEngine.cameraX, y - GameEngine.cameraY + GameEngine.shakeOffset + GameEngine.screenOffsetY, 20);
                        }
                    }
                    return;
                }
            } else if (backgroundLayers[layerIndex][4] == 6) {
                if (GameEngine.enemyCounterCount > 0) {
                    for (int i = 0; i < GameEngine.enemyCounterCount; i++) {
                        int x = GameEngine.enemyCounters[i][0];
                        int y = GameEngine.enemyCounters[i][1];
                        if (GameEngine.isOnScreen(x, y, GameEngine.enemyCounters[i][2], GameEngine.enemyCounters[i][3])) {
                            mapTiles[GameEngine.enemyCounters[i][4]].draw(g, x - GameEngine.cameraX, y - GameEngine.cameraY + GameEngine.shakeOffset + GameEngine.screenOffsetY, 20);
                        }
                    }
                    return;
                }
            } else {
                if (backgroundLayers[layerIndex][3] < 240) {
                    backLayerImages[layerIndex].draw(g, drawX, drawY, 20);
                    backLayerImages[layerIndex].draw(g, drawX - backgroundLayers[layerIndex][3], drawY, 20);
                    backLayerImages[layerIndex].draw(g, drawX - (backgroundLayers[layerIndex][3] << 1), drawY, 20);
                    backLayerImages[layerIndex].draw(g, drawX + backgroundLayers[layerIndex][3], drawY, 20);
                    return;
                }
                backLayerImages[layerIndex].draw(g, drawX, drawY, 20);
                backLayerImages[layerIndex].draw(g, drawX - backgroundLayers[layerIndex][3], drawY, 20);
            }
        }
    }

    /**
     * Moves and draws every layer in one stack. Kind-1 rows never move. Others shift by minus this
     * frame's step, so they slide against the camera: -1 by its own speed every frame, 0 by
     * playerStep, 2 by half of it, back 5 and 10 or front 4 and 10 by layerSpeed. Camera-based
     * shifts apply only in frames where scrolledLeft or scrolledRight is set. Then x wraps by one
     * strip width into 0 to 240: a 240-px row at -3 px moves to 237.
     */
    private void paintLayerStack(Graphics g, boolean front) {
        if (front) {
            if (frontLayers != null) {
                for (byte i = 0; i < frontLayers.length; i++) {
                    if (frontLayers[i][4] != 1) {
                        int shift = 0;
                        switch (frontLayers[i][4]) {
                            case -1:
                                shift = -frontLayers[i][2];
                                break;
                            case 0:
                                if (!GameEngine.scrolledLeft && !GameEngine.scrolledRight) {
                                    break;
                                }
                                shift = -GameEngine.playerStep;
                                break;
                            case 2:
                                if (!GameEngine.scrolledLeft && !GameEngine.scrolledRight) {
                                    break;
                                }
                                shift = -(GameEngine.playerStep >> 1);
                                break;
                            case 4:
                            case 10:
                                if (!GameEngine.scrolledLeft && !GameEngine.scrolledRight) {
                                    break;
                                }
                                shift = -layerSpeed((byte) -1, GameEngine.playerStep);
                                break;
                            default:
                                break;
                        }
                        if (shift != 0) {
                            frontLayers[i][0] += shift;
                        }
                        if (frontLayers[i][0] < 0) {
                            frontLayers[i][0] += GameEngine.toFixed(frontLayers[i][3]);
                        }
                        if (frontLayers[i][0] >> 7 > 240) {
                            frontLayers[i][0] -= GameEngine.toFixed(frontLayers[i][3]);
                        }
                    }
                    paintLayer(g, i, front);
                }
                return;
            }
        } else if (backgroundLayers != null) {
            for (byte i = 0; i < backgroundLayers.length; i++) {
                if (backgroundLayers[i][4] != 1) {
                    int shift = 0;
                    switch (backgroundLayers[i][4]) {
                        case -1:
                            shift = -backgroundLayers[i][2];
                            break;
                        case 0:
                            if (!GameEngine.scrolledLeft && !GameEngine.scrolledRight) {
                                break;
                            }
                            shift = -GameEngine.playerStep;
                            break;
                        case 2:
                            if (!GameEngine.scrolledLeft && !GameEngine.scrolledRight) {
                                break;
                            }
                            shift = -(GameEngine.playerStep >> 1);
                            break;
                        case 5:
                        case 10:
                            if (!GameEngine.scrolledLeft && !GameEngine.scrolledRight) {
                                break;
                            }
                            shift = -layerSpeed(i, GameEngine.playerStep);
                            break;
                        default:
                            break;
                    }
                    // For rows with column 5 set, the offset grows with the camera. ratio is
                    // (cameraY - 24) scaled by 128/160, and the offset is range times ratio >> 7.
                    // A range of 160 cancels the camera's vertical movement, so the layer stays
                    // put on screen; 80 lets it move at half speed. At cameraY 104 and range 160,
                    // ratio is 64 and the offset 80.
                    if (backgroundLayers[i][5] != 0) {
                        int ratio = (GameEngine.cameraY - 24 << 7) / 160;
                        layerOffsetY = backgroundLayers[i][6] * ratio >> 7;
                    } else {
                        layerOffsetY = 0;
                    }
                    if (shift != 0) {
                        backgroundLayers[i][0] += shift;
                    }
                    if (backgroundLayers[i][0] < 0) {
                        backgroundLayers[i][0] += GameEngine.toFixed(backgroundLayers[i][3]);
                    }
                    if (backgroundLayers[i][0] >> 7 > 240) {
                        backgroundLayers[i][0] -= GameEngine.toFixed(backgroundLayers[i][3]);
                    }
                }
                paintLayer(g, i, front);
            }
        }
    }

    private int layerSpeed(byte layerIndex, int speed) {
        int result;
        switch (layerIndex) {
            case -1:
                // Front layers move at 140/128 of the camera speed. A speed of 256 gives a
                // shift of 280.
                result = speed * 140 >> 7;
                break;
            default:
                // Column 2 was scaled in loadLayers, so >> 7 restores the pixel value. A value of
                // 50 with speed 256 gives 256 * 50 >> 7 = 100.
                result = speed * (backgroundLayers[layerIndex][2] >> 7) >> 7;
                break;
        }
        return result;
    }

    /**
     * Draws the tiles under the camera, from column cameraX / 24 and row cameraY / 24 through one
     * tile past the right and bottom edges, clamped to the map. With cameraX 100, columns 4 to 15
     * are drawn. In town, fixed buildings and the two town sprite players are drawn here too, and
     * those players advance one frame per call.
     */
    private void paintTiles(Graphics g) {
        int endCol;
        if ((endCol = (GameEngine.cameraX + 240) / 24 + 1) >= GameEngine.tileMap[0].length) {
            endCol = GameEngine.tileMap[0].length - 1;
        }
        int endRow;
        if ((endRow = (GameEngine.cameraY + 320) / 24 + 1) >= GameEngine.tileMap.length) {
            endRow = GameEngine.tileMap.length - 1;
        }
        for (int row = GameEngine.cameraY / 24; row <= endRow; row++) {
            for (int col = GameEngine.cameraX / 24; col <= endCol; col++) {
                switch (GameEngine.tileMap[row][col]) {
                    case 0:
                        break;
                    default:
                        {
                            int drawX = col * 24 - GameEngine.cameraX;
                            int drawY = row * 24 - GameEngine.cameraY + GameEngine.shakeOffset + GameEngine.screenOffsetY;
                            mapTiles[GameEngine.tileMap[row][col]].draw(g, drawX, drawY, 20);
                            break;
                        }
                }
            }
        }
        if (GameEngine.stage == 53) {
            // Town decorations sit at fixed world positions and follow the vertical shake, but not
            // screenOffsetY.
            host.townHouse.draw(g, 287 - GameEngine.cameraX, 369 - GameEngine.cameraY + GameEngine.shakeOffset, 20);
            host.townWell.draw(g, 146 - GameEngine.cameraX, 479 - GameEngine.cameraY + GameEngine.shakeOffset, 20);
            host.townBamboo.draw(g, 134 - GameEngine.cameraX, 431 - GameEngine.cameraY + GameEngine.shakeOffset, 20);
            host.townBamboo.draw(g, 215 - GameEngine.cameraX, 431 - GameEngine.cameraY + GameEngine.shakeOffset, 20);
            GameEngine.cursorSprite.draw(g, 136 - GameEngine.cameraX, 441 - GameEngine.cameraY + GameEngine.shakeOffset);
            GameEngine.cursorSprite.draw(g, 218 - GameEngine.cameraX, 441 - GameEngine.cameraY + GameEngine.shakeOffset);
            GameEngine.frameSprite.draw(g, 301 - GameEngine.cameraX, 445 - GameEngine.cameraY + GameEngine.shakeOffset);
            GameEngine.frameSprite.draw(g, 399 - GameEngine.cameraX, 445 - GameEngine.cameraY + GameEngine.shakeOffset);
            GameEngine.frameSprite.draw(g, 531 - GameEngine.cameraX, 445 - GameEngine.cameraY + GameEngine.shakeOffset);
            GameEngine.frameSprite.draw(g, 632 - GameEngine.cameraX, 445 - GameEngine.cameraY + GameEngine.shakeOffset);
            GameEngine.cursorSprite.advanceFrame();
            GameEngine.frameSprite.advanceFrame();
            host.townFlag.draw(g, 225 - GameEngine.cameraX, 452 - GameEngine.cameraY + GameEngine.shakeOffset, 20);
        }
    }

    /**
     * Drops host.cachedImage on every call. State 0 releases the whole stage: each layer, image
     * cache, sheet, object array and counter is replaced with an empty one or reset, so the next
     * loadData(1) starts from nothing. Any exception there is logged, and the fields not reached
     * keep their values. State 15 releases the roll screen.
     */
    public final void handleKey(byte state) {
        host.cachedImage = null;
        switch (state) {
            case -1:
                return;
            case 0:
                System.gc();
                try {
                    releaseTownImages();
                    host.menuWordImage = null;
                    GameEngine.spriteSheet = null;
                    GameEngine.helpIndex = -1;
                    GameEngine.stageCursor = 0;
                    backgroundLayers = null;
                    frontLayers = null;
                    backLayerImages = null;
                    backLayerImages = new GameImage[20];
                    frontLayerImages = null;
                    frontLayerImages = new GameImage[20];
                    GameEngine.hintId = 0;
                    GameEngine.isHintShown = false;
                    GameEngine.hintTicks = 0;
                    GameEngine.isStageChangePending = false;
                    GameEngine.enemies = null;
                    GameEngine.enemies = new Character[50];
                    GameEngine.enemyCursor = 0;
                    GameEngine.visibleEnemyCount = 0;
                    // Every active slot becomes -1, the value that updateEnemies and the enemy
                    // painters treat as empty.
                    for (byte i = 0; i < GameEngine.enemyIndexes.length; i++) {
                        GameEngine.enemyIndexes[i] = -1;
                    }
                    GameEngine.bullets = null;
                    GameEngine.bullets = new Projectile[50];
                    GameEngine.bulletCursor = 0;
                    GameEngine.items = null;
                    GameEngine.items = new MessageBox[50];
                    GameEngine.itemCursor = 0;
                    GameEngine.messages = null;
                    GameEngine.messages = new BattleEffect[100];
                    GameEngine.messageCursor = 0;
                    GameEngine.enemySheets = null;
                    GameEngine.enemySheets = new SpriteSheet[20];
                    mapTiles = null;
                    mapTiles = new GameImage[120];
                    GameEngine.props = null;
                    GameEngine.props = new int[30][];
                    GameEngine.propCount = 0;
                    GameEngine.enemyCounters = null;
                    GameEngine.enemyCounters = new int[30][];
                    GameEngine.enemyCounterCount = 0;
                    GameEngine.bulletCount = 0;
                    GameEngine.activeEnemies = 0;
                    GameEngine.shooterCount = 0;
                    GameEngine.pendingCount = 0;
                    GameEngine.visibleEnemyCount = 0;
                    GameEngine.itemCount = 0;
                    GameEngine.messageCount = 0;
                    GameEngine.clearSlots();
                    GameEngine.effects = null;
                    GameEngine.effects = new Effect[6];
                    GameEngine.controlsEnabled = true;
                    questDelay = 0;
                    GameEngine.companion = null;
                    GameEngine.doorInfo = new byte[]{0, 0};
                    // A statData[0] of 0 hides the player's portrait and icon at once.
                    GameEngine.player.statData[0] = 0;
                    GameEngine.gameUi.releaseImages();
                    host.stageImages = null;
                    host.stageNameImages = null;
                    Dialog.frameImage = null;
                    GameEngine.cursorSprite = null;
                    GameEngine.frameSprite = null;
                    GameEngine.confirmButton = null;
                    GameEngine.isDialogPending = false;
                    GameEngine.canTalk = false;
                    GameEngine.stepCooldown = 0;
                    GameEngine.npcFjSheet = null;
                    GameEngine.npcSsSheet = null;
                    GameEngine.npcTdgSheet = null;
                    GameEngine.npcXjwSheet = null;
                    GameEngine.npcXlgSheet = null;
                    GameStats.computeStats(GameEngine.player);
                    GameEngine.flashing = false;
                    GameEngine.flashTimerActive = false;
                    GameEngine.frozen = false;
                    GameEngine.playerShots = 0;
                    GameEngine.idleTicks = 0;
                    GameEngine.enemyShots = 0;
                    GameEngine.bossTicks = 0;
                    GameEngine.playerStep = 0;
                    GameEngine.shakeOffset = 0;
                    GameEngine.screenOffsetY = 0;
                    GameEngine.shakeTimer = 0;
                    GameEngine.isShakeLocked = false;
                    GameEngine.afterimageOn = false;
                    GameEngine.echoRunning = false;
                    GameEngine.echoVisible = false;
                    GameEngine.afterimageForced = false;
                    GameEngine.bulletSheets[4] = null;
                    GameEngine.bulletSheets[11] = null;
                    GameEngine.blastSheets[5] = null;
                    GameEngine.bulletSheets[5] = null;
                    GameEngine.bulletSheets[9] = null;
                    GameEngine.blastSheets[6] = null;
                    GameEngine.bulletSheets[8] = null;
                    GameEngine.bulletSheets[7] = null;
                    GameEngine.bulletSheets[17] = null;
                    GameEngine.bulletSheets[18] = null;
                    GameEngine.blastSheets[2] = null;
                    GameEngine.blastSheets[1] = null;
                    GameEngine.enemySheets = null;
                    GameEngine.enemySheets = new SpriteSheet[20];
                    System.gc();
                    return;
                } catch (Exception e1) {
                    GameEngine.log("#@$@#%@#$%@#$%@#$%@#$%@#$%");
                    break;
                }
            case 15:
                releaseRoll();
                return;
            default:
                break;
        }
    }

    /**
     * Every phase change passes through here. The overlay sprite and input state are cleared and
     * playerStep is zeroed. Music stops for the pause menu (phase 0) and plays for any other phase
     * when sound is on. Some phases then set up their own state: 0 resets the menu row, 1 shows
     * item 0 in the wheel, 2 scrolls help to the top, 8 loads the dialog and 14 resets the shop.
     */
    public final void finish(byte nextPhase) {
        host.overlaySprite = null;
        phase = nextPhase;
        resetInput();
        // playerStep is cleared so parallax layers stop when the phase changes.
        GameEngine.playerStep = 0;
        if (nextPhase != 0) {
            if (GameEngine.soundOn) {
                GameEngine.musicPlayer.play(true);
            }
        } else {
            GameEngine.musicPlayer.stop();
        }
        switch (nextPhase) {
            case 0:
                selectedIndex = 0;
                return;
            case 1:
                // With no item 0 the wheel keeps whatever it showed before.
                if (GameEngine.gameUi.getItem(0) != null) {
                    GameEngine.weaponWheel.selectAction(GameEngine.gameUi.getItem(0).stats.kind);
                    GameEngine.weaponWheel.frameIndex = 3;
                    return;
                }
                break;
            case 2:
                host.scrollOffset = 0;
                return;
            case 8:
                loadDialog();
                return;
            case 14:
                bagHasRoom = true;
                bagFullTimer = 0;
                menuCursor = 0;
                break;
            case 16:
                return;
            default:
                break;
        }
    }

    /**
     * Stops the music before handing the next screen to the host.
     */
    private void setScreen(SmsSendScreen nextScreen, byte mode, byte transition) {
        GameEngine.musicPlayer.stop();
        host.setScreen(nextScreen, mode, transition);
    }

    /**
     * Draws a bar or a square frame. Styles 2, 3 and 4 first draw the full track of length total,
     * then fill x to x + fill in other colours; style 3 adds outlines. Styles 1 and 5 draw a
     * square outline fill + 2 px across, in two different colours. fill is clamped to total, so 90
     * of 77 draws a full bar.
     */
    private static void drawButtonFrame(Graphics g, int x, int y, int fill, int total, int style) {
        if (fill > total) {
            fill = total;
        }
        switch (style) {
            case 1:
                g.setColor(65535);
                g.drawLine(x + 1, y, x + fill, y);
                g.drawLine(x, y + 1, x, y + fill);
                g.drawLine(x + fill + 1, y + 1, x + fill + 1, y + fill);
                g.drawLine(x + 1, y + fill + 1, x + fill, y + fill + 1);
                return;
            case 2:
                g.setColor(4737096);
                g.drawLine(x, y, x + total, y);
                g.drawLine(x, y + 1, x + total, y + 1);
                g.drawLine(x, y + 2, x + total, y + 2);
                g.drawLine(x, y + 3, x + total, y + 3);
                g.drawLine(x, y + 4, x + total, y + 4);
                g.setColor(14732053);
                g.drawLine(x, y, x + fill, y);
                g.setColor(16776726);
                g.drawLine(x, y + 1, x + fill, y + 1);
                g.drawLine(x, y + 2, x + fill, y + 2);
                g.drawLine(x, y + 3, x + fill, y + 3);
                g.setColor(14732053);
                g.drawLine(x, y + 4, x + fill, y + 4);
                return;
            case 3:
                g.setColor(4737096);
                g.drawLine(x, y, x + total, y);
                g.drawLine(x, y + 1, x + total, y + 1);
                g.drawLine(x, y + 2, x + total, y + 2);
                g.setColor(16776304);
                g.drawLine(x, y, x + fill, y);
                g.drawLine(x, y + 1, x + fill, y + 1);
                g.setColor(11462761);
                g.drawRect(x, y - 1, fill, 3);
                g.setColor(0);
                g.drawRect(x - 1, y - 1, total + 2, 4);
                return;
            case 4:
                g.setColor(4737096);
                g.drawLine(x, y, x + total, y);
                g.drawLine(x, y + 1, x + total, y + 1);
                g.drawLine(x, y + 2, x + total, y + 2);
                g.drawLine(x, y + 3, x + total, y + 3);
                g.drawLine(x, y + 4, x + total, y + 4);
                g.setColor(15007744);
                g.drawLine(x, y, x + fill, y);
                g.setColor(16711684);
                g.drawLine(x, y + 1, x + fill, y + 1);
                g.drawLine(x, y + 2, x + fill, y + 2);
                g.drawLine(x, y + 3, x + fill, y + 3);
                g.setColor(15007744);
                g.drawLine(x, y + 4, x + fill, y + 4);
                return;
            case 5:
                g.setColor(16777215);
                g.drawLine(x + 1, y, x + fill, y);
                g.drawLine(x, y + 1, x, y + fill);
                g.drawLine(x + fill + 1, y + 1, x + fill + 1, y + fill);
                g.drawLine(x + 1, y + fill + 1, x + fill, y + fill + 1);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the HUD. The weapon wheel sits at (190, 45), or 50 px above the player in phase 15.
     * The icons of items 1 and 2 and item 0's energy bar are added when no spin runs. Then come
     * the hp and experience bars, the stage label (except town and stages 1 to 4), the combo
     * counter, the level, item 0's two skill icons with cooldown masks, effect icons, a button
     * hint, any hint text, quick items and the bag notice.
     */
    private void paintHud(Graphics g) {
        int energyLength = 0;
        if (GameEngine.gameUi.getItem(0) != null) {
            // Energy bar of 77 px: 30 of 60 energy draws 38 px. maxDurability must not be 0.
            energyLength = GameEngine.gameUi.getItem(0).stats.durability * 77 / GameEngine.gameUi.getItem(0).stats.maxDurability;
        }
        int wheelX = 190;
        int wheelY = 45;
        if (phase == 15) {
            wheelX = GameEngine.player.getScreenX();
            wheelY = GameEngine.player.getScreenY() - 50;
        }
        GameEngine.weaponWheel.draw(g, wheelX, wheelY);
        if (!scrollLeftFlag && !scrollRightFlag) {
            if (GameEngine.gameUi.getItem(1) != null) {
                g.setColor(16776304);
                // Side icons sit on 17-px backgrounds, 19 px left and 20 px right of the wheel
                // centre.
                g.fillRect(wheelX - 9 - 19, wheelY - 17 + 13, 17, 17);
                GameEngine.iconSprite.selectAction(GameEngine.gameUi.getItem(1).extraAttribute);
                GameEngine.iconSprite.draw(g, wheelX - 19, wheelY + 13);
            }
            if (GameEngine.gameUi.getItem(2) != null) {
                g.setColor(16776304);
                g.fillRect(wheelX - 9 + 20, wheelY - 17 + 13, 17, 17);
                GameEngine.iconSprite.selectAction(GameEngine.gameUi.getItem(2).extraAttribute);
                GameEngine.iconSprite.draw(g, wheelX + 20, wheelY + 13);
            }
            drawButtonFrame(g, wheelX - 39, wheelY - 12, energyLength, 77, 3);
        }
        // 30 of 60 hp draws 28 px of the 56-px bar. maxHp and expToNextLevel must not be 0.
        int hpLength = GameEngine.player.hp * 56 / GameEngine.player.maxHp;
        // The experience bar is 59 px long: 50 of 200 draws 14 px.
        int expLength = GameStats.exp * 59 / GameStats.expToNextLevel;
        drawButtonFrame(g, 44, 28, hpLength, 56, 4);
        drawButtonFrame(g, 40, 38, expLength, 59, 2);
        if (GameEngine.stage != 53 && GameEngine.stage != 1 && GameEngine.stage != 2 && GameEngine.stage != 3 && GameEngine.stage != 4) {
            // The first element of getStageLabel's result picks the name image and the second is
            // drawn as a number beside it.
            host.stageNameImages[GameEngine.getStageLabel(GameEngine.stage)[0]].draw(g, 55, 5, 20);
            GameEngine.drawNumber(g, GameEngine.gameUi.levelNums, GameEngine.getStageLabel(GameEngine.stage)[1], 128, 7, true);
        }
        // A combo of 2 or more slides the combo sprite in from the right over three frames and
        // prints playerShots; 1 or 0 rewinds the slide.
        if (GameEngine.playerShots > 1) {
            host.comboSprite.draw(g, 300 - 20 * comboSlide, 128, 24);
            GameEngine.drawNumber(g, host.comboDigits, GameEngine.playerShots, 227 - host.comboSprite2.width, 104, false);
            host.comboSprite2.draw(g, 239, 104, 24);
            if (comboSlide < 2) {
                comboSlide++;
            }
        } else {
            comboSlide = 0;
        }
        host.uiFrame1.draw(g, 0, 0, 20);
        GameCanvas.drawNumber(g, host.digitSprites, GameStats.playerLevel, 20, 43, true);
        int bottomY = 320 - host.uiFrame2.height;
        host.uiFrame2.draw(g, 0, bottomY, 20);
        // A bonusType of -3 counts as no bonus skill, and nothing is drawn. When the cooldown
        // bonusRange[0] is 0 the icon gets a frame. Otherwise a dark mask bonusRange[0] * 17 /
        // bonusRange[1] px high covers it, so 10 of 40 frames left gives 4 px.
        if (GameEngine.gameUi.getItem(0) != null && GameEngine.gameUi.getItem(0).stats.bonusType != -3) {
            GameEngine.iconSprite.selectAction(GameEngine.gameUi.getItem(0).stats.speed);
            if (GameEngine.gameUi.getItem(0).stats.bonusRange[0] == 0) {
                drawButtonFrame(g, 46, bottomY + 42 - 18, 17, 17, 5);
                GameEngine.iconSprite.draw(g, 56, bottomY + 42);
            } else {
                GameEngine.iconSprite.draw(g, 56, bottomY + 43);
                int maskHeight = GameEngine.gameUi.getItem(0).stats.bonusRange[0] * 17 / GameEngine.gameUi.getItem(0).stats.bonusRange[1];
                host.blackFade.drawRegion(g, 46, bottomY + 43 - 18, 0, 0, 17, maskHeight, 0);
            }
        }
        // Item 0's range skill, used through tryUseSkill slot 3, gets the same treatment at x 74
        // to 84.
        if (GameEngine.gameUi.getItem(0) != null && GameEngine.gameUi.getItem(0).stats.rangeType != -3) {
            GameEngine.iconSprite.selectAction(GameEngine.gameUi.getItem(0).stats.hitRate);
            if (GameEngine.gameUi.getItem(0).stats.rangeBounds[0] == 0) {
                drawButtonFrame(g, 74, bottomY + 42 - 18, 17, 17, 5);
                GameEngine.iconSprite.draw(g, 84, bottomY + 42);
            } else {
                GameEngine.iconSprite.draw(g, 84, bottomY + 43);
                int maskHeight = GameEngine.gameUi.getItem(0).stats.rangeBounds[0] * 17 / GameEngine.gameUi.getItem(0).stats.rangeBounds[1];
                host.blackFade.drawRegion(g, 74, bottomY + 43 - 18, 0, 0, 17, maskHeight, 0);
            }
        }
        paintEffectIcons(g);
        // The hint button blinks on even counts while pickupBlink runs down.
        if (Animator.pickupBlink > 0) {
            if (Animator.pickupBlink % 2 == 0) {
                host.buttonSprites[2].draw(g, 7, 287, 20);
            }
            Animator.pickupBlink--;
        } else if (GameEngine.player.state != GameEngine.levelTable[GameEngine.spawnPhase][1]) {
            host.buttonSprites[0].draw(g, 7, 320 - (host.buttonSprites[0].height + 2), 20);
        }
        if (GameEngine.isHintShown) {
            paintFloatingText(g);
        }
        paintQuickItems(g);
        // Same bag notice as the shop; here it also shows during play and counts down once per
        // frame.
        if (!bagHasRoom) {
            GameEngine.gameUi.yesNoBack.draw(g, 120, 160, 3);
            g.setColor(16777215);
            g.drawString("Thi\u1ebfu kh\u00f4ng gian t\u00fai!", 120, 145, 17);
            if (bagFullTimer > 0) {
                bagFullTimer--;
            } else {
                bagHasRoom = true;
            }
            if (host.lastKeyMask != 0) {
                bagFullTimer = 0;
                bagHasRoom = true;
            }
        }
    }

    /**
     * Draws up to six status icons in a three by two grid, 20 px apart from (52, 64). Slot 0 goes
     * to item 0's own icon when its flag is not -3. Each active effect then takes the first free
     * slot, so slot 4 lands at (72, 84). Effects left without a free slot are not drawn.
     */
    private void paintEffectIcons(Graphics g) {
        int[] used = {0, 0, 0, 0, 0, 0};
        if (GameEngine.gameUi.getItem(0) != null && GameEngine.gameUi.getItem(0).stats.flag != -3) {
            GameEngine.iconSprite.selectAction(GameEngine.gameUi.getItem(0).stats.accuracy);
            GameEngine.iconSprite.draw(g, 52, 64);
            drawButtonFrame(g, 42, 46, 17, 17, 5);
            used[0] = 1;
        }
        for (int i = 0; i < GameEngine.effects.length; i++) {
            if (GameEngine.effects[i] != null) {
                for (int slot = 0; slot < 6; slot++) {
                    if (used[slot] == 0) {
                        int iconX = 52 + slot % 3 * 20;
                        int iconY = 64 + slot / 3 * 20;
                        GameEngine.iconSprite.selectAction(GameEngine.effects[i].amount);
                        GameEngine.iconSprite.draw(g, iconX, iconY);
                        // The mask shrinks as the effect ages: 15 of 20 ticks left gives 12 px.
                        int maskHeight = GameEngine.effects[i].timer * 17 / GameEngine.effects[i].duration;
                        host.blackFade.drawRegion(g, iconX - 10, iconY - 18, 0, 0, 17, maskHeight, 0);
                        drawButtonFrame(g, iconX - 10, iconY - 18, 17, 17, 5);
                        used[slot] = 1;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Quick items show only when set (index above -1): item A at (157, 315), item B at (185, 315),
     * each with its count 10 px to the right.
     */
    private void paintQuickItems(Graphics g) {
        if (GameEngine.quickItemA > -1) {
            GameEngine.iconSprite.selectAction(GameEngine.quickIconA);
            GameEngine.iconSprite.draw(g, 157, 315);
            GameEngine.drawNumber(g, host.plainDigits, quickCountA, 167, 307, false);
        }
        if (GameEngine.quickItemB > -1) {
            GameEngine.iconSprite.selectAction(GameEngine.quickIconB);
            GameEngine.iconSprite.draw(g, 185, 315);
            GameEngine.drawNumber(g, host.plainDigits, quickCountB, 195, 307, false);
        }
    }

    /**
     * One player step, in a fixed order: step cooldown, item cooldowns and level-up, the
     * companion, movement, input (only while stepCooldown is 0), camera scroll, the state machine
     * and the per-step counters. The last state and frame are stored at the end, so
     * canChargeAttack and updateHeroState compare against them next step. The result is always
     * false, since updateHeroInput always returns false.
     */
    private boolean updateGameStep() {
        if (GameEngine.stepCooldown > 0) {
            GameEngine.stepCooldown--;
        }
        boolean blocked = false;
        updateCooldowns();
        if (GameEngine.companion != null) {
            GameEngine.companion.update();
            if (GameEngine.companion.state == -2) {
                // A companion in state -2 is dropped right after its update.
                GameEngine.companion = null;
            }
        }
        GameEngine.player.handleMovement();
        Animator.updateEnemyType(GameEngine.player);
        if (GameEngine.stepCooldown == 0 && updateHeroInput()) {
            blocked = true;
        }
        // The visible enemy list is rebuilt only when the camera actually moved.
        if (!GameEngine.frozen && scrollCamera()) {
            GameEngine.updateVisibleEnemies();
        }
        updateHeroState();
        if (GameEngine.player.pendingAttack) {
            GameEngine.player.wander();
            GameEngine.player.pendingAttack = false;
        }
        if (GameEngine.player.actionDelay > 0) {
            GameEngine.player.actionDelay--;
        }
        if (GameEngine.player.statData[0] > 0) {
            GameEngine.player.statData[0]--;
        }
        if (GameEngine.companion != null && GameEngine.companion.statData[0] > 0) {
            GameEngine.companion.statData[0]--;
        }
        // framesTillFire counts down only while above negation, so it stops there.
        if (GameEngine.player.framesTillFire > GameEngine.player.negation) {
            GameEngine.player.framesTillFire--;
        }
        if (GameEngine.afterimageOn || GameEngine.afterimageForced) {
            // The afterimage history shifts once per step while either afterimage flag is set.
            Animator.shiftHistory(GameEngine.afterimageHistory, GameEngine.afterimageParts, GameEngine.player);
        }
        Animator.updateInventoryView(GameEngine.player);
        GameEngine.player.lastState = GameEngine.player.state;
        GameEngine.player.lastFrame = GameEngine.player.frameIndex;
        return blocked;
    }

    /**
     * Timestamps the change, restarts the script at its first instruction and marks the stage as
     * not loaded, so drawContent stops stepping the script. It then copies nextStage into stage
     * and re-enters this screen in mode 1.
     */
    private void changeStage() {
        GameCanvas.timestamps[0] = GameCanvas.now();
        GameEngine.scriptRunner.pc = 0;
        GameEngine.isLoaded = false;
        GameEngine.isStageChangePending = false;
        GameEngine.stage = GameEngine.nextStage;
        setScreen2((byte) 1, (byte) 0);
    }

    /**
     * In states 0 and 14, if a move key was held this step (turnHero sets moveHeld), the walk
     * animation advances toward heroFrameForType. Otherwise the player enters state 20 when coming
     * from levelTable[spawnPhase][0] with canChargeAttack true, or else returns to state 1.
     * moveHeld is cleared every step, so it must be set again each frame.
     */
    private static void updateHeroState() {
        switch (GameEngine.player.state) {
            case 0:
            case 14:
                if (GameEngine.player.moveHeld) {
                    GameEngine.player.advanceFrameTo(heroFrameForType());
                    break;
                }
                if (GameEngine.player.lastState == GameEngine.levelTable[GameEngine.spawnPhase][0] && canChargeAttack()) {
                    GameEngine.player.setState((byte) 20);
                    break;
                }
                GameEngine.player.setState((byte) 1);
                break;
            default:
                break;
        }
        GameEngine.player.moveHeld = false;
    }

    /**
     * spawnPhase 0 gives frame 13, 1 gives 7 and any other value 0.
     */
    private static byte heroFrameForType() {
        int frame = 0;
        switch (GameEngine.spawnPhase) {
            case 0:
                frame = 13;
                break;
            case 1:
                frame = 7;
                break;
            default:
                break;
        }
        return (byte) frame;
    }

    /**
     * True when the last state was levelTable[spawnPhase][0] and the frame is past 9 - 4 *
     * spawnPhase: beyond 9 for phase 0, 5 for phase 1 and 1 for phase 2.
     */
    private static boolean canChargeAttack() {
        if (GameEngine.player.lastState == GameEngine.levelTable[GameEngine.spawnPhase][0]
                && GameEngine.player.frameIndex > 9 - (GameEngine.spawnPhase << 2)) {
            return true;
        }
        return false;
    }

    /**
     * Turns this step's input into state changes and movement. Ground states 0, 1, 14, 15, 24 and
     * 25 jump, crouch or drop, walk, use skills and attack. Air states 2, 3, 16 and 17 double jump
     * and steer; 2 and 3 can also attack. States 9, 11 and 12 chain attacks or use combo skills,
     * and 18 and 19 jump or walk. Every path returns false.
     */
    private boolean updateHeroInput() {
        switch (GameEngine.player.state) {
            case 0:
            case 1:
            case 14:
            case 15:
            case 24:
            case 25:
                if (isJumpPressed() && !GameEngine.player.locked) {
                    // Jump speed is the walk speed, plus 3 px when charged, negated when facing
                    // left (2). State 22 starts the jump, and the method returns before the
                    // end-of-step clears.
                    GameEngine.playerStep = GameEngine.player.speedX;
                    if (canChargeAttack()) {
                        GameEngine.playerStep += GameEngine.toFixed(3);
                    }
                    if (GameEngine.player.facingDir == 2) {
                        GameEngine.playerStep = -GameEngine.playerStep;
                    }
                    GameEngine.player.setState((byte) 22);
                    return false;
                }
                if (isDownPressed() && !GameEngine.player.locked) {
                    if (GameEngine.player.state == GameEngine.levelTable[GameEngine.spawnPhase][1]) {
                        GameEngine.player.setState((byte) 24);
                    } else if (GameEngine.player.state == GameEngine.levelTable[GameEngine.spawnPhase][24]) {
                        GameEngine.player.tryDrop();
                    }
                }
                if (isLeftHeld()) {
                    turnHero((byte) 2);
                    GameEngine.playerStep = GameEngine.player.speedX;
                    if (!canChargeAttack()) {
                        // Uncharged walking speeds up with the walk frame: speedX is reduced by 5
                        // - frame / 2 px, so frame 0 takes 5 px off and frame 6 takes 2.
                        GameEngine.playerStep -= GameEngine.toFixed(5 - (GameEngine.player.frameIndex >> 1));
                    }
                    Animator.moveByAmount(GameEngine.playerStep >> 7, GameEngine.player);
                } else if (isRightHeld()) {
                    turnHero((byte) 0);
                    GameEngine.playerStep = GameEngine.player.speedX;
                    if (!canChargeAttack()) {
                        GameEngine.playerStep -= GameEngine.toFixed(5 - (GameEngine.player.frameIndex >> 1));
                    }
                    Animator.moveByAmount(GameEngine.playerStep >> 7, GameEngine.player);
                }
                // Skills 0 and 3 need spawnPhase other than 0, as attacks do in canAttack.
                if (consumeEventClear((byte) 7) && GameEngine.spawnPhase != 0) {
                    tryUseSkill((byte) 0, false);
                    break;
                }
                if (consumeEventClear((byte) 9) && GameEngine.spawnPhase != 0) {
                    tryUseSkill((byte) 3, false);
                    break;
                }
                // An attack in state levelTable[spawnPhase][24] uses state 30; otherwise the
                // attack chain starts at 9.
                if (canAttack() && GameEngine.gameUi.getItem(0) != null && GameEngine.controlsEnabled) {
                    if (GameEngine.player.state == GameEngine.levelTable[GameEngine.spawnPhase][24]) {
                        GameEngine.player.setState((byte) 30);
                        break;
                    }
                    GameEngine.player.setState((byte) 9);
                }
                break;
            case 2:
            case 3:
                {
                    if (canAttack() && GameEngine.gameUi.getItem(0) != null && GameEngine.controlsEnabled) {
                        GameEngine.player.setState((byte) 31);
                    }
                    // Only one extra jump per airtime, guarded by isFalling. actionDelay 2
                    // holds off further actions briefly.
                    if (isJumpPressed() && !GameEngine.player.locked && !GameEngine.player.isFalling) {
                        GameEngine.player.isFalling = true;
                        GameEngine.player.actionDelay = 2;
                        GameEngine.player.startJump();
                    }
                    isDownPressed();
                    if (isLeftHeld()) {
                        turnHero((byte) 2);
                        // In the air the player drifts by the size of the last step in whichever
                        // direction is held; the jump already fixed that size.
                        Animator.moveByAmount(GameEngine.abs(GameEngine.playerStep) >> 7, GameEngine.player);
                        break;
                    }
                    if (isRightHeld()) {
                        turnHero((byte) 0);
                        Animator.moveByAmount(GameEngine.abs(GameEngine.playerStep) >> 7, GameEngine.player);
                    }
                    break;
                }
            case 9:
                // The attack chain runs 9, 11, 12, 13, each step needing the frame to pass skill
                // 0's armorPierce. Without attack input, directional keys can trigger skills as
                // combo moves.
                if (canAttack() && GameEngine.gameUi.getItem(0) != null
                        && GameEngine.player.frameIndex > GameEngine.gameUi.getItem(0).stats.armorPierce && GameEngine.controlsEnabled) {
                    GameEngine.player.setState((byte) 11);
                    break;
                }
                handleNavInput();
                break;
            case 11:
                if (canAttack() && GameEngine.gameUi.getItem(0) != null
                        && GameEngine.player.frameIndex > GameEngine.gameUi.getItem(0).stats.armorPierce && GameEngine.controlsEnabled) {
                    GameEngine.player.setState((byte) 12);
                    break;
                }
                handleNavInput();
                break;
            case 12:
                if (canAttack() && GameEngine.gameUi.getItem(0) != null
                        && GameEngine.player.frameIndex > GameEngine.gameUi.getItem(0).stats.armorPierce && GameEngine.controlsEnabled) {
                    GameEngine.player.setState((byte) 13);
                    break;
                }
                handleNavInput();
                break;
            case 16:
            case 17:
                {
                    // States 16 and 17 follow the air rules without the air attack.
                    if (isJumpPressed() && !GameEngine.player.locked && !GameEngine.player.isFalling) {
                        GameEngine.player.isFalling = true;
                        GameEngine.player.actionDelay = 2;
                        GameEngine.player.startJump();
                    }
                    isDownPressed();
                    if (isLeftHeld()) {
                        turnHero((byte) 2);
                        Animator.moveByAmount(GameEngine.abs(GameEngine.playerStep) >> 7, GameEngine.player);
                        break;
                    }
                    if (isRightHeld()) {
                        turnHero((byte) 0);
                        Animator.moveByAmount(GameEngine.abs(GameEngine.playerStep) >> 7, GameEngine.player);
                    }
                    break;
                }
            case 18:
            case 19:
                // States 18 and 19 jump and walk like the ground states, but have no crouch,
                // skills or attack.
                if (isJumpPressed() && !GameEngine.player.locked) {
                    GameEngine.playerStep = GameEngine.player.speedX;
                    if (canChargeAttack()) {
                        GameEngine.playerStep += GameEngine.toFixed(3);
                    }
                    if (GameEngine.player.facingDir == 2) {
                        GameEngine.playerStep = -GameEngine.playerStep;
                    }
                    GameEngine.player.setState((byte) 22);
                    return false;
                }
                if (isLeftHeld()) {
                    turnHero((byte) 2);
                    GameEngine.playerStep = GameEngine.player.speedX;
                    if (!canChargeAttack()) {
                        GameEngine.playerStep -= GameEngine.toFixed(5 - (GameEngine.player.frameIndex >> 1));
                    }
                    Animator.moveByAmount(GameEngine.playerStep >> 7, GameEngine.player);
                    break;
                }
                if (isRightHeld()) {
                    turnHero((byte) 0);
                    GameEngine.playerStep = GameEngine.player.speedX;
                    if (!canChargeAttack()) {
                        GameEngine.playerStep -= GameEngine.toFixed(5 - (GameEngine.player.frameIndex >> 1));
                    }
                    Animator.moveByAmount(GameEngine.playerStep >> 7, GameEngine.player);
                }
                break;
            default:
                break;
        }
        // Events 16, 15 and 0 still pending after this step are cleared, so they cannot use an
        // item or open the wheel on a later frame.
        consumeEventClear((byte) 16);
        consumeEventClear((byte) 15);
        consumeEventClear((byte) 0);
        return false;
    }

    private void handleNavInput() {
        // Combo skills are only available after the attack has passed armorPierce.
        if (GameEngine.gameUi.getItem(0) != null && GameEngine.controlsEnabled
                && GameEngine.player.frameIndex > GameEngine.gameUi.getItem(0).stats.armorPierce) {
            if (consumeAnyClear(GameCanvas.upKeys)) {
                tryUseSkill((byte) 1, true);
                return;
            }
            if (consumeAnyClear(GameCanvas.downKeys)) {
                tryUseSkill((byte) 2, true);
                return;
            }
            if (consumeEventClear((byte) 7)) {
                tryUseSkill((byte) 0, true);
                return;
            }
            if (consumeEventClear((byte) 9)) {
                tryUseSkill((byte) 3, true);
            }
        }
    }

    /**
     * Slot 3 uses item 0's range skill; slots 0 to 2 use that slot's bonus skill. A type of -3
     * counts as no skill. It fires only when its cooldown counter is 0 and durability is strictly
     * above the cost. Then the cost is paid, the counter is reset to its maximum and the player
     * takes the skill's state. Durability 30 with cost 10 leaves 20; durability 10 with cost 10
     * fails with hint 56. A running cooldown shows hint 57. Combo use also starts the echo.
     */
    private static void tryUseSkill(byte slot, boolean fromCombo) {
        if (GameEngine.gameUi.getItem(0) != null && GameEngine.controlsEnabled) {
            if (slot == 3) {
                if (GameEngine.gameUi.getItem(0).stats.rangeType != -3) {
                    if (GameEngine.gameUi.getItem(0).stats.rangeBounds[0] == 0) {
                        if (GameEngine.gameUi.getItem(0).stats.durability > GameEngine.gameUi.getItem(0).stats.evade) {
                            if (fromCombo) {
                                GameEngine.echoRunning = true;
                            }
                            GameEngine.gameUi.getItem(0).stats.durability -= GameEngine.gameUi.getItem(0).stats.evade;
                            GameEngine.gameUi.getItem(0).stats.rangeBounds[0] = GameEngine.gameUi.getItem(0).stats.rangeBounds[1];
                            GameEngine.player.setState(GameEngine.gameUi.getItem(0).stats.rangeType);
                            return;
                        }
                        GameEngine.isHintShown = true;
                        GameEngine.hintTicks = 0;
                        GameEngine.hintId = 56;
                        return;
                    }
                    GameEngine.isHintShown = true;
                    GameEngine.hintTicks = 0;
                    GameEngine.hintId = 57;
                    return;
                }
            } else if (GameEngine.gameUi.getItem(slot) != null && GameEngine.gameUi.getItem(slot).stats.bonusType != -3) {
                if (GameEngine.gameUi.getItem(slot).stats.bonusRange[0] == 0) {
                    if (GameEngine.gameUi.getItem(slot).stats.durability > GameEngine.gameUi.getItem(slot).stats.bonusValue) {
                        if (fromCombo) {
                            GameEngine.echoRunning = true;
                        }
                        GameEngine.gameUi.getItem(slot).stats.durability -= GameEngine.gameUi.getItem(slot).stats.bonusValue;
                        GameEngine.gameUi.getItem(slot).stats.bonusRange[0] = GameEngine.gameUi.getItem(slot).stats.bonusRange[1];
                        GameEngine.player.setState(GameEngine.gameUi.getItem(slot).stats.bonusType);
                        return;
                    }
                    GameEngine.isHintShown = true;
                    GameEngine.hintTicks = 0;
                    GameEngine.hintId = 56;
                    return;
                }
                GameEngine.isHintShown = true;
                GameEngine.hintTicks = 0;
                GameEngine.hintId = 57;
            }
        }
    }

    /**
     * Applies a left (2) or right (0) press to facing. On the ground, pressing against the facing
     * either charges into state 20 with the facing kept, or turns and enters state 0. Pressing
     * along the facing sets moveHeld and calls setState(0) unless the state is
     * levelTable[spawnPhase][0]. Air states turn in place. States 18 and 19 always go to state 0,
     * and if the step is faster than speedX the walk frame jumps to heroFrameForType.
     */
    private static void turnHero(byte facing) {
        switch (GameEngine.player.state) {
            case 0:
            case 1:
            case 14:
            case 15:
            case 24:
            case 25:
                if (facing != GameEngine.player.facingDir) {
                    if (canChargeAttack()) {
                        GameEngine.player.setState((byte) 20);
                        return;
                    }
                    GameEngine.player.facingDir = facing;
                    GameEngine.player.setState((byte) 0);
                    return;
                }
                GameEngine.player.moveHeld = true;
                if (GameEngine.player.state != GameEngine.levelTable[GameEngine.spawnPhase][0]) {
                    GameEngine.player.setState((byte) 0);
                    return;
                }
                break;
            case 2:
            case 16:
                if (facing != GameEngine.player.facingDir) {
                    GameEngine.player.facingDir = facing;
                    GameEngine.player.setState((byte) 2);
                    return;
                }
                break;
            case 3:
            case 17:
                if (facing != GameEngine.player.facingDir) {
                    GameEngine.player.facingDir = facing;
                    GameEngine.player.setState((byte) 3);
                }
                break;
            case 18:
            case 19:
                if (facing != GameEngine.player.facingDir) {
                    GameEngine.player.facingDir = facing;
                    GameEngine.player.setState((byte) 0);
                } else {
                    GameEngine.player.moveHeld = true;
                    GameEngine.player.setState((byte) 0);
                }
                if (GameEngine.abs(GameEngine.playerStep) > GameEngine.player.speedX) {
                    GameEngine.player.frameIndex = heroFrameForType();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Attacks come from events 5 or 14 and are never allowed while spawnPhase is 0.
     */
    private boolean canAttack() {
        if (GameEngine.spawnPhase != 0 && (consumeEvent((byte) 5) || consumeEvent((byte) 14))) {
            return true;
        }
        return false;
    }

    /**
     * Up keys, event 1 or event 3 count as a jump.
     */
    private boolean isJumpPressed() {
        if (!consumeAnyClear(GameCanvas.upKeys) && !consumeEventClear((byte) 1) && !consumeEventClear((byte) 3)) {
            return false;
        }
        return true;
    }

    private boolean isDownPressed() {
        if (consumeAnyClear(GameCanvas.downKeys)) {
            return true;
        }
        return false;
    }

    /**
     * Left counts as held with the left keys, event 1, or up while facing left (2). So up alone
     * keeps the player walking the way they face.
     */
    private boolean isLeftHeld() {
        if (!consumeAnyEvent(GameCanvas.leftKeys) && !consumeEvent((byte) 1) && (!consumeAnyEvent(GameCanvas.upKeys) || GameEngine.player.facingDir != 2)) {
            return false;
        }
        return true;
    }

    private boolean isRightHeld() {
        if (!consumeAnyEvent(GameCanvas.rightKeys) && !consumeEvent((byte) 3) && (!consumeAnyEvent(GameCanvas.upKeys) || GameEngine.player.facingDir != 0)) {
            return false;
        }
        return true;
    }

    /**
     * Lowers the two skill cooldowns of the three equipped slots by one per step. Then it applies
     * at most one level-up per step: exp 130 with 100 needed leaves 30 and raises the level by 1.
     * The level-up adds 2 strength and vitality and 1 agility and luck, refills hp and shows a
     * type-7 message, which paintWorldEffects draws as the level-up sprite.
     */
    private static void updateCooldowns() {
        for (int i = 0; i < 3; i++) {
            if (GameEngine.gameUi.getItem(i) != null) {
                if (GameEngine.gameUi.getItem(i).stats.bonusType != -3 && GameEngine.gameUi.getItem(i).stats.bonusRange[0] > 0) {
                    GameEngine.gameUi.getItem(i).stats.bonusRange[0]--;
                }
                if (GameEngine.gameUi.getItem(i).stats.rangeType != -3 && GameEngine.gameUi.getItem(i).stats.rangeBounds[0] > 0) {
                    GameEngine.gameUi.getItem(i).stats.rangeBounds[0]--;
                }
            }
        }
        if (GameStats.exp >= GameStats.expToNextLevel) {
            GameStats.exp -= GameStats.expToNextLevel;
            GameStats.playerLevel++;
            GameStats.baseStrength += 2;
            GameStats.baseVitality += 2;
            GameStats.baseAgility++;
            GameStats.baseLuck++;
            GameStats.computeStats(GameEngine.player);
            GameEngine.player.hp = GameEngine.player.maxHp;
            GameEngine.showMessage((byte) 7, 0, 0, 0, null);
        }
    }

    /**
     * Steps each active enemy slot. An enemy with waitTicks above 0 only counts down. Otherwise it
     * updates, and state -2 removes it, freeing tileTable[unitId][1] when unitId is 0 or more. The
     * walk stops after visibleEnemyCount live enemies have been counted.
     */
    private static void updateEnemies() {
        byte count = 0;
        for (byte i = 0; i < GameEngine.enemyIndexes.length; i++) {
            if (GameEngine.enemyIndexes[i] != -1) {
                if (GameEngine.enemies[GameEngine.enemyIndexes[i]].waitTicks == 0) {
                    if (GameEngine.enemies[GameEngine.enemyIndexes[i]].update()) {
                        // A true return takes the enemy out of the active slots. Only disposable
                        // enemies are also removed from the enemies array and from activeEnemies.
                        if (GameEngine.enemies[GameEngine.enemyIndexes[i]].isPlayer) {
                            GameEngine.enemies[GameEngine.enemyIndexes[i]] = null;
                            if (GameEngine.enemyIndexes[i] < GameEngine.enemyCursor) GameEngine.enemyCursor = GameEngine.enemyIndexes[i];
                            GameEngine.activeEnemies--;
                            GameEngine.visibleEnemyCount--;
                            GameEngine.enemyIndexes[i] = -1;
                        } else {
                            GameEngine.enemyIndexes[i] = -1;
                            GameEngine.visibleEnemyCount--;
                        }
                    } else if (GameEngine.enemies[GameEngine.enemyIndexes[i]].state == -2) {
                        if (GameEngine.enemies[GameEngine.enemyIndexes[i]].unitId >= 0) {
                            GameEngine.tileTable[GameEngine.enemies[GameEngine.enemyIndexes[i]].unitId][1] = 0;
                        }
                        GameEngine.enemies[GameEngine.enemyIndexes[i]] = null;
                        if (GameEngine.enemyIndexes[i] < GameEngine.enemyCursor) GameEngine.enemyCursor = GameEngine.enemyIndexes[i];
                        GameEngine.activeEnemies--;
                        GameEngine.visibleEnemyCount--;
                        GameEngine.enemyIndexes[i] = -1;
                    } else {
                        count++;
                    }
                } else {
                    GameEngine.enemies[GameEngine.enemyIndexes[i]].waitTicks--;
                    count++;
                }
            }
            if (count >= GameEngine.visibleEnemyCount) {
                return;
            }
        }
    }

    /**
     * Same walk for bullets. GameEngine.removeSlot receives the index before the slot is emptied
     * and the counters drop.
     */
    private static void updateBullets() {
        byte count = 0;
        for (byte i = 0; i < GameEngine.bullets.length; i++) {
            if (GameEngine.bullets[i] != null) {
                GameEngine.bullets[i].update();
                if (GameEngine.bullets[i].state == -2) {
                    GameEngine.removeSlot(i);
                    GameEngine.bullets[i] = null;
                    if (i < GameEngine.bulletCursor) GameEngine.bulletCursor = i;
                    GameEngine.bulletCount--;
                } else {
                    count++;
                }
            }
            if (count >= GameEngine.bulletCount) {
                return;
            }
        }
    }

    /**
     * Re-enters this screen with the given mode after stopping the music; a transition of -1
     * becomes -2.
     */
    public final void setScreen2(byte target, byte transition) {
        if (transition == -1) {
            transition = -2;
        }
        GameEngine.musicPlayer.stop();
        host.setScreen(this, target, transition);
    }

    /**
     * Moves the camera after this frame's player movement and returns true if it moved. Vertically
     * it scrolls only while the player is past the middle band, clamped to 24 and worldHeight -
     * 320. Moving left, a 37 or 38 collision cell in the camera's left column blocks sideways
     * scrolling. Otherwise the camera follows while the player is left of cameraX + 120 +
     * halfWidth, or, moving right, right of cameraX + 120 - halfWidth. With cameraX 100 and
     * halfWidth 20 those limits are 240 and 200.
     */
    private static boolean scrollCamera() {
        if (GameEngine.player.posX == lastPlayerX && GameEngine.player.posY == lastPlayerY) {
            return false;
        }
        boolean moved = false;
        // Deltas are whole pixels rounded down: a move of 64 fixed units (half a pixel) gives 0
        // and scrolls nothing.
        int deltaX = GameEngine.player.posX - lastPlayerX >> 7;
        int deltaY = GameEngine.player.posY - lastPlayerY >> 7;
        // Vertical scroll bands around the middle of the 320-px screen. Upward moves scroll while
        // the player is above cameraY+160+halfWidth; downward moves scroll while the player is
        // below cameraY+160-halfWidth.
        int topEdge = GameEngine.cameraY + 160 + GameEngine.player.halfWidth;
        int bottomEdge = GameEngine.cameraY + 320 - 160 - GameEngine.player.halfWidth;
        int playerX = GameEngine.player.posX >> 7;
        int playerY = GameEngine.player.posY >> 7;
        if (deltaY < 0) {
            if (playerY < topEdge && GameEngine.cameraY > 24) {
                moved = true;
                GameEngine.cameraY += deltaY;
                if (GameEngine.cameraY < 24) {
                    GameEngine.cameraY = 24;
                }
            }
        } else if (deltaY > 0 && playerY > bottomEdge && GameEngine.cameraY + 320 < GameEngine.worldHeight) {
            moved = true;
            GameEngine.cameraY += deltaY;
            if (GameEngine.cameraY + 320 > GameEngine.worldHeight) {
                GameEngine.cameraY = GameEngine.worldHeight - 320;
            }
        }
        if (deltaX < 0) {
            int col;
            // The column is clamped to the last one, so a camera far right still tests a valid
            // column; the first and last rows are not tested.
            if ((col = GameEngine.cameraX / 24) > GameEngine.collisionMap[0].length - 1) {
                col = GameEngine.collisionMap[0].length - 1;
            }
            // a blocking column at the left screen edge stops the camera
            for (int row = 1; row < GameEngine.mapRows - 1; row++) {
                if (GameEngine.collisionMap[row][col] == 37 || GameEngine.collisionMap[row][col] == 38) {
                    return moved;
                }
            }
            if (playerX < GameEngine.cameraX + 120 + GameEngine.player.halfWidth && GameEngine.cameraX > 24) {
                GameEngine.cameraX += deltaX;
                // playerStep carries this frame's scroll, scaled by 128. Together with
                // scrolledLeft/scrolledRight it drives the parallax layers in paintLayerStack.
                GameEngine.playerStep = GameEngine.toFixed(deltaX);
                GameEngine.scrolledLeft = true;
                moved = true;
                if (GameEngine.cameraX < 24) {
                    GameEngine.cameraX = 24;
                }
            }
        } else if (deltaX > 0) {
            if (playerX > GameEngine.cameraX + 240 - 120 - GameEngine.player.halfWidth && GameEngine.cameraX + 240 < GameEngine.worldWidth) {
                GameEngine.cameraX += deltaX;
                GameEngine.playerStep = GameEngine.toFixed(deltaX);
                moved = true;
                GameEngine.scrolledRight = true;
                if (GameEngine.cameraX + 240 > GameEngine.worldWidth) {
                    GameEngine.cameraX = GameEngine.worldWidth - 240;
                }
            }
        }
        return moved;
    }

    /**
     * Puts the player 120 px from the left and 240 px from the top of the screen, then clamps x
     * into 24 to worldWidth - 240 and y into 24 to worldHeight - 320. A player at pixel (190, 550)
     * gives cameraX 70 and cameraY 310 before clamping. Resetting lastPlayerX and lastPlayerY
     * makes the next scrollCamera see no movement.
     */
    public static void centerCamera() {
        GameEngine.cameraX = (GameEngine.player.posX >> 7) - 120;
        GameEngine.cameraY = (GameEngine.player.posY >> 7) - 240;
        if (GameEngine.cameraX < 24) {
            GameEngine.cameraX = 24;
        } else if (GameEngine.cameraX + 240 > GameEngine.worldWidth) {
            GameEngine.cameraX = GameEngine.worldWidth - 240;
        }
        if (GameEngine.cameraY < 24) {
            GameEngine.cameraY = 24;
        } else if (GameEngine.cameraY + 320 > GameEngine.worldHeight) {
            GameEngine.cameraY = GameEngine.worldHeight - 320;
        }
        lastPlayerX = GameEngine.player.posX;
        lastPlayerY = GameEngine.player.posY;
    }

    /**
     * Phase 8: the frozen world and HUD under a dialog. The frame slides up over four frames, then
     * the dialog draws. Ok skips the slide and advances, closing when next returns true; back
     * closes at once. Either way, dialog9 adds 10000 gold and moves the host to playScreen in mode
     * 8, a name shorter than 6 characters applies its reward, and the game resumes in phase 1.
     */
    private void paintDialog(Graphics g) {
        paintBackdrop(g);
        paintTiles(g);
        paintSprites(g);
        paintEnemiesBehind(g);
        paintPlayer(g);
        paintEnemiesFront(g);
        paintBullets(g);
        paintForeground(g);
        paintHud(g);
        if (introFrame > 3) {
            host.dialog.draw(g);
        } else {
            // frame slides open over four steps
            int frameHeight;
            // With a frame 80 px high, step is 20. At introFrame 2 the clip is 96 by 40 px,
            // centred at x 120 on the bottom edge, and the image top is at 280, so only its top 40
            // px show.
            int step = (frameHeight = Dialog.frameImage.height) / 4;
            g.setClip(120 - 24 * introFrame, 320 - step * introFrame, 48 * introFrame, step * introFrame);
            Dialog.frameImage.draw(g, 0, 320 - frameHeight + step * (4 - introFrame), 20);
            introFrame++;
        }
        if (consumeAnyClear(GameCanvas.okKeys)) {
            introFrame = 4;
            if (host.dialog.next()) {
                introFrame = 0;
                host.dialog = null;
                if ("dialog9".equals(GameEngine.dialogName)) {
                    GameStats.gold += 10000;
                    setScreen(host.playScreen, (byte) 8, (byte) 0);
                }
                // Names such as dialog9 have 7 or more characters, so only short names like 15 are
                // parsed as reward ids.
                if (GameEngine.dialogName.length() < 6) {
                    applyDialogReward(Integer.parseInt(GameEngine.dialogName));
                }
                finish((byte) 1);
                return;
            }
        } else if (consumeAnyClear(GameCanvas.backKeys)) {
            introFrame = 0;
            host.dialog = null;
            if ("dialog9".equals(GameEngine.dialogName)) {
                GameStats.gold += 10000;
                setScreen(host.playScreen, (byte) 8, (byte) 0);
            }
            if (GameEngine.dialogName.length() < 6) {
                applyDialogReward(Integer.parseInt(GameEngine.dialogName));
            }
            finish((byte) 1);
        }
    }

    private void applyDialogReward(int dialogId) {
        switch (dialogId) {
            case 15:
                {
                    // Dialog 15 gives starting bag items and equipment, recomputes stats and sends the
                    // player to town at entry 0.
                    GameEngine.gameUi.bagGrid.clearAll();
                    GameEngine.gameUi.equipGrid.clearAll();
                    // Item 177 is added and passed to moveBatch with the UI's current subIndex and
                    // cursor. The bag is then cleared again before the starting items go in.
                    GameEngine.gameUi.bagGrid.addItem(new Skill(177));
                    GameEngine.gameUi.bagGrid.moveBatch(0, GameEngine.gameUi.subIndex, GameEngine.gameUi.cursor);
                    GameEngine.gameUi.bagGrid.clearAll();
                    GameEngine.gameUi.equipGrid.batches[0].insertItem(new Skill(113));
                    GameEngine.gameUi.equipGrid.batches[3].insertItem(new Skill(115));
                    GameEngine.gameUi.equipGrid.batches[4].insertItem(new Skill(130));
                    GameEngine.gameUi.equipGrid.batches[5].insertItem(new Skill(145));
                    GameEngine.gameUi.equipGrid.batches[6].insertItem(new Skill(219));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(196));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(197));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(174));
                    GameStats.computeStats(GameEngine.player);
                    GameEngine.nextStage = 53;
                    GameEngine.entryPoint = 0;
                    GameEngine.isStageChangePending = true;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Phase 17: four stages from menuLayout, rows 0 to 3 when townSide is 0 and 4 to 7 otherwise.
     * Each shows its image, its level range as two numbers joined by digit image 10, and its name.
     * All four arrow keys cycle the cursor through the four entries. Ok enters the stage if the
     * quest in column 5 is at stage 3 or 4, else shows the locked notice. Back resumes play and
     * moves the player 50 px right or 60 px left, by townSide.
     */
    private void paintStageList(Graphics g) {
        paintBackdrop(g);
        paintTiles(g);
        paintSprites(g);
        paintEnemiesBehind(g);
        paintPlayer(g);
        paintEnemiesFront(g);
        paintBullets(g);
        paintForeground(g);
        GameEngine.gameUi.background.draw(g, 35, 60, 20);
        int offset = GameEngine.townSide == 0 ? 0 : 4;
        for (int i = 0; i < 4; i++) {
            // With townSide 1 and the cursor on entry 2, row 6 is used: image centred at (81,
            // 175), levels 33 to 37. Ok loads stage 35 if quest 6 is at stage 3 or 4.
            host.stageImages[i + offset].draw(g, menuLayout[i + offset][0] + 32, menuLayout[i + offset][1] + 58, 3);
            int labelX = menuLayout[i + offset][0] + 32 - 10;
            int labelY = menuLayout[i + offset][1] + 58 + 34;
            GameEngine.drawNumber(g, host.plainDigits, menuLayout[i + offset][6], labelX, labelY, false);
            host.plainDigits[10].draw(g, labelX + 7, labelY, 20);
            GameEngine.drawNumber(g, host.plainDigits, menuLayout[i + offset][7], labelX + 18, labelY, true);
            host.stageNameImages[i + offset].draw(g, menuLayout[i + offset][0] + 32, menuLayout[i + offset][1] + 58 + 15, 17);
        }
        GameEngine.gameUi.countArrow.drawRegion(g, menuLayout[GameEngine.stageCursor + offset][0] - 40 + 32,
                menuLayout[GameEngine.stageCursor + offset][1] - 9 + 58, 0, 0, 15, 15, 5);
        if (!lockedNoticeHidden) {
            GameEngine.gameUi.yesNoBack.draw(g, 120, 160, 3);
            g.setColor(16777215);
            g.drawString("Y\u00eau c\u1ea7u nhi\u1ec7m v\u1ee5 \u0111\u1ec3 m\u1edf", 120, 145, 17);
        }
        // Keys are read only while the notice is hidden; while it shows, any key just hides it.
        if (lockedNoticeHidden) {
            if (consumeAnyClear(GameCanvas.upKeys)) {
                GameEngine.gameUi.pressCounters[0] = 0;
                if (--GameEngine.stageCursor < 0) {
                    GameEngine.stageCursor = 3;
                    return;
                }
            } else if (consumeAnyClear(GameCanvas.downKeys)) {
                GameEngine.gameUi.pressCounters[0] = 0;
                if (++GameEngine.stageCursor >= 4) {
                    GameEngine.stageCursor = 0;
                    return;
                }
            } else if (consumeAnyClear(GameCanvas.leftKeys)) {
                GameEngine.gameUi.pressCounters[0] = 0;
                if (--GameEngine.stageCursor < 0) {
                    GameEngine.stageCursor = 3;
                    return;
                }
            } else if (consumeAnyClear(GameCanvas.rightKeys)) {
                GameEngine.gameUi.pressCounters[0] = 0;
                if (++GameEngine.stageCursor >= 4) {
                    GameEngine.stageCursor = 0;
                    return;
                }
            } else {
                if (consumeAnyClear(GameCanvas.okKeys)) {
                    if (QuestScript.quests[menuLayout[GameEngine.stageCursor + offset][5]].stage != 4
                            && QuestScript.quests[menuLayout[GameEngine.stageCursor + offset][5]].stage != 3) {
                        lockedNoticeHidden = false;
                        return;
                    }
                    // Without host.hasBonus, once quest 0 is at stage 4 and the item-0 limit is
                    // not reached, entering a stage first tries a send for item 0. If startSend
                    // returns true, the frame ends and onResult handles the outcome.
                    if (!host.hasBonus && !isLimitReached((byte) 0) && QuestScript.quests[0].stage == 4 && startSend((byte) 0, "01")) {
                        return;
                    }
                    GameEngine.gameUi.pressCounters[0] = 0;
                    // Entry 2 places the player at the stage's marker-7 door.
                    GameEngine.stage = menuLayout[GameEngine.stageCursor + offset][4];
                    GameEngine.entryPoint = 2;
                    GameEngine.stageCursor = 0;
                    setScreen2((byte) 1, (byte) 0);
                    return;
                }
                if (consumeAnyClear(GameCanvas.backKeys)) {
                    GameEngine.gameUi.pressCounters[0] = 0;
                    GameEngine.stageCursor = 0;
                    finish((byte) 1);
                    if (GameEngine.townSide == 0) {
                        GameEngine.player.posX += GameEngine.toFixed(50);
                        return;
                    }
                    GameEngine.player.posX -= GameEngine.toFixed(60);
                    return;
                }
            }
        } else if (host.lastKeyMask != 0) {
            lockedNoticeHidden = true;
        }
    }

    /**
     * Loads the six town decoration images that paintTiles and paintForeground draw on stage 53.
     */
    private void loadTownImages() {
        host.townHouse = GameEngine.loadSprite("townhouse.png");
        host.townWell = GameEngine.loadSprite("townwell.png");
        host.townFlag = GameEngine.loadSprite("townflag.png");
        host.townBamboo = GameEngine.loadSprite("townbamboo.png");
        host.townFence0 = GameEngine.loadSprite("townfense0.png");
        host.townFence1 = GameEngine.loadSprite("townfense1.png");
    }

    /**
     * Drops the town images; handleKey(0) calls this on every stage release.
     */
    private void releaseTownImages() {
        host.townHouse = null;
        host.townWell = null;
        host.townFlag = null;
        host.townBamboo = null;
        host.townFence0 = null;
        host.townFence1 = null;
    }

    /**
     * Phase 19 plays the roll: 11 frames of pause, then the window moves left 1 px per frame from
     * width - 240 to 0, then 11 more frames before host.setScreen is called with keyState, mode 1
     * and transition 15. A 640-px strip scrolls for 401 frames. Type 0 also draws its header at
     * the top and footer at the bottom.
     */
    private void paintRollScreen(Graphics g) {
        switch (rollPhase) {
            case 0:
                if (++rollTimer > 10) {
                    rollTimer = 0;
                    rollScroll = rollWidth - 240;
                    rollPhase = 1;
                }
                break;
            case 1:
                rollScroll--;
                if (rollScroll < 0) {
                    rollScroll = 0;
                    rollPhase = 2;
                }
                break;
            case 2:
                if (++rollTimer > 10) {
                    rollTimer = 0;
                    host.setScreen(host.keyState, (byte) 1, (byte) 15);
                }
                break;
            default:
                break;
        }
        if (rollType == 0) {
            rollImages[1].draw(g, 0, 0, 20);
            rollImages[2].draw(g, 0, 320, 36);
        }
        System.out.println(rollScroll);
        // Only 240 px of the strip, starting at rollScroll, are copied to the screen at
        // rollOffsetY.
        rollImages[0].drawRegion(g, 0, rollOffsetY, rollScroll, 0, 240, rollHeight, 0);
    }

    /**
     * Loads the images for rollType and creates the music player. Scrolling starts at the right
     * end of the strip, width - 240.
     */
    private void initRoll() {
        rollOffsetY = 0;
        rollPhase = 0;
        rollTimer = 0;
        switch (rollType) {
            case 0:
                rollImages = new GameImage[3];
                rollImages[0] = GameEngine.loadSprite("rollimage0.png");
                rollImages[1] = GameEngine.loadSprite("rollimage01.png");
                rollImages[2] = GameEngine.loadSprite("rollimage02.png");
                rollOffsetY = rollImages[1].height - 3;
                break;
            case 1:
                rollImages = new GameImage[1];
                rollImages[0] = GameEngine.loadSprite("rollimage1.png");
                break;
            case 2:
                rollImages = new GameImage[1];
                rollImages[0] = GameEngine.loadSprite("rollimage2.png");
                break;
            default:
                break;
        }
        GameEngine.musicPlayer = new MidiPlayer("/res/back.mid");
        rollWidth = rollImages[0].width;
        rollHeight = rollImages[0].height;
        rollScroll = rollWidth - 240;
    }

    /**
     * Also stops and drops the music player created by initRoll.
     */
    private void releaseRoll() {
        rollImages = null;
        if (GameEngine.musicPlayer != null) {
            GameEngine.musicPlayer.stop();
            GameEngine.musicPlayer = null;
        }
    }

    /**
     * Applies the outcome of a startSend: item is the number sent and paid tells whether it
     * succeeded. Each paid branch except item 0 grants its goods and saves the game, and every
     * branch except item 0 ends with finish(nextPhase).
     */
    public final void onResult(byte nextPhase, byte item, boolean paid) {
        switch (item) {
            case 0:
                // When host.hasBonus is set, a refusal of item 0 leaves the game for the menu
                // screen.
                if (host.hasBonus) {
                    if (paid) {
                        finish((byte) 1);
                        return;
                    }
                    GameEngine.musicPlayer.stop();
                    host.setScreen(host.menuScreen, (byte) 1, (byte) 0);
                    host.menuScreen.selectedIndex = 0;
                    return;
                }
                // Without hasBonus the send came from the stage list. Either way play resumes and
                // the player is moved as the back key does; success also adds four pieces of gear
                // and three each of items 162 and 165.
                if (paid) {
                    GameEngine.gameUi.pressCounters[0] = 0;
                    GameEngine.stageCursor = 0;
                    finish((byte) 1);
                    if (GameEngine.townSide == 0) {
                        GameEngine.player.posX += GameEngine.toFixed(50);
                    } else {
                        GameEngine.player.posX -= GameEngine.toFixed(60);
                    }
                    GameEngine.gameUi.bagGrid.addItem(new Skill(104));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(116));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(131));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(146));
                    GameEngine.gameUi.bagGrid.addCopies(new Skill(162), 3);
                    GameEngine.gameUi.bagGrid.addCopies(new Skill(165), 3);
                    return;
                }
                GameEngine.gameUi.pressCounters[0] = 0;
                GameEngine.stageCursor = 0;
                finish((byte) 1);
                if (GameEngine.townSide == 0) {
                    GameEngine.player.posX += GameEngine.toFixed(50);
                    return;
                }
                GameEngine.player.posX -= GameEngine.toFixed(60);
                return;
            case 1:
                // Fifteen addItem calls, which is why the shop checks for 15 free slots first.
                if (paid) {
                    GameEngine.gameUi.bagGrid.addItem(new Skill(114));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(144));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(159));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(129));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(173));
                    GameCanvas.saveGame();
                    finish(nextPhase);
                    return;
                }
                finish(nextPhase);
                return;
            case 2:
                if (paid) {
                    // Items 2 and 5 set GameEngine.mode to 2 and 4 respectively.
                    GameEngine.mode = 2;
                    GameCanvas.saveGame();
                    finish(nextPhase);
                    return;
                }
                finish(nextPhase);
                return;
            case 3:
                if (paid) {
                    GameStats.gold += 5000;
                    GameCanvas.saveGame();
                    finish(nextPhase);
                    return;
                }
                finish(nextPhase);
                return;
            case 5:
                if (paid) {
                    GameEngine.mode = 4;
                    GameCanvas.saveGame();
                    finish(nextPhase);
                    return;
                }
                finish(nextPhase);
                return;
            case 6:
                if (paid) {
                    GameEngine.gameUi.bagGrid.addCopies(new Skill(175), 20);
                    GameCanvas.saveGame();
                    finish(nextPhase);
                    return;
                }
                finish(nextPhase);
                return;
            case 7:
                if (paid) {
                    GameEngine.gameUi.bagGrid.addCopies(new Skill(162), 10);
                    GameEngine.gameUi.bagGrid.addCopies(new Skill(165), 10);
                    GameCanvas.saveGame();
                    finish(nextPhase);
                    return;
                }
                finish(nextPhase);
                return;
            case 8:
                if (paid) {
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(184));
                    GameEngine.gameUi.bagGrid.addItem(new Skill(173));
                    GameCanvas.saveGame();
                    finish(nextPhase);
                    return;
                }
                finish(nextPhase);
                return;
            case 9:
                if (paid) {
                    GameStats.gold += 5000;
                    GameCanvas.saveGame();
                    finish(nextPhase);
                    return;
                }
                finish(nextPhase);
                return;
            // Success refills hp and the durability of all three slots, saves, then shows icon 126
            // and puts a new Effect(0) in slot 0. Refusal sets respawnPending, so the next game
            // frame sends the player to town and takes a tenth of the gold.
            case 10:
                if (paid) {
                    GameEngine.player.hp = GameEngine.player.maxHp;
                    if (GameEngine.gameUi.getItem(0) != null) {
                        GameEngine.gameUi.getItem(0).stats.durability = GameEngine.gameUi.getItem(0).stats.maxDurability;
                    }
                    if (GameEngine.gameUi.getItem(1) != null) {
                        GameEngine.gameUi.getItem(1).stats.durability = GameEngine.gameUi.getItem(1).stats.maxDurability;
                    }
                    if (GameEngine.gameUi.getItem(2) != null) {
                        GameEngine.gameUi.getItem(2).stats.durability = GameEngine.gameUi.getItem(2).stats.maxDurability;
                    }
                    GameCanvas.saveGame();
                    GameEngine.player.statData[0] = 20;
                    GameEngine.player.statData[1] = 126;
                    GameEngine.portrait.selectAction(0);
                    GameEngine.effects[0] = new Effect((byte) 0);
                    finish(nextPhase);
                    return;
                }
                GameEngine.respawnPending = true;
                finish(nextPhase);
                break;
            default:
                break;
        }
    }
}
