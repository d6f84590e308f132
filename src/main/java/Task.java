/*
 * Runs the queued steps for one unit, either the player (id -1) or an enemy found through
 * tileTable, one tick at a time. ScriptRunner appends steps with add() and calls execute() each
 * tick until isFinished() reports an empty queue. Steps run strictly in order, and the head is
 * reloaded only after the previous step has reported completion. Distance steps drive the player
 * by pressing a direction key through the runner's owner and drive enemies by calling patrol().
 * Each one ends once the unit's x has moved a set number of whole units from where the step began.
 */
import java.util.Vector;

public final class Task {

    /**
     * -1 for the player, otherwise a tileTable row that the constructor resolves once.
     */
    private int unitIndex;
    /**
     * posX when a distance step began; later distance checks compare against it.
     */
    private int startPos;
    /**
     * started, jumping and animating record that a multi-tick step has done its first-call setup,
     * so later calls only poll for completion.
     */
    private boolean started;
    private boolean jumping;
    private boolean animating;
    private Character unit;
    /**
     * kinds and operands are parallel queues, and index 0 is the step in progress.
     */
    private Vector kinds;
    private Vector operands;
    private int kind;
    private int[] args;
    /**
     * True when the previous step finished, which tells execute() to load the next head. It starts
     * true so the first call loads one.
     */
    private boolean done;
    private final ScriptRunner owner;

    public final void add(int kindId, int[] argValues) {
        this.kinds.addElement(new Integer(kindId));
        this.operands.addElement(argValues);
    }

    public final boolean isFinished() {
        if(this.kinds.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Loads the head step only after a completion, runs it once, and pops it when it reports done,
     * so the next step starts on the following call, not the same one. A kind without a case
     * leaves done false, so that step stays at the head.
     */
    public final void execute() {
        if(this.kinds.isEmpty()) {
            return;
        }
        if(this.done) {
            this.kind = ((Integer) this.kinds.elementAt(0)).intValue();
            this.args = (int[]) this.operands.elementAt(0);
        }
        this.done = false;
        switch(this.kind) {
            case 0:
                this.done = this.moveTo();
                break;
            case 1:
                this.done = this.setDirection();
                break;
            case 2:
                this.done = this.jump();
                break;
            case 3:
                this.done = this.animate();
                break;
            case 4:
                this.done = this.turnToward();
                break;
            case 5:
                this.done = this.turnTowardUnit();
                break;
        }
        if(this.done) {
            this.kinds.removeElementAt(0);
            this.operands.removeElementAt(0);
        }
    }

    /**
     * The first call records the start x and, for the player, presses the key for its facing: -3
     * when facing is 2, else -4. Later calls let an enemy patrol and finish once the unit has
     * moved args[0] units, for example 300 units being 38400 in posX, then clear input. The step
     * never finishes on its first call.
     */
    private boolean moveTo() {
        boolean done = false;
        if(this.started) {
            if(this.unitIndex != -1) {
                this.unit.patrol();
            }
            if(GameEngine.abs(this.unit.posX - this.startPos) >= this.args[0] << 7) {
                this.started = false;
                ScriptRunner.getView(this.owner).resetInput();
                done = true;
            }
        } else {
            if(this.unitIndex == -1) {
                int keyCode = 0;
                if(this.unit.facingDir == 2) {
                    keyCode = -3;
                } else {
                    keyCode = -4;
                }
                ScriptRunner.getOwner(this.owner).pressKey(keyCode, 1);
            }
            this.startPos = this.unit.posX;
            this.started = true;
        }
        return done;
    }

    /**
     * The player gets state 9, 11, 12 or 13 for args[0] 1 to 4 and finishes on the next call. An
     * enemy gets state 9 whatever args holds, has its script events updated on each call, and
     * returns to state 1 and finishes when advanceFrame() returns true.
     */
    private boolean animate() {
        boolean done = false;
        if(this.animating) {
            if(this.unitIndex == -1) {
                done = true;
                this.animating = false;
            } else {
                Animator.updateScriptEvents(this.unit);
                if(this.unit.advanceFrame()) {
                    this.unit.setState((byte) 1);
                    done = true;
                    this.animating = false;
                }
            }
        } else {
            if(this.unitIndex == -1) {
                switch(this.args[0]) {
                    case 1:
                        this.unit.setState((byte) 9);
                        break;
                    case 2:
                        this.unit.setState((byte) 11);
                        break;
                    case 3:
                        this.unit.setState((byte) 12);
                        break;
                    case 4:
                        this.unit.setState((byte) 13);
                        break;
                }
                this.animating = true;
            } else {
                this.unit.setState((byte) 9);
                this.animating = true;
            }
        }
        return done;
    }

    /**
     * The player enters state 22 and presses its facing key only when args[0] is above 0, while an
     * enemy calls startJump(). Once the distance args[0] is covered, input is released but the
     * step goes on. It finishes only when the unit has left state 22 and isJumping is false.
     */
    private boolean jump() {
        boolean done = false;
        if(this.jumping) {
            if(this.unitIndex != -1) {
                this.unit.patrol();
            }
            if(GameEngine.abs(this.unit.posX - this.startPos) >= this.args[0] << 7) {
                this.started = false;
                ScriptRunner.getView(this.owner).resetInput();
            }
            if(this.unit.state != 22 && !this.unit.isJumping) {
                this.started = false;
                this.jumping = false;
                ScriptRunner.getView(this.owner).resetInput();
                done = true;
            }
        } else {
            if(this.unitIndex == -1) {
                this.unit.setState((byte) 22);
                if(this.args[0] > 0) {
                    int keyCode = 0;
                    if(this.unit.facingDir == 2) {
                        keyCode = -3;
                    } else {
                        keyCode = -4;
                    }
                    ScriptRunner.getOwner(this.owner).pressKey(keyCode, 1);
                }
            } else {
                this.unit.startJump();
            }
            this.jumping = true;
            if(this.args[0] > 0) {
                this.startPos = this.unit.posX;
                this.started = true;
            }
        }
        return done;
    }

    /**
     * Applies args[0] as the facing and finishes in the same call.
     */
    private boolean setDirection() {
        this.unit.facingDir = (byte) this.args[0];
        this.unit.setTransform(this.unit.facingDir);
        return true;
    }

    /**
     * args[0] starts as a target x in whole units. The first call faces the unit toward it, 2 when
     * the target lies at lower x and 0 otherwise, then overwrites args[0] with the distance to
     * walk, which later calls check as moveTo does. Example: posX 12800 with target 500 gives
     * facing 0 and distance 400.
     */
    private boolean turnToward() {
        boolean done = false;
        if(this.started) {
            if(this.unitIndex != -1) {
                this.unit.patrol();
            }
            if(GameEngine.abs(this.unit.posX - this.startPos) >= this.args[0] << 7) {
                this.started = false;
                ScriptRunner.getView(this.owner).resetInput();
                done = true;
            }
        } else {
            this.startPos = this.unit.posX;
            this.started = true;
            byte direction = 0;
            if(this.unit.posX > this.args[0] << 7) {
                direction = 2;
                this.args[0] = this.unit.posX - (this.args[0] << 7) >> 7;
            } else if(this.unit.posX < this.args[0] << 7) {
                direction = 0;
                this.args[0] = (this.args[0] << 7) - this.unit.posX >> 7;
            } else {
                this.args[0] = 0;
            }
            this.unit.facingDir = direction;
            this.unit.setTransform(this.unit.facingDir);
            if(this.unitIndex == -1) {
                int keyCode = 0;
                if(this.unit.facingDir == 2) {
                    keyCode = -3;
                } else {
                    keyCode = -4;
                }
                ScriptRunner.getOwner(this.owner).pressKey(keyCode, 1);
            }
        }
        return done;
    }

    /**
     * Works like turnToward, but the target x is unit args[0] (-1 for the player) at its
     * whole-unit x plus args[1]. The distance computed on the first call likewise replaces
     * args[0].
     */
    private boolean turnTowardUnit() {
        boolean done = false;
        if(this.started) {
            if(this.unitIndex != -1) {
                this.unit.patrol();
            }
            if(GameEngine.abs(this.unit.posX - this.startPos) >= this.args[0] << 7) {
                this.started = false;
                ScriptRunner.getView(this.owner).resetInput();
                done = true;
            }
        } else {
            this.startPos = this.unit.posX;
            this.started = true;
            SpritePlayer target = null;
            if(this.args[0] == -1) {
                target = GameEngine.player;
            } else {
                short index = GameEngine.tileTable[this.args[0]][0];
                target = GameEngine.enemies[index];
            }

            int targetX = (target.posX >> 7) + this.args[1];
            int direction = 0;
            if(this.unit.posX > targetX << 7) {
                direction = 2;
                this.args[0] = this.unit.posX - (targetX << 7) >> 7;
            } else if(this.unit.posX < targetX << 7) {
                direction = 0;
                this.args[0] = (targetX << 7) - this.unit.posX >> 7;
            } else {
                this.args[0] = 0;
            }

            this.unit.facingDir = (byte) direction;
            this.unit.setTransform(this.unit.facingDir);
            if(this.unitIndex == -1) {
                int buttonCode = 0;
                if(this.unit.facingDir == 2) {
                    buttonCode = -3;
                } else {
                    buttonCode = -4;
                }
                ScriptRunner.getOwner(this.owner).pressKey(buttonCode, 1);
            }
        }
        return done;
    }

    public static int getUnitIndex(Task task) {
        return task.unitIndex;
    }

    /**
     * Resolves the unit object once and keeps that reference for the life of the Task.
     */
    public Task(ScriptRunner owner, int unitIndex) {
        this.unitIndex = 0;
        this.startPos = 0;
        this.started = false;
        this.jumping = false;
        this.animating = false;
        this.unit = null;
        this.kinds = new Vector();
        this.operands = new Vector();
        this.kind = 0;
        this.args = null;
        this.done = true;
        this.owner = owner;
        this.unitIndex = unitIndex;
        if(unitIndex == -1) {
            this.unit = GameEngine.player;
        } else {
            short index = GameEngine.tileTable[unitIndex][0];
            this.unit = GameEngine.enemies[index];
        }
    }
}
