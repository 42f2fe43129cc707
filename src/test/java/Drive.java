import javax.microedition.lcdui.Display;

// Test side, loaded by the emulator's MIDlet class loader beside the game so that it shares
// the running game's statics: it presses keys and taps on the game's own canvas, as the
// emulator does, and waits until the game has acted on them.
public final class Drive {

    /** R, L, U, D the arrows, F fire, A and B the left and right soft keys. */
    private static final String NAMES = "RLUDFAB";
    /**
     * Same order as NAMES. A letter not in NAMES gives index -1 and throws.
     */
    private static final int[] CODES = {-4, -3, -1, -2, -5, -6, -7};

    private static GameCanvas canvas() {
        return (GameCanvas) Display.getDisplay(Midlet.instance).getCurrent();
    }

    public static void keys(String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            int code = CODES[NAMES.indexOf(keys.charAt(i))];
            // Pressed and released at once: the press is latched in keyPressed until the game
            // takes it.
            canvas().keyPressed(code);
            canvas().keyReleased(code);
            settle();
        }
    }

    public static void tap(int x, int y) throws InterruptedException {
        canvas().pointerPressed(x, y);
        canvas().pointerReleased(x, y);
        settle();
    }

    /** Presses at (x, y) and holds the pointer there for ms milliseconds. */
    public static void hold(int x, int y, int ms) throws InterruptedException {
        canvas().pointerPressed(x, y);
        Thread.sleep(ms);
        canvas().pointerReleased(x, y);
        settle();
    }

    // Waits until the input is taken (a fallen rabbit takes no arrows), then until loading,
    // walking and pushing are over.
    private static void settle() throws InterruptedException {
        // Up to 5 s for the game to clear the latched key or tap.
        for (int i = 0; i < 500 && pending(); i++) {
            Thread.sleep(10);
        }
        // Gives the loop a few frames to start a walk or push before busy is polled.
        Thread.sleep(120);
        // Up to 10 s, and stops early once the loop has ended.
        for (int i = 0; i < 1000 && GameCanvas2.running && busy(); i++) {
            Thread.sleep(10);
        }
    }

    private static boolean pending() {
        for (int i = 0; i < GameCanvas2.keyPressed.length; i++) {
            if (GameCanvas2.keyPressed[i]) return true;
        }
        return GameCanvas2.pointerPressed;
    }

    private static boolean busy() {
        if (GameCanvas2.screen == 2) return true;
        if (GameCanvas2.screen != 1) return false;
        // States 1 and 2 count as the rabbit still being in motion.
        if (GameController.player.state == 1 || GameController.player.state == 2) return true;
        for (int i = 0; i < GameController.logs.length; i++) {
            if (GameController.logs[i].state == 1) return true;
        }
        for (int i = 0; i < GameController.boxes.length; i++) {
            if (GameController.boxes[i].state == 1) return true;
        }
        return false;
    }
}
