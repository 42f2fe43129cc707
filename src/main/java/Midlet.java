import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// =============================================================
// MIDlet entry point. Handles music playback and level data I/O.
// =============================================================
public class Midlet extends MIDlet implements Runnable {

    // Singleton instance accessible from anywhere
    static Midlet instance;

    // Background music player (shared, static)
    private static Player player;

    // Set to true if setting up MIDI playback fails
    public static boolean playbackFailed;

    // Screen the game canvas shows once loading is done
    static int nextScreen;

    // Music track ID to load
    static int musicId;

    // Current active stage
    public static int stage;

    // Game canvas reference
    private static GameCanvas2 gameModel;

    /** Stops the currently playing music safely. */
    private static void stopPlayer() {
        // The flag only records that setup threw; it says nothing about whether player is
        // non-null, and the catch absorbs a stop on a player that was never started.
        if (!playbackFailed) {
            try {
                player.stop();
            } catch (Exception e) {
                // ignore
            }
        }
    }
    /** Constructor — creates game canvas and shows it immediately. */
    public Midlet() {
        // Assigned before the canvas is built so code reached from the canvas constructors can
        // already use Midlet.instance.
        instance = this;
        gameModel = new GameCanvas2();

        // Register canvas as the current screen
        Display.getDisplay(this).setCurrent(new GameCanvas(gameModel, this));
    }
    /** Called when MIDlet starts — unused here. */
    protected void startApp() { }

    /** Called when MIDlet is paused — unused here. */
    protected void pauseApp() { }

    /**
     * Called when MIDlet is about to be destroyed.
     * The parameter is unused.
     */
    protected void destroyApp(boolean b) { }

    /**
     * Stops music, stops the game thread, and terminates the MIDlet.
     */
    public final void exit() {
        // Music is stopped before the loop flag is cleared and notifyDestroyed is called, so
        // playback does not outlive the MIDlet.
        stopPlayer();
        GameCanvas2.running = false; // signal game thread to stop
        System.gc();
        notifyDestroyed();
    }
    // =========================================================
    // Record store helpers (for saving/loading level progress)
    // =========================================================

    /**
     * Loads the first record from a named record store.
     * Returns null if the store can't be read.
     */
    private static byte[] loadRecord(String storeName) {
        byte[] data = null;
        try {
            // Opened with create=false, so a missing store throws and the method returns null
            // instead of creating an empty store.
            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            // Record IDs start at 1; only the first record is read, which matches saveLevel
            // writing a single record.
            data = rs.getRecord(1);
            rs.closeRecordStore();
        } catch (Exception e) {
            // record store doesn't exist yet
        }
        return data;
    }

    /**
     * Saves the current level number to the "lv" record store.
     * The level is stored as a single byte.
     *
     * @param levelNumber the level number to save.
     */
    public static void saveLevel(int levelNumber) {
        byte[] data = new byte[1];
        // The cast keeps only the low 8 bits: 200 is stored as -56 and read back as -56, so only
        // levels 0 to 127 round-trip.
        data[0] = (byte) levelNumber;

        String storeName = "lv";
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            // setRecord on ID 1 is valid only once a record exists; the first save takes the
            // addRecord branch instead.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length); // overwrite existing
            } else {
                rs.addRecord(data, 0, data.length);    // create new
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Loads the saved level number from the record store.
     * Returns 1 (first level) if no save exists.
     */
    public static int loadLevel() {
        byte[] data = loadRecord("lv");
        if (data == null) return 1; // default starting level
        // Bytes are signed, so a stored value above 127 comes back negative; an empty record would
        // throw here rather than default to 1.
        return data[0];
    }
    // =========================================================
    // Stage loading (runs in background thread)
    // =========================================================

    /**
     * Loads all assets for the current stage and starts the music.
     */
    public void run() {
        stopPlayer();
        // musicId is copied once, so a change made while loading does not alter the track path.
        int musicTrack = musicId;

        // --- Load and start level music ---
        try {
            // The old player is released before a new one is created so two MIDI players never
            // hold device resources at once.
            if (player != null) {
                player.stop();
                player.deallocate();
                player = null;
                System.gc();
            }
            // The path follows /s/<id>.mid, e.g. musicId 3 loads /s/3.mid.
            player = Manager.createPlayer("".getClass().getResourceAsStream("/s/" + musicTrack + ".mid"), "audio/midi");
            player.realize();
            VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) volume.setLevel(100);
            player.prefetch();
            // The music repeats up to 100 times rather than looping without end.
            player.setLoopCount(100);
        } catch (Exception e) {
            System.gc();
            // Once set, nothing shown here clears this flag, so music stays off for later stages
            // too.
            playbackFailed = true; // music could not be set up
        }

        // --- Load level map and game objects ---
        GameController.stageNo = stage;
        // Each Progress.target value is a percentage the loading bar animates toward after the
        // step before it completes.
        Progress.target = 30;
        TileMap.loadLevel(stage);
        // Needs the map size and spawn point that loadLevel has just set.
        GameController.updateCamera();

        TileMap.loadTileImage();
        Progress.target = 50;

        Effects.loadDustImages();
        Progress.target = 60;

        Effects.loadWaterImages();
        Progress.target = 70;

        Effects.loadHearts();
        Progress.target = 90;

        GameController.initPlayer();
        GameController.initSprites();
        Progress.target = 100;

        // Wait for progress bar to finish animating
        while (Progress.current < 100) {
            // Blocks this thread until the bar reaches 100; if Progress.current is never advanced
            // elsewhere, loading never finishes.
            Thread.yield();
        }

        // Hand the next screen over to the game canvas
        GameCanvas2.nextScreen = nextScreen;
        if (!playbackFailed) {
            try {
                // Music starts only after everything is loaded and the bar is full, just before
                // the loop begins.
                player.start();
            } catch (Exception e) { }
        }
        GameCanvas2.finishLoading();
        GameCanvas2.startLoop();
    }
}
