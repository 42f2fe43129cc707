import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// =============================================================
// Visual effects: dust puff, water splash, and heart burst.
// Dust and water play once; the heart burst loops.
// Methods load sprites lazily (only once via null-check) and
// play the animation when the corresponding start* method is called.
// =============================================================
public final class Effects {

    // ----------------------------------------------------------
    // DUST EFFECT
    // ----------------------------------------------------------

    /** Dust frames (sliced from "/e/d.png"). */
    private static Image[] dustFrames;

    /** Screen position to draw the dust animation. */
    private static int dustX, dustY;

    /** Animation timer; -1 = inactive. */
    private static int dustTimer = -1;

    /** Current frame index. */
    private static int dustFrame;

    /** Slices the dust sprite sheet into individual 32×25 frames (run once). */
    public static void loadDustImages() {
        // Guarded so that reloading a stage does not slice the sheet again.
        if (dustFrames != null) return; // already loaded
        try {
            Image sheet = Image.createImage("/e/d.png");
            int totalHeight = sheet.getHeight();
            // A 100 px tall sheet gives 4 frames of 25 px; any leftover pixels are ignored.
            int frameCount = totalHeight / 25;
            dustFrames = new Image[frameCount];
            for (int i = 0; i < frameCount; i++) {
                dustFrames[i] = Image.createImage(sheet, 0, i * 25, 32, 25, 0);
            }
            System.gc();
        } catch (Exception e) {
            System.out.println("ERR DUST");
        }
    }

    /** Advances the dust animation timer each tick. */
    public static void updateDust() {
        if (dustTimer == -1) return; // not active
        // Half speed: timer 1 to 7 gives frames 0 to 3; the timer reaches 8 on the fourth update
        // pair and the effect ends, so the sheet needs at least 4 frames.
        dustFrame = ++dustTimer >> 1; // animate at half speed
        if (dustTimer == 8) {         // animation done
            dustFrame = 0;
            dustTimer = -1;           // deactivate
        }
    }

    /** Draws the current dust frame at the stored position. */
    public static void drawDust(Graphics g) {
        if (dustTimer == -1) return;
        System.out.println(dustFrame);
        // Anchor 33 is HCENTER|BOTTOM, so (dustX, dustY) is the bottom centre of the puff.
        g.drawImage(dustFrames[dustFrame], dustX, dustY, 33);
    }

    /** Activates the dust animation at pixel position (x, y). */
    public static void startDust(int x, int y) {
        dustX = x;
        dustY = y;
        // Restarting while the effect is playing just moves it and rewinds it; only one dust
        // effect exists at a time.
        dustTimer = 0;
    }

    // ----------------------------------------------------------
    // WATER EFFECT
    // ----------------------------------------------------------

    /** Water frames (sliced from "/e/w.png"). */
    private static Image[] waterFrames;

    /** Position of the water splash. */
    private static int waterX, waterY;

    /** Animation timer; -1 = inactive. */
    private static int waterTimer = -1;

    /** Current frame index. */
    private static int waterFrame;

    /** Slices the water sprite sheet into individual 22×33 frames (run once). */
    public static void loadWaterImages() {
        if (waterFrames != null) return;
        try {
            Image sheet = Image.createImage("/e/w.png");
            int totalHeight = sheet.getHeight();
            // Frame count, e.g. a 264 px tall sheet gives 8 frames of 33 px.
            int frameCount = totalHeight / 33;
            waterFrames = new Image[frameCount];
            for (int i = 0; i < frameCount; i++) {
                waterFrames[i] = Image.createImage(sheet, 0, i * 33, 22, 33, 0);
            }
            System.gc();
        } catch (Exception e) {
            System.out.println("ERR WATER");
        }
    }

    /** Advances the water animation timer each tick. */
    public static void updateWater() {
        if (waterTimer == -1) return;
        waterFrame = ++waterTimer >> 1; // animate at half speed
        // Frames 0 to 7 play at two ticks each, so the sheet needs at least 8 frames.
        if (waterTimer == 16) {         // 16 ticks, 2 ticks per frame
            waterFrame = 0;
            waterTimer = -1;
        }
    }

    /** Draws the current water frame. */
    public static void drawWater(Graphics g) {
        if (waterTimer == -1) return;
        System.out.println(waterFrame);
        g.drawImage(waterFrames[waterFrame], waterX, waterY, 33);
    }

    /** Activates the water splash at pixel position (x, y). */
    public static void startWater(int x, int y) {
        waterX = x;
        waterY = y;
        waterTimer = 0;
    }

    // ----------------------------------------------------------
    // HEART BURST EFFECT  (level-complete celebration)
    // ----------------------------------------------------------

    /** Three heart frames (h0, h1, h2.png). */
    private static Image[] heartFrames;

    /** Origin position of the heart burst. */
    private static int heartX, heartY;

    /** Animation timer; -1 = inactive. */
    private static int heartTimer = -1;

    /** Current heart frame. */
    private static int heartFrame;

    /**
     * Per-particle offsets tracing a heart outline.
     * Used as each particle's start position and as its movement per step.
     */
    private static int[][] heartOffsets = {
        { 6, 11 },
        { 5, 10 }, { 7, 10 },
        { 4, 9 }, { 8, 9 },
        { 3, 8 }, { 9, 8 },
        { 2, 7 }, { 10, 7 },
        { 1, 6 }, { 11, 6 },
        { 0, 5 }, { 12, 5 },
        { 0, 4 }, { 12, 4 },
        { 0, 3 }, { 12, 3 },
        { 0, 2 }, { 12, 2 },
        { 1, 1 }, { 11, 1 },
        { 2, 0 }, { 10, 0 },
        { 3, 0 }, { 9, 0 },
        { 4, 0 }, { 8, 0 },
        { 5, 1 }, { 7, 1 },
        { 6, 2 }
    };

    /** Centres the outline around the origin. */
    static {
        for (int i = 0; i < heartOffsets.length; i++) {
            // Subtracting 6 centres the 13×12 outline on the origin, e.g. {6,11} becomes {0,5}.
            heartOffsets[i][0] = heartOffsets[i][0] - 6;
            heartOffsets[i][1] = heartOffsets[i][1] - 6;
        }
    }

    /** Current positions of the heart particles relative to the origin. */
    private static int[][] heartPositions;

    /** Number of animation steps before looping back. */
    private static int heartSteps;

    /** Loads the three heart frames (run once). */
    public static void loadHearts() {
        if (heartFrames == null) {
            heartFrames = new Image[3];
            try {
                for (int i = 0; i < 3; i++) {
                    heartFrames[i] = Image.createImage("/e/h" + i + ".png");
                }
            } catch (Exception e) {
                System.out.println("ERR HEART");
            }
        }
        // Any running heart burst is cancelled on each stage load, even when the images are
        // already loaded.
        heartTimer = -1;
    }

    /** Advances the heart animation: cycles through 3 heart frames and expands particles. */
    public static void updateHearts() {
        if (heartTimer == -1) return;

        // Update particle positions every other tick (slows the effect)
        if (GameController.frameCounter % 2 == 0) {
            // The timer counts only even frameCounter ticks, so the whole effect runs at half
            // speed.
            heartTimer++;

            // Move particles outward
            for (int i = 0; i < heartPositions.length; i++) {
                // Each step adds the particle's own offset again, so the outline keeps its shape
                // and grows linearly.
                heartPositions[i][0] = heartPositions[i][0] + heartOffsets[i][0];
                heartPositions[i][1] = heartPositions[i][1] + heartOffsets[i][1];
            }

            // Loop the animation
            if (heartTimer == heartSteps) {
                // On reset the timer is set to 1, not 0, to match the positions set back to one
                // offset from the origin.
                heartTimer = 1;
                for (int i = 0; i < heartPositions.length; i++) {
                    heartPositions[i][0] = heartOffsets[i][0];
                    heartPositions[i][1] = heartOffsets[i][1];
                }
            }

            // Cycle through the 3 heart frames
            if (heartTimer < 10) {
                heartFrame = 0;
            } else if (heartTimer < 20) {
                heartFrame = 1;
            } else {
                heartFrame = 2;
            }
        }
    }

    /**
     * Draws the heart burst and the level-complete label.
     * The label blinks using frameCounter % 10.
     */
    public static void drawHearts(Graphics g) {
        if (heartTimer == -1) return;

        g.setColor(0xFF0000); // red

        // Draw all heart particles
        for (int i = 0; i < heartPositions.length; i++) {
            g.drawImage(heartFrames[heartFrame],
                heartX + heartPositions[i][0],
                heartY + heartPositions[i][1], 33);
        }

        // Blink the "complete" text
        if (GameController.frameCounter % 10 > 5) {
            // Undoes the map's camera translation so the text is placed in screen coordinates.
            g.translate(-g.getTranslateX(), -g.getTranslateY()); // reset translation for UI overlay

            // A steps value of 30 marks the final stage and selects the end-of-game message.
            if (heartSteps == 30) {
                // Final stage — show the congratulations message
                TextRenderer.draw(g, "Xin chúc mừng!",
                    GameCanvas2.centerX, GameCanvas2.centerY - 10, 2);
                TextRenderer.draw(g, "Bạn đã hoàn thành trò chơi!",
                    GameCanvas2.centerX, GameCanvas2.centerY + 10, 2);
            } else {
                // Regular level — just show "Qua màn!"
                TextRenderer.draw(g, "Qua màn!",
                    GameCanvas2.centerX, GameCanvas2.centerY, 2);
            }
        }
    }

    /**
     * Starts the heart burst at (x, y).
     * steps = 30 shows the final congratulations message.
     */
    public static void startHearts(int x, int y, int steps) {
        heartX = x;
        heartY = y;
        heartTimer = 0;
        heartSteps = steps;

        // Initialise each particle at its outline offset
        heartPositions = new int[heartOffsets.length][2];
        for (int i = 0; i < heartPositions.length; i++) {
            heartPositions[i][0] = heartOffsets[i][0];
            heartPositions[i][1] = heartOffsets[i][1];
        }
    }
}
