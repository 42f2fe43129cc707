import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// =============================================================
// The full-screen canvas the Midlet shows. Sets the screen sizes,
// starts the game, hands keys and taps to GameCanvas2 and paints
// the current screen.
// =============================================================
public final class GameCanvas extends Canvas {

    /** Stages above 5 need registration; nothing in the game sets this. */
    public static boolean registered;

    public GameCanvas(GameCanvas2 model, Midlet midlet) {
        // Set first, so getWidth and getHeight below measure the whole screen.
        setFullScreenMode(true);
        // Must come before startLoop. The loop repaints this canvas every frame and would fail on
        // a null canvas.
        model.canvas = this;
        GameCanvas2.width = getWidth();
        GameCanvas2.height = getHeight();
        GameCanvas2.centerX = GameCanvas2.width >> 1;
        GameCanvas2.centerY = GameCanvas2.height >> 1;
        GameCanvas2.leftEdge = GameCanvas2.width / 3;
        GameCanvas2.rightEdge = GameCanvas2.width * 2 / 3;
        // Opened before the loop starts, so the first frame already has a screen to update and
        // paint.
        GameController.openTitle();
        GameCanvas2.startLoop();
    }

    protected void paint(Graphics g) {
        switch (GameCanvas2.screen) {
            case 1:
                GameController.paintGame(g);
                break;
            case 2:
                // Loading bar, 100 px for 100 %.
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas2.width, GameCanvas2.height);
                g.setColor(0xFFFFFF);
                g.drawRect(GameCanvas2.centerX - 52, GameCanvas2.centerY - 5, 103, 9);
                // The bar is Progress.current pixels wide, e.g. 100 at 100 %, inside a 103 px
                // frame.
                g.fillRect(GameCanvas2.centerX - 50, GameCanvas2.centerY - 3, Progress.current, 6);
                break;
            case 3:
                GameController.paintRegister(g);
                break;
            case 4:
                GameController.paintMenu(g);
                break;
            case 5:
                GameController.paintHelp(g);
                break;
            case 6:
                GameController.paintOtherGames(g);
                break;
        }
    }

    // ----------------------------------------------------------
    // Key index: number keys 0–9 their own digit; the game actions
    // up/left/fire/right/down 2/4/5/6/8; soft keys 12 and 13.
    // ----------------------------------------------------------
    private int keyIndex(int keyCode) {
        // Relies on KEY_NUM0 to KEY_NUM9 being consecutive codes.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) return keyCode - KEY_NUM0;
        // The same codes Drive sends for A and B.
        if (keyCode == -6) return 12;
        if (keyCode == -7) return 13;
        switch (getGameAction(keyCode)) {
            case UP:
                return 2;
            case LEFT:
                return 4;
            case FIRE:
                return 5;
            case RIGHT:
                return 6;
            case DOWN:
                return 8;
        }
        return -1;
    }

    protected void keyPressed(int keyCode) {
        int i = keyIndex(keyCode);
        if (i != -1) {
            // keyPressed stays set until clearInput, so a press followed at once by a release is
            // still seen.
            GameCanvas2.keyPressed[i] = true;
            GameCanvas2.dirHeld[i] = true;
        }
    }

    protected void keyReleased(int keyCode) {
        int i = keyIndex(keyCode);
        if (i != -1) {
            GameCanvas2.dirHeld[i] = false;
        }
    }

    // The game reads pointerX as the y axis and pointerY as the x axis.
    protected void pointerPressed(int x, int y) {
        // The position is written before the flags, so the loop never sees a press with the
        // previous position.
        pointerDragged(x, y);
        GameCanvas2.pointerPressed = true;
        GameCanvas2.pointerHeld = true;
    }

    protected void pointerDragged(int x, int y) {
        GameCanvas2.pointerX = y;
        GameCanvas2.pointerY = x;
    }

    protected void pointerReleased(int x, int y) {
        GameCanvas2.pointerHeld = false;
        // Releasing the pointer also lets go of every held key.
        GameCanvas2.clearHeld();
    }
}
