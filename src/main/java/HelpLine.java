/*
 * Holds the colour runs of one wrapped line and draws them side by side, moving x on by each run's
 * width in the small font. The total width is measured once, in the constructor.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One wrapped line of text made of colour runs, built by Dialog.split. A run whose colour is -1
 * keeps the colour the Graphics already has.
 */
public final class HelpLine {

    private final String[] texts;
    private final int[] colors;
    private final int width;

    HelpLine(String[] texts, int[] colors) {
        this.texts = texts;
        this.colors = colors;
        int total = 0;
        for (int i = 0; i < texts.length; i++) {
            total += GameCanvas.smallFont.stringWidth(texts[i]);
        }
        this.width = total;
    }

    /**
     * Draws the runs left to right from x, with y as the top of the line, in GameCanvas.smallFont
     * (the font the line was wrapped with).
     */
    public void draw(Graphics g, int x, int y) {
        Font font = GameCanvas.smallFont;
        g.setFont(font);
        for (int i = 0; i < texts.length; i++) {
            // A -1 run leaves the Graphics colour as it was, which may be the colour of the run
            // before it.
            if (colors[i] != -1) {
                g.setColor(colors[i]);
            }
            g.drawString(texts[i], x, y, Graphics.TOP | Graphics.LEFT);
            x += font.stringWidth(texts[i]);
        }
    }

    public int getWidth() {
        return width;
    }
}
