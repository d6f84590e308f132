/*
 * Steps through scripted sequences stored as int arrays and applies each operation to shared
 * GameEngine, GameCanvas and GameScreen state: camera, key table, units, items, dialogs and stage
 * change. step() is meant to be called once per tick. It moves pc through the current script and
 * runs rows until one needs to wait. Waits that span several ticks (dialogs, pauses, condition
 * waits, camera pans) keep their progress in instance fields. Per-unit walking, jumping and
 * animation are handed to Task objects, which updateTasks() advances on each step that a dialog
 * does not block. Each script's enabled flag lives in its own header row, which reset(), save()
 * and load() restore or persist.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public final class ScriptRunner {

    /**
     * Row 0 of each script is a header {type, opcode, flag}, where flag 0 marks it enabled and 1
     * disabled. Every later row is {opcode, operands...}, and the script must end with {0}, the
     * only row that sets pc back to 0 by itself. The scripts here finish by disabling their own
     * header pair, for example {2, 1, 99} in the first one, so their flag stays 1 until reset() or
     * load() rewrites it.
     */
    public static int[][][] scripts = 
            new int[][][]
            {
                    {
                            {1, 99, 0},
                            {10, -1},
                            {4, 5},
                            {33, 39, 0, 12},
                            {4, 6},
                            {4, 7},
                            {4, 8},
                            {5, 1},
                            {9, 10},
                            {9, 4},
                            {3, 4, 10},
                            {10, -1},
                            {5, 45},
                            {6, 10},
                            {5, -1},
                            {5, 0},
                            {10, -1},
                            {9, 12},
                            {9, 6},
                            {3, 4, 12},
                            {10, -1},
                            {5, 45},
                            {6, 10},
                            {5, -1},
                            {5, 2},
                            {10, -1},
                            {9, 11},
                            {9, 2},
                            {3, 0, -1, 22},
                            {10, -1},
                            {3, 0, -1, 1},
                            {5, 45},
                            {6, 10},
                            {5, -1},
                            {5, 3},
                            {10, -1},
                            {9, 11},
                            {9, 2},
                            {3, 0, -1, 127},
                            {10, -1},
                            {3, 0, -1, 1},
                            {5, 45},
                            {6, 10},
                            {5, -1},
                            {11, -1, 300},
                            {3, 0, -1, 1},
                            {4, 9},
                            {23, 30, 0, 20, 2, 7, -1},
                            {5, 5},
                            {9, -1},
                            {10, 17},
                            {10, 0},
                            {10, 18},
                            {3, 3},
                            {10, -1},
                            {3, 0, -1, 1},
                            {13, -1, 500},
                            {3, 0, -1, 1},
                            {18, -1, 0},
                            {6, 1},
                            {4, 10},
                            {9, 7},
                            {5, 9},
                            {23, 39, 0, 20, 2, 1, -1},
                            {23, 99, 0, 20, 2, 2, -1},
                            {3, 4, 7},
                            {5, -1},
                            {10, -1},
                            {3, 0, -1, 1},
                            {17, 1},
                            {17, 2},
                            {3, 0, -1, 1},
                            {18, -1, 0},
                            {5, 8},
                            {9, 0},
                            {3, 4, 0},
                            {9, -1},
                            {3, 4, 14},
                            {10, -1},
                            {5, 45},
                            {6, 10},
                            {5, -1},
                            {10, -1},
                            {5, 47},
                            {9, 9},
                            {23, 39, 0, 20, 2, 1, -1},
                            {23, -61, 0, 20, 0, 3, -1},
                            {3, 4, 9},
                            {5, -1},
                            {10, -1},
                            {3, 0, -1, 1},
                            {17, 1},
                            {17, 3},
                            {3, 0, -1, 1},
                            {18, -1, 0},
                            {4, 11},
                            {3, 0, -1, 1},
                            {22, 2, 2},
                            {2, 1, 99},
                            {0}
                    },
                    {
                            {2, 98, 0},
                            {10, -1},
                            {25, 50, 0, 100},
                            {4, 12},
                            {11, -1, 50},
                            {3, 0, -1, 1},
                            {30},
                            {28, 100},
                            {6, 10},
                            {16, 100, 310, 91, 2, 20, 0},
                            {16, 223, 310, 92, 2, 20, 0},
                            {31},
                            {6, 10},
                            {4, 13},
                            {9, -1},
                            {6, 400},
                            {10, -1},
                            {4, 14},
                            {22, 4, 2},
                            {2, 2, 98},
                            {0}
                    },
                    {
                            {4, 98, 0},
                            {10, -1},
                            {33, 50, 0, 12},
                            {23, -50, 0, 20, 0, 2, -1},
                            {23, 100, 0, 20, 2, 3, -1},
                            {23, 5, -150, 93, 0, 0, -1},
                            {4, 15},
                            {22, 53, 4},
                            {2, 4, 98},
                            {0}
                    }
            };

    // maps the first two header values of a script to its index in scripts
    private static byte[][] opcodeIndex = null;

    // initial enabled state of each script, restored by reset()
    private static boolean[] enabled = null;

    /**
     * Supplies the dialog polled while a text is showing, and the pressKey calls that Tasks reach
     * through getOwner().
     */
    private GameCanvas owner = null;
    /**
     * Taken from owner.keyState in the constructor. Its resetInput() runs when any key is
     * disabled, on reset(), and from Tasks when a distance has been covered.
     */
    private GameScreen view = null;

    /**
     * Script being run; step() does nothing while it is null. It is assigned from outside, and
     * leaving pc at 0 makes the next step() clear the per-run state before row 1.
     */
    public int[][] instructions = null;

    /**
     * Index of the last executed row, with 0 meaning no run in progress. Rows that must run again
     * on the next call step pc back by one before returning, because the loop pre-increments it.
     */
    public int pc = 0;

    /**
     * Ticks still to skip before the next row is read. Camera panning and tasks keep advancing
     * while it counts down.
     */
    private int waitTicks = 0;

    /**
     * Set by op 4. While it is true, step() returns early for as long as owner.dialog is non-null.
     */
    private boolean waiting = false;

    /**
     * Camera pan set by op 7: remainX and remainY hold the offset still to apply, and stepX and
     * stepY the amount added each tick. Each step must share the sign of its remaining offset,
     * otherwise the remainder grows instead of shrinking.
     */
    private boolean moving = false;
    private int stepX = 0;
    private int stepY = 0;
    private int remainX = 0;
    private int remainY = 0;
    /**
     * Counts visits to an op 3 row before its condition is first tested.
     */
    private int repeatCount = 0;

    /**
     * Key target read and consumed by condition type 4. It is public and written elsewhere, and it
     * is set to -1 at run start, after a dialog closes, on any key disable and after every
     * condition check.
     */
    public int lastTarget = -1;

    /**
     * Holds at most one Task per unit id, because queueTask adds new steps to a unit's existing
     * Task.
     */
    private Vector tasks = new Vector();
    /**
     * Calls still to hold an op 3 row after a type 4 condition has succeeded.
     */
    private int loopCount = 0;
    private int[] currentOp = null;

    /**
     * enabled and opcodeIndex are static but rebuilt by every new runner from the headers as they
     * stand at that moment. Header type must stay below 70 and opcode below 128, and the script
     * count must stay below 128 so each index fits in a byte.
     */
    public ScriptRunner(GameCanvas owner) {
        this.owner = owner;
        this.view = this.owner.keyState;
        enabled = new boolean[scripts.length];
        for(int i = 0 ; i < enabled.length ; i++) {
            enabled[i] = scripts[i][0][2] == 0;
        }
        opcodeIndex = new byte[70][128];
        for(int i = 0 ; i < scripts.length ; i++) {
            opcodeIndex[scripts[i][0][0]][scripts[i][0][1]] = (byte) i;
        }
    }

    /**
     * Runs one tick of the current script. It first handles a fresh run or a pending dialog, then
     * advances tasks and the camera pan and honours a pause. After that it executes rows in a loop
     * until op 0, 3, 4 or 6 returns. Every other op, and any opcode without a case, goes straight
     * on to the next row within the same call.
     */
    public final void step() {
        int operand = 0;
        if(this.instructions == null) {
            return;
        }
        // pc 0 marks a fresh run, so all per-run state, including the help index, is cleared
        // before row 1 executes.
        if(this.pc == 0) {
            this.waitTicks = 0;
            this.waiting = false;
            this.moving = false;
            this.stepX = 0;
            this.stepY = 0;
            this.remainX = 0;
            this.remainY = 0;
            GameEngine.helpIndex = -1;
            this.repeatCount = 0;
            this.lastTarget = -1;
            this.loopCount = 0;
        } else if(this.waiting) {
            if(this.owner.dialog != null) {
                return;
            }
            this.waiting = false;
            GameCanvas.keyTable[0] = GameCanvas.createKeyTable();
            this.lastTarget = -1;
        }
        // Tasks advance before the pause check, so units keep moving during an op 6 wait.
        this.updateTasks();
        // Example: remainX -10 with stepX -4 adds -4, then -4, then the leftover -2, reaching
        // exactly -10 over three ticks. moving is cleared as soon as either axis lands, so panning
        // on the other axis stops with it.
        if(this.moving) {
            if(this.remainX < 0) {
                if(this.remainX - this.stepX > 0) {
                    GameEngine.cameraX += this.remainX;
                    this.remainX = 0;
                    this.moving = false;
                } else {
                    GameEngine.cameraX += this.stepX;
                    this.remainX -= this.stepX;
                }
            } else if(this.remainX > 0) {
                if(this.remainX - this.stepX < 0) {
                    GameEngine.cameraX += this.remainX;
                    this.remainX = 0;
                    this.moving = false;
                } else {
                    GameEngine.cameraX += this.stepX;
                    this.remainX -= this.stepX;
                }
            }
            if(this.remainY < 0) {
                if(this.remainY - this.stepY > 0) {
                    GameEngine.cameraY += this.remainY;
                    this.remainY = 0;
                    this.moving = false;
                } else {
                    GameEngine.cameraY += this.stepY;
                    this.remainY -= this.stepY;
                }
            } else if(this.remainY > 0) {
                if(this.remainY - this.stepY < 0) {
                    GameEngine.cameraY += this.remainY;
                    this.remainY = 0;
                    this.moving = false;
                } else {
                    GameEngine.cameraY += this.stepY;
                    this.remainY -= this.stepY;
                }
            }
        }
        // A pause of n ticks skips the row loop on the next n calls, and the call after that reads
        // the next row.
        if(this.waitTicks > 0) {
            this.waitTicks--;
            return;
        }
        // pc is incremented before the read, so the header in row 0 is never executed.
        while(true) {
            this.pc++;
            this.currentOp = this.instructions[this.pc];
            switch(this.currentOp[0]) {
                case 0:
                    // While any Task still has steps, the end row is retried on every call, so a
                    // script ends only after all its queued unit steps are complete.
                    if(!this.tasks.isEmpty()) {
                        this.pc--;
                        return;
                    }
                    this.stop();
                    return;
                case 1:
                    // enable a script
                    int[][] script = getScript(this.currentOp[1], this.currentOp[2]);
                    script[0][2] = 0;
                    break;
                case 2:
                    // disable a script
                    script = getScript(this.currentOp[1], this.currentOp[2]);
                    script[0][2] = 1;
                    break;
                case 3:
                    // wait until the condition holds before going on
                    operand = this.currentOp[1];
                    int[] args = null;
                    // For a bare {3, type} row args stays null. Only type 3 can work with that,
                    // because it reads no arguments.
                    if(this.currentOp.length > 2) {
                        args = new int[this.currentOp.length - 2];
                        for(int j = 0 ; j < args.length ; j++) {
                            args[j] = this.currentOp[j + 2];
                        }
                    }
                    // After a type 4 success, loopCount holds the row. Each call lowers it and
                    // steps pc back while it is still above 0. The call that brings it to 0 leaves
                    // pc on this row, so the next call moves on, about 10 extra ticks in all.
                    if(this.loopCount > 0) {
                        this.loopCount--;
                        if(this.loopCount != 0) {
                            this.pc--;
                            return;
                        }
                    } else {
                        // The first two visits only raise repeatCount from 0 to 1 to 2 and retry,
                        // so the condition is first tested on the third call that reaches this
                        // row. On success pc is left here and the next call runs the following
                        // row, except for type 4, which starts the 10-call hold.
                        if(this.repeatCount > 1) {
                            if(!this.checkCondition(operand, args)) {
                                this.pc--;
                                return;
                            }
                            if(this.currentOp[1] == 4) {
                                this.loopCount = 10;
                                this.pc--;
                            }
                            this.repeatCount = 0;
                            return;
                        }
                        this.repeatCount++;
                        this.pc--;
                    }
                    return;
                case 4:
                    // show a text and wait until the dialog is closed
                    operand = this.currentOp[1];
                    GameEngine.isDialogPending = true;
                    GameEngine.dialogName = new StringBuffer().append(operand).append("").toString();
                    GameCanvas.keyTable[0] = GameCanvas.buildKeyTable();
                    this.waiting = true;
                    return;
                case 5:
                    operand = this.currentOp[1];
                    GameEngine.setHelpTip(operand);
                    break;
                case 6:
                    // pause for the given number of ticks
                    operand = this.currentOp[1];
                    this.waitTicks = operand;
                    return;
                // Row layout {7, offsetX, offsetY, stepX, stepY}. The pan is applied near the top
                // of each later call, before any pause or row is handled.
                case 7:
                    this.moving = true;
                    this.stepX = this.currentOp[3];
                    this.stepY = this.currentOp[4];
                    this.remainX = this.currentOp[1];
                    this.remainY = this.currentOp[2];
                    break;
                case 8:
                    GameScreen.centerCamera();
                    break;
                case 9:
                    // enable a key
                    operand = this.currentOp[1];
                    switch(operand) {
                        case -1:
                            GameCanvas.keyTable[0] = GameCanvas.buildKeyTable();
                            break;
                        case 0:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM0, (byte) 0, GameCanvas.keyTable[0]);
                            break;
                        case 1:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM1, (byte) 1, GameCanvas.keyTable[0]);
                            break;
                        case 2:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM2, (byte) 2, GameCanvas.keyTable[0]);
                            break;
                        case 3:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM3, (byte) 3, GameCanvas.keyTable[0]);
                            break;
                        case 4:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM4, (byte) 4, GameCanvas.keyTable[0]);
                            break;
                        case 5:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM5, (byte) 5, GameCanvas.keyTable[0]);
                            break;
                        case 6:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM6, (byte) 6, GameCanvas.keyTable[0]);
                            break;
                        case 7:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM7, (byte) 7, GameCanvas.keyTable[0]);
                            break;
                        case 8:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM8, (byte) 8, GameCanvas.keyTable[0]);
                            break;
                        case 9:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM9, (byte) 9, GameCanvas.keyTable[0]);
                            break;
                        case 10:
                            GameCanvas.setKeyCode(-3, (byte) 10, GameCanvas.keyTable[0]);
                            break;
                        case 11:
                            GameCanvas.setKeyCode(-1, (byte) 11, GameCanvas.keyTable[0]);
                            break;
                        case 12:
                            GameCanvas.setKeyCode(-4, (byte) 12, GameCanvas.keyTable[0]);
                            break;
                        case 13:
                            GameCanvas.setKeyCode(-2, (byte) 13, GameCanvas.keyTable[0]);
                            break;
                        case 14:
                            GameCanvas.setKeyCode(-5, (byte) 14, GameCanvas.keyTable[0]);
                            break;
                        case 15:
                            GameCanvas.setKeyCode(Canvas.KEY_STAR, (byte) 15, GameCanvas.keyTable[0]);
                            break;
                        case 16:
                            GameCanvas.setKeyCode(Canvas.KEY_POUND, (byte) 16, GameCanvas.keyTable[0]);
                            break;
                        case 17:
                            GameCanvas.setKeyCode(-6, (byte) 17, GameCanvas.keyTable[0]);
                            break;
                        case 18:
                            GameCanvas.setKeyCode(-7, (byte) 18, GameCanvas.keyTable[0]);
                            break;
                    }
                    break;
                case 10:
                    // disable a key
                    operand = this.currentOp[1];
                    switch(operand) {
                        case -1:
                            GameCanvas.keyTable[0] = GameCanvas.createKeyTable();
                            break;
                        case 0:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM0, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 1:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM1, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 2:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM2, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 3:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM3, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 4:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM4, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 5:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM5, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 6:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM6, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 7:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM7, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 8:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM8, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 9:
                            GameCanvas.setKeyCode(Canvas.KEY_NUM9, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 10:
                            GameCanvas.setKeyCode(-3, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 11:
                            GameCanvas.setKeyCode(-1, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 12:
                            GameCanvas.setKeyCode(-4, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 13:
                            GameCanvas.setKeyCode(-2, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 14:
                            GameCanvas.setKeyCode(-5, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 15:
                            GameCanvas.setKeyCode(Canvas.KEY_STAR, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 16:
                            GameCanvas.setKeyCode(Canvas.KEY_POUND, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 17:
                            GameCanvas.setKeyCode(-6, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                        case 18:
                            GameCanvas.setKeyCode(-7, (byte) -1, GameCanvas.keyTable[0]);
                            break;
                    }
                    // Any disable also drops a pending key target and resets the input.
                    this.lastTarget = -1;
                    this.view.resetInput();
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 18:
                    // queue an action for a unit
                    this.queueTask(this.currentOp);
                    break;
                case 16:
                    // spawn an enemy at an absolute position
                    GameEngine.spawnEnemy(this.currentOp[1], this.currentOp[2], (short) this.currentOp[3], (byte) this.currentOp[4], false, true,
                            this.view.loadEnemyForStage((short) this.currentOp[3]), this.currentOp[5]);
                    short index = GameEngine.tileTable[this.currentOp[5]][0];
                    GameEngine.enemies[index].waitTicks = this.currentOp[6];
                    break;
                case 17:
                    // remove a unit
                    if(GameEngine.tileTable[this.currentOp[1]][1] == 1) {
                        index = GameEngine.tileTable[this.currentOp[1]][0];
                        if(GameEngine.enemies[index] != null) {
                            GameEngine.enemies[index].setState((byte) -1);
                        }
                    }
                    break;
                case 19:
                    // move a unit by an offset
                    if(this.currentOp[1] == -1) {
                        GameEngine.player.posX += this.currentOp[2] << 7;
                        GameEngine.player.posY += this.currentOp[3] << 7;
                        GameScreen.centerCamera();
                    } else if(GameEngine.tileTable[this.currentOp[1]][1] == 1) {
                        index = GameEngine.tileTable[this.currentOp[1]][0];
                        GameEngine.enemies[index].posX += this.currentOp[2] << 7;
                        GameEngine.enemies[index].posY += this.currentOp[3] << 7;
                    } else {
                        System.out.println("this unit is not exist");
                    }
                    break;
                case 20:
                    // place a unit at a position
                    if(this.currentOp[1] == -1) {
                        GameEngine.player.posX = this.currentOp[2] << 7;
                        GameEngine.player.posY = this.currentOp[3] << 7;
                        GameScreen.centerCamera();
                    } else if(GameEngine.tileTable[this.currentOp[1]][1] == 1) {
                        index = GameEngine.tileTable[this.currentOp[1]][0];
                        GameEngine.enemies[index].posX = this.currentOp[2] << 7;
                        GameEngine.enemies[index].posY = this.currentOp[3] << 7;
                    } else {
                        System.out.println("this unit is not exist");
                    }
                    break;
                case 21:
                    // place a unit relative to another unit
                    SpritePlayer character = null;
                    if(this.currentOp[2] == -1) {
                        character = GameEngine.player;
                    } else {
                        index = GameEngine.tileTable[this.currentOp[2]][0];
                        character = GameEngine.enemies[index];
                    }
                    int targetX = (character.posX >> 7) + this.currentOp[3];
                    int targetY = (character.posY >> 7) + this.currentOp[4];
                    if(this.currentOp[1] == -1) {
                        GameEngine.player.posX = targetX << 7;
                        GameEngine.player.posY = targetY << 7;
                        GameScreen.centerCamera();
                    } else if(GameEngine.tileTable[this.currentOp[1]][1] == 1) {
                        index = GameEngine.tileTable[this.currentOp[1]][0];
                        GameEngine.enemies[index].posX = targetX << 7;
                        GameEngine.enemies[index].posY = targetY << 7;
                    } else {
                        System.out.println("this unit is not exist");
                    }
                    break;
                case 22:
                    // Operands are {22, map, entryPoint}; the flag is raised on every call.
                    GameEngine.nextStage = (byte) this.currentOp[1];
                    GameEngine.entryPoint = this.currentOp[2];
                    GameEngine.isStageChangePending = true;
                    break;
                case 23:
                    // spawn an enemy relative to the player
                    GameEngine.spawnEnemy((GameEngine.player.posX >> 7) + this.currentOp[1], (GameEngine.player.posY >> 7) + this.currentOp[2], (short) this.currentOp[3],
                            (byte) this.currentOp[4], false, true, this.view.loadEnemyForStage((short) this.currentOp[3]), this.currentOp[5]);
                    index = GameEngine.tileTable[this.currentOp[5]][0];
                    GameEngine.enemies[index].waitTicks = this.currentOp[6];
                    break;
                case 25:
                    // Drops item 50 at an offset from the player, with the third operand as its
                    // only payload value. {25, 50, 0, 100} places it 50 units along x with payload
                    // 100.
                    GameEngine.spawnItem((GameEngine.player.posX >> 7) + this.currentOp[1], (GameEngine.player.posY >> 7) + this.currentOp[2], (short) 50, new int[]{this.currentOp[3]});
                    break;
                case 27:
                    // add items to the bag
                    GameEngine.gameUi.bagGrid.addCopies(new Skill(this.currentOp[1]), this.currentOp[2]);
                    break;
                case 28:
                    // equip an item from the bag
                    Skill skill = GameEngine.gameUi.bagGrid.findItem(this.currentOp[1]);
                    if(skill == null) {
                        break;
                    }
                    // The equip batch is 0 for kind 0 and kind + 2 otherwise, so kind 1 goes to
                    // batch 3. The item moves from its slot in bag batch 0 into slot 0 of that
                    // batch, then the player's stats are recomputed and the item's state is
                    // committed.
                    int targetIndex = 0;
                    int sourceIndex = 0;
                    if(skill.kind == 0) {
                        targetIndex = 0;
                    } else {
                        targetIndex = skill.kind + 2;
                    }
                    sourceIndex = GameEngine.gameUi.bagGrid.batches[0].findSlot(this.currentOp[1]);
                    MenuScreen.swapSlots(GameEngine.gameUi.bagGrid.batches[0], sourceIndex, GameEngine.gameUi.equipGrid.batches[targetIndex], 0);
                    GameStats.computeStats(GameEngine.player);
                    GameStats.commitItemState(skill);
                    break;
                case 30:
                    GameEngine.isPulsing = true;
                    break;
                case 31:
                    GameEngine.isPulsing = false;
                    break;
                case 32:
                    // Places an item of kind op[3] at an absolute x and y with no payload. Op 33
                    // uses player-relative coordinates instead.
                    GameEngine.spawnItem(this.currentOp[1], this.currentOp[2], (short) this.currentOp[3], null);
                    break;
                case 33:
                    GameEngine.spawnItem((GameEngine.player.posX >> 7) + this.currentOp[1], (GameEngine.player.posY >> 7) + this.currentOp[2], (short) this.currentOp[3], null);
                    break;
                case 34:
                    // The operands are passed rotated, with the third going first and then the
                    // first two.
                    GameEngine.spawnDrops(this.currentOp[3], this.currentOp[1], this.currentOp[2]);
                    break;
            }
        }
    }

    /**
     * Looks up a script by its header pair. A pair that no header registered reads the array
     * default 0 and so returns the first script. The live array is returned, so writing row 0
     * column 2 changes the shared flag.
     */
    public static int[][] getScript(int type, int opcode) {
        return scripts[opcodeIndex[type][opcode]];
    }

    /**
     * Tests condition type against args and reports whether it holds; an unknown type gives false.
     * Whatever the type, lastTarget is set to -1 before returning, so any check consumes a pending
     * key target.
     */
    private boolean checkCondition(int type, int[] args) {
        boolean result = false;
        switch(type) {
            case 0: {
                ScreenObject character = null;
                // Unit ids use -1 for the player. Other ids go through tileTable, where column 1
                // must be 1 and column 0 gives the enemies index; otherwise the message is printed
                // and the result stays false.
                if(args[0] == -1) {
                    character = GameEngine.player;
                } else if(GameEngine.tileTable[args[0]][1] == 1) {
                    short index = GameEngine.tileTable[args[0]][0];
                    character = GameEngine.enemies[index];
                } else {
                    System.out.println("this unit is not exist");
                }
                if(character != null) {
                    // The value 127 asks whether the player is falling, as in {3, 0, -1, 127},
                    // instead of comparing state.
                    if(args[1] == 127) {
                        if(GameEngine.player.isFalling) {
                            result = true;
                        }
                    } else if(character.state == args[1]) {
                        result = true;
                    }
                }
                break;
            }
            case 1: {
                ScreenObject character = null;
                if(args[0] == -1) {
                    character = GameEngine.player;
                } else if(GameEngine.tileTable[args[0]][1] == 1) {
                    short index = GameEngine.tileTable[args[0]][0];
                    character = GameEngine.enemies[index];
                } else {
                    System.out.println("this unit is not exist");
                }
                if(character != null && character.facingDir == args[1]) {
                    result = true;
                }
                break;
            }
            case 2: {
                // Holds once the unit's tileTable column 1 has become 0.
                if(GameEngine.tileTable[args[0]][1] == 0) {
                    result = true;
                }
                break;
            }
            case 3: {
                if(GameEngine.activeEnemies == 0) {
                    result = true;
                }
                break;
            }
            // Key indices 10 to 14 each also accept a second value: 10 with 4, 11 with 2, 12 with
            // 6, 13 with 8 and 14 with 5. For {3, 4, 10} the check passes when lastTarget is 10 or
            // 4, and any other index only matches itself.
            case 4:
                int expectedDir = 0;
                switch(args[0]) {
                    case 10:
                        expectedDir = 4;
                        break;
                    case 11:
                        expectedDir = 2;
                        break;
                    case 12:
                        expectedDir = 6;
                        break;
                    case 13:
                        expectedDir = 8;
                        break;
                    case 14:
                        expectedDir = 5;
                        break;
                }
                boolean matched = false;
                if(this.lastTarget == args[0]) {
                    matched = true;
                    this.lastTarget = -1;
                } else {
if( expectedDir!=0)
{
                    if(expectedDir == this.lastTarget) {
                        matched = true;
                        this.lastTarget = -1;
                    }}
                }
                result = matched;
                break;
            case 5:
                SpritePlayer sp = null;
                switch(args[0]) {
                    case -1:
                        sp = GameEngine.player;
                        break;
                    default:
                        if(GameEngine.tileTable[args[0]][1] == 1) {
                            short index = GameEngine.tileTable[args[0]][0];
                            sp = GameEngine.enemies[index];
                        } else {
                            System.out.println("this unit is not exist");
                        }
                }
                // args is {unitId, a, b, c, d}, and the four bounds are passed to
                // collidesWithBounds between a leading 0 and a trailing false.
                if(sp != null && sp.collidesWithBounds(0, args[1], args[2], args[3], args[4], false)) {
                    result = true;
                }
                break;
        }
        this.lastTarget = -1;
        return result;
    }

    /**
     * Drops the opcode and unit id and returns a fresh array of the rest, or null when nothing
     * remains, so {11, -1, 300} gives {300}. Because the copy is new, Tasks can rewrite it without
     * touching the script table.
     */
    private static int[] trimOperands(int[] op) {
        int operandCount = op.length - 2;
        int[] args = null;
        if(operandCount > 0) {
            args = new int[operandCount];
            for(int i = 0 ; i < args.length ; i++) {
                args[i] = op[i + 2];
            }
        }
        return args;
    }

    /**
     * Finds the Task that already holds steps for the row's unit id, or creates one, then appends
     * the step. Steps for one unit run one after another, while Tasks for different units advance
     * side by side.
     */
    private void queueTask(int[] op) {
        int targetId = op[1];
        int taskType = 0;
        int[] args = trimOperands(op);
        // Opcode to task kind: 11 moveTo, 18 setDirection, 14 jump, 15 animate, 13 turnToward,
        // 12 turnTowardUnit.
        switch(op[0]) {
            case 15:
                taskType = 3;
                break;
            case 14:
                taskType = 2;
                break;
            case 13:
                taskType = 4;
                break;
            case 12:
                taskType = 5;
                break;
            case 11:
                taskType = 0;
                break;
            case 18:
                taskType = 1;
                break;
        }
        Task task = null;
        boolean found = false;
        for(int i = 0 ; i < this.tasks.size() ; i++) {
            task = (Task) this.tasks.elementAt(i);
            if(targetId == Task.getUnitIndex(task)) {
                found = true;
                break;
            }
        }
        if(!found) {
            task = new Task(this, targetId);
        }
        task.add(taskType, args);
        // A new Task is added to the list only after its first step is appended.
        if(!found) {
            this.tasks.addElement(task);
        }
    }

    /**
     * Runs one tick of each Task and removes those that have no steps left.
     */
    private void updateTasks() {
        for(int i = 0 ; i < this.tasks.size() ; i++) {
            Task task = (Task) this.tasks.elementAt(i);
            task.execute();
            if(task.isFinished()) {
                this.tasks.removeElementAt(i);
            }
        }
    }

    /**
     * Restores every script's flag to the snapshot taken in the constructor, installs the table op
     * 9 uses for -1, ends the run with pc 0 and clears input.
     */
    public final void reset() {
        for(int i = 0 ; i < enabled.length ; i++) {
            scripts[i][0][2] = enabled[i] ? 0 : 1;
        }
        GameCanvas.keyTable[0] = GameCanvas.buildKeyTable();
        this.pc = 0;
        GameEngine.isLoaded = false;
        this.view.resetInput();
    }

    /**
     * Writes one int per script, its header flag, in scripts order. load() reads the same count
     * back in the same order, so the number of scripts must match between a save and its load.
     */
    public static void save(DataOutputStream dos) throws Exception {
        for(int i = 0 ; i < scripts.length ; i++) {
            dos.writeInt(scripts[i][0][2]);
        }
    }

    public static void load(DataInputStream dis) throws Exception {
        for(int i = 0 ; i < scripts.length ; i++) {
            scripts[i][0][2] = dis.readInt();
        }
    }

    /**
     * Ends a run like reset(), but leaves the script flags and the input state as they are.
     */
    private void stop() {
        GameCanvas.keyTable[0] = GameCanvas.buildKeyTable();
        this.pc = 0;
        GameEngine.isLoaded = false;
    }

    /**
     * Static accessors that Task uses to reach the runner's view and owner.
     */
    public static GameScreen getView(ScriptRunner scriptRunner) {
        return scriptRunner.view;
    }

    public static GameCanvas getOwner(ScriptRunner scriptRunner) {
        return scriptRunner.owner;
    }
}
