/*
 * Creates the game canvas on the first startApp and reuses it on later calls, so the same canvas
 * is shown again after a pause. quit ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: shows the game's canvas. */
public final class GameMIDlet extends MIDlet {

   private GameCanvas canvas;

   protected void startApp() {
      if (this.canvas == null) {
         this.canvas = new GameCanvas(this);
      }

      Display.getDisplay(this).setCurrent(this.canvas);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }

   public void quit() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}
