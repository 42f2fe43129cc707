import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// =============================================================
// Marker — a blocking map object made from tiles 1–10.
// Type 3 is the stone door (the goal); every other type draws
// its own 24×40 frame of the marker sheet.
// =============================================================
public final class Marker extends Actor {

    /** Marker sheet (24×40 frames stacked) and the door image. */
    public static Image image, altImage;

    /** Marker type (tile ID minus 1). */
    public int state;

    public Marker(int col, int row, int type) {
        this.col = col;
        this.row = row;
        state = type;
        // Centre of the tile horizontally, bottom of the tile vertically.
        x = col * 24 + (24 >> 1);
        y = row * 24 + 24;
    }

    public final void draw(Graphics g) {
        if (state == 3) {
            g.drawImage(altImage, x, y, 33);
        } else {
            // Type n's frame starts n * 40 px down, e.g. type 2 at y 80.
            g.drawRegion(image, 0, state * 40, 24, 40, 0, x, y, 33);
        }
    }

    /** Markers do not move. */
    public final void update() {
    }
}
