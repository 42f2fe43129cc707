import javax.microedition.lcdui.Canvas;

// =============================================================
// Game model and loop: screen, input and size state shared by
// all parts, and the thread that updates the current screen and
// repaints it.
//
// Screens: 1 play, 2 loading, 3 registration, 4 title menu,
//          5 instructions, 6 other games.
// =============================================================
public final class GameCanvas2 implements Runnable {

    // ---- Screen size; leftEdge/rightEdge split it in thirds ----
    public static int width, height, centerX, centerY, leftEdge, rightEdge;

    /** Current screen (see above). */
    public static int screen;

    /** Screen shown once loading is done. */
    public static int nextScreen;

    /** The loop runs while this is set. */
    public static volatile boolean running;

    // ---- Pointer: pointerX holds the y axis, pointerY the x axis ----
    public static boolean pointerPressed, pointerHeld;
    public static int pointerX, pointerY;

    /** Keys pressed since the last clearInput, and keys held down. */
    public static boolean[] keyPressed = new boolean[14];
    /**
     * Size 14 covers every index keyIndex returns, 0 to 13.
     */
    public static boolean[] dirHeld = new boolean[14];

    /** Frame delay of the loop in milliseconds. */
    private static final int FRAME_TIME = 50;

    private static GameCanvas2 instance;

    /** The canvas that is repainted each frame. */
    Canvas canvas;

    public GameCanvas2() {
        // startLoop starts this instance, so a GameCanvas2 must be built first.
        instance = this;
    }

    /** Starts the loop thread; does nothing while it runs. */
    public static synchronized void startLoop() {
        // Synchronized and checked, so at most one loop thread runs at a time.
        if (running) return;
        running = true;
        new Thread(instance).start();
    }

    /**
     * Shows the screen that loading was for. The directions the title world's walker held
     * are let go, so a stage starts with the rabbit standing.
     */
    public static void finishLoading() {
        clearHeld();
        screen = nextScreen;
    }

    public static void clearInput() {
        for (int i = 0; i < keyPressed.length; i++) {
            keyPressed[i] = false;
        }
    }

    public static void clearHeld() {
        for (int i = 0; i < dirHeld.length; i++) {
            dirHeld[i] = false;
        }
    }

    public void run() {
        while (running) {
            switch (screen) {
                case 1:
                    GameController.updateGame();
                    break;
                case 2:
                    // Rises by 10 per 50 ms frame, so 0 to 100 takes 10 frames, about half a
                    // second.
                    if (Progress.current < Progress.target) {
                        Progress.current += 10;
                    }
                    break;
                case 3:
                    GameController.handleRegister();
                    break;
                case 4:
                    GameController.updateTitleMenu();
                    break;
                case 5:
                    GameController.updateHelp();
                    break;
                case 6:
                    GameController.updateOtherGames();
                    break;
            }
            // serviceRepaints waits for paint, so update and paint of a frame never overlap.
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                // An interrupt is ignored; only clearing running ends the loop.
                Thread.sleep(FRAME_TIME);
            } catch (InterruptedException e) {
            }
        }
    }
}
