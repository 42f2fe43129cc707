import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// =============================================================
// Draws text with the device font and wraps it into lines.
// Align: 0 left, 1 right, 2 centred at the top y, 3 centred on
// the point (x, y).
// =============================================================
public final class TextRenderer {

    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public static void draw(Graphics g, String text, int x, int y, int align) {
        g.setFont(font);
        g.setColor(0xFFFFFF);
        switch (align) {
            case 0:
                g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawString(text, x, y, Graphics.TOP | Graphics.RIGHT);
                break;
            case 2:
                g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
                break;
            default:
                // Align 3 and any unknown value land here: raised by half the font height so the
                // text centres on y.
                g.drawString(text, x, y - (font.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
                break;
        }
    }

    // ----------------------------------------------------------
    // Splits the text at spaces into lines no wider than width;
    // a single word wider than width stands on a line of its own.
    // ----------------------------------------------------------
    public static String[] wrap(String text, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        // Empty text skips the loop and returns one empty line.
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end == -1) {
                end = text.length();
            }
            String word = text.substring(start, end);
            // A word is only moved down when the line already holds text, so an overlong word
            // stays alone.
            if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
            // Skips the space. Two spaces in a row give an empty word, which adds a trailing
            // space.
            start = end + 1;
        }
        lines.addElement(line);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
