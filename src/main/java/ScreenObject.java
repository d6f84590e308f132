/*
 * Abstract drawable base that adds type, state, facing, a counter and speeds to SpritePlayer.
 */
import javax.microedition.lcdui.Graphics;

public abstract class ScreenObject extends SpritePlayer {
    public short typeId;
    public byte state;
    public byte facingDir;
    public int counter = 0;
    public int speedX;
    public int speedY;

    public abstract void draw(Graphics g);
}
