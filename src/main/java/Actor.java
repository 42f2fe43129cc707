import javax.microedition.lcdui.Graphics;

// =============================================================
// Base of every map object: the player, the white rabbit, the
// crates, the rocks and the markers.
// (x, y) is the pixel position the sprite is drawn at; (col, row)
// is the tile the object stands on.
// =============================================================
public abstract class Actor {

    /** Pixel position. */
    public int x, y;

    /** Tile position. */
    public int col, row;

    /** Move counter within one tile move. */
    public int step;

    public abstract void update();

    public abstract void draw(Graphics g);

    // ----------------------------------------------------------
    // One tick of a one-tile move in a direction
    // (0 = right, 1 = left, 2 = down, 3 = up).
    // Eight steps of 3 px move 24 px, one tileSize, per move.
    // The logical tile changes at the halfway point (step 4 of 8),
    // so tile checks made during the second half use the
    // destination.
    // ----------------------------------------------------------
    final void move(int direction) {
        // Any other direction leaves the position unchanged but still counts a step.
        switch (direction) {
            case 0:
                x = x + 3;
                // The tile changes only when step is exactly 4, so a move must start from step 0
                // to change tile.
                if (step == 4) col++;
                break;
            case 1:
                x = x - 3;
                if (step == 4) col--;
                break;
            case 2:
                y = y + 3;
                if (step == 4) row++;
                break;
            case 3:
                y = y - 3;
                if (step == 4) row--;
                break;
        }
        // Never reset here: the caller must set step back to 0 after 8 ticks, or later moves never
        // change the tile.
        step++;
    }
}
