// =============================================================
// Loading bar: the loop moves current toward target while the
// loading screen shows; Midlet.run waits until it reaches 100.
// =============================================================
public final class Progress {

    /** Percentage the bar animates toward. */
    static int target;

    /** Percentage the bar shows. */
    static volatile int current;

    /** Resets the bar before a load. */
    static void reset() {
        // Both are zeroed so the bar starts empty. current is volatile because the loop thread
        // writes it while Midlet.run reads it.
        target = 0;
        current = 0;
    }
}
