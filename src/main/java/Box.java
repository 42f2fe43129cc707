import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// =============================================================
// Box — a rock that is pushed one tile at a time and fills holes.
//
// State 0: standing
// State 1: moving one tile
// State 2: gone into a hole (the hole is filled) or into water —
//          not drawn and no longer blocking
// =============================================================
public final class Box extends Actor {

    /** Shared rock image. */
    public static Image image;

    public int state;       // current state
    public int direction;   // current moving direction (0–3)

    // ----------------------------------------------------------
    // Draws the rock bottom-centred (hidden while in state 2).
    // ----------------------------------------------------------
    public final void draw(Graphics g) {
        if (state != 2) {
            g.drawImage(image, x, y, 33);
        }
    }

    // ----------------------------------------------------------
    // Per-frame update: moves the rock one tile, then checks the
    // tile it landed on.
    // ----------------------------------------------------------
    public final void update() {
        // Only a moving rock does anything; a standing or sunk rock is left as it is.
        if (state != 1) return;
        move(direction);
        if (step == 8) {
            // Reset so the next push again changes tile at its halfway tick.
            step = 0;
            state = 0;
            // Both tests use the tile just landed on. The hole test comes first, so a tile
            // carrying both flags is filled, not flooded.
            if (TileMap.hasFlag(col, row, 32)) {
                // The rock fills the hole: the tile becomes plain floor.
                state = 2;
                // Tile 27 carries no hole flag, so later rocks and the rabbit cross it as floor.
                TileMap.setTile(col, row, (byte) 27);
                Effects.startDust(x, y);
            } else if (TileMap.hasFlag(col, row, 64)) {
                state = 2;
                Effects.startWater(x, y - 3);
            }
        }
    }
}
