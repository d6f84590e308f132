/*
 * Loads a conversation from a resource as a list of non-empty pages and wraps the current page
 * into HelpLine objects with split. Each next() call moves through those lines in blocks of
 * linesPerPage. Colour markers are stripped while wrapping and turned into per-run colours, which
 * HelpLine applies when draw renders the visible block centred in the frame. showPage is the one
 * place that resets firstLine and rewraps, and both the constructor and next() go through it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A conversation shown in frameImage at the bottom of the screen. The file /res/<name> is in the
 * res.txt format and read with GameEngine.readLines; each non-empty entry is one page. A page is
 * wrapped to the frame and shown linesPerPage lines at a time, and next() moves on.
 */
public final class Dialog {

    /**
     * The frame behind the text, drawn full width on the bottom edge. GameScreen loads it with the
     * stage and drops it in the teardown.
     */
    public static GameImage frameImage = null;

    /**
     * The non-empty entries of the resource, or null when none were read. pageIndex indexes into
     * it.
     */
    private String[] pages = null;
    private int pageIndex = 0;
    /**
     * The wrapped lines of the current page, and the index of the first one on screen.
     */
    private HelpLine[] lines = null;
    private int firstLine = 0;
    private int linesPerPage = 1;

    public Dialog() {
    }

    /**
     * Reads /res/file. A missing or unreadable file gives a dialog with no pages, which ends on
     * the first next(). The last four arguments are not used.
     */
    public Dialog(String file, int linesPerPage, boolean flagA, Object extra, boolean flagB, boolean flagC) {
        if (linesPerPage > 0) {
            this.linesPerPage = linesPerPage;
        }
        String[] entries = null;
        try {
            entries = GameEngine.readLines("/res/" + file);
        } catch (Exception e) {
            GameEngine.log("file: /res/" + file + " load fail.");
        }
        // Blank entries (empty or comment-only lines, and the one after the final CR LF) are not
        // pages.
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] != null && entries[i].length() > 0) {
                    pages = GameEngine.appendString(pages, entries[i]);
                }
            }
        }
        // With no pages this leaves lines null, so draw shows only the frame.
        showPage(0);
    }

    private void showPage(int index) {
        pageIndex = index;
        firstLine = 0;
        if (pages != null && index < pages.length) {
            // Wraps at 220 pixels, and draw starts the text at x 10 on the 240-pixel-wide screen.
            lines = split(pages[index], 220);
        } else {
            lines = null;
        }
    }

    /**
     * Shows the next lines of this page, or else the next page. Returns true, changing nothing,
     * once the last lines of the last page are showing.
     */
    public boolean next() {
        // With 7 lines and 3 per page, firstLine goes 0, 3, 6. At 6, 6+3 is not below 7, so the
        // next call moves to the next page.
        if (lines != null && firstLine + linesPerPage < lines.length) {
            firstLine += linesPerPage;
            return false;
        }
        if (pages == null || pageIndex + 1 >= pages.length) {
            return true;
        }
        showPage(pageIndex + 1);
        return false;
    }

    /**
     * Draws the frame on the bottom edge and the current lines centred in it, in white unless
     * the text sets a colour.
     */
    public void draw(Graphics g) {
        GameImage.setClip(g, 0, 0, 240, 320);
        int top = 320;
        if (frameImage != null) {
            top = 320 - frameImage.height;
            frameImage.draw(g, 0, top, Graphics.TOP | Graphics.LEFT);
        }
        if (lines == null) {
            return;
        }
        int lineHeight = GameCanvas.fontHeight + 2;
        // Centres the block vertically in the frame. An 80-pixel frame gives top 240, and 3 lines
        // of 16 pixels start at 240 + (80-48)/2 = 256. A block taller than the frame starts at top
        // instead.
        int y = top + (320 - top - linesPerPage * lineHeight) / 2;
        if (y < top) {
            y = top;
        }
        // Graphics keeps its colour between calls, so once a run sets a colour, later runs marked
        // -1 keep it too.
        g.setColor(16777215);
        for (int i = firstLine; i < lines.length && i < firstLine + linesPerPage; i++) {
            lines[i].draw(g, 10, y + (i - firstLine) * lineHeight);
        }
    }

    /**
     * Wraps text to width in GameCanvas.smallFont, at '\n' and between words (a word wider than
     * the line is cut). A colour marker "\RGB(r\g\b)", as GameEngine.setHelpTip writes it, sets
     * the colour of the text after it, also on the following lines; text before the first marker
     * keeps the colour in force when it is drawn. Null text gives null.
     */
    public HelpLine[] split(String text, int width) {
        if (text == null) {
            return null;
        }
        // The markers are taken out, and each remaining char keeps the colour in force at it
        // (-1 before the first marker).
        int length = text.length();
        char[] chars = new char[length];
        int[] colors = new int[length];
        int count = 0;
        int color = -1;
        int pos = 0;
        while (pos < length) {
            // A marker with no closing parenthesis, or whose contents do not parse, stays in the
            // text as ordinary characters.
            if (text.startsWith("\\RGB(", pos)) {
                int end = text.indexOf(')', pos);
                // pos + 5 skips the five characters of \RGB(, so only the three numbers reach
                // parseColor.
                int parsed = end < 0 ? -1 : parseColor(text.substring(pos + 5, end));
                if (parsed != -1) {
                    color = parsed;
                    pos = end + 1;
                    continue;
                }
            }
            chars[count] = text.charAt(pos);
            colors[count] = color;
            count++;
            pos++;
        }

        Font font = GameCanvas.smallFont;
        Vector result = new Vector();
        int start = 0;
        while (start < count) {
            // The line runs to a newline or to the last char that still fits (at least one).
            int end = start;
            while (end < count && chars[end] != '\n'
                    && (end == start || font.charsWidth(chars, start, end - start + 1) <= width)) {
                end++;
            }
            int next;
            // Reached when the line stopped because of width, not at a newline or the end of the
            // text.
            if (end < count && chars[end] != '\n') {
                // Too wide: cut at the last space, which is dropped.
                int space = end;
                // Searches back from the first character that did not fit; a space there or
                // earlier becomes the break.
                while (space > start && chars[space] != ' ') {
                    space--;
                }
                if (space > start) {
                    end = space;
                    next = space + 1;
                } else {
                    // No space was found: the word is cut, and the next line starts at the
                    // character that did not fit.
                    next = end;
                }
            } else {
                // At a newline the '\n' is consumed. At the end of the text, next goes past count
                // and ends the loop.
                next = end + 1;
            }
            result.addElement(makeLine(chars, colors, start, end));
            start = next;
        }
        HelpLine[] lines = new HelpLine[result.size()];
        result.copyInto(lines);
        return lines;
    }

    /**
     * "236\26\26" gives 0xEC1A1A. Anything else gives -1.
     */
    private static int parseColor(String rgb) {
        int first = rgb.indexOf('\\');
        int second = rgb.indexOf('\\', first + 1);
        // Both backslashes are required; a string with fewer than two gives -1.
        if (first < 0 || second < 0) {
            return -1;
        }
        try {
            int r = Integer.parseInt(rgb.substring(0, first).trim());
            int g = Integer.parseInt(rgb.substring(first + 1, second).trim());
            int b = Integer.parseInt(rgb.substring(second + 1).trim());
            if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
                return -1;
            }
            // Values outside 0..255 were rejected above, so the three shifted fields never
            // overlap.
            return (r << 16) | (g << 8) | b;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // chars start..end-1 as one line, one run per stretch of the same colour.
    private static HelpLine makeLine(char[] chars, int[] colors, int start, int end) {
        int runs = 0;
        for (int i = start; i < end; i++) {
            // This first pass only counts runs, so the arrays below can be sized exactly.
            if (i == start || colors[i] != colors[i - 1]) {
                runs++;
            }
        }
        String[] texts = new String[runs];
        int[] runColors = new int[runs];
        int run = 0;
        int runStart = start;
        // A run closes at each colour change or at the end. An empty range (start == end, as from
        // "\n\n") gives zero runs and an empty line.
        for (int i = start + 1; i <= end; i++) {
            if (i == end || colors[i] != colors[i - 1]) {
                texts[run] = new String(chars, runStart, i - runStart);
                runColors[run] = colors[runStart];
                run++;
                runStart = i;
            }
        }
        return new HelpLine(texts, runColors);
    }
}
