import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// =============================================================
// Seeker — an object that is moved one tile at a time.
// Follows the same move-per-tile model as Roamer but without
// grabbing behaviour.
//
// Direction → frame table:
//   While moving, the animation frame is looked up per direction
//   and step.
//
// State 0: standing
// State 1: moving one tile
// State 2: fell (dust / water) — not drawn
// State 3: landed on a tile with flag 128 — shows frame 1
// =============================================================
public final class Seeker extends Actor {

    /** Shared sprites (one image per frame). */
    public static Image[] frames;

    private int frameIndex;  // current animation frame index
    private int direction;   // current moving direction (0–3)
    public int state;        // current state

    /**
     * Maps (direction, step / 2) → sprite frame index.
     * Each row covers one direction; 5 columns cover the animation steps.
     * The first and last column of each row stay 0.
     */
    private static int[][] turnTable = new int[4][];

    static {
        // Moving right
        int[] right = new int[5];
        // Moving right uses frames 2,3,4 in step pairs; column 4 is reached only at step 8 and
        // stays 0.
        right[1] = 2; right[2] = 3; right[3] = 4;
        turnTable[0] = right;

        // Moving left
        int[] left = new int[5];
        // Moving left plays the same frames as moving right in reverse order.
        left[1] = 4; left[2] = 3; left[3] = 2;
        turnTable[1] = left;

        // Moving down
        int[] down = new int[5];
        // Vertical moves use frames 5 to 7, played in reverse for moving up.
        down[1] = 5; down[2] = 6; down[3] = 7;
        turnTable[2] = down;

        // Moving up
        int[] up = new int[5];
        up[1] = 7; up[2] = 6; up[3] = 5;
        turnTable[3] = up;
    }

    // ----------------------------------------------------------
    // Starts a move in the given direction if the path is clear.
    // ----------------------------------------------------------
    public final void startMove(int dir) {
        // The move starts only if canMove allows it; otherwise the state and direction are left
        // unchanged.
        if (GameController.canMove(col, row, dir)) {
            state = 1;
            direction = dir;
        }
    }

    // ----------------------------------------------------------
    // Draws the seeker (hidden while in state 2).
    // ----------------------------------------------------------
    public final void draw(Graphics g) {
        if (state != 2) {
            g.drawImage(frames[frameIndex], x, y, 33);
        }
    }

    // ----------------------------------------------------------
    // Per-frame update: moves the seeker 3 pixels per tick,
    // updates animation frame using the turn table,
    // and checks the tile flags when a move ends.
    // ----------------------------------------------------------
    public final void update() {
        switch (state) {
            case 0:
                frameIndex = 0;
                break;

            case 1:
                move(direction);
                // step runs 1–8, so the column is 0 to 4, always inside the 5-wide row.
                frameIndex = turnTable[direction][step >> 1]; // animate using turn table
                if (step == 8) {
                    // Move complete — check tile flags
                    step = 0;
                    frameIndex = 0;
                    state = 0;
                    // Dust at the feet plays after every finished move, even when the checks below
                    // replace it.
                    Effects.startDust(x, y + 8);

                    // Flag 128 belongs to tile 34; the win check runs at once, before the fall
                    // checks below.
                    if (TileMap.hasFlag(col, row, 128)) {
                        // Landed on a flag-128 tile — check win
                        state = 3;
                        Effects.startDust(x, y);
                        GameController.checkSolved();
                    }
                    // A fall overrides state 3, but checkSolved has already run by then.
                    if (TileMap.hasFlag(col, row, 32)) {
                        state = 2;
                        Effects.startDust(x, y);
                    } else if (TileMap.hasFlag(col, row, 64)) {
                        state = 2;
                        Effects.startWater(x, y - 3);
                    }
                }
                break;

            case 3:
                // In state 3 the placed frame is shown and update does nothing else.
                frameIndex = 1; // show placed frame
                break;
        }
    }
}
