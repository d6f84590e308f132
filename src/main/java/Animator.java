/**
 * Runs the per-tick behaviour of characters, message boxes and scripted bosses. Each update method
 * takes one sprite, branches on its state or on a static step counter, and moves it in fixed-point
 * coordinates: whole units go in through toFixed and come back out with >> 7. It then advances the
 * animation and switches state with setState. updateAi is the enemy decision layer: it hands
 * states 4 to 8 to updateState and 29 to updateEnemyType, and calls updateScriptEvents from its
 * attack states. The boss loops updateStepA to D keep their step in static fields and time their
 * steps with countDown over stepTable, while shots leave through GameEngine.addBullet, mostly via
 * spawnEffect.
 */
public final class Animator {
    /**
     * Set to 10 by updatePickup on the tick a collected item reaches its screen target.
     */
    public static byte pickupBlink = 0;
    /**
     * Latch for checkPlayerZone. The first zone that catches the player sets it, and while it
     * stays true every zone check returns at once. Nothing in this class clears it.
     */
    public static boolean spotted = false;
    /**
     * Current step of updateStepA, B, C and D. Each step also selects the stepTable row it reads,
     * so a sprite driven by updateStepA needs at least 11 rows, B needs 6, C needs 5 and D needs
     * 4.
     */
    public static byte stepA = 0, stepB = 0, stepC = 0, stepD = 0;
    /**
     * Tick counter of the overlay in updateInventoryView. It counts up from 0 and is put back to 0
     * on the tick it would pass 7.
     */
    public static byte overlayFrame = 0;

    /**
     * Handles the movement states 1 and 4 to 8 for any character and leaves every other state
     * untouched. States 5, 6, 7 and 8 carry momentum through updateWalk, while state 4 moves by
     * its own fixed step. Both updateAi and updateEnemyType call it for enemies.
     */
    public static void updateState(Character character) {
        switch (character.state) {
            case 1:
                // State 1 holds its frame while waitTicks is zero or above, and only a negative
                // value lets the idle animation run. waitTicks is not changed here.
                if (character.waitTicks >= 0) break;
                character.nextFrame();
                break;

            case 4:
                character.nextFrame();
                // bonus is the remaining length of the slide in ticks. When it is used up, the
                // slide ends in state 8 for a jumping character and in state 5 otherwise. Both of
                // those states keep the cost momentum going through updateWalk.
                if (character.bonus <= 0) {
                    if (character.isJumping) {
                        character.setState((byte) 8);
                        break;
                    }
                    character.setState((byte) 5);
                    break;
                }
                // A tick is used up even when the move below is blocked, so a slide against a wall
                // still ends on time.
                character.bonus--;
                // The step shrinks as range grows: range 15 gives 8 units per tick and range 23
                // gives none, while a range above 23 makes the step negative and reverses the
                // slide. The direction comes from the sign of cost, not from facingDir. A blocked
                // move is skipped whole rather than shortened.
                int step = GameEngine.toFixed(23 - character.range);
                if (character.cost < 0) {
                    if (character.canMoveBy(-step)) {
                        character.posX -= step;
                        break;
                    }
                    break;
                }
                if (character.canMoveBy(step)) {
                    character.posX += step;
                }
                break;

            case 5:
                // While isCharging holds, the walk animation keeps playing. On the first tick it
                // is false, the character drops to state 1 after the walk step has already been
                // applied.
                updateWalk(character);
                if (character.isCharging()) {
                    character.nextFrame();
                    break;
                }
                character.setState((byte) 1);
                break;

            case 8:
                // Same as state 5, except that the fall-back state is 3, which updateAi treats as
                // airborne together with state 2.
                updateWalk(character);
                if (character.isCharging()) {
                    character.nextFrame();
                    break;
                }
                character.setState((byte) 3);
                break;

            case 6:
                // Nothing in this branch leaves state 6; it walks and animates until some other
                // code changes the state.
                updateWalk(character);
                character.nextFrame();
                break;

            case 7:
                // Recoil has three phases by maxRecoil. The first 8 ticks slide and loop frames
                // 0 to 1. Frame 2 is then held until the count passes direction. Finally the rest
                // of the animation plays and the character returns to state 1.
                if (character.maxRecoil < 8) {
                    updateWalk(character);
                    character.advanceFrameWithin(0, 1);
                } else if (character.maxRecoil > character.direction) {
                    if (character.advanceFrame()) {
                        character.setState((byte) 1);
                        character.maxRecoil = 0;
                    }
                } else {
                    character.advanceFrameWithin(2, 2);
                }
                character.maxRecoil++;
                break;
        }
    }

    /**
     * Turns the box to face the player, using transform 2 when the box is to the right. While the
     * player overlaps it, the box is handed to the engine as talkTarget.
     */
    public static void updateNpc(MessageBox msgBox) {
        // Without a player dx is 0, which gives the same transform 0 as a box standing left of the
        // player.
        int dx = GameEngine.player != null ? msgBox.posX - GameEngine.player.posX : 0;
        if (dx > 0) {
            msgBox.setTransform((byte) 2);
        } else {
            msgBox.setTransform((byte) 0);
        }
        // A missing player, or one in state -1, skips the overlap test entirely, so confirmPending
        // keeps its last value.
        if (GameEngine.player != null && GameEngine.player.state != -1) {
            if (SpritePlayer.boxesOverlap(msgBox.getPartBounds(0, true, true),
                    GameEngine.player.getPartBounds(0, true, true))) {
                // Only the overlap flag is cleared when the player steps off; canTalk and talkTarget
                // stay as set.
                msgBox.confirmPending = true;
                GameEngine.canTalk = true;
                GameEngine.talkTarget = msgBox;
            } else {
                msgBox.confirmPending = false;
            }
        }
        // The animation advances on every call, whether or not the player is near.
        msgBox.nextFrame();
    }

    /**
     * Returns true when the box retired itself with setState(-2) on this call. flags[0] picks the
     * behaviour: types 7 and 8 raise a dialog at once without any overlap test. The rest act only
     * when they pass the gate below and the player overlaps the box.
     */
    public static boolean handleFlagEvent(MessageBox msgBox) {
        boolean retired = false;
        if (msgBox.flags[0] == 7) {
            // Only stages 53 and 57 change dialogName; on other stages the previous text stays.
            switch (GameEngine.stage) {
                case 53:
                    GameEngine.dialogName = "105";
                    break;
                case 57:
                    GameEngine.dialogName = "104";
                    break;
            }
            // The dialog is raised and the box retired on the first call, whatever the stage.
            GameEngine.isDialogPending = true;
            msgBox.setState((byte) -2);
            retired = true;
        } else if (msgBox.flags[0] == 8) {
            // dialogName becomes the decimal text of flags[1], so a flags[1] of 12 gives "12". The
            // empty append changes nothing.
            GameEngine.dialogName = new StringBuffer().append(msgBox.flags[1]).append("").toString();
            GameEngine.isDialogPending = true;
            msgBox.setState((byte) -2);
            retired = true;
        } else if (msgBox.flags[0] != 2 && GameEngine.activeEnemies == 0 || msgBox.flags[0] == 6) {
            if (GameEngine.player != null && GameEngine.player.state != -1) {
                if (SpritePlayer.boxesOverlap(msgBox.getPartBounds(0, true, true),
                        GameEngine.player.getPartBounds(0, true, true))) {
                    msgBox.confirmPending = true;
                    if (msgBox.flags[0] == 6) {
                        // The dialog name is the stage number plus 46, so stage 7 gives "53".
                        int stageNum = GameEngine.stage + 46;
                        GameEngine.dialogName = new StringBuffer().append(stageNum).append("").toString();
                        GameEngine.isDialogPending = true;
                        msgBox.setState((byte) -2);
                        retired = true;
                    } else {
                        // None of these cases retire the box, so their writes repeat on every tick
                        // the player stays on it. A type with no case here only sets
                        // confirmPending.
                        switch (msgBox.flags[0]) {
                            case 0:
                            case 1:
                            case 3:
                                // Types 0, 1 and 3 start a fade and record in doorInfo[1] which
                                // type started it.
                                GameEngine.doorInfo[0] = 1;
                                GameEngine.doorInfo[1] = (byte) msgBox.flags[0];
                                break;

                            case 4:
                                // Types 4 and 5 differ only in the townSide they record before
                                // asking for stage selection.
                                GameEngine.townSide = 0;
                                GameEngine.stageSelectPending = true;
                                break;

                            case 5:
                                GameEngine.townSide = 1;
                                GameEngine.stageSelectPending = true;
                                break;
                        }
                    }
                } else {
                    msgBox.confirmPending = false;
                    // Stepping off cancels a pending fade (doorInfo[0] of 1) unless some item of
                    // typeId 19 has confirmPending set. The scan counts non-null slots and decides
                    // once it has seen itemCount of them, so later slots are never read. If fewer
                    // than itemCount slots are filled, the loop ends undecided and the fade stays
                    // pending. With itemCount 0 the decision is taken on the first slot.
                    if (GameEngine.doorInfo[0] == 1) {
                        byte activeCount = 0;
                        boolean materialPresent = false;
                        for (byte i = 0; i < GameEngine.items.length; i++) {
                            if (GameEngine.items[i] != null) {
                                if (GameEngine.items[i].typeId == 19 && GameEngine.items[i].confirmPending) {
                                    materialPresent = true;
                                }
                                activeCount++;
                            }
                            if (activeCount >= GameEngine.itemCount) {
                                if (!materialPresent) {
                                    GameEngine.doorInfo[0] = 0;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            msgBox.nextFrame();
        }
        return retired;
    }

    /**
     * Awards a one-time item drop when the player first touches the box, then plays the box's
     * closing action and retires it. The first touch rolls every entry of one waveTables row;
     * later touches only keep confirmPending true.
     */
    public static void spawnWaveItems(MessageBox msgBox) {
        if (GameEngine.player != null && GameEngine.player.state != -1 && SpritePlayer.boxesOverlap(msgBox.getPartBounds(0,
                true, true), GameEngine.player.getPartBounds(0, true, true))) {
            if (!msgBox.confirmPending) {
                int tableIndex = 0;
                // flags[0] values 0 to 3 select rows 2, 1, 0 and 3. Any other value keeps row 0,
                // the same row as type 2.
                switch (msgBox.flags[0]) {
                    case 0:
                        tableIndex = 2;
                        break;

                    case 1:
                        tableIndex = 1;
                        break;

                    case 2:
                        tableIndex = 0;
                        break;

                    case 3:
                        tableIndex = 3;
                        break;
                }
                for (int i = 0; i < GameEngine.waveTables[tableIndex].length; i++) {
                    int roll;
                    // Each entry is a pair: [0] is the item id to spawn and [1] is the threshold
                    // that the roll from randomRange(0, 9999) must fall below. Several entries can
                    // spawn on the same touch, since every entry is rolled on its own.
                    if ((roll = GameEngine.randomRange(0, 9999)) < GameEngine.waveTables[tableIndex][i][1]) {
                        // The drop lands in whole units around the box: up to 10 units to either
                        // side, and from level with the box to 10 units above it, as the y offset
                        // is never positive.
                        GameEngine.spawnItem((msgBox.posX >> 7) + GameEngine.randomRange(-10, 10), (msgBox.posY >> 7) +
                                GameEngine.randomRange(-10, 0), (short) 50, new int[]{(short) GameEngine.waveTables[tableIndex][i][0]});
                    }
                }
            }
            // confirmPending is never cleared in this method, so the roll above happens at most
            // once per box.
            msgBox.confirmPending = true;
            // The action switch is made once; later ticks find actionIndex already at variant + 3.
            if (msgBox.actionIndex == msgBox.variant) {
                msgBox.selectAction(msgBox.variant + 3);
            }
        }
        // Once the closing action is selected, the box plays it out and retires even if the player
        // has walked away. Before that, it loops its idle action.
        if (msgBox.actionIndex == msgBox.variant + 3) {
            if (msgBox.advanceFrame()) {
                msgBox.setState((byte) -2);
            }
        } else {
            msgBox.nextFrame();
        }
    }

    /**
     * Runs a dropped pickup in three parts. It is collected on overlap when the bag has room,
     * flies to a fixed point relative to the camera once collected, and falls or bobs. The fall
     * and bob step at the end runs on every call, also while the pickup is flying.
     */
    public static void updatePickup(MessageBox msgBox) {
        if (GameEngine.player != null && GameEngine.player.state != -1 && SpritePlayer.boxesOverlap(msgBox.getPartBounds(0, true,
                true), GameEngine.player.getPartBounds(0, true, true))) {
            if (!msgBox.confirmPending) {
                // The bag is asked about the item id in flags[0] before adding it. confirmPending
                // is set first so the item is added once, and onItemAdded is told the same id.
                if (GameEngine.gameUi.bagGrid.canAllocate(new int[]{msgBox.flags[0]})) {
                    msgBox.confirmPending = true;
                    GameEngine.gameUi.bagGrid.addItem(new Skill(msgBox.flags[0])); GameEngine.gameUi.script.onItemAdded(msgBox.flags[0]);
                } else {
                    // The message appears only on ticks that find counter at 1. At 15 the counter
                    // wraps to 0 and back to 1 within one tick, so a held overlap with a full bag
                    // repeats the message every 15 ticks.
                    if (msgBox.counter == 1) {
                        GameEngine.showMessage((byte) 4, 0, 0, 0, "Tu\u0301i \u0111\u1ea7y");
                    }
                    if (msgBox.counter > 14) {
                        msgBox.counter = 0;
                    }
                    msgBox.counter++;
                }
            }
        }
        if (msgBox.confirmPending) {
            boolean arrived = false;
            // The target is 18 units right of and 300 units down from the camera origin, in whole
            // units. moveTowardPoint converts it and flies there at 15 units per tick.
            arrived = moveTowardPoint(18 + GameEngine.cameraX, 300 + GameEngine.cameraY, msgBox);
            if (arrived) {
                // On arrival the pickup blinks, a type 6 message names the item through
                // getDisplayName, and the box retires. The fall step below still runs on this last
                // call.
                pickupBlink = 10;
                GameEngine.showMessage((byte) 6, 0, 0, 0, new StringBuffer().append("Nh\u1eadn").append(GameEngine.getDisplayName((short) msgBox.flags[0])).toString());
                msgBox.setState((byte) -2);
            }
        }
        // findGroundY returns 0 when no solid tile lies below, so a box at a non-negative screen
        // row with no ground takes the bob branch instead of falling.
        if ((msgBox.posY >> 7) - GameEngine.cameraY < findGroundY(msgBox.posX, msgBox.posY)) {
            // Falling is 6 units per tick, so a pickup 30 units above its ground lands in five
            // ticks. Both sides of the test are screen rows, since cameraY is taken off each.
            msgBox.posY += GameEngine.toFixed(6);
        } else {
            // A six-step cycle of frameTicks drives the bob: values 3 to 5 move down one unit,
            // and 0 to 2 move up one.
            if (GameEngine.frameTicks % 6 > 2) {
                msgBox.posY += GameEngine.toFixed(1);
            } else {
                msgBox.posY -= GameEngine.toFixed(1);
            }
            return;
        }
    }

    /**
     * Starts a scripted sequence when the player enters this box's zone. It does nothing while
     * isLoaded is set, while tableData[0][2] is positive, after any zone has fired (spotted), or
     * without a live player. On overlap it latches both flags and hands tableData to scriptRunner
     * as its instructions, so one trigger stops all zone checks until both flags are cleared.
     */
    public static void checkPlayerZone(MessageBox msgBox) {
        if (GameEngine.isLoaded) {
            return;
        }
        if (msgBox.tableData[0][2] > 0) {
            return;
        }
        if (spotted) {
            return;
        }
        if (GameEngine.player == null ||
                GameEngine.player.state == -1) {
            return;
        }
        int[] triggerBounds;
        // Without flags, the zone has a fixed y of 24 units, a width of 48 and a height taken from
        // worldHeight.
        if (msgBox.flags == null) {
            triggerBounds = new int[]{msgBox.posX, GameEngine.toFixed(24), GameEngine.toFixed(48), GameEngine.toFixed(GameEngine.worldHeight)};
        } else {
            // With flags, the zone is flags[0] tiles wide and flags[1] tiles tall, at 24 units per
            // tile, and its bottom tile starts at posY, so the zone reaches upward. For flags {2,
            // 3} it is 48 by 72 units, with its top 48 units above posY.
            triggerBounds = new int[]{msgBox.posX, msgBox.posY - GameEngine.toFixed(24 * (msgBox.flags[1] - 1)), GameEngine.toFixed(24 * msgBox.flags[0]), GameEngine.toFixed(24 * msgBox.flags[1])};
        }
        if (SpritePlayer.boxesOverlap(triggerBounds, GameEngine.player.getPartBounds(0,
                true, true))) {
            spotted = true;
            GameEngine.isLoaded = true;
            GameEngine.scriptRunner.instructions = msgBox.tableData;
        }
    }

    /**
     * Returns the screen y of the top of the first tile below the position whose value exceeds 30.
     * It returns 0 when none is found before row mapRows. Tiles are 24 units square: posY >> 7
     * of 100 starts the scan at row 4, and a hit in row 6 returns 144 - cameraY.
     */
    public static int findGroundY(int posX, int posY) {
        // Both >> 7 and / 24 drop fractions, so x picks the column that contains the position, and
        // the scan starts at the row that contains posY. collisionMap is indexed row first.
        int x = (posX >> 7) / 24;
        for (int i = (posY >> 7) / 24; i < GameEngine.mapRows; i++) {
            // The hit is returned as the top edge of that row on screen, which updatePickup
            // compares against its own screen row.
            if (GameEngine.collisionMap[i][x] > 30) {
                return 24 * i - GameEngine.cameraY;
            }
        }
        return 0;
    }

    /**
     * Plays the special and timed states of an enemy, mostly by firing frame-keyed lunges and
     * effects and then returning to state 1. The timed attacks 9, 11, 12 and 13 end on a counter
     * rather than on the animation, and states 4 to 8 are handed to updateState.
     */
    public static void updateEnemyType(Character enemy) {
        // Timed states wait 25 ticks unless slot 0 of the UI is filled, in which case its
        // stats.lifesteal is used.
        int maxWaitTicks = 25;
        int[] spawnPos = new int[]{0, 0};
        switch (enemy.state) {
            case 0:
            case 14:
                break;

            case 13:
                // Frames 1 to 5 each lunge 3 units in the facing direction, and frame 6 fires
                // effect 5.
                if (enemy.frameIndex == 1) {
                    moveByAmount(3, enemy);
                }
                if (enemy.frameIndex == 2) {
                    moveByAmount(3, enemy);
                }
                if (enemy.frameIndex == 3) {
                    moveByAmount(3, enemy);
                }
                if (enemy.frameIndex == 4) {
                    moveByAmount(3, enemy);
                }
                if (enemy.frameIndex == 5) {
                    moveByAmount(3, enemy);
                }
                if (enemy.frameIndex == 6) {
                    spawnEffect((byte) 5, enemy, true);
                }
                // counter goes up before the test, so starting from 0, the default wait of 25 ends
                // the state on the 26th call.
                enemy.counter++;
                enemy.advanceFrameTo(10);
                if (GameEngine.gameUi.getItem(0) != null) {
                    maxWaitTicks = GameEngine.gameUi.getItem(0).stats.lifesteal;
                }
                if (enemy.counter > maxWaitTicks) {
                    enemy.counter = 0;
                    enemy.setState((byte) 1);
                }
                break;

            case 12:
                // Frame 3 lunges 12 units and fires effect 3. State 11 below does the same with 8
                // units and effect 2, and state 9 fires effect 1 without a lunge.
                if (enemy.frameIndex == 3) {
                    moveByAmount(12, enemy);
                    spawnEffect((byte) 3, enemy, true);
                }
                enemy.counter++;
                enemy.advanceFrameTo(7);
                if (GameEngine.gameUi.getItem(0) != null) {
                    maxWaitTicks = GameEngine.gameUi.getItem(0).stats.lifesteal;
                }
                if (enemy.counter > maxWaitTicks) {
                    enemy.counter = 0;
                    enemy.setState((byte) 1);
                }
                break;

            case 11:
                if (enemy.frameIndex == 3) {
                    moveByAmount(8, enemy);
                    spawnEffect((byte) 2, enemy, true);
                }
                enemy.counter++;
                enemy.advanceFrameTo(7);
                if (GameEngine.gameUi.getItem(0) != null) {
                    maxWaitTicks = GameEngine.gameUi.getItem(0).stats.lifesteal;
                }
                if (enemy.counter > maxWaitTicks) {
                    enemy.counter = 0;
                    enemy.setState((byte) 1);
                }
                break;

            case 10:
                // Effect 51 goes through the positional branch of spawnEffect and flies at 15
                // units per tick. Unlike the timed attacks, state 10 ends with its animation.
                if (enemy.frameIndex == 3) {
                    spawnEffect((byte) 51, enemy, false);
                }
                if (enemy.advanceFrame()) {
                    enemy.setState((byte) 1);
                }
                break;

            case 9:
                if (enemy.frameIndex == 3) {
                    spawnEffect((byte) 1, enemy, true);
                }
                enemy.counter++;
                enemy.advanceFrameTo(7);
                if (GameEngine.gameUi.getItem(0) != null) {
                    maxWaitTicks = GameEngine.gameUi.getItem(0).stats.lifesteal;
                }
                if (enemy.counter > maxWaitTicks) {
                    enemy.counter = 0;
                    enemy.setState((byte) 1);
                }
                break;

            case 18:
            case 19:
                // States 18 and 19 just play once. States 20 and 21 also step 3 units per tick
                // until the finishing tick, which moves nothing.
                if (enemy.advanceFrame()) {
                    enemy.setState((byte) 1);
                }
                break;

            case 20:
            case 21:
                if (enemy.advanceFrame()) {
                    enemy.setState((byte) 1);
                    break;
                }
                moveByAmount(3, enemy);
                break;

            case 22:
            case 23:
                if (enemy.advanceFrame()) {
                    // On finishing, the enemy is launched upward: a negative speedY is the upward
                    // speed, taken from jumpDelay.
                    enemy.speedY = -GameEngine.toFixed(enemy.jumpDelay);
                    enemy.setStateSecondary((byte) 2);
                }
                break;

            case 1:
            case 15:
                enemy.nextFrame();
                break;

            case 2:
            case 16:
                enemy.advanceFrameTo(1);
                break;

            case 3:
            case 17:
                enemy.nextFrame();
                break;

            // This is the same delegation as in updateAi, so these states behave alike whichever
            // method drives the enemy.
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                updateState(enemy);
                break;

            case 24:
            case 25:
                enemy.advanceFrameTo(3);
                break;

            case 26:
                // States 26, 27 and 28 differ only in the trigger frame and the effect id (8, 9
                // and 52). All three play once and return to state 1.
                if (enemy.frameIndex == 8) {
                    spawnEffect((byte) 8, enemy, false);
                }
                if (enemy.advanceFrame()) {
                    enemy.setState((byte) 1);
                }
                break;

            case 27:
                if (enemy.frameIndex == 3) {
                    spawnEffect((byte) 9, enemy, false);
                }
                if (enemy.advanceFrame()) {
                    enemy.setState((byte) 1);
                }
                break;

            case 28:
                if (enemy.frameIndex == 3) {
                    spawnEffect((byte) 52, enemy, false);
                }
                if (enemy.advanceFrame()) {
                    enemy.setState((byte) 1);
                }
                break;

            case 29:
                // spawnEffect places effect 17 under the player rather than on the enemy.
                if (enemy.frameIndex == 6) {
                    spawnEffect((byte) 17, enemy, false);
                }
                // Frames 8 to 11 loop while counter is at most 48. The tick that finds counter
                // above 48 forces frame 12, so the next tick leaves the loop and plays the rest.
                // counter is not cleared on entry, so its value on arrival shortens the loop.
                if (enemy.frameIndex > 7 && enemy.frameIndex < 12) {
                    enemy.advanceFrameWithin(8, 11);
                    if (enemy.counter > 48) {
                        enemy.frameIndex = 12;
                    }
                    enemy.counter++;
                } else if (enemy.advanceFrame()) {
                    enemy.counter = 0;
                    enemy.setState((byte) 1);
                }
                break;

            case 30:
                // Frames 4 to 7 lunge 20, 20, 13 and 9 units, with effect 14 on the first three
                // and effect 15 on the last. At frames 4 and 7 the effect fires before the lunge;
                // at frames 5 and 6 it fires after, from where the lunge left the enemy. After
                // frame 7 the enemy creeps 2 units a tick, and the state hands over to 24 instead
                // of 1.
                if (enemy.frameIndex == 4) {
                    spawnEffect((byte) 14, enemy, true);
                    moveByAmount(20, enemy);
                }
                if (enemy.frameIndex == 5) {
                    moveByAmount(20, enemy);
                    spawnEffect((byte) 14, enemy, true);
                }
                if (enemy.frameIndex == 6) {
                    moveByAmount(13, enemy);
                    spawnEffect((byte) 14, enemy, true);
                }
                if (enemy.frameIndex == 7) {
                    spawnEffect((byte) 15, enemy, true);
                    moveByAmount(9, enemy);
                }
                if (enemy.frameIndex > 7) {
                    moveByAmount(2, enemy);
                }
                if (enemy.advanceFrame()) {
                    enemy.setState((byte) 24);
                }
                break;

            case 31:
                // Matches state 31 in updateAi, except that the effect fires at frame 1 instead of
                // frame 0.
                if (enemy.frameIndex == 1) {
                    spawnEffect((byte) 16, enemy, true);
                }
                if (enemy.advanceFrame()) {
                    // The airborne state follows the vertical speed: a negative speedY (rising)
                    // gives state 2, otherwise state 3.
                    if (enemy.speedY < 0) {
                        enemy.setState((byte) 2);
                    } else {
                        enemy.setState((byte) 3);
                    }
                }
                break;

            case 32:
                if (enemy.frameIndex == 1) {
                    spawnEffect((byte) 21, enemy, true);
                }
                if (enemy.advanceFrame()) {
                    enemy.setState((byte) 1);
                }
                break;

            case 33:
                if (enemy.frameIndex == 4) {
                    // The angle is 80, or 100 in mode 2, inside the 45 to 135 range updateStepA
                    // uses. In mode 2 the shots land on the other side of the player.
                    int angle = 80;
                    if (enemy.facingDir == 2) {
                        angle = 100;
                        spawnPos[0] = GameEngine.player.posX + GameEngine.toFixed(-10);
                    } else {
                        spawnPos[0] = GameEngine.player.posX + GameEngine.toFixed(10);
                    }
                    spawnPos[1] = GameEngine.player.posY - GameEngine.toFixed(100);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 53, GameEngine.toFixed(15), angle, enemy.facingDir, 0, enemy);
                }
                // Frames 7 and 10 repeat the frame 4 shot at 50 and 90 units from the player, so
                // the three shots step outward along one side. The branch reads GameEngine.player
                // without a null test, so a player must exist.
                if (enemy.frameIndex == 7) {
                    int angle = 80;
                    if (enemy.facingDir == 2) {
                        angle = 100;
                        spawnPos[0] = GameEngine.player.posX + GameEngine.toFixed(-50);
                    } else {
                        spawnPos[0] = GameEngine.player.posX + GameEngine.toFixed(50);
                    }
                    spawnPos[1] = GameEngine.player.posY - GameEngine.toFixed(100);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 53, GameEngine.toFixed(15), angle, enemy.facingDir, 0, enemy);
                }
                if (enemy.frameIndex == 10) {
                    int angle = 80;
                    if (enemy.facingDir == 2) {
                        angle = 100;
                        spawnPos[0] = GameEngine.player.posX + GameEngine.toFixed(-90);
                    } else {
                        spawnPos[0] = GameEngine.player.posX + GameEngine.toFixed(90);
                    }
                    spawnPos[1] = GameEngine.player.posY - GameEngine.toFixed(100);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 53, GameEngine.toFixed(15), angle, enemy.facingDir, 0, enemy);
                }
                if (enemy.advanceFrame()) {
                    enemy.setState((byte) 1);
                }
                break;

            case 34:
                if (enemy.frameIndex == 7) {
                    // Both shots start 50 units from the player at its height, one on each side,
                    // and move at speed 50.
                    spawnPos[0] = GameEngine.player.posX + GameEngine.toFixed(-50);
                    spawnPos[1] = GameEngine.player.posY;
                    // The left shot gets angle 180 and the right one 0, the same pair
                    // facingOffset yields for mode 2 and for other modes.
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 57, GameEngine.toFixed(50), 180, enemy.facingDir, 0, enemy);
                    spawnPos[0] = GameEngine.player.posX + GameEngine.toFixed(50);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 57, GameEngine.toFixed(50), 0, enemy.facingDir, 0, enemy);
                }
                if (enemy.advanceFrame()) {
                    enemy.setState((byte) 1);
                }
                break;

            case 35:
                if (enemy.frameIndex > 7 && enemy.frameIndex < 12) {
                    // startShake(6) is queued on every tick of the loop. From frame 9 on, one
                    // shot per tick falls from 90 units above a point up to 100 units either side
                    // of the player.
                    GameEngine.startShake(6);
                    if (enemy.frameIndex > 8) {
                        int spawnOffset = GameEngine.toFixed(GameEngine.randomRange(-100, 100));
                        spawnPos[0] = GameEngine.player.posX + spawnOffset;
                        spawnPos[1] = GameEngine.player.posY - GameEngine.toFixed(90);
                        GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 54, GameEngine.toFixed(20), 90, enemy.facingDir, 0, enemy);
                    }
                    enemy.advanceFrameWithin(8, 11);
                    if (enemy.counter > 48) {
                        enemy.frameIndex = 12;
                    }
                    enemy.counter++;
                } else if (enemy.advanceFrame()) {
                    enemy.counter = 0;
                    enemy.setState((byte) 1);
                }
                break;

            case 36:
                if (enemy.advanceFrame()) {
                    // On finishing, states 36 and 40 to 42 each fill one effects slot (4, 0, 1 and
                    // 2), write 20 and a state-specific value into statData, put the portrait on
                    // action 0 and return to state 1. States 36, 41 and 42 then rerun computeStats
                    // for the player; state 40 does not.
                    GameEngine.effects[4] = new Effect((byte) 4);
                    enemy.statData[0] = 20;
                    enemy.statData[1] = 121;
                    GameEngine.portrait.selectAction(0);
                    GameStats.computeStats(GameEngine.player);
                    enemy.setState((byte) 1);
                }
                break;

            case 37:
                // Frames 0 to 4 loop and fire effect 34 on every tick, until a loop tick finds
                // counter above 40 and forces frame 5. Frames 5 to 7 then fire effect 35, and
                // frame 8 fires effect 36, as the animation plays out.
                if (enemy.frameIndex < 5) {
                    spawnEffect((byte) 34, enemy, true);
                    enemy.advanceFrameWithin(0, 4);
                    if (enemy.counter > 40) {
                        enemy.frameIndex = 5;
                    }
                    enemy.counter++;
                } else {
                    if (enemy.frameIndex == 5) {
                        spawnEffect((byte) 35, enemy, true);
                    }
                    if (enemy.frameIndex == 6) {
                        spawnEffect((byte) 35, enemy, true);
                    }
                    if (enemy.frameIndex == 7) {
                        spawnEffect((byte) 35, enemy, true);
                    }
                    if (enemy.frameIndex == 8) {
                        spawnEffect((byte) 36, enemy, true);
                    }
                    if (enemy.advanceFrame()) {
                        enemy.counter = 0;
                        enemy.setState((byte) 1);
                    }
                }
                break;

            case 38:
                // Same loop as state 35, but each shot appears 22 units below the player's y, with
                // zero speed and angle.
                if (enemy.frameIndex > 7 && enemy.frameIndex < 12) {
                    GameEngine.startShake(6);
                    if (enemy.frameIndex > 8) {
                        int spawnOffset = GameEngine.toFixed(GameEngine.randomRange(-100, 100));
                        spawnPos[0] = GameEngine.player.posX + spawnOffset;
                        spawnPos[1] = GameEngine.player.posY + GameEngine.toFixed(22);
                        GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 55, 0, 0, enemy.facingDir, 0, enemy);
                    }
                    enemy.advanceFrameWithin(8, 11);
                    if (enemy.counter > 48) {
                        enemy.frameIndex = 12;
                    }
                    enemy.counter++;
                } else if (enemy.advanceFrame()) {
                    enemy.counter = 0;
                    enemy.setState((byte) 1);
                }
                break;

            case 39:
                // Past frame 4, a shot leaves part 1 on every tick. It gets a random vertical
                // offset from 40 units up to 20 down, and angle 180 in mode 2 (0 otherwise). The
                // state ends once counter passes 50; counter is not cleared here, so its starting
                // value sets the duration.
                if (enemy.frameIndex > 4) {
                    int rot = 0;
                    int[] partPos = enemy.getPartPosition(1, true, true);
                    if (enemy.facingDir == 2) {
                        rot = 180;
                    }
                    partPos[1] += GameEngine.toFixed(GameEngine.randomRange(-40, 20));
                    GameEngine.addBullet(partPos[0], partPos[1], (byte) 58, GameEngine.toFixed(1), rot, enemy.facingDir, 0, enemy);
                }
                enemy.advanceFrameTo(3);
                if (enemy.counter > 50) {
                    enemy.setState((byte) 1);
                }
                enemy.counter++;
                break;

            case 40:
                if (enemy.advanceFrame()) {
                    enemy.statData[0] = 20;
                    enemy.statData[1] = 126;
                    GameEngine.portrait.selectAction(0);
                    GameEngine.effects[0] = new Effect((byte) 0);
                    enemy.setState((byte) 1);
                }
                break;

            case 41:
                if (enemy.advanceFrame()) {
                    enemy.statData[0] = 20;
                    enemy.statData[1] = 135;
                    GameEngine.portrait.selectAction(0);
                    // A slot that already holds an effect is emptied and stats are recomputed
                    // first. The new effect is then installed and stats are computed again.
                    if (GameEngine.effects[1] != null) {
                        GameEngine.effects[1] = null;
                        GameStats.computeStats(GameEngine.player);
                    }
                    GameEngine.effects[1] = new Effect((byte) 1);
                    GameStats.computeStats(GameEngine.player);
                    enemy.setState((byte) 1);
                }
                break;

            case 42:
                if (enemy.advanceFrame()) {
                    enemy.statData[0] = 20;
                    enemy.statData[1] = 125;
                    GameEngine.portrait.selectAction(0);
                    GameEngine.effects[2] = new Effect((byte) 2);
                    GameStats.computeStats(GameEngine.player);
                    enemy.setState((byte) 1);
                }
                break;
        }
    }

    /**
     * Frame-keyed lunges and hit effects for attack states 9, 11, 12 and 13, chosen by typeId. A
     * lunge value of 0 in primaryData skips the move but still spawns the effect.
     */
    public static void updateScriptEvents(Character enemy) {
        // An enemy in state -1 fires no events.
        if (enemy.state == -1) return;
        switch (enemy.state) {
            case 9:
                switch (enemy.typeId) {
                    case 20:
                        if (enemy.frameIndex == 4) {
                            if (enemy.primaryData[0] != 0) {
                                moveByAmount(enemy.primaryData[0], enemy);
                            }
                            spawnEffect((byte) 1, enemy, true);
                        }
                        break;

                    case 21:
                        if (enemy.frameIndex == 5) {
                            if (enemy.primaryData[0] != 0) {
                                moveByAmount(enemy.primaryData[0], enemy);
                            }
                            spawnEffect((byte) 1, enemy, true);
                        }
                        break;

                    case 22:
                        if (enemy.frameIndex == 5) {
                            if (enemy.primaryData[0] != 0) {
                                moveByAmount(enemy.primaryData[0], enemy);
                            }
                            spawnEffect((byte) 1, enemy, true);
                            // Type 22 strikes once at frame 5, then sets deathFlag to 1 and moves
                            // to state -1 in the same call.
                            enemy.deathFlag = 1;
                            enemy.setState((byte) -1);
                        }
                        break;

                    case 23:
                        // Type 23 lunges and fires on every tick of frames 1 to 4, not just once.
                        if (enemy.frameIndex > 0 && enemy.frameIndex < 5) {
                            if (enemy.primaryData[0] != 0) {
                                moveByAmount(enemy.primaryData[0], enemy);
                            }
                            spawnEffect((byte) 1, enemy, true);
                        }
                        break;

                    case 24:
                        if (enemy.frameIndex == 6) {
                            if (enemy.primaryData[0] != 0) {
                                moveByAmount(enemy.primaryData[0], enemy);
                            }
                            // Types 24 and 31 use the positional branch of spawnEffect for effect
                            // 44. For those types that branch spawns from part 0, at 8 units per
                            // tick.
                            spawnEffect((byte) 44, enemy, false);
                        }
                        break;

                    case 25:
                        if (enemy.frameIndex == 4) {
                            if (enemy.primaryData[0] != 0) {
                                moveByAmount(enemy.primaryData[0], enemy);
                            }
                            spawnEffect((byte) 1, enemy, true);
                        }
                        break;

                    case 28:
                        if (enemy.frameIndex == 6) {
                            if (enemy.primaryData[0] != 0) {
                                moveByAmount(enemy.primaryData[0], enemy);
                            }
                            spawnEffect((byte) 1, enemy, true);
                        }
                        break;

                    case 30:
                        if (enemy.frameIndex == 4) {
                            if (enemy.primaryData[0] != 0) {
                                moveByAmount(enemy.primaryData[0], enemy);
                            }
                            spawnEffect((byte) 1, enemy, true);
                        }
                        // Type 30 strikes twice in one state 9 animation: effect 1 at frame 4 and
                        // effect 2 at frame 11, each with the same lunge.
                        if (enemy.frameIndex == 11) {
                            if (enemy.primaryData[0] != 0) {
                                moveByAmount(enemy.primaryData[0], enemy);
                            }
                            spawnEffect((byte) 2, enemy, true);
                        }
                        break;

                    case 31:
                        if (enemy.frameIndex == 3) {
                            if (enemy.primaryData[0] != 0) {
                                moveByAmount(enemy.primaryData[0], enemy);
                            }
                            spawnEffect((byte) 44, enemy, false);
                        }
                        break;

                    case 32:
                        if (enemy.frameIndex == 11) {
                            if (enemy.primaryData[0] != 0) {
                                moveByAmount(enemy.primaryData[0], enemy);
                            }
                            spawnEffect((byte) 1, enemy, true);
                        }
                        break;

                    case 93:
                        if (enemy.frameIndex == 2) {
                            if (enemy.primaryData[0] != 0) {
                                moveByAmount(enemy.primaryData[0], enemy);
                            }
                            spawnEffect((byte) 22, enemy, true);
                        }
                        break;

                    case 98:
                        if (enemy.frameIndex == 2) {
                            if (enemy.primaryData[0] != 0) {
                                moveByAmount(enemy.primaryData[0], enemy);
                            }
                            spawnEffect((byte) 1, enemy, true);
                        }
                        break;
                }
                break;

            case 11:
                switch (enemy.typeId) {
                    case 93:
                        if (enemy.frameIndex == 3) {
                            if (enemy.primaryData[0] != 0) {
                                moveByAmount(enemy.primaryData[0], enemy);
                            }
                            spawnEffect((byte) 23, enemy, true);
                        }
                        break;

                    case 98:
                        if (enemy.frameIndex == 2) {
                            // For type 98 the chained attacks read different lunge slots: state 11
                            // uses primaryData[1], while states 9 and 12 use primaryData[0]. Type
                            // 93 uses primaryData[2] in states 12 and 13.
                            if (enemy.primaryData[1] != 0) {
                                moveByAmount(enemy.primaryData[1], enemy);
                            }
                            spawnEffect((byte) 2, enemy, true);
                        }
                        break;
                }
                break;

            case 12:
                switch (enemy.typeId) {
                    case 93:
                        if (enemy.frameIndex == 3) {
                            if (enemy.primaryData[2] != 0) {
                                moveByAmount(enemy.primaryData[2], enemy);
                            }
                            spawnEffect((byte) 24, enemy, true);
                        }
                        break;

                    case 98:
                        if (enemy.frameIndex == 3) {
                            if (enemy.primaryData[0] != 0) {
                                moveByAmount(enemy.primaryData[0], enemy);
                            }
                            spawnEffect((byte) 3, enemy, true);
                        }
                        break;
                }
                break;

            case 13:
                switch (enemy.typeId) {
                    case 93:
                        if (enemy.frameIndex == 3) {
                            if (enemy.primaryData[2] != 0) {
                                // The lunge shrinks with the frame: a primaryData[2] of 10 moves 7,
                                // 6, 5, 4, 3 and 2 units over frames 3 to 8. Only a zero
                                // primaryData[2] skips the move, so a value smaller than the frame
                                // index gives a negative step that moves the enemy backward.
                                moveByAmount(enemy.primaryData[2] - enemy.frameIndex, enemy);
                            }
                            spawnEffect((byte) 25, enemy, true);
                        }
                        if (enemy.frameIndex == 4) {
                            if (enemy.primaryData[2] != 0) {
                                moveByAmount(enemy.primaryData[2] - enemy.frameIndex, enemy);
                            }
                            spawnEffect((byte) 25, enemy, true);
                        }
                        if (enemy.frameIndex == 5) {
                            if (enemy.primaryData[2] != 0) {
                                moveByAmount(enemy.primaryData[2] - enemy.frameIndex, enemy);
                            }
                            spawnEffect((byte) 25, enemy, true);
                        }
                        if (enemy.frameIndex == 6) {
                            if (enemy.primaryData[2] != 0) {
                                moveByAmount(enemy.primaryData[2] - enemy.frameIndex, enemy);
                            }
                            spawnEffect((byte) 25, enemy, true);
                        }
                        if (enemy.frameIndex == 7) {
                            if (enemy.primaryData[2] != 0) {
                                moveByAmount(enemy.primaryData[2] - enemy.frameIndex, enemy);
                            }
                            spawnEffect((byte) 25, enemy, true);
                        }
                        if (enemy.frameIndex == 8) {
                            if (enemy.primaryData[2] != 0) {
                                moveByAmount(enemy.primaryData[2] - enemy.frameIndex, enemy);
                            }
                            spawnEffect((byte) 26, enemy, true);
                        }
                        break;

                    case 98:
                        // Type 98's state 13 fires effect 4 on frames 2 to 5 and effect 5 on frame
                        // 7, without any lunge.
                        if (enemy.frameIndex == 2) {
                            spawnEffect((byte) 4, enemy, true);
                        }
                        if (enemy.frameIndex == 3) {
                            spawnEffect((byte) 4, enemy, true);
                        }
                        if (enemy.frameIndex == 4) {
                            spawnEffect((byte) 4, enemy, true);
                        }
                        if (enemy.frameIndex == 5) {
                            spawnEffect((byte) 4, enemy, true);
                        }
                        if (enemy.frameIndex == 7) {
                            spawnEffect((byte) 5, enemy, true);
                        }
                        // At frame 3, after effect 4 has fired, a coin flip on
                        // nextPositiveRandom() switches the enemy to state 29 and cuts the attack
                        // short.
                        if (enemy.frameIndex == 3) {
                            if (GameEngine.nextPositiveRandom() % 2 == 0) {
                                enemy.setState((byte) 29);
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Returns {within horizontal range, facing the target}. The target is companion when one is
     * set, except that type 97 always measures against the player. GameEngine.player must be
     * non-null either way.
     */
    private static boolean[] getProximity(Character enemy) {
        // Reach is compared with the absolute fixed-point difference, so pathGrid[0][0] is in the
        // same fixed units as posX. A diff of 0 or more means the enemy is at or right of its
        // target, so mode 2 counts as facing toward smaller x. An enemy level with the target
        // counts as facing it only in mode 2.
        boolean[] result = new boolean[]{false, false};
        int diff = enemy.posX - GameEngine.player.posX;
        if (GameEngine.companion != null && enemy.typeId != 97) {
            diff = enemy.posX - GameEngine.companion.posX;
        }
        if (GameEngine.abs(diff) <= enemy.pathGrid[0][0]) {
            result[0] = true;
        }
        if (diff >= 0 && enemy.facingDir == 2 || diff < 0 && enemy.facingDir == 0) {
            result[1] = true;
        }
        return result;
    }

    /**
     * Returns whether the vertical gap to the same target that getProximity uses, in fixed units,
     * is within pathGrid[1][0].
     */
    private static boolean isNearY(Character enemy) {
        boolean result = false;
        int diff = enemy.posY - GameEngine.player.posY;
        if (GameEngine.companion != null && enemy.typeId != 97) {
            diff = enemy.posY - GameEngine.companion.posY;
        }
        if (GameEngine.abs(diff) <= enemy.pathGrid[1][0]) {
            result = true;
        }
        return result;
    }

    /**
     * In reach, the enemy is marked attacking with a shieldCounter of 4; out of reach it runs the
     * normal AI.
     */
    public static void updateAware(Character enemy) {

        if (GameEngine.collidesNearView(enemy)) {
            // The in-reach branch sets moveState and shieldCounter only; it neither runs the AI
            // nor advances the animation.
            enemy.moveState = 1;
            enemy.shieldCounter = 4;
        } else {
            updateAi(enemy);
        }
    }

    /**
     * Each sighting reloads maxDelay from minDelay. After that many ticks without one, the
     * enemy gives up: its origin moves to where it stands and moveState goes back to 0.
     */
    public static void updateCooldown(Character enemy) {
        // Worked case: with minDelay 30, a sighting sets maxDelay to 30. The next 30 ticks without
        // one count it down to 0, and the 31st resets the origin and moveState. Unlike
        // updateAware, this method always runs nextFrame and never calls updateAi.
        if (GameEngine.collidesNearView(enemy)) {
            enemy.maxDelay = enemy.minDelay;
            enemy.moveState = 1;
            enemy.shieldCounter = 4;
        } else if (enemy.maxDelay > 0) {
            enemy.maxDelay--;
        } else {
            enemy.maxDelay = enemy.minDelay;
            enemy.originX = enemy.posX;
            enemy.moveState = 0;
        }
        enemy.nextFrame();
    }

    /**
     * An enemy that is not visible is parked in state 1 with moveState 2.
     */
    public static void updateRoam(Character enemy) {
        if (GameEngine.collidesWithView(enemy)) {
            updateAi(enemy);
        } else {
            enemy.setState((byte) 1);
            enemy.moveState = 2;
        }
    }


    /**
     * Enemy decision layer. Range, facing and level are measured once at the start, against the
     * companion or the player. Each state reads those results, even after a state change earlier
     * in the same call. States 0, 1, 2, 3 and the chained attacks 9, 11, 12 and 13 are decided
     * here; the others are handed on.
     */
    public static void updateAi(Character enemy) {
        boolean[] horizontalHit = getProximity(enemy);
        boolean verticalHit = isNearY(enemy);
        switch (enemy.state) {
            case 0:
                if (enemy.typeId == 22) {
                    // type 22 flies straight toward the player
                    if (horizontalHit[0] && verticalHit) {
                        enemy.setState((byte) 1);
                        return;
                    }
                    if (horizontalHit[1]) {
                        // The chase aims at the player even when companion is set, though the
                        // range tests above measured against companion.
                        moveToward(GameEngine.player.posX >> 7, GameEngine.player.posY >> 7, enemy);
                    } else {
                        enemy.toggleFacing();
                    }
                    enemy.nextFrame();
                } else if (enemy.moveState == 0) {
                    enemy.moveHorizontal();
                    enemy.nextFrame();
                } else if (horizontalHit[0]) {
                    enemy.setState((byte) 1);
                    return;
                } else {
                    if (horizontalHit[1]) {
                        enemy.patrol();
                    } else {
                        enemy.toggleFacing();
                    }
                    enemy.nextFrame();
                }
                break;

            case 1:
                if (horizontalHit[0]) {
                    // In range, type 97 does nothing here but animate.
                    if (enemy.typeId != 97) {
                        // An enemy not facing the target turns first and tests again next tick.
                        // One that is facing and level starts attack 9 with counter cleared.
                        if (!horizontalHit[1]) {
                            enemy.toggleFacing();
                            enemy.clearHit();
                        } else if (verticalHit) {
                            enemy.counter = 0;
                            enemy.setState((byte) 9);
                            enemy.clearHit();
                            return;
                        } else if (enemy.typeId == 22) {
                            enemy.clearHit();
                            enemy.setState((byte) 0);
                        } else {
                            int targetY = GameEngine.player.posY;
                            if (GameEngine.companion != null) {
                                targetY = GameEngine.companion.posY;
                            }
                            // A positive gap means the enemy is below its target, as y grows
                            // downward. Type 93 then goes to state 12. Other types, except 98,
                            // attack when the player is jumping or falling. Otherwise a grounded
                            // enemy jumps when nextPositiveRandom() % 15 is 0. The airborne test
                            // reads the player even when companion is the target.
                            if (enemy.posY - targetY > 0) {
                                if (enemy.typeId == 93) {
                                    enemy.setState((byte) 12);
                                } else if ((GameEngine.player.isJumping || GameEngine.player.isFalling) && enemy.typeId !=
                                        98) {
                                    enemy.counter = 0;
                                    enemy.setState((byte) 9);
                                    enemy.clearHit();
                                } else if (!enemy.isJumping && GameEngine.nextPositiveRandom() % 15 == 0) {
                                    enemy.startJump();
                                }
                            } else {
                                // At or above the target's height, the enemy tries to drop and
                                // patrols.
                                enemy.tryDrop();
                                enemy.patrol();
                            }
                            // registerHit runs on every outcome of this branch, including right
                            // after the clearHit of the airborne-attack case.
                            enemy.registerHit();
                        }
                    }
                } else {
                    // Out of range, the enemy clears its hit and leaves for state 0 when
                    // nextPositiveRandom() % 15 is 0; type 98 always leaves.
                    enemy.clearHit();
                    if (GameEngine.nextPositiveRandom() % 15 == 0 || enemy.typeId == 98) {
                        enemy.setState((byte) 0);
                    }
                }
                enemy.nextFrame();
                break;

            case 9:
                if (enemy.state != -1) {
                    updateScriptEvents(enemy);
                }
                // Until counter passes randomOffset, the enemy keeps turning to face the target. After
                // that the attack animation plays out and the enemy returns to state 1.
                if (enemy.counter > enemy.randomOffset) {
                    if (enemy.advanceFrame()) {
                        enemy.counter = 0;
                        enemy.setState((byte) 1);
                    }
                } else if (!horizontalHit[1]) {
                    enemy.toggleFacing();
                }
                // Past frame secondaryData[0], a target still in range, faced and level chains the
                // attack into state 11. States 11 and 12 chain the same way into 12 and 13, using
                // secondaryData[1] and secondaryData[2].
                if (enemy.secondaryData != null && enemy.frameIndex > enemy.secondaryData[0]) {
                    if (horizontalHit[0] && horizontalHit[1] && verticalHit) {
                        enemy.counter = 0;
                        enemy.setState((byte) 11);
                    }
                }
                // counter counts the ticks spent in state 9. Each entry into state 9 in this
                // method clears counter first, so randomOffset is the number of tracking ticks.
                enemy.counter++;
                break;

            case 11:
                updateScriptEvents(enemy);
                // Returns to state 1 when this attack's animation ends.
                if (enemy.advanceFrame()) {
                    enemy.setState((byte) 1);
                }
                // States 11 and 12 read secondaryData.length, so secondaryData must be set for any enemy
                // that can reach them.
                if (enemy.secondaryData.length > 1) {
                    if (enemy.frameIndex > enemy.secondaryData[1] && horizontalHit[0] && horizontalHit[1] && verticalHit) {
                        enemy.counter = 0;
                        enemy.setState((byte) 12);
                    }
                }
                break;

            case 12:
                updateScriptEvents(enemy);
                if (enemy.advanceFrame()) {
                    enemy.setState((byte) 1);
                }
                // Unlike the earlier links, the step from 12 into 13 tests neither range, facing
                // nor level; passing frame secondaryData[2] is enough.
                if (enemy.secondaryData.length > 2) {
                    if (enemy.frameIndex > enemy.secondaryData[2]) {
                        enemy.counter = 0;
                        enemy.setState((byte) 13);
                    }
                }
                break;

            case 13:
                updateScriptEvents(enemy);
                if (enemy.advanceFrame()) {
                    enemy.setState((byte) 1);
                }
                break;

            case 2:
            case 3:
                // In the air the enemy steers the same way in and out of range: it patrols while
                // facing the target and turns when not. Only type 98, when in range, facing and
                // level, breaks off into attack 31.
                if (horizontalHit[0]) {
                    if (horizontalHit[1]) {
                        if (verticalHit) {
                            if (enemy.typeId == 98) {
                                enemy.counter = 0;
                                enemy.setState((byte) 31);
                                enemy.clearHit();
                                return;
                            }
                            enemy.patrol();
                        }
                        enemy.patrol();
                    } else {
                        enemy.toggleFacing();
                    }
                    enemy.nextFrame();
                    break;
                }
                if (horizontalHit[1]) {
                    enemy.patrol();
                } else {
                    enemy.toggleFacing();
                }
                enemy.nextFrame();
                break;

            case 4:
                updateState(enemy);
                break;

            case 5:
                updateState(enemy);
                break;

            case 6:
                updateState(enemy);
                break;

            case 7:
                updateState(enemy);
                break;

            case 8:
                updateState(enemy);
                break;

            case 29:
                updateEnemyType(enemy);
                break;

            // Same as state 31 in updateEnemyType, except that the effect fires at frame 0. The
            // follow-up state is 2 while rising and 3 otherwise.
            case 31:
                if (enemy.frameIndex == 0) {
                    spawnEffect((byte) 16, enemy, true);
                }
                if (enemy.advanceFrame()) {
                    if (enemy.speedY < 0) {
                        enemy.setState((byte) 2);
                    } else {
                        enemy.setState((byte) 3);
                    }
                }
                break;
        }
    }

    /**
     * Moves one tick toward a point given in whole units and returns true only when both axes
     * arrive in the same call. Types 90 to 93 and 22 steer along the straight line at speed
     * statValues[0]. All other types move each axis on its own.
     */
    private static boolean moveToward(int toX, int toY, Character sprite) {
        boolean result = false;
        int targetX = 0;
        int targetY = 0;
        int arrivedX = 0;
        int arrivedY = 0;
        targetX = GameEngine.toFixed(toX);
        targetY = GameEngine.toFixed(toY);
        if (sprite.typeId == 90 || sprite.typeId == 91 || sprite.typeId == 92 || sprite.typeId == 93 || sprite.typeId == 22) {
            int speed = sprite.statValues[0];
            // The difference (targetX - posX) is what gets shifted, since subtraction binds
            // tighter than >>. Shrinking both offsets by 8 cuts the squared sum by 64, which
            // leaves more room before int overflow, and the ratio dx / dist is unchanged.
            int dx = targetX - sprite.posX >> 3;
            int dy = targetY - sprite.posY >> 3;
            int dist = 0;
            if ((dist = GameEngine.sqrtFixed(dx * dx + dy * dy)) == 0) {
                sprite.speedX = 0;
                sprite.speedY = 0;
            } else {
                sprite.speedX = (short) (speed * dx / dist);
                sprite.speedY = (short) (speed * dy / dist);
            }
            // Each axis moves while the step lands on or short of the target. A step that would
            // pass it, or a zero speed, snaps the axis onto the target and marks it arrived. A
            // target straight below therefore snaps x at once, since speedX is 0.
            if (sprite.speedX < 0 && sprite.posX + sprite.speedX >= targetX || sprite.speedX > 0 && sprite.posX +
                    sprite.speedX <= targetX) {
                sprite.posX += sprite.speedX;
            } else {
                sprite.posX = targetX;
                arrivedX = 1;
            }
            if (sprite.speedY < 0 && sprite.posY + sprite.speedY >= targetY || sprite.speedY > 0 && sprite.posY +
                    sprite.speedY <= targetY) {
                sprite.posY += sprite.speedY;
            } else {
                sprite.posY = targetY;
                arrivedY = 1;
            }
        } else {
            // Here speedX and speedY are used as per-axis step sizes. An axis within one step of
            // the target stops without snapping, so the sprite can rest up to one step short.
            if (sprite.posX + sprite.speedX < targetX) {
                sprite.posX += sprite.speedX;
            } else if (sprite.posX - sprite.speedX > targetX) {
                sprite.posX -= sprite.speedX;
            } else {
                arrivedX = 1;
            }
            if (sprite.posY + sprite.speedY < targetY) {
                sprite.posY += sprite.speedY;
            } else if (sprite.posY - sprite.speedY > targetY) {
                sprite.posY -= sprite.speedY;
            } else {
                arrivedY = 1;
            }
        }
        if (arrivedX != 0 && arrivedY != 0) {
            result = true;
        }
        return result;
    }

    /**
     * Flies a message box toward a point given in whole units, at a fixed 15 units per tick. It
     * returns true once both axes have arrived on the same call. Unlike moveToward it never snaps:
     * an axis whose next step would reach or pass the target stops where it is. The box can
     * therefore end up to one step short on each axis.
     */
    private static boolean moveTowardPoint(int toX, int toY, MessageBox sprite) {
        boolean result = false;
        int targetX = 0;
        int targetY = 0;
        int dx = 0;
        int dy = 0;
        int arrivedX = 0;
        int arrivedY = 0;
        targetX = GameEngine.toFixed(toX);
        targetY = GameEngine.toFixed(toY);
        int speed = GameEngine.toFixed(15);
        dx = targetX - sprite.posX >> 3;
        dy = targetY - sprite.posY >> 3;
        int dist = 0;
        if ((dist = GameEngine.sqrtFixed(dx * dx + dy * dy)) == 0) {
            sprite.speedX = 0;
            sprite.speedY = 0;
        } else {
            sprite.speedX = (short) (speed * dx / dist);
            sprite.speedY = (short) (speed * dy / dist);
        }
        // A step that would land exactly on the target is not taken either, as the comparisons are
        // strict.
        if (sprite.speedX < 0 && sprite.posX + sprite.speedX > targetX || sprite.speedX > 0 && sprite.posX +
                sprite.speedX < targetX) {
            sprite.posX += sprite.speedX;
        } else {
            arrivedX = 1;
        }
        if (sprite.speedY < 0 && sprite.posY + sprite.speedY > targetY || sprite.speedY > 0 && sprite.posY +
                sprite.speedY < targetY) {
            sprite.posY += sprite.speedY;
        } else {
            arrivedY = 1;
        }
        if (arrivedX != 0 && arrivedY != 0) {
            result = true;
        }
        return result;
    }

    /**
     * stepTable[slot][3] is the live countdown. It returns true on the tick it is already 0 and
     * otherwise decrements, so a countdown of N finishes on tick N + 1. Callers reload it from
     * stepTable[slot][2].
     */
    private static boolean countDown(byte slot, Character sprite) {
        boolean finished = false;
        if (sprite.stepTable[slot][3] == 0) {
            finished = true;
        } else {
            sprite.stepTable[slot][3]--;
        }
        return finished;
    }

    /**
     * Scripted boss loop over steps 0 to 10. Step 10 returns to 1, so step 0 is an opening wait
     * that plays only once. Targets in stepTable are in whole units, and the countdowns are in
     * ticks.
     */
    public static void updateStepA(Character sprite) {
        switch (stepA) {
            case 0:
                sprite.nextFrame();
                if (countDown(stepA, sprite)) {
                    // The finished row is refilled from its own column 2 before stepA moves on, so
                    // it is armed again for the next pass of the loop. Every step that ends on
                    // countDown in the four step loops reloads its row this way.
                    sprite.stepTable[stepA][3] = sprite.stepTable[stepA][2];
                    sprite.setState((byte) 0);
                    stepA++;
                }
                break;

            case 1:
                sprite.nextFrame();
                // Step 1 flies to the point in columns 0 and 1 of row 1, then starts the fan
                // attack of state 2.
                if (moveToward(sprite.stepTable[stepA][0], sprite.stepTable[stepA][1], sprite)) {
                    sprite.setState((byte) 2);
                    stepA++;
                }
                break;

            case 2:
                if (sprite.advanceFrame()) {
                    sprite.setState((byte) 1);
                    stepA++;
                }
                // The five angles rise from 45 to 135 in steps of 22 or 23. Each bullet leaves a
                // different body part, so the sprite needs parts 0 to 4.
                if (sprite.frameIndex == 10) {
                    // fan of five bullets, one from each body part
                    int bulletSpeed = GameEngine.toFixed(5);
                    int angle = 45;

                    //bullet 1
                    int[] spawnPos = sprite.getPartPosition(0, true, true);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 39, bulletSpeed, angle, sprite.facingDir, 0, sprite);
                    angle = 67;

                    //bullet 2
                    spawnPos = sprite.getPartPosition(1, true, true);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 39, bulletSpeed, angle, sprite.facingDir, 0, sprite);
                    angle = 90;

                    //bullet 3
                    spawnPos = sprite.getPartPosition(2, true, true);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 39, bulletSpeed, angle, sprite.facingDir, 0, sprite);
                    angle = 112;

                    //bullet 4
                    spawnPos = sprite.getPartPosition(3, true, true);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 39, bulletSpeed, angle, sprite.facingDir, 0, sprite);
                    angle = 135;

                    //bullet 5
                    spawnPos = sprite.getPartPosition(4, true, true);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 39, bulletSpeed, angle, sprite.facingDir, 0, sprite);
                }
                break;

            case 3:
                sprite.nextFrame();
                if (countDown(stepA, sprite)) {
                    sprite.stepTable[stepA][3] = sprite.stepTable[stepA][2];
                    sprite.setState((byte) 3);
                    stepA++;
                }
                break;

            case 4:
                if (sprite.advanceFrame()) {
                    sprite.frameIndex = 0;
                    // In step 4, row 4 is a repeat counter rather than a countdown: column 2
                    // counts finished plays and column 3 is the number wanted. With column 3 at 3,
                    // the animation plays three times from frame 0 and fires one shot at frame 10
                    // each time. Column 2 is then put back to 0 for the next loop.
                    sprite.stepTable[stepA][2]++;
                    if (sprite.stepTable[stepA][2] >= sprite.stepTable[stepA][3]) {
                        sprite.stepTable[stepA][2] = 0;
                        sprite.setState((byte) 1);
                        stepA++;
                    }
                }
                if (sprite.frameIndex == 10) {
                    int[] spawnPos = sprite.getPartPosition(2, true, true);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 38, GameEngine.toFixed(10), 90, sprite.facingDir, 0, sprite);
                }
                break;

            case 5:
                sprite.nextFrame();
                if (countDown(stepA, sprite)) {
                    sprite.stepTable[stepA][3] = sprite.stepTable[stepA][2];
                    sprite.setState((byte) 0);
                    stepA++;
                }
                break;

            case 6:
                sprite.nextFrame();
                // Step 6 lines up on the player's x at the sprite's own height, then lifts 10
                // units and starts state 4. Step 7 plays that animation once before state 5.
                if (moveToward(GameEngine.player.posX >> 7, sprite.posY >> 7, sprite)) {
                    sprite.posY -= GameEngine.toFixed(10);
                    sprite.setState((byte) 4);
                    stepA++;
                }
                break;

            case 7:
                if (sprite.advanceFrame()) {
                    sprite.setState((byte) 5);
                    stepA++;
                }
                break;

            case 8:
                sprite.nextFrame();
                // Speed grows by one unit per tick during the drop and is restored from
                // statValues[1] on arrival, so statValues[1] must hold the normal speed.
                sprite.statValues[0] += GameEngine.toFixed(1);
                spawnEffect((byte) 45, sprite, true);
                // Step 8 moves to the y in row 8, column 1, at the sprite's own x, firing effect
                // 45 on every tick. Arrival restores the speed, starts state 6 and shakes the
                // screen.
                if (moveToward(sprite.posX >> 7, sprite.stepTable[stepA][1], sprite)) {
                    sprite.statValues[0] = sprite.statValues[1];
                    sprite.setState((byte) 6);
                    stepA++;
                    GameEngine.startShake(8);
                }
                break;

            case 9:
                sprite.nextFrame();
                if (countDown(stepA, sprite)) {
                    sprite.stepTable[stepA][3] = sprite.stepTable[stepA][2];
                    sprite.setState((byte) 7);
                    stepA++;
                }
                break;

            case 10:
                sprite.nextFrame();
                // Step 10 moves to the y in row 10, column 1, and returns to step 1, skipping the
                // opening wait.
                if (moveToward(sprite.posX >> 7, sprite.stepTable[stepA][1], sprite)) {
                    sprite.setState((byte) 0);
                    stepA = 1;
                }
                break;
        }
    }

    /**
     * Returns the point at the given distance and angle from the sprite. The >> 14 treats sine and
     * cosine as scaled by 16384. Since x uses cosine and y uses sine, angle 0 points along +x,
     * 90 along +y (down) and 180 along -x.
     */
    private static int[] offsetPosition(Character sprite, int distance, int angle) {
        int[] spawnpoint = new int[]{0, 0};
        spawnpoint[0] = sprite.posX + (GameEngine.cosine(angle) * distance >> 14);
        spawnpoint[1] = sprite.posY + (GameEngine.sine(angle) * distance >> 14);
        return spawnpoint;
    }

    /**
     * Boss loop over steps 0 to 5; step 5 returns to step 1, so step 0 is an opening wait. It
     * flies to a point, fires a timed volley of five shots, flies again, plays a shaking attack
     * and waits. Targets are whole units and waits are ticks, both taken from stepTable.
     */
    public static void updateStepB(Character sprite) {
        switch (stepB) {
            case 0:
                sprite.nextFrame();
                if (countDown(stepB, sprite)) {
                    sprite.stepTable[stepB][3] = sprite.stepTable[stepB][2];
                    sprite.setState((byte) 0);
                    stepB++;
                }
                break;

            case 1:
                sprite.nextFrame();
                if (moveToward(sprite.stepTable[stepB][0], sprite.stepTable[stepB][1], sprite)) {
                    // Facing is forced to 0 on arrival, so the volley in step 2 is fired with mode
                    // 0.
                    sprite.facingDir = 0;
                    sprite.setState((byte) 1);
                    stepB++;
                }
                break;

            case 2:
                sprite.nextFrame();
                int shotOffset = GameEngine.toFixed(100);
                int angle = 0;
                int[] spawnPos = null;
                // The volley is timed off the countdown: shots fire when column 3 has fallen 38,
                // 31, 24, 17 and 10 ticks below column 2, seven ticks apart. Column 2 must be at
                // least 38 for the first shot to happen. On the first pass the timing relies on
                // column 3 starting equal to column 2. Each shot spawns 100 units out at offset
                // angles 120 to 240, all on the smaller-x side.
                if (sprite.stepTable[stepB][3] == sprite.stepTable[stepB][2] - 38) {
                    angle = 130;
                    spawnPos = offsetPosition(sprite, shotOffset, 120);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 41, 0, angle, sprite.facingDir, 0, sprite);
                }
                if (sprite.stepTable[stepB][3] == sprite.stepTable[stepB][2] - 31) {
                    angle = 110;
                    spawnPos = offsetPosition(sprite, shotOffset, 150);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 41, 0, angle, sprite.facingDir, 0, sprite);
                }
                if (sprite.stepTable[stepB][3] == sprite.stepTable[stepB][2] - 24) {
                    angle = 90;
                    spawnPos = offsetPosition(sprite, shotOffset, 180);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 41, 0, angle, sprite.facingDir, 0, sprite);
                }
                if (sprite.stepTable[stepB][3] == sprite.stepTable[stepB][2] - 17) {
                    angle = 70;
                    spawnPos = offsetPosition(sprite, shotOffset, 210);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 41, 0, angle, sprite.facingDir, 0, sprite);
                }
                if (sprite.stepTable[stepB][3] == sprite.stepTable[stepB][2] - 10) {
                    angle = 50;
                    spawnPos = offsetPosition(sprite, shotOffset, 240);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 41, 0, angle, sprite.facingDir, 0, sprite);
                }
                if (countDown(stepB, sprite)) {
                    sprite.stepTable[stepB][3] = sprite.stepTable[stepB][2];
                    sprite.setState((byte) 0);
                    stepB++;
                }
                break;

            case 3:
                sprite.nextFrame();
                if (moveToward(sprite.stepTable[stepB][0], sprite.stepTable[stepB][1], sprite)) {
                    sprite.setState((byte) 2);
                    stepB++;
                }
                break;

            case 4:
                if (sprite.advanceFrame()) {
                    sprite.setState((byte) 1);
                    stepB++;
                }
                // Frames 12 and 24 fire effect 40 with shake 6, and frame 41 fires effect 46 with
                // shake 8.
                if (sprite.frameIndex == 12) {
                    spawnEffect((byte) 40, sprite, true);
                    GameEngine.startShake(6);
                }
                if (sprite.frameIndex == 24) {
                    spawnEffect((byte) 40, sprite, true);
                    GameEngine.startShake(6);
                }
                if (sprite.frameIndex == 41) {
                    spawnEffect((byte) 46, sprite, true);
                    GameEngine.startShake(8);
                }
                break;

            case 5:
                sprite.nextFrame();
                if (countDown(stepB, sprite)) {
                    sprite.stepTable[stepB][3] = sprite.stepTable[stepB][2];
                    sprite.setState((byte) 0);
                    // Step 5 waits out its countdown and then jumps back to step 1.
                    stepB = 1;
                }
                break;
        }
    }

    /**
     * Same loop shape as updateStepB over steps 0 to 4, with step 4 returning to step 1. Its
     * volley sits on the other side, and its step 3 chases the player. After the switch, the
     * sprite is kept facing the player while actionIndex is 0.
     */
    public static void updateStepC(Character sprite) {
        switch (stepC) {
            case 0:
                sprite.nextFrame();
                if (countDown(stepC, sprite)) {
                    sprite.stepTable[stepC][3] = sprite.stepTable[stepC][2];
                    sprite.setState((byte) 0);
                    stepC++;
                }
                break;

            case 1:
                sprite.nextFrame();
                if (moveToward(sprite.stepTable[stepC][0], sprite.stepTable[stepC][1], sprite)) {
                    sprite.facingDir = 0;
                    sprite.setState((byte) 1);
                    stepC++;
                }
                break;

            case 2:
                sprite.nextFrame();
                int shootRadius = GameEngine.toFixed(100);
                int angle = 0;
                int[] spawnPos = null;
                if (sprite.stepTable[stepC][3] == sprite.stepTable[stepC][2] - 38) {
                    angle = 130;
                    // Offset angles run from 60 down to -60, where cosine is positive, so all five
                    // shots spawn on the larger-x side, mirroring updateStepB. The timing and shot
                    // angles are the same.
                    spawnPos = offsetPosition(sprite, shootRadius, 60);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 47, 0, angle, sprite.facingDir, 0, sprite);
                }
                if (sprite.stepTable[stepC][3] == sprite.stepTable[stepC][2] - 31) {
                    angle = 110;
                    spawnPos = offsetPosition(sprite, shootRadius, 30);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 47, 0, angle, sprite.facingDir, 0, sprite);
                }
                if (sprite.stepTable[stepC][3] == sprite.stepTable[stepC][2] - 24) {
                    angle = 90;
                    spawnPos = offsetPosition(sprite, shootRadius, 0);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 47, 0, angle, sprite.facingDir, 0, sprite);
                }
                if (sprite.stepTable[stepC][3] == sprite.stepTable[stepC][2] - 17) {
                    angle = 70;
                    spawnPos = offsetPosition(sprite, shootRadius, -30);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 47, 0, angle, sprite.facingDir, 0, sprite);
                }
                if (sprite.stepTable[stepC][3] == sprite.stepTable[stepC][2] - 10) {
                    angle = 50;
                    spawnPos = offsetPosition(sprite, shootRadius, -60);
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 47, 0, angle, sprite.facingDir, 0, sprite);
                }
                if (countDown(stepC, sprite)) {
                    sprite.stepTable[stepC][3] = sprite.stepTable[stepC][2];
                    sprite.setState((byte) 0);
                    stepC++;
                }
                break;

            case 3:
                // Step 3 depends on the current action. With actionIndex 0 the sprite chases a
                // point 40 units above the player and calls setState(2) on arrival. With
                // actionIndex 2 it plays that action once and calls setState(0). The step ends on
                // its countdown whichever part is running.
                if (sprite.actionIndex == 2) {
                    if (sprite.advanceFrame()) {
                        sprite.setState((byte) 0);
                    }
                } else if (sprite.actionIndex == 0) {
                    sprite.nextFrame();
                    if (moveToward(GameEngine.player.posX >> 7, (GameEngine.player.posY >> 7) - 40, sprite)) {
                        sprite.setState((byte) 2);
                    }
                }
                if (sprite.actionIndex == 2 && sprite.frameIndex == 3) {
                    spawnEffect((byte) 48, sprite, true);
                }
                if (countDown(stepC, sprite)) {
                    sprite.stepTable[stepC][3] = sprite.stepTable[stepC][2];
                    sprite.setState((byte) 1);
                    stepC++;
                }
                break;

            case 4:
                sprite.nextFrame();
                if (countDown(stepC, sprite)) {
                    sprite.stepTable[stepC][3] = sprite.stepTable[stepC][2];
                    sprite.setState((byte) 0);
                    stepC = 1;
                }
                break;
        }
        // Facing is updated only while actionIndex is 0: mode 2 when the sprite is right of the
        // player, 0 otherwise. setStateSecondary(0) runs only on an actual turn. GameEngine.player
        // must be non-null here.
        if (sprite.actionIndex == 0) {
            if (sprite.posX > GameEngine.player.posX) {
                if (sprite.facingDir != 2) {
                    sprite.facingDir = 2;
                    sprite.setStateSecondary((byte) 0);
                }
            } else if (sprite.facingDir != 0) {
                sprite.facingDir = 0;
                sprite.setStateSecondary((byte) 0);
            }
        }
    }

    /**
     * Boss loop over steps 0 to 3 that returns to step 0, so unlike the other three loops it has
     * no one-time opening wait. Each step ends on its countdown. Step 0 fires bullet 49 from the
     * sprite's position as it ends, and step 2 fires two bullet 50 shots as it ends. Facing
     * follows the player as in updateStepC.
     */
    public static void updateStepD(Character sprite) {
        int[] spawnPos;
        switch (stepD) {
            case 0:
                sprite.nextFrame();
                if (countDown(stepD, sprite)) {
                    sprite.stepTable[stepD][3] = sprite.stepTable[stepD][2];
                    sprite.setState((byte) 2);
                    spawnPos = new int[]{sprite.posX, sprite.posY};
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 49, GameEngine.toFixed(5), 0, sprite.facingDir, 0,
                            sprite);
                    stepD++;
                }
                break;

            case 1:
                sprite.nextFrame();
                if (countDown(stepD, sprite)) {
                    sprite.stepTable[stepD][3] = sprite.stepTable[stepD][2];
                    sprite.setState((byte) 3);
                    stepD++;
                }
                break;

            case 2:
                // During step 2, an actionIndex of 3 plays through and then calls setState(1); any
                // other action loops with nextFrame.
                if (sprite.actionIndex == 3) {
                    if (sprite.advanceFrame()) {
                        sprite.setState((byte) 1);
                    }
                } else {
                    sprite.nextFrame();
                }
                if (countDown(stepD, sprite)) {
                    sprite.stepTable[stepD][3] = sprite.stepTable[stepD][2];
                    sprite.setState((byte) 4);
                    // The pair spawns 100 units to each side of the sprite and 50 units below it,
                    // with zero speed and angle.
                    spawnPos = new int[]{sprite.posX + GameEngine.toFixed(100), sprite.posY + GameEngine.toFixed(50)};
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 50, 0, 0, sprite.facingDir, 0, sprite);
                    spawnPos = new int[]{sprite.posX - GameEngine.toFixed(100), sprite.posY + GameEngine.toFixed(50)};
                    GameEngine.addBullet(spawnPos[0], spawnPos[1], (byte) 50, 0, 0, sprite.facingDir, 0, sprite);
                    stepD++;
                }
                break;

            case 3:
                sprite.advanceFrameTo(8);
                if (countDown(stepD, sprite)) {
                    sprite.stepTable[stepD][3] = sprite.stepTable[stepD][2];
                    sprite.setState((byte) 1);
                    stepD = 0;
                }
                break;
        }
        if (sprite.actionIndex == 0) {
            if (sprite.posX > GameEngine.player.posX) {
                if (sprite.facingDir != 2) {
                    sprite.facingDir = 2;
                    sprite.setStateSecondary((byte) 0);
                }
            } else if (sprite.facingDir != 0) {
                sprite.facingDir = 0;
                sprite.setStateSecondary((byte) 0);
            }
        }
    }

    /**
     * Overwrites every row of the history with the sprite's current pose, so a later shiftHistory
     * places every follower on the sprite instead of on old rows. Each row holds action, frame, x,
     * y and facing, in that order.
     */
    public static void recordHistory(int[][] history, Character sprite) {
        for (int i = 0; i < history.length; i++) {
            history[i][0] = sprite.actionIndex;
            history[i][1] = sprite.frameIndex;
            history[i][2] = sprite.posX;
            history[i][3] = sprite.posY;
            history[i][4] = sprite.facingDir;
        }
    }

    /**
     * Pushes the sprite's pose into row 0, shifts older rows toward the end, then puts each body
     * part on an older row so the parts trail the sprite. Part i reads row max - 2i: with 7 rows
     * and 3 parts they replay rows 6, 4 and 2, so part 0 lags furthest. The history needs at least
     * 2 × parts − 1 rows, or the index goes negative.
     */
    public static void shiftHistory(int[][] history, SpritePlayer[] bodyParts, Character sprite) {
        int max = history.length - 1;
        // The copy runs from the end downward, so each row is read before it is overwritten.
        for (int i = max; i > 0; i--) {
            history[i][0] = history[i - 1][0];
            history[i][1] = history[i - 1][1];
            history[i][2] = history[i - 1][2];
            history[i][3] = history[i - 1][3];
            history[i][4] = history[i - 1][4];
        }
        history[0][0] = sprite.actionIndex;
        history[0][1] = sprite.frameIndex;
        history[0][2] = sprite.posX;
        history[0][3] = sprite.posY;
        history[0][4] = sprite.facingDir;
        for (int i = 0; i < bodyParts.length; i++) {
            bodyParts[i].posX = history[max - (i << 1)][2];
            bodyParts[i].posY = history[max - (i << 1)][3];
            bodyParts[i].selectAction(history[max - (i << 1)][0]);
            bodyParts[i].setFrameIndex(history[max - (i << 1)][1]);
            byte mode = (byte) history[max - (i << 1)][4];
            bodyParts[i].setTransform(mode);
            // A replayed attack frame fires its effect again from the body part, through spawnAt1.
            // spawnAt1 hands GameEngine.player to addBullet, where spawnEffect hands over the
            // attacker.
            switch (bodyParts[i].actionIndex) {
                case 9:
                    if (bodyParts[i].frameIndex == 2) {
                        spawnAt1((byte) 1, bodyParts[i], mode);
                    }
                    break;

                case 11:
                    if (bodyParts[i].frameIndex == 2) {
                        spawnAt1((byte) 2, bodyParts[i], mode);
                    }
                    break;

                case 12:
                    if (bodyParts[i].frameIndex == 3) {
                        spawnAt1((byte) 3, bodyParts[i], mode);
                    }
                    break;

                case 13:
                    if (bodyParts[i].frameIndex == 7) {
                        spawnAt1((byte) 5, bodyParts[i], mode);
                    }
                    break;

                case 30:
                    if (bodyParts[i].frameIndex == 3) {
                        spawnAt1((byte) 14, bodyParts[i], mode);
                    }
                    if (bodyParts[i].frameIndex == 4) {
                        spawnAt1((byte) 14, bodyParts[i], mode);
                    }
                    if (bodyParts[i].frameIndex == 5) {
                        spawnAt1((byte) 14, bodyParts[i], mode);
                    }
                    if (bodyParts[i].frameIndex == 6) {
                        spawnAt1((byte) 15, bodyParts[i], mode);
                    }
                    break;

                case 31:
                    if (bodyParts[i].frameIndex == 1) {
                        spawnAt1((byte) 16, bodyParts[i], mode);
                    }
                    break;
            }
        }
    }

    /**
     * Same trail as shiftHistory, but with a stride of one row per part: part i replays row max -
     * i, so the history needs at least as many rows as parts. Facing is taken from
     * sprite.transforms for the current action, and no attack effects are replayed.
     */
    public static void shiftHistoryFrom(int[][] history, SpritePlayer[] bodyParts, SpritePlayer sprite) {
        int max = history.length - 1;
        for (int i = max; i > 0; i--) {
            history[i][0] = history[i - 1][0];
            history[i][1] = history[i - 1][1];
            history[i][2] = history[i - 1][2];
            history[i][3] = history[i - 1][3];
            history[i][4] = history[i - 1][4];
        }
        history[0][0] = sprite.actionIndex;
        history[0][1] = sprite.frameIndex;
        history[0][2] = sprite.posX;
        history[0][3] = sprite.posY;
        history[0][4] = sprite.transforms[history[0][0]];
        for (int i = 0; i < bodyParts.length; i++) {
            bodyParts[i].posX = history[max - i][2];
            bodyParts[i].posY = history[max - i][3];
            bodyParts[i].selectAction(history[max - i][0]);
            bodyParts[i].setFrameIndex(history[max - i][1]);
            bodyParts[i].setTransform((byte) history[max - i][4]);
        }
    }

    /**
     * Fires the effect over the bounds of part 1 of the given sprite, in the given mode.
     */
    private static void spawnAt1(byte effectId, SpritePlayer sprite, byte mode) {
        int[] partData = sprite.getPartBounds(1, true, true);
        GameEngine.addBullet(effectId, partData, GameEngine.player, mode);
    }

    /**
     * Fires effectId from the sprite's own position at 1 unit per tick and angle 0, passing
     * GameEngine.player to addBullet.
     */
    public static void spawnAt(byte effectId, Character sprite) {
        int[] partData = new int[]{sprite.posX, sprite.posY};
        int speed = GameEngine.toFixed(1);
        GameEngine.addBullet(partData[0], partData[1], effectId, speed, 0, sprite.facingDir, 0, GameEngine.player);
    }

    /**
     * Fires an effect for an attacker in one of two forms. With raw set, it passes a part's bounds
     * to addBullet. Otherwise it spawns a shot at a part's position, with a speed and angle picked
     * per effect id.
     */
    private static void spawnEffect(byte effectId, Character sprite, boolean raw) {
        if (raw) {
            // The effect uses part 1 by default and part 0 for effect 43.
            int partIndex = 1;
            if (effectId == 43) {
                partIndex = 0;
            }
            int[] partData = sprite.getPartBounds(partIndex, true, true);
            switch (effectId) {
                case 20:
                    // Effect 20 fires twice: first over part 1, then over part 2 through the
                    // shared call below.
                    GameEngine.addBullet(effectId, partData, sprite, sprite.facingDir);
                    partData = sprite.getPartBounds(2, true, true);
                    break;

                case 33:
                case 42:
                    // Effects 33 and 42 cover the whole view, 240 by 320 units from the camera
                    // origin, instead of a body part.
                    partData = new int[]{GameEngine.toFixed(GameEngine.cameraX), GameEngine.toFixed(GameEngine.cameraY), GameEngine.toFixed(240), GameEngine.toFixed(320)};
                    break;
            }
            GameEngine.addBullet(effectId, partData, sprite, sprite.facingDir);
        } else {
            // Part 2 is the default, 0 for effect 17 and 3 for effect 9. Types 24 and 31 override
            // both and always use part 0.
            int partIndex = 2;
            if (effectId == 17) {
                partIndex = 0;
            } else if (effectId == 9) {
                partIndex = 3;
            }
            switch (sprite.typeId) {
                case 24:
                case 31:
                    partIndex = 0;
                    break;
            }
            int[] partData = sprite.getPartPosition(partIndex, true, true);
            int speed = 0;
            // Angle defaults to facingOffset (180 in mode 2, 0 otherwise) and speed to 0, so an id
            // with no case here fires a still shot. The cases set speed 15 for ids 8 and 51, 8 for
            // 12 and 44, 5 for 38 and 52, 1 for 39, and 0 for 9.
            int angle = facingOffset(sprite.facingDir);
            switch (effectId) {
                case 8:
                    speed = GameEngine.toFixed(15);
                    angle = facingOffset(sprite.facingDir);
                    break;

                case 9:
                    speed = GameEngine.toFixed(0);
                    angle = facingOffset(sprite.facingDir);
                    break;

                case 12:
                    speed = GameEngine.toFixed(8);
                    angle = facingOffset(sprite.facingDir);
                    break;

                case 17:
                    // Effect 17 ignores the chosen part and appears 18 units below the player,
                    // still and at angle 0.
                    partData[0] = GameEngine.player.posX;
                    partData[1] = GameEngine.player.posY + GameEngine.toFixed(18);
                    speed = 0;
                    angle = 0;
                    break;

                case 38:
                    speed = GameEngine.toFixed(5);
                    break;

                case 39:
                    speed = GameEngine.toFixed(1);
                    angle = facingOffset(sprite.facingDir);
                    break;

                case 44:
                    speed = GameEngine.toFixed(8);
                    angle = facingOffset(sprite.facingDir);
                    break;

                case 51:
                    speed = GameEngine.toFixed(15);
                    angle = facingOffset(sprite.facingDir);
                    break;

                case 52:
                    speed = GameEngine.toFixed(5);
                    angle = facingOffset(sprite.facingDir);
                    break;
            }
            GameEngine.addBullet(partData[0], partData[1], effectId, speed, angle, sprite.facingDir, 0, sprite);
        }
    }

    /**
     * Fires an effect for a projectile, passing its template to addBullet where other methods pass
     * the attacker. With raw set, it uses the caller's partData as given. Otherwise a fresh
     * position is built from the projectile.
     */
    public static void spawnProjectileEffect(byte effectId, Projectile projectile, boolean raw, int[] partData) {
        if (raw) {
            GameEngine.addBullet(effectId, partData, projectile.template, projectile.facingDir);
            return;
        }
        int offset = 0;
        int speed = 0;
        // The caller's array is left as it was, because a new one replaces the parameter. An id
        // other than 10, 11 or 13 keeps this position at 0, 0 with speed 0.
        partData = new int[]{0, 0};
        int angle = facingOffset(projectile.facingDir);
        switch (effectId) {
            case 10:
            case 11:
                // Effects 10 and 11 appear 32 units toward larger x, or toward smaller x in mode
                // 2, at the projectile's height and with no speed.
                offset = GameEngine.toFixed(32);
                if (projectile.facingDir == 2) {
                    offset = -offset;
                }
                partData[0] = projectile.posX + offset;
                partData[1] = projectile.posY;
                speed = 0;
                angle = 0;
                break;

            case 13:
                partData[0] = projectile.posX;
                partData[1] = projectile.posY;
                // Effect 13 starts on the projectile and moves at 2 units per tick at the facing
                // angle.
                speed = GameEngine.toFixed(2);
                angle = facingOffset(projectile.facingDir);
                break;
        }
        GameEngine.addBullet(partData[0], partData[1], effectId, speed, angle, projectile.facingDir, 0, projectile.template);
    }

    /**
     * Runs an 8-tick overlay while echoRunning. Tick 0 copies the sprite's last pose into
     * echoSprite, ticks 3 to 7 set echoVisible, and the tick that reaches 8 closes both and resets the
     * counter.
     */
    public static void updateInventoryView(Character sprite) {
        if (GameEngine.echoRunning) {
            if (overlayFrame == 0) {
                GameEngine.echoSprite.posX = sprite.posX;
                GameEngine.echoSprite.posY = sprite.posY;
                // The echo takes the sprite's previous state and frame, lastState and lastFrame,
                // rather than its current ones.
                GameEngine.echoSprite.actionIndex = sprite.lastState;
                GameEngine.echoSprite.frameIndex = sprite.lastFrame;
                GameEngine.echoSprite.setTransform(sprite.facingDir);
            }
            if (overlayFrame > 2) {
                GameEngine.echoVisible = true;
            }
            overlayFrame++;
            if (overlayFrame > 7) {
                overlayFrame = 0;
                GameEngine.echoRunning = false;
                GameEngine.echoVisible = false;
            }
        }
    }

    /**
     * Maps mode 2 to 180 and every other value to 0, the angle pair used for shots fired by
     * facing.
     */
    private static int facingOffset(byte facing) {
        int offset = 0;
        if (facing == 2) {
            offset = 180;
        }
        return offset;
    }

    /**
     * Moves amount whole units along the facing, toward smaller x in mode 2. A blocked move is
     * dropped whole rather than shortened, and a negative amount moves backward.
     */
    public static void moveByAmount(int amount, Character sprite) {
        int dx = GameEngine.toFixed(amount);
        if (sprite.facingDir == 2) {
            dx = -dx;
        }
        if (sprite.canMoveBy(dx)) {
            sprite.posX += dx;
        }
    }

    /**
     * Applies walk momentum: cost is the step in whole units per tick, signed for direction, and
     * the sprite moves only while actionDelay is 0. cost is capped at 23 from above only, so a
     * cost of -40 stays -40 and moves 40 units toward smaller x.
     */
    private static void updateWalk(Character sprite) {
        if (sprite.actionDelay == 0) {
            if (sprite.cost > 23) {
                sprite.cost = 23;
            }
            int step = GameEngine.toFixed(sprite.cost);
            if (sprite.typeId == 99) {
                // type 99 also publishes its step to the engine
                GameEngine.playerStep = step;
                if (sprite.state == 4) {
                    GameEngine.playerStep = GameEngine.toFixed(23);
                }
            }
            // After a successful move on the ground, cost steps one toward 0. A cost of 5 gives
            // moves of 5, 4, 3, 2 and 1 units and then stops. A blocked or airborne move keeps its
            // cost.
            if (sprite.canMoveBy(step)) {
                sprite.posX += step;
                // momentum decays toward zero only while on the ground
                if (!sprite.isJumping && !sprite.isFalling) {
                    if (sprite.cost > 0) {
                        sprite.cost--;
                    } else if (sprite.cost < 0) {
                        sprite.cost++;
                    }
                }
            }
        }
    }
}
