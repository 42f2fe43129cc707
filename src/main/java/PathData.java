import java.util.Vector;

// =============================================================
// Plain data holder: eight int values and a list of elements.
// =============================================================
public final class PathData {
    int originX, originY;

    int width, height;

    int speed;

    int tileX, tileY;

    int frame;

    /**
     * Created with each instance, so this list is never null.
     */
    Vector waypoints = new Vector();
}
