import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// =============================================================
// Chaser — turns to face the player each tick.
// Has no movement of its own.
// =============================================================
public final class Chaser extends Actor {

    /** Sprite sheet for the chaser (one 40px frame per direction). */
    public static Image sprite;

    /** Current facing direction; selects the frame to draw. */
    private int direction;

    // ----------------------------------------------------------
    // Draws the chaser using the correct frame for its direction.
    // ----------------------------------------------------------
    public final void draw(Graphics g) {
        // Anchor 33 is HCENTER|BOTTOM; unlike Roamer there is no -3 y offset.
        g.drawRegion(sprite, 0, direction * 40, 40, 40, 0, x, y, 33);
    }

    // ----------------------------------------------------------
    // Faces the player: horizontal position is checked first,
    // then vertical.
    // ----------------------------------------------------------
    public final void update() {
        // Horizontal position takes priority; vertical facing applies only when x positions are
        // equal.
        if (GameController.player.x > x) {
            direction = 0; // player is to the right
        } else if (GameController.player.x < x) {
            direction = 1; // player is to the left
        } else if (GameController.player.y > y) {
            direction = 2; // player is below
        } else if (GameController.player.y < y) {
            // If the player shares the Chaser's exact position, the previous direction is kept.
            direction = 3; // player is above
        }
    }
}
