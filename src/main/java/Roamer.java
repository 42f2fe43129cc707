import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// =============================================================
// The Roamer (player character).
//
// Extends Actor with animation and a state machine:
//   0 → standing in place
//   1 → walking one tile in a direction
//   2 → grab animation, interacting with an object
//   3 → fell (dust / water effect), not drawn
//
// Directions: 0 = right, 1 = left, 2 = down, 3 = up.
// =============================================================
public final class Roamer extends Actor {

    /** Shared sprites — one image per direction, frames stacked vertically. */
    public static Image[] sprites;

    /** Current animation frame index. */
    private int frame;

    /** Facing direction: 0 = right, 1 = left, 2 = down, 3 = up. */
    public int direction;

    /** Current state (0–3, see above). */
    public int state;

    /** Object being grabbed: its index and kind (0 = box, 1 = log). */
    public int pushIndex, pushKind;

    // ----------------------------------------------------------
    // Draws the current frame.
    // In state 3 nothing is drawn (dust/water effects handled by Effects).
    // ----------------------------------------------------------
    public final void draw(Graphics g) {
        // A fallen Roamer is hidden while Effects draws the dust or water animation.
        if (state == 3) return; // effects drawn by Effects class

        // Each frame is 40px tall; frame picks the row.
        g.drawRegion(sprites[direction], 0, frame * 40, 40, 40, 0, x, y - 3, 33);
    }

    // ----------------------------------------------------------
    // Per-frame update. Advances position and animation frame.
    // Also updates the target point in front of the player.
    // ----------------------------------------------------------
    public final void update() {
        // The target point is the pixel one step ahead in the facing direction, in screen
        // coordinates (camera offset removed).
        if (GameController.followPlayer) {
            switch (direction) {
                case 0:
                    GameController.targetX = x + GameController.stepX - GameController.cameraX;
                    GameController.targetY = y - GameController.cameraY;
                    break;
                case 1:
                    GameController.targetX = x - GameController.stepX - GameController.cameraX;
                    GameController.targetY = y - GameController.cameraY;
                    break;
                case 2:
                    GameController.targetX = x - GameController.cameraX;
                    GameController.targetY = y + GameController.stepY - GameController.cameraY;
                    break;
                case 3:
                    GameController.targetX = x - GameController.cameraX;
                    GameController.targetY = y - GameController.stepY - GameController.cameraY;
                    break;
            }
        }

        switch (state) {
            case 0:
                frame = 0;
                break;

            // ---- Walking to adjacent tile ----
            case 1:
                move(direction);
                // Over steps 1 to 8 this gives frames 0,1,1,2,2,3,3,4; frame 0 is forced again
                // once the walk ends.
                frame = step >> 1; // frame = step / 2

                if (step == 8) { // walk animation complete — arrived at new tile
                    step = 0;
                    state = 0;
                    frame = 0;
                    // Flag 32 (tile 24) ends in a dust fall, flag 64 (tiles 11–23) in a water
                    // fall; tile 37 opens the stage-clear prompt.
                    if (TileMap.hasFlag(col, row, 32)) {
                        state = 3;
                        Effects.startDust(x, y);
                    } else if (TileMap.hasFlag(col, row, 64)) {
                        state = 3;
                        Effects.startWater(x, y - 3);
                    } else if (TileMap.tileAt(col, row) == 37) {
                        GameController.showStageClear();
                    }
                }
                break;

            // ---- Grabbing animation ----
            case 2:
                step++;
                // Steps 1 to 3 pick rows 1 to 3; at step 4 the reset below sets it back to row 0.
                frame = step; // short animation: frames 1, 2, 3

                if (step == 4) { // done grabbing
                    step = 0;
                    state = 0;
                    frame = 0;
                }
                // At step 2, actually resolve the grab interaction.
                if (step == 2) {
                    if (pushKind == 0) {
                        // State is saved before the push so it can be undone; type 1 is passed for
                        // a box, 0 for a log.
                        GameController.saveState(1, pushIndex);
                        Box box = GameController.boxes[pushIndex];
                        // Check if the box can move, then tell it to slide
                        if (GameController.canMove(box.col, box.row, direction)) {
                            // The box is moved only if canMove allows it; otherwise the grab plays
                            // with no effect.
                            box.state = 1;      // start animating
                            box.direction = direction;    // set direction
                        }
                    }
                    if (pushKind == 1) {
                        GameController.saveState(0, pushIndex);
                        GameController.logs[pushIndex].startMove(direction);
                        // Returning here skips the break; nothing further in update runs after the
                        // log starts moving.
                        return;
                    }
                }
                break;
        }
    }
}
