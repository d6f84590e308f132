/**
 * Timed effect whose constructor sets duration and amount by type 0 to 5, starts timer at duration
 * and sets state to 1; an unknown type leaves both at 0. Each update call counts timer down while
 * it is positive. Once it reaches 0, every later call sets state to 2 and runs the type's ending.
 * Type 3 takes a third of the player's maxHp but leaves hp at least 1. Type 4 clears afterimageOn,
 * which its constructor set after recording the player's history.
 */
public final class Effect {

    public byte type;
    public short timer;
    public short duration;
    public short amount;
    public byte state = 0;

    public Effect(byte effectType) {
        this.type = effectType;
        switch (this.type) {
            case 0:
                this.duration = 100;
                this.amount = 126;
                break;
            case 1:
                this.duration = 225;
                this.amount = 135;
                break;
            case 2:
                this.duration = 225;
                this.amount = 125;
                break;
            case 3:
                this.duration = 450;
                this.amount = 114;
                break;
            case 4:
                this.amount = 121;
                Animator.recordHistory(GameEngine.afterimageHistory, GameEngine.player);
                GameEngine.afterimageOn = true;
                this.duration = 150;
                break;
            case 5:
                this.duration = 70;
                this.amount = 125;
                break;
        }
        this.timer = this.duration;
        this.state = 1;
    }

    public final void update() {
        if (this.timer > 0) {
            this.timer--;
            return;
        }
        this.state = 2;
        switch (this.type) {
            case 3:
                GameEngine.player.hp -= GameEngine.player.maxHp / 3;
                if (GameEngine.player.hp <= 0) {
                    GameEngine.player.hp = 1;
                    return;
                }
                break;
            case 4:
                GameEngine.afterimageOn = false;
                break;
        }
    }

}
