import java.util.Vector;

// =============================================================
// Undo snapshot: the player's tile and facing, one pushed log
// (type 0) or box with its tile and state, and the holes.
// =============================================================
public final class PathData {
    int playerCol, playerRow;

    int playerDirection, type;

    int col;

    int row, state;

    int index;

    /**
     * Created with each instance, so this list is never null.
     */
    Vector holes = new Vector();
}
