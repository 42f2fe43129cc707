/*
 * Runs every screen of the game as static state shared with GameCanvas2. Each update method turns
 * that canvas's pointer flags into entries of keyPressed or dirHeld, acts on them and clears
 * input, and the matching paint method draws from the same fields. Stage setup builds entities
 * with initMarkers, initBoxes, initLogs, placeChaser and initPlayer; initSprites then reads their
 * counts and objects into one sprites array and a fresh undo stack, so it has to run after them.
 * updateGame moves the player or pans the map, eases the scroll toward its target, updates all
 * actors and sorts them by y for painting. Screen changes set GameCanvas2.screen, and openTitle
 * and launchStage also start Midlet.instance on a new thread with the next screen to load.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameController — manages all game logic states: gameplay, menus, help screens, registration.
 */
public final class GameController {

    // Camera / viewport
    private static int screenWidth;
    /**
     * updateCamera sets screenHeight to the canvas height minus 16, so the bottom 16 pixels are
     * not part of the map viewport; cameraX and cameraY are half the viewport size.
     */
    private static int screenHeight;
    public static int cameraX;
    public static int cameraY;
    /**
     * stepX and stepY are one sixth of the viewport width and height, set in updateCamera.
     */
    public static int stepX;
    public static int stepY;

    // Visible tile range
    public static int startCol;
    /**
     * Recomputed at the end of every updateGame from the scroll position. endCol is startCol plus
     * colSpan, and endRow is startRow plus rowSpan, capped at TileMap.mapHeight.
     */
    public static int startRow;
    /**
     * Tile counts that cover the viewport plus a margin. For a 176-pixel-wide screen with 24-pixel
     * tiles, colSpan is 176/24+1 = 8, and because 176 % 24 = 8 is not zero it becomes 9; rowSpan
     * adds 2 instead of 1.
     */
    private static int colSpan;
    private static int rowSpan;
    public static int endCol;
    public static int endRow;

    // Smooth scroll
    public static int targetX;
    /**
     * targetX and targetY are the scroll offsets the camera is heading for. updateGame moves
     * scrollX and scrollY toward them a fraction at a time, and map view changes them in 24-pixel
     * steps.
     */
    public static int targetY;
    private static int diffX;
    private static int diffY;
    /**
     * velX and velY hold the fractional part of the scroll step in sixteenths of a pixel; after
     * each frame only the remainder 0..15 is kept.
     */
    private static int velX;
    private static int velY;
    private static int scrollX;
    private static int scrollY;
    /**
     * Largest allowed scroll offsets, (mapWidth - 1) * tileSize - screenWidth and likewise for
     * height. A 20-column map with 24-pixel tiles on a 176-pixel screen gives 19*24 - 176 = 280.
     */
    private static int maxScrollX;
    private static int maxScrollY;

    // Sprite direction for auto-walk
    private static int spriteDir;

    // Rendering options
    public static boolean followPlayer = true;
    /**
     * Counts frames in gameplay and level select; both increments cap it at 10000.
     */
    public static int frameCounter;

    // Game objects
    private static int boxCount;
    /**
     * Counts of boxes, markers and logs from the last init call. getBoxAt, getLogAt, initSprites
     * and checkSolved loop up to these rather than up to the array lengths.
     */
    private static int markerCount;
    private static int logCount;
    private static Image titleImage;
    private static Image panelImage;
    private static Image resultImage;
    /**
     * Indices into these arrays are what saveState stores and undo writes back.
     */
    public static Box[] boxes;
    public static Seeker[] logs;
    private static Marker[] markers;
    public static Roamer player;
    private static Chaser chaser;
    /**
     * The marker that had state 3 when initMarkers ran; checkSolved sets its tile to 37 and moves
     * it away.
     */
    private static Marker goal;
    /**
     * Every actor of the stage in one array. updateGame reorders it by y each frame and paintGame
     * draws it in that order, so actors further down are drawn over those above.
     */
    private static Actor[] sprites;

    // 15x15 preview of the selected level
    private static byte[] levelData = new byte[225];

    // Undo stack
    private static Vector undoStack;

    // Spawn position
    public static int spawnCol;
    /**
     * Tile where initPlayer places the player. Nothing in this class assigns it, so it has to be
     * set before initPlayer runs.
     */
    public static int spawnRow;

    // State flags
    private static boolean stageClearOpen;   // stage-clear prompt open
    private static boolean mapView;   // map view mode (pan around the map)
    public static int stageNo;   // current stage number

    // Menu layout
    private static int stageCount;
    /**
     * Vertical positions picked by openTitle in three height bands. levelY places the help page
     * panel and its tap band in updateHelp; helpY does the same for the other-games panel in
     * updateOtherGames.
     */
    private static int titleY;
    private static int boardY;

    /**
     * Page shown on the help or other-games screen; both screens share it and reset it to 0 when
     * opened.
     */
    private static int pageIndex;
    private static int levelY;
    /**
     * Offset of the blinking arrows. Every step adds blinkDir, which flips on reaching 7 or -7, so
     * the value swings through -7..7. updateTitleMenu advances it and then calls updateGame, which
     * advances it again.
     */
    private static int blinkOffset;
    private static int blinkDir = 1;
    private static int helpY;

    // Help screen data
    private static String[][] wrappedLines;
    /**
     * One story or help page per string, wrapped at runtime to the screen width. helpImageIds
     * needs an entry at every index used here; both arrays have nine.
     */
    private static String[] helpTexts = {
            "Ng\u00e0y x\u01b0a, trong khu r\u1eebng n\u1ecd, c\u00f3 m\u1ed9t c\u1eb7p th\u1ecf s\u1ed1ng v\u1edbi nhau trong thanh b\u00ecnh.",
            "Ch\u1ee3t m\u1ed9t ng\u00e0y, c\u00f4 th\u1ecf tr\u1eafng b\u1ecb m\u1eafc ph\u1ea3i 1 c\u00e1i b\u1eaby \u1edf m\u1ed9t g\u00f3c r\u1eebng.",
            "Ch\u00fa th\u1ecf n\u00e2u ph\u1ea3i t\u00ecm m\u1ecdi c\u00e1ch \u0111\u1ec3 c\u1ee9u c\u00f4 th\u1ecf tr\u1eafng...",
            "Nhi\u1ec7m v\u1ee5 c\u1ee7a ch\u00fa l\u00e0 \u0111\u1ea9y nh\u1eefng th\u00f9ng g\u1ed7 c\u00f3 h\u00ecnh ng\u00f4i sao v\u00e0o \u0111\u00fang v\u1ecb tr\u00ed.",
            "Khi m\u1ecdi c\u00e1c th\u00f9ng g\u1ed7 \u0111\u00e3 v\u00e0o \u0111\u00fang v\u1ecb tr\u00ed, c\u00e1nh c\u1eeda \u0111\u00e1 m\u1edf ra, gi\u1ea3i tho\u00e1t th\u1ecf tr\u1eafng.",
            "Th\u1ecf n\u00e2u c\u1ea7n ch\u00fa \u00fd nh\u1eefng t\u1ea3ng \u0111\u00e1, d\u00f9ng \u0111\u1ec3 l\u1ea5p nh\u1eefng h\u1ed1 \u0111en, m\u1edf l\u1ed1i \u0111i m\u1edbi.",
            "D\u00f9ng c\u00e1c ph\u00edm m\u0169i t\u00ean \u0111\u1ec3 di chuy\u1ec3n th\u1ecf n\u00e2u \u0111\u1ea9y th\u00f9ng.",
            "D\u00f9ng ph\u00edm gi\u1eefa hay ph\u00edm 5 \u0111\u1ec3 quan s\u00e1t to\u00e0n b\u1ea3n \u0111\u1ed3.",
            "N\u00e0o, h\u00e3y c\u00f9ng l\u00ean \u0111\u01b0\u1eddng c\u1ee9u c\u00f4 th\u1ecf tr\u1eafng xinh \u0111\u1eb9p!"
    };
    /**
     * Titles for the other-games pages. gameImageIds gives each page's picture, and
     * paintOtherGames treats index 3 as the last page.
     */
    private static String[] pageTitles = {
            "XForce / B\u1eafn s\u00fang!",
            "Escape / Phi\u00eau l\u01b0u!",
            "NinjaSchool / Nh\u1eadp vai!",
            "www.gamestudio.example"
    };
    /**
     * Picture number per help page, used to build the path /u/h<id>.png.
     */
    private static int[] helpImageIds = {3, 0, 0, 2, 2, 1, 1, 1, 3};
    private static int[] gameImageIds = {4, 5, 6, 7};

    // Draw the map behind the title menu
    private static boolean showWorld;

    // Level selection
    private static boolean inLevelSelect;
    private static int menuY;
    /**
     * Zero-based index in level select; the stage previewed and launched is selectedStage + 1.
     */
    private static int selectedStage;
    /**
     * updateTitleMenu acts on menuSel by position: 0 starts play, 1 opens the help screen, 2 opens
     * the other-games screen and 3 exits.
     */
    private static String[] menuItems = {"B\u1eaft \u0111\u1ea7u", "Ch\u1ec9 d\u1eabn", "Game kh\u00e1c", "Tho\u00e1t"};
    private static int menuSel;

    // Goal state
    private static boolean solved;

    /**
     * Create marker (target) entities from map data.
     */
    public static void initMarkers(Vector cols, Vector rows, Vector types) {
        // Builds one Marker per entry from three parallel Vectors of Integer, so rows and types
        // need at least as many entries as cols. The two marker images are static and are loaded
        // only while Marker.image is null; a failed load is swallowed.
        markerCount = cols.size();
        markers = new Marker[markerCount];
        for (int i = 0; i < markerCount; i++) {
            markers[i] = new Marker(
                    ((Integer) cols.elementAt(i)).intValue(),
                    ((Integer) rows.elementAt(i)).intValue(),
                    ((Integer) types.elementAt(i)).intValue());
            // If several markers have state 3, the last one in the list becomes the goal.
            if (markers[i].state == 3) {
                goal = markers[i]; // mark goal tile
            }
        }
        if (Marker.image == null) {
            try {
                Marker.image = Image.createImage("/t/t1.png");
                Marker.altImage = Image.createImage("/t/t2.png");
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Create box entities from map data.
     */
    public static void initBoxes(Vector cols, Vector rows) {
        // Boxes start in state 0 and are centred on their tile; later stages reuse the static
        // image once it has loaded.
        boxCount = cols.size();
        boxes = new Box[boxCount];
        for (int i = 0; i < boxCount; i++) {
            boxes[i] = new Box();
            boxes[i].state = 0;
            boxes[i].col = ((Integer) cols.elementAt(i)).intValue();
            boxes[i].row = ((Integer) rows.elementAt(i)).intValue();
            // Pixel position from the tile: tile (3, 2) gives x = 3*24 + 12 = 84 and y = 2*24 + 12
            // + 8 = 68.
            boxes[i].x = boxes[i].col * 24 + (24 >> 1);
            boxes[i].y = boxes[i].row * 24 + (24 >> 1) + 8;
        }
        try {
            if (Box.image == null) {
                Box.image = Image.createImage("/o/r.png");
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Load a 15x15 level preview from a resource file; the byte '&' (38) maps to 0.
     */
    private static void loadLevel(int levelNumber) {
        // Reads 225 bytes, one per preview cell in row-major order, from resource
        // /m/<levelNumber>. If the resource is missing, the first read throws, the exception is
        // dropped and levelData keeps the previous preview. A short file yields -1 from read,
        // stored as byte -1, which paintMenu skips just as it skips 0.
        try {
            // The leading slash makes the path absolute within the application's resources rather
            // than relative to the class's package.
            InputStream stream = "".getClass().getResourceAsStream("/m/" + levelNumber);
            for (int i = 0; i < levelData.length; i++) {
                levelData[i] = (byte) stream.read();
                // 38 is stored as 0 so that paintMenu leaves that cell empty, since it draws only
                // values above 0.
                if (levelData[i] == 38) {
                    levelData[i] = 0;
                }
            }
            stream.close();
        } catch (Exception ignore) {
        }
    }

    /**
     * Create all logs (seeker entities) for the stage.
     */
    public static void initLogs(Vector cols, Vector rows) {
        // Logs are set up like boxes but sit 11 pixels below the tile centre instead of 8, and
        // their animation frames are cut from one sheet the first time.
        logCount = cols.size();
        logs = new Seeker[logCount];
        for (int i = 0; i < logCount; i++) {
            logs[i] = new Seeker();
            logs[i].state = 0;
            logs[i].col = ((Integer) cols.elementAt(i)).intValue();
            logs[i].row = ((Integer) rows.elementAt(i)).intValue();
            logs[i].x = logs[i].col * 24 + (24 >> 1);
            logs[i].y = logs[i].row * 24 + (24 >> 1) + 11;
        }
        if (Seeker.frames == null) {
            try {
                Image img = Image.createImage("/o/c.png");
                int h = img.getHeight();
                // The sheet holds 22x26 frames stacked vertically. A 104-pixel-tall image gives
                // 104/26 = 4 frames, and leftover rows below the last full frame are ignored.
                int frames = h / 26;
                Seeker.frames = new Image[frames];
                for (int i = 0; i < frames; i++) {
                    Seeker.frames[i] = Image.createImage(img, 0, i * 26, 22, 26, 0);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Check if entity at (col,row) can move in direction.
     */
    public static boolean canMove(int col, int row, int direction) {
        // Tests the neighbouring tile in the given direction: 0 checks col+1 for flag 16, 1 checks
        // col-1 for flag 8, 2 checks row+1 for flag 2, and 3 checks row-1 for flag 4. The move is
        // refused if that flag is set or an active box or log stands there; any other direction
        // returns true. updateGame uses the same direction numbers and flags when the player
        // moves.
        switch (direction) {
            case 0:
                if (TileMap.hasFlag(col + 1, row, 16)) {
                    return false;
                }
                if (getBoxAt(col + 1, row) != -1) {
                    return false;
                }
                return getLogAt(col + 1, row) == -1;
            case 1:
                if (TileMap.hasFlag(col - 1, row, 8)) {
                    return false;
                }
                if (getBoxAt(col - 1, row) != -1) {
                    return false;
                }
                return getLogAt(col - 1, row) == -1;
            case 2:
                if (TileMap.hasFlag(col, row + 1, 2)) {
                    return false;
                }
                if (getBoxAt(col, row + 1) != -1) {
                    return false;
                }
                return getLogAt(col, row + 1) == -1;
            case 3:
                if (TileMap.hasFlag(col, row - 1, 4)) {
                    return false;
                }
                if (getBoxAt(col, row - 1) != -1) {
                    return false;
                }
                return getLogAt(col, row - 1) == -1;
            default:
                return true;
        }
    }

    /**
     * Return box index at (col,row), or -1.
     */
    private static int getBoxAt(int col, int row) {
        // Linear scan returning the first box on the tile. Boxes in state 2 are skipped, so they
        // neither block movement nor can be pushed.
        for (int i = 0; i < boxCount; i++) {
            if (boxes[i].col == col && boxes[i].row == row && boxes[i].state != 2) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return log index at (col,row), or -1.
     */
    private static int getLogAt(int col, int row) {
        // Same search over logs, also ignoring state 2.
        for (int i = 0; i < logCount; i++) {
            if (logs[i].col == col && logs[i].row == row && logs[i].state != 2) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Place player at tile (col,row).
     */
    private static void placePlayer(int col, int row) {
        // Keeps pixel and tile position in step; undo relies on this to put the player back on a
        // tile.
        player.x = col * 24 + (24 >> 1);
        // The player sits 13 pixels below the tile centre, lower than logs (11) and boxes (8), so
        // on the same row the y sort draws the player after them.
        player.y = row * 24 + (24 >> 1) + 13;
        player.col = col;
        player.row = row;
    }

    /**
     * Create the chaser at tile (col,row).
     */
    public static void placeChaser(int col, int row) {
        // Replaces any earlier chaser with a new one at the same offset as the player; the static
        // sprite is loaded only once.
        chaser = new Chaser();
        chaser.col = col;
        chaser.row = row;
        chaser.x = col * 24 + (24 >> 1);
        chaser.y = row * 24 + (24 >> 1) + 13;
        if (Chaser.sprite == null) {
            try {
                Chaser.sprite = Image.createImage("/c/g.png");
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Create player object and load sprites.
     */
    public static void initPlayer() {
        // Creates a fresh player at the spawn tile facing direction 2, the row+1 direction used in
        // updateGame. Each of the four sprite files /c/0.png to /c/3.png loads on its own, so one
        // failure leaves only that slot null.
        player = new Roamer();
        placePlayer(spawnCol, spawnRow);
        player.direction = 2;
        if (Roamer.sprites == null) {
            Roamer.sprites = new Image[4];
            for (int i = 0; i < 4; i++) {
                try {
                    Roamer.sprites[i] = Image.createImage("/c/" + i + ".png");
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Calculate visible camera region from screen dimensions.
     */
    public static final void updateCamera() {
        // Derives the viewport and tile spans from GameCanvas2's size and the current TileMap,
        // then clamps the scroll into 0..max. When the map is smaller than the screen, max is
        // negative and the second clamp runs last, so the scroll ends up at that negative value.
        screenWidth = GameCanvas2.width;
        screenHeight = GameCanvas2.height - 16;
        cameraX = screenWidth >> 1;
        cameraY = screenHeight >> 1;
        stepX = screenWidth / 6;
        stepY = screenHeight / 6;
        colSpan = screenWidth / TileMap.tileSize + 1;
        rowSpan = screenHeight / TileMap.tileSize + 2;
        if (screenWidth % 24 != 0) {
            colSpan++;
        }
        maxScrollX = (TileMap.mapWidth - 1) * TileMap.tileSize - screenWidth;
        maxScrollY = (TileMap.mapHeight - 1) * TileMap.tileSize - screenHeight;
        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollX > maxScrollX) {
            scrollX = maxScrollX;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        if (scrollY > maxScrollY) {
            scrollY = maxScrollY;
        }
    }

    /**
     * Transition to title/menu screen.
     */
    public static void openTitle() {
        // Resets Progress, sets the layout for the screen height and loads the title pictures. It
        // then starts Midlet.instance on a new thread with nextScreen 4, music 0 and stage 99,
        // leaving screen 2 up meanwhile. Level select starts closed, and the background walker
        // heads toward higher columns.
        System.out.println("IS REG = " + GameCanvas.registered);
        Progress.reset();
        // Three bands: at least 300 pixels, at least 200, and smaller; every band turns showWorld
        // on.
        if (GameCanvas2.height >= 300) {
            System.out.println("1");
            titleY = 50;
            boardY = 160;
            levelY = 150;
            helpY = 160;
            menuY = 100;
            showWorld = true;
        } else if (GameCanvas2.height >= 200) {
            System.out.println("2");
            titleY = 30;
            menuY = 80;
            boardY = 120;
            levelY = 85;
            helpY = 100;
            showWorld = true;
        } else {
            System.out.println("3");
            titleY = 20;
            menuY = 70;
            boardY = 90;
            levelY = 40;
            helpY = 40;
            showWorld = true;
        }
        spriteDir = 1;
        inLevelSelect = false;
        // Upper bound for level selection: selectedStage runs 0..stageCount-1, and stages cleared
        // beyond it are passed to Midlet.saveLevel in updateGame.
        stageCount = Midlet.loadLevel();
        try {
            titleImage = Image.createImage("/u/tt.png");
            panelImage = Image.createImage("/t/s.png");
        } catch (Exception ignore) {
        }
        GameCanvas2.screen = 2;
        Midlet.nextScreen = 4;
        Midlet.musicId = 0;
        Midlet.stage = 99;
        new Thread(Midlet.instance).start();
    }

    /**
     * Show the other-games screen.
     */
    private static void openOtherGames() {
        // Wraps each page title once to the screen width minus 30, so painting only has to index
        // wrappedLines. The first page's picture is loaded before switching to screen 6.
        pageIndex = 0;
        wrappedLines = new String[pageTitles.length][];
        for (int i = 0; i < pageTitles.length; i++) {
            wrappedLines[i] = TextRenderer.wrap(pageTitles[i], GameCanvas2.width - 30);
        }
        try {
            titleImage = Image.createImage("/u/tt.png");
            panelImage = Image.createImage("/u/h" + gameImageIds[pageIndex] + ".png");
        } catch (Exception ignore) {
        }
        GameCanvas2.screen = 6;
    }

    /**
     * On failure the previous panelImage stays, since createImage throws before the assignment.
     */
    private static void loadHelpImage() {
        try {
            panelImage = Image.createImage("/u/h" + helpImageIds[pageIndex] + ".png");
        } catch (Exception ignore) {
        }
    }

    /**
     * Same as loadHelpImage but indexed into gameImageIds.
     */
    private static void loadGameImage() {
        try {
            panelImage = Image.createImage("/u/h" + gameImageIds[pageIndex] + ".png");
        } catch (Exception ignore) {
        }
    }

    /**
     * Instructions screen: page through the story and help texts.
     */
    public static void updateHelp() {
        // Taps become virtual keys first. A pointerX beyond height - 20 gives 12 or 13, depending
        // on which side of centerX pointerY lies; a pointerX between levelY + 20 and levelY + 40
        // gives 4 or 6. Keys 12, 6 or 5 then move to the next page, stopping at the last; 4 moves
        // back, and 13 returns to the title. The page picture is reloaded on each paging key even
        // when the index did not change.
        if (GameCanvas2.pointerPressed) {
            if (GameCanvas2.pointerX > GameCanvas2.height - 20) {
                if (GameCanvas2.pointerY < GameCanvas2.centerX) {
                    GameCanvas2.keyPressed[12] = true;
                } else {
                    GameCanvas2.keyPressed[13] = true;
                }
                GameCanvas2.pointerPressed = false;
            }
            if (GameCanvas2.pointerX > levelY + 20 && GameCanvas2.pointerX < levelY + 40) {
                if (GameCanvas2.pointerY < GameCanvas2.centerX) {
                    GameCanvas2.keyPressed[4] = true;
                } else {
                    GameCanvas2.keyPressed[6] = true;
                }
            }
        }

        blinkOffset += blinkDir;
        if (blinkOffset == 7 || blinkOffset == -7) {
            blinkDir *= -1;
        }

        if (GameCanvas2.keyPressed[13]) {
            releaseTitle();
            openTitle();
        }
        if (GameCanvas2.keyPressed[12] || GameCanvas2.keyPressed[6] || GameCanvas2.keyPressed[5]) {
            if (pageIndex < helpTexts.length - 1) {
                pageIndex++;
            }
            loadHelpImage();
        } else if (GameCanvas2.keyPressed[4]) {
            if (pageIndex > 0) {
                pageIndex--;
            }
            loadHelpImage();
        }
        // All key flags are cleared here, so each press acts in one frame only.
        GameCanvas2.clearInput();
    }

    /**
     * Other-games screen: navigate pages with fire.
     * On the last page the left soft key opens the WAP site.
     */
    public static void updateOtherGames() {
        // Uses the same tap mapping as updateHelp, with helpY in place of levelY. Paging keys
        // advance until the last page. There only key 12 acts: it calls platformRequest on the
        // MIDlet and then notifyDestroyed, which also runs if the request throws.
        if (GameCanvas2.pointerPressed) {
            if (GameCanvas2.pointerX > GameCanvas2.height - 20) {
                if (GameCanvas2.pointerY < GameCanvas2.centerX) {
                    GameCanvas2.keyPressed[12] = true;
                } else {
                    GameCanvas2.keyPressed[13] = true;
                }
                GameCanvas2.pointerPressed = false;
            }
            if (GameCanvas2.pointerX > helpY + 20 && GameCanvas2.pointerX < helpY + 40) {
                if (GameCanvas2.pointerY < GameCanvas2.centerX) {
                    GameCanvas2.keyPressed[4] = true;
                } else {
                    GameCanvas2.keyPressed[6] = true;
                }
            }
        }

        blinkOffset += blinkDir;
        if (blinkOffset == 7 || blinkOffset == -7) {
            blinkDir *= -1;
        }

        if (GameCanvas2.keyPressed[13]) {
            releaseTitle();
            openTitle();
        }
        if (GameCanvas2.keyPressed[12] || GameCanvas2.keyPressed[6] || GameCanvas2.keyPressed[5]) {
            // On the last page, keys 6 and 5 do nothing.
            if (pageIndex == pageTitles.length - 1) {
                if (GameCanvas2.keyPressed[12]) {
                    // Open WAP page on last page
                    try {
                        System.out.println("PLATFORM REQUEST");
                        Midlet.instance.platformRequest("http://wap.gamestudio.example");
                        Midlet.instance.notifyDestroyed();
                    } catch (Exception e) {
                        Midlet.instance.notifyDestroyed();
                    }
                }
            } else if (pageIndex < pageTitles.length - 1) {
                pageIndex++;
                loadGameImage();
            }
        } else if (GameCanvas2.keyPressed[4]) {
            if (pageIndex > 0) {
                pageIndex--;
            }
            loadGameImage();
        }
        GameCanvas2.clearInput();
    }

    /**
     * Level selection menu (title page).
     */
    public static void updateTitleMenu() {
        // Handles the main menu and level select, then drives the walker on the map behind the
        // title. Taps are first turned into keys, with a different layout for each mode. Key
        // handling either returns after switching screen or falls through to the walker code.
        if (GameCanvas2.pointerPressed) {
            if (GameCanvas2.pointerX > GameCanvas2.height - 20) {
                if (GameCanvas2.pointerY < GameCanvas2.centerX) {
                    GameCanvas2.keyPressed[12] = true;
                } else {
                    GameCanvas2.keyPressed[13] = true;
                }
                GameCanvas2.pointerPressed = false;
            }
            // In level select, a tap between menuY + 20 and menuY + 40 steps to the next stage. A
            // tap in the preview band from boardY to boardY + 75 picks next, previous or launch by
            // whether pointerY is above centerX + 40, below centerX - 40, or between.
            if (inLevelSelect) {
                if (GameCanvas2.pointerX > menuY + 20 && GameCanvas2.pointerX < menuY + 40) {
                    GameCanvas2.keyPressed[6] = true;
                    GameCanvas2.pointerPressed = false;
                }
                if (GameCanvas2.pointerX > boardY + 0 && GameCanvas2.pointerX < boardY + 35 + 40) {
                    if (GameCanvas2.pointerY > GameCanvas2.centerX + 40) {
                        GameCanvas2.keyPressed[6] = true;
                    } else if (GameCanvas2.pointerY < GameCanvas2.centerX - 40) {
                        GameCanvas2.keyPressed[4] = true;
                    } else {
                        GameCanvas2.keyPressed[5] = true;
                    }
                    GameCanvas2.pointerPressed = false;
                }
            } else {
                // On the main menu the band is menuY ± 40, split at centerX ± 30 into previous
                // item, next item and select.
                if (GameCanvas2.pointerX > menuY + (-40) && GameCanvas2.pointerX < menuY + 40) {
                    if (GameCanvas2.pointerY < GameCanvas2.centerX - 30) {
                        GameCanvas2.keyPressed[4] = true;
                    } else if (GameCanvas2.pointerY > GameCanvas2.centerX + 30) {
                        GameCanvas2.keyPressed[6] = true;
                    } else {
                        GameCanvas2.keyPressed[5] = true;
                    }
                    GameCanvas2.pointerPressed = false;
                }
            }
        }
        // Keys 2 or 13 close level select; 4 and 6 cycle through stages with wrap-around and
        // reload the preview; 5 or 12 launch the shown stage.
        if (inLevelSelect) {
            if (GameCanvas2.keyPressed[2] || GameCanvas2.keyPressed[13]) {
                inLevelSelect = false;
            } else if (GameCanvas2.keyPressed[4]) {
                // Wraps from the first stage to the last: with stageCount 5, selectedStage 0
                // becomes 4 and the preview for stage 5 loads.
                selectedStage--;
                if (selectedStage < 0) {
                    selectedStage = stageCount - 1;
                }
                loadLevel(selectedStage + 1);
                GameCanvas2.clearInput();
                return;
            } else if (GameCanvas2.keyPressed[6]) {
                selectedStage++;
                if (selectedStage == stageCount) {
                    selectedStage = 0;
                }
                loadLevel(selectedStage + 1);
                GameCanvas2.clearInput();
                return;
            } else if (GameCanvas2.keyPressed[5] || GameCanvas2.keyPressed[12]) {
                // Drops the title pictures before launchStage loads the stage.
                releasePanel();
                launchStage(selectedStage + 1);
                GameCanvas2.clearInput();
                return;
            }
        } else {
            if (GameCanvas2.keyPressed[4]) {
                menuSel--;
                if (menuSel < 0) {
                    menuSel = menuItems.length - 1;
                }
            } else if (GameCanvas2.keyPressed[6]) {
                menuSel++;
                if (menuSel == menuItems.length) {
                    menuSel = 0;
                }
            } else if (GameCanvas2.keyPressed[13]) {
                Midlet.instance.exit();
            } else if (GameCanvas2.keyPressed[5] || GameCanvas2.keyPressed[12]) {
                // Start: when stageCount is 1, stage 1 launches directly; otherwise level select
                // opens on the last stage, selectedStage = stageCount - 1.
                if (menuSel == 0) {
                    if (stageCount == 1) {
                        releasePanel();
                        launchStage(1);
                        GameCanvas2.clearInput();
                        return;
                    }
                    inLevelSelect = true;
                    selectedStage = stageCount - 1;
                    loadLevel(selectedStage + 1);
                    GameCanvas2.clearInput();
                    return;
                }
                if (menuSel == 3) {
                    // "Exit" — close the app
                    Midlet.instance.exit();
                } else if (menuSel == 1) {
                    // "Chỉ dẫn" — show the instructions
                    releasePanel();
                    // Prepares the help screen the way openOtherGames prepares its titles: all
                    // pages wrapped once, the first picture loaded, then screen 5.
                    pageIndex = 0;
                    wrappedLines = new String[helpTexts.length][];
                    for (int i = 0; i < helpTexts.length; i++) {
                        wrappedLines[i] = TextRenderer.wrap(helpTexts[i], GameCanvas2.width - 30);
                    }
                    try {
                        titleImage = Image.createImage("/u/tt.png");
                        panelImage = Image.createImage("/u/h" + helpImageIds[pageIndex] + ".png");
                    } catch (Exception ignore) {
                    }
                    GameCanvas2.screen = 5;
                    GameCanvas2.clearInput();
                    return;
                } else if (menuSel == 2) {
                    // "Game khác" — show the other-games screen
                    releasePanel();
                    openOtherGames();
                    GameCanvas2.clearInput();
                    return;
                }
            }
        }

        // Input has been consumed; the held directions are now overwritten to script the walker,
        // so the player's own presses do not steer it.
        GameCanvas2.clearInput();
        GameCanvas2.clearHeld();
        // On row 1 the walker steps to row + 1, since slot 8 maps to direction 2 in updateGame.
        // Elsewhere it walks along its row: slot 6 toward col + 1 while spriteDir is 1, and slot 4
        // toward col - 1 otherwise.
        if (player.row == 1) {
            GameCanvas2.dirHeld[8] = true;
        } else {
            if (spriteDir == 1) {
                GameCanvas2.dirHeld[6] = true;
            } else {
                GameCanvas2.dirHeld[4] = true;
            }
        }

        blinkOffset += blinkDir;
        if (blinkOffset == 7 || blinkOffset == -7) {
            blinkDir *= -1;
        }

        // In level select only the frame counter advances and updateGame is not called, so the
        // walker and camera stay where they are.
        if (inLevelSelect) {
            frameCounter++;
            if (frameCounter > 10000) {
                frameCounter = 10000;
            }
        } else {
            updateGame();
            // Reverses at columns 1 and 95, so the walker paces between them.
            if (player.col == 1) {
                spriteDir = 1;
            } else if (player.col == 95) {
                spriteDir = -1;
            }
        }
    }

    /**
     * Main gameplay update each frame.
     */
    public static void updateGame() {
        // One gameplay frame. Input is turned into held directions or keys and then handled in
        // this order: fire toggles map view; in map view, directions pan the camera target;
        // otherwise keys 12 and 13 handle the stage-clear prompt, leaving to the title or undo,
        // and in state 0 a direction starts a walk or push. Finally the scroll eases toward its
        // target, the visible tile range is recomputed, effects and actors update, and actors are
        // sorted by y.
        frameCounter++;
        if (frameCounter > 10000) {
            frameCounter = 10000;
        }

        blinkOffset += blinkDir;
        if (blinkOffset == 7 || blinkOffset == -7) {
            blinkDir *= -1;
        }

        // While the pointer is held, the offset from the player (or from the screen centre in map
        // view) picks one direction by its larger axis: dx = 30, dy = 10 sets slot 6. Adding
        // scrollX and scrollY first turns the pointer position into map pixels. A zero offset on
        // either axis sets nothing, and a tie goes to the vertical slot.
        if (GameCanvas2.pointerHeld) {
            GameCanvas2.clearHeld();
            int dx;
            int dy;
            if (mapView) {
                dx = GameCanvas2.pointerY - GameCanvas2.centerX;
                dy = GameCanvas2.pointerX - GameCanvas2.centerY;
            } else {
                dx = GameCanvas2.pointerY + scrollX - player.x;
                dy = GameCanvas2.pointerX + scrollY - player.y;
            }
            if (dx > 0 && dy > 0) {
                if (dx > dy) {
                    GameCanvas2.dirHeld[6] = true;
                } else {
                    GameCanvas2.dirHeld[8] = true;
                }
            } else if (dx < 0 && dy > 0) {
                if (-dx > dy) {
                    GameCanvas2.dirHeld[4] = true;
                } else {
                    GameCanvas2.dirHeld[8] = true;
                }
            } else if (dx > 0 && dy < 0) {
                if (dx > -dy) {
                    GameCanvas2.dirHeld[6] = true;
                } else {
                    GameCanvas2.dirHeld[2] = true;
                }
            } else if (dx < 0 && dy < 0) {
                if (-dx > -dy) {
                    GameCanvas2.dirHeld[4] = true;
                } else {
                    GameCanvas2.dirHeld[2] = true;
                }
            }
        }

        // A tap in the bottom band is split by leftEdge and rightEdge into keys 12, 5 and 13.
        // Every tap also clears the held directions so it does not start a move.
        if (GameCanvas2.pointerPressed) {
            if (GameCanvas2.pointerX > GameCanvas2.height - 20) {
                if (GameCanvas2.pointerY < GameCanvas2.leftEdge) {
                    GameCanvas2.keyPressed[12] = true;
                } else if (GameCanvas2.pointerY > GameCanvas2.rightEdge) {
                    GameCanvas2.keyPressed[13] = true;
                } else {
                    GameCanvas2.keyPressed[5] = true;
                }
            }
            GameCanvas2.pointerPressed = false;
            GameCanvas2.clearHeld();
        }

        // Fire toggles map view; followPlayer is cleared while the map is open and set again when
        // it closes.
        if (GameCanvas2.keyPressed[5]) {
            GameCanvas2.clearInput();
            mapView = !mapView;
            followPlayer = !mapView;
        } else if (mapView) {
            if (GameCanvas2.dirHeld[4] || GameCanvas2.keyPressed[4]) {
                GameCanvas2.keyPressed[4] = false;
                targetX -= 24;
                if (targetX < 0) {
                    targetX = 0;
                }
            } else if (GameCanvas2.dirHeld[6] || GameCanvas2.keyPressed[6]) {
                GameCanvas2.keyPressed[6] = false;
                targetX += 24;
                if (targetX > maxScrollX) {
                    targetX = maxScrollX;
                }
            } else if (GameCanvas2.dirHeld[2] || GameCanvas2.keyPressed[2]) {
                GameCanvas2.keyPressed[2] = false;
                targetY -= 24;
                if (targetY < 0) {
                    targetY = 0;
                }
            } else if (GameCanvas2.dirHeld[8] || GameCanvas2.keyPressed[8]) {
                GameCanvas2.keyPressed[8] = false;
                targetY += 24;
                if (targetY > maxScrollY) {
                    targetY = maxScrollY;
                }
            }
        } else {
            // Key 12 continues to the next stage and key 13 goes to the title. Both clear the
            // prompt and solved, and both pass stageNo + 1 to Midlet.saveLevel only when it
            // exceeds stageCount.
            if (stageClearOpen) {
                if (GameCanvas2.keyPressed[12]) {
                    // Stage 27 is lowered to 26 before the +1, so continuing from 27 launches 27
                    // again.
                    if (stageNo == 27) {
                        stageNo = 26;
                    }
                    if (stageNo + 1 > stageCount) {
                        Midlet.saveLevel(stageNo + 1);
                    }
                    launchStage(stageNo + 1);
                    GameCanvas2.clearInput();
                    stageClearOpen = false;
                    solved = false;
                } else if (GameCanvas2.keyPressed[13]) {
                    stageClearOpen = false;
                    solved = false;
                    GameCanvas2.clearInput();
                    if (stageNo + 1 > stageCount) {
                        Midlet.saveLevel(stageNo + 1);
                    }
                    resultImage = null;
                    System.gc();
                    openTitle();
                }
            } else {
                // Without the prompt, key 12 returns to the title and key 13 undoes one step.
                if (GameCanvas2.keyPressed[12]) {
                    GameCanvas2.clearInput();
                    resultImage = null;
                    System.gc();
                    openTitle();
                }
                if (GameCanvas2.keyPressed[13]) {
                    GameCanvas2.clearInput();
                    // Undo restores the player tile and facing, one log or box (chosen by type:
                    // 0 is a log) with its state, and re-marks every tile that held 24 when the
                    // snapshot was taken as tile 24 with flag 32.
                    if (undoStack.size() != 0) {
                        // The newest snapshot is popped. With an empty stack the key does nothing,
                        // which matches paintGame hiding the right label in that case.
                        PathData data = (PathData) undoStack.lastElement();
                        undoStack.removeElementAt(undoStack.size() - 1);
                        placePlayer(data.playerCol, data.playerRow);
                        player.direction = data.playerDirection;
                        // State 0 is the only state in which the switch below reads direction
                        // input.
                        player.state = 0;

                        int objIndex = data.index;
                        if (data.type == 0) {
                            logs[objIndex].col = data.col;
                            logs[objIndex].row = data.row;
                            logs[objIndex].x = logs[objIndex].col * 24 + (24 >> 1);
                            logs[objIndex].y = logs[objIndex].row * 24 + (24 >> 1) + 11;
                            logs[objIndex].state = data.state;
                        } else {
                            boxes[objIndex].col = data.col;
                            boxes[objIndex].row = data.row;
                            boxes[objIndex].x = boxes[objIndex].col * 24 + (24 >> 1);
                            boxes[objIndex].y = boxes[objIndex].row * 24 + (24 >> 1) + 8;
                            boxes[objIndex].state = data.state;
                        }

                        for (int i = 0; i < data.holes.size(); i++) {
                            int tileKey = ((Integer) data.holes.elementAt(i)).intValue();
                            TileMap.tiles[tileKey] = 24;
                            TileMap.tileFlags[tileKey] |= 32;
                        }
                    }
                }

                // Each direction first sets the facing, then refuses the step if the neighbour has
                // that direction's blocking flag. Flag 32 on the neighbour takes an undo snapshot
                // before anything moves. A box or log there that is not in state 1 starts a push
                // (state 2, with pushKind 0 for a box and 1 for a log); one in state 1 leaves the
                // player facing it. An empty tile starts a walk (state 1, step 0). Other states
                // are not handled here.
                switch (player.state) {
                    case 0:
                        if (GameCanvas2.dirHeld[2] || GameCanvas2.keyPressed[2]) {
                            GameCanvas2.keyPressed[2] = false;
                            // Direction 3 steps to row - 1 and is blocked by flag 4 there.
                            player.direction = 3;

                            if (!TileMap.hasFlag(player.col, player.row - 1, 4)) {
                                if (TileMap.hasFlag(player.col, player.row - 1, 32)) {
                                    // saveState(0, 0) records log 0 as the object to restore,
                                    // whatever stands on the target tile.
                                    saveState(0, 0);
                                }
                                int boxIdx = getBoxAt(player.col, player.row - 1);
                                if (boxIdx != -1) {
                                    if (boxes[boxIdx].state != 1) {
                                        player.step = 0;
                                        player.pushIndex = boxIdx;
                                        player.pushKind = 0;
                                        player.state = 2;
                                    }
                                } else {
                                    int logIdx = getLogAt(player.col, player.row - 1);
                                    if (logIdx != -1) {
                                        if (logs[logIdx].state != 1) {
                                            player.step = 0;
                                            player.pushIndex = logIdx;
                                            player.pushKind = 1;
                                            player.state = 2;
                                        }
                                    } else {
                                        player.step = 0;
                                        player.state = 1;
                                    }
                                }
                            }
                        } else if (GameCanvas2.dirHeld[4] || GameCanvas2.keyPressed[4]) {
                            // Direction 1 steps to col - 1 and is blocked by flag 8 there.
                            GameCanvas2.keyPressed[4] = false;
                            player.direction = 1;

                            if (!TileMap.hasFlag(player.col - 1, player.row, 8)) {
                                if (TileMap.hasFlag(player.col - 1, player.row, 32)) {
                                    saveState(0, 0);
                                }
                                int boxIdx = getBoxAt(player.col - 1, player.row);
                                if (boxIdx != -1) {
                                    if (boxes[boxIdx].state != 1) {
                                        player.step = 0;
                                        player.pushIndex = boxIdx;
                                        player.pushKind = 0;
                                        player.state = 2;
                                    }
                                } else {
                                    int logIdx = getLogAt(player.col - 1, player.row);
                                    if (logIdx != -1) {
                                        if (logs[logIdx].state != 1) {
                                            player.step = 0;
                                            player.pushIndex = logIdx;
                                            player.pushKind = 1;
                                            player.state = 2;
                                        }
                                    } else {
                                        player.step = 0;
                                        player.state = 1;
                                    }
                                }
                            }
                        } else if (GameCanvas2.dirHeld[6] || GameCanvas2.keyPressed[6]) {
                            // Direction 0 steps to col + 1 and is blocked by flag 16 there.
                            GameCanvas2.keyPressed[6] = false;
                            player.direction = 0;

                            if (!TileMap.hasFlag(player.col + 1, player.row, 16)) {
                                if (TileMap.hasFlag(player.col + 1, player.row, 32)) {
                                    saveState(0, 0);
                                }
                                int boxIdx = getBoxAt(player.col + 1, player.row);
                                if (boxIdx != -1) {
                                    if (boxes[boxIdx].state != 1) {
                                        player.step = 0;
                                        player.pushIndex = boxIdx;
                                        player.pushKind = 0;
                                        player.state = 2;
                                    }
                                } else {
                                    int logIdx = getLogAt(player.col + 1, player.row);
                                    if (logIdx != -1) {
                                        if (logs[logIdx].state != 1) {
                                            player.step = 0;
                                            player.pushIndex = logIdx;
                                            player.pushKind = 1;
                                            player.state = 2;
                                        }
                                    } else {
                                        player.step = 0;
                                        player.state = 1;
                                    }
                                }
                            }
                        } else if (GameCanvas2.dirHeld[8] || GameCanvas2.keyPressed[8]) {
                            // Direction 2 steps to row + 1 and is blocked by flag 2 there.
                            GameCanvas2.keyPressed[8] = false;
                            player.direction = 2;

                            if (!TileMap.hasFlag(player.col, player.row + 1, 2)) {
                                if (TileMap.hasFlag(player.col, player.row + 1, 32)) {
                                    saveState(0, 0);
                                }
                                int boxIdx = getBoxAt(player.col, player.row + 1);
                                if (boxIdx != -1) {
                                    if (boxes[boxIdx].state != 1) {
                                        player.step = 0;
                                        player.pushIndex = boxIdx;
                                        player.pushKind = 0;
                                        player.state = 2;
                                    }
                                } else {
                                    int logIdx = getLogAt(player.col, player.row + 1);
                                    if (logIdx != -1) {
                                        if (logs[logIdx].state != 1) {
                                            player.step = 0;
                                            player.pushIndex = logIdx;
                                            player.pushKind = 1;
                                            player.state = 2;
                                        }
                                    } else {
                                        player.step = 0;
                                        player.state = 1;
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Eases toward the target: twice the remaining distance is added to a sixteenth-pixel
        // accumulator, so each frame covers about an eighth of the gap. From 0 toward 240, velX =
        // 480, scrollX becomes 30 and 480 & 15 = 0 is kept; next, 420 gives +26 with remainder 4.
        // Negative gaps work the same way, because >> 4 rounds down and & 0xF keeps 0..15. Small
        // gaps build up over several frames until the scroll lands exactly.
        if (scrollX != targetX || scrollY != targetY) {
            diffX = (targetX - scrollX) << 1;
            diffY = (targetY - scrollY) << 1;
            velX += diffX;
            scrollX += velX >> 4;
            velX &= 0xF;
            velY += diffY;
            scrollY += velY >> 4;
            velY &= 0xF;

            // Clamping here keeps the scroll inside the allowed range even if the target lies
            // outside it.
            if (scrollX < 0) {
                scrollX = 0;
            }
            if (scrollX > maxScrollX) {
                scrollX = maxScrollX;
            }
            if (scrollY < 0) {
                scrollY = 0;
            }
            if (scrollY > maxScrollY) {
                scrollY = maxScrollY;
            }
        }

        // Tile range for drawing, recomputed every frame; rows are clamped to 0..mapHeight.
        startCol = scrollX / TileMap.tileSize;
        endCol = startCol + colSpan;

        startRow = scrollY / TileMap.tileSize;
        if (startRow < 0) {
            startRow = 0;
        }
        endRow = startRow + rowSpan;
        if (endRow > TileMap.mapHeight) {
            endRow = TileMap.mapHeight;
        }

        Effects.updateDust();
        Effects.updateWater();
        Effects.updateHearts();

        // Each actor updates once, then an exchange sort orders the array by ascending y; actors
        // with equal y keep no fixed order. The sort runs every frame over all actors.
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].update();
        }

        for (int i = 0; i < sprites.length - 1; i++) {
            for (int j = i + 1; j < sprites.length; j++) {
                if (sprites[i].y > sprites[j].y) {
                    Actor tmp = sprites[i];
                    sprites[i] = sprites[j];
                    sprites[j] = tmp;
                }
            }
        }
    }

    /**
     * Paint gameplay screen.
     */
    public static void paintGame(Graphics g) {
        // Clears to black and draws the map, actors and effects shifted by the scroll, then
        // returns to screen coordinates for the overlay. Map view shows four blinking arrows and
        // one label. Otherwise it shows the stage number, resultImage at the bottom centre, the
        // left label and, when the undo stack is not empty, the right label; both label texts
        // depend on the stage-clear prompt.
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas2.width, GameCanvas2.height);
        g.translate(-scrollX, -scrollY);

        TileMap.drawMap(g);
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].draw(g);
        }
        Effects.drawDust(g);
        Effects.drawWater(g);
        Effects.drawHearts(g);

        // translate adds to the current offset, so translating by minus the current offset puts
        // the origin back at 0, 0.
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        if (mapView) {
            TextRenderer.draw(g, "*", 20 - blinkOffset, GameCanvas2.centerY, 0);
            TextRenderer.draw(g, "/", GameCanvas2.width - 20 + blinkOffset, GameCanvas2.centerY, 1);
            TextRenderer.draw(g, "#", GameCanvas2.centerX, 20 + blinkOffset, 0);
            TextRenderer.draw(g, "$", GameCanvas2.centerX, GameCanvas2.height - 35 + blinkOffset, 0);
        } else {
            TextRenderer.draw(g, "M\u00e0n " + stageNo, GameCanvas2.centerX, 5, 2);
        }

        g.translate(-g.getTranslateX(), -g.getTranslateY());

        if (mapView) {
            TextRenderer.draw(g, "Quay l\u1ea1i", GameCanvas2.centerX, GameCanvas2.height - 13, 2);
            return;
        }

        String leftBtn;
        String rightBtn;
        if (stageClearOpen) {
            leftBtn = "Ti\u1ebfp t\u1ee5c";
            rightBtn = "Tho\u00e1t";
        } else {
            leftBtn = "Tho\u00e1t";
            rightBtn = "Quay l\u1ea1i";
        }
        g.drawImage(resultImage, GameCanvas2.centerX, GameCanvas2.height - 10, 3);
        TextRenderer.draw(g, leftBtn, 4, GameCanvas2.height - 13, 0);
        if (undoStack.size() > 0) {
            TextRenderer.draw(g, rightBtn, screenWidth - 4, GameCanvas2.height - 13, 1);
        }
    }

    /**
     * Paint help screen.
     */
    public static void paintHelp(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas2.width, GameCanvas2.height);
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        g.drawImage(panelImage, GameCanvas2.centerX, levelY + 20, 3);
        TextRenderer.draw(g, "*", GameCanvas2.centerX - 60 - blinkOffset, levelY + 20, 0);
        TextRenderer.draw(g, "/", GameCanvas2.centerX + 60 + blinkOffset, levelY + 20, 1);
        if (GameCanvas2.height >= 200) {
            g.drawImage(titleImage, GameCanvas2.centerX, titleY, 3);
        }

        for (int i = 0; i < wrappedLines[pageIndex].length; i++) {
            TextRenderer.draw(g, wrappedLines[pageIndex][i], GameCanvas2.centerX, levelY + 58 + (i << 4), 2);
        }

        TextRenderer.draw(g, "Xem ti\u1ebfp", 4, GameCanvas2.height - 13, 0);
        TextRenderer.draw(g, "Quay l\u1ea1i", screenWidth - 4, GameCanvas2.height - 13, 1);
    }

    /**
     * Paint other-games screen.
     */
    public static void paintOtherGames(Graphics g) {
        // Same layout as paintHelp, using helpY; on page 3, the last of the four, the left label
        // changes.
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas2.width, GameCanvas2.height);
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        g.drawImage(panelImage, GameCanvas2.centerX, helpY + 20, 3);
        TextRenderer.draw(g, "*", GameCanvas2.centerX - 60 - blinkOffset, helpY + 20, 0);
        TextRenderer.draw(g, "/", GameCanvas2.centerX + 60 + blinkOffset, helpY + 20, 1);
        if (GameCanvas2.height >= 200) {
            g.drawImage(titleImage, GameCanvas2.centerX, titleY, 3);
        }

        for (int i = 0; i < wrappedLines[pageIndex].length; i++) {
            TextRenderer.draw(g, wrappedLines[pageIndex][i], GameCanvas2.centerX, helpY + 58 + (i << 4), 2);
        }

        if (pageIndex == 3) {
            TextRenderer.draw(g, "V\u00e0o WAP", 4, GameCanvas2.height - 13, 0);
        } else {
            TextRenderer.draw(g, "Xem ti\u1ebfp", 4, GameCanvas2.height - 13, 0);
        }
        TextRenderer.draw(g, "Quay l\u1ea1i", screenWidth - 4, GameCanvas2.height - 13, 1);
    }

    /**
     * Both callers open the title right after, which reloads these pictures; System.gc only asks
     * the VM to reclaim memory.
     */
    private static void releaseTitle() {
        panelImage = null;
        titleImage = null;
        System.gc();
    }

    /**
     * Paint level selection menu.
     */
    public static void paintMenu(Graphics g) {
        // In level select, draws the 15x15 preview centred under the title, then the stage number.
        // On the main menu, draws the map and actors behind the title when showWorld is set, then
        // the selected item between arrows. The right label differs between the two modes.
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas2.width, GameCanvas2.height);

        if (inLevelSelect) {
            // The preview is 15 cells of 6 pixels, 90 wide, so shifting by 45 centres it.
            g.translate(GameCanvas2.centerX - 45, boardY);
            for (int col = 0; col < 15; col++) {
                for (int row = 0; row < 15; row++) {
                    // A cell value v above 0 draws the 6x6 strip of panelImage at y = (v - 1) * 6,
                    // so v = 3 uses y 12; 0 and negative values are skipped.
                    int tile = levelData[row * 15 + col] - 1;
                    if (tile >= 0) {
                        g.drawRegion(panelImage, 0, tile * 6, 6, 6, 0, col * 6, row * 6, 0);
                    }
                }
            }
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            TextRenderer.draw(g, "*", GameCanvas2.centerX - 60 - blinkOffset, boardY + 35, 0);
            TextRenderer.draw(g, "/", GameCanvas2.centerX + 60 + blinkOffset, boardY + 35, 1);
            if (showWorld) {
                g.drawImage(titleImage, GameCanvas2.centerX, titleY, 3);
                TextRenderer.draw(g, menuItems[menuSel], GameCanvas2.centerX, menuY, 3);
            }
        } else {
            if (showWorld) {
                g.translate(-scrollX, -scrollY);
                TileMap.drawMap(g);

                for (int i = 0; i < sprites.length; i++) {
                    sprites[i].draw(g);
                }
            }
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.drawImage(titleImage, GameCanvas2.centerX, titleY, 3);
            TextRenderer.draw(g, menuItems[menuSel], GameCanvas2.centerX, menuY, 3);
        }

        if (inLevelSelect) {
            TextRenderer.draw(g, "M\u00e0n " + (selectedStage + 1), GameCanvas2.centerX, menuY + 20, 3);
        } else {
            TextRenderer.draw(g, "*", GameCanvas2.centerX - 50 - blinkOffset, menuY, 0);
            TextRenderer.draw(g, "/", GameCanvas2.centerX + 50 + blinkOffset, menuY, 1);
        }

        TextRenderer.draw(g, "Ch\u1ecdn", 4, GameCanvas2.height - 13, 0);
        if (inLevelSelect) {
            TextRenderer.draw(g, "Quay l\u1ea1i", screenWidth - 4, GameCanvas2.height - 13, 1);
            return;
        }
        TextRenderer.draw(g, "Tho\u00e1t", screenWidth - 4, GameCanvas2.height - 13, 1);
    }

    /**
     * Same as releaseTitle; callers free the menu pictures before launching a stage or switching
     * screens.
     */
    private static void releasePanel() {
        titleImage = null;
        panelImage = null;
        System.gc();
    }

    /**
     * Push the player's position and one log (type 0) or box onto the undo stack.
     */
    public static void saveState(int type, int objIndex) {
        // Snapshot for undo: the player's tile and facing, one log (type 0) or box with its tile
        // and state, and the index of every tile equal to 24. The whole tile array is scanned on
        // each call, and objIndex has to be a valid index in the chosen array.
        PathData data = new PathData();
        data.playerCol = player.col;
        data.playerRow = player.row;
        data.playerDirection = player.direction;
        data.type = type;
        data.index = objIndex;

        if (type == 0) {
            data.col = logs[objIndex].col;
            data.row = logs[objIndex].row;
            data.state = logs[objIndex].state;
        } else {
            data.col = boxes[objIndex].col;
            data.row = boxes[objIndex].row;
            data.state = boxes[objIndex].state;
        }

        // Flat tile indices are stored so undo can write TileMap.tiles and tileFlags directly.
        for (int i = 0; i < TileMap.tiles.length; i++) {
            if (TileMap.tiles[i] == 24) {
                data.holes.addElement(new Integer(i));
            }
        }
        undoStack.addElement(data);
    }

    /**
     * Start loading the given stage.
     */
    private static void launchStage(int stage) {
        // Stages 1 to 5 are free; later ones open the registration screen instead.
        if (stage > 5 && !GameCanvas.registered) {
            GameCanvas2.screen = 3;
            return;
        }
        // Past the check, resets Progress, loads the bottom-bar picture and starts Midlet.instance
        // on a new thread with nextScreen 1, leaving screen 2 up while it loads.
        Progress.reset();
        // Every stage starts unsolved, also after one was left with all its crates placed.
        solved = false;
        try {
            resultImage = Image.createImage("/u/v.png");
        } catch (Exception ignore) {
        }
        GameCanvas2.screen = 2;
        Midlet.nextScreen = 1;
        // Music cycles through 1..4: stage 5 gives 5 % 4 + 1 = 2 and stage 8 gives 1.
        Midlet.musicId = (stage % 4 + 1);
        Midlet.stage = stage;
        new Thread(Midlet.instance).start();
    }

    /**
     * Initialize sprites array and undo stack.
     * Order: player, chaser, boxes, markers, logs.
     */
    public static void initSprites() {
        // Replaces the undo stack, discarding every earlier snapshot.
        undoStack = new Vector();
        // Two extra slots hold the player and chaser, so both must exist before this call; the
        // counts come from the most recent initBoxes, initMarkers and initLogs.
        sprites = new Actor[boxCount + markerCount + logCount + 2];

        int idx = 0;
        sprites[idx++] = player;
        sprites[idx++] = chaser;

        for (int i = 0; i < boxCount; i++) {
            sprites[idx++] = boxes[i];
        }

        for (int i = 0; i < markerCount; i++) {
            sprites[idx++] = markers[i];
        }

        for (int i = 0; i < logCount; i++) {
            sprites[idx++] = logs[i];
        }
    }

    /**
     * Check if all logs are on targets.
     */
    public static void checkSolved() {
        // Does nothing once solved is set; launchStage and the stage-clear keys reset it.
        if (solved) {
            return;
        }

        // Returns early while any log is not in state 3; with no logs the loop is empty and the
        // stage counts as solved at once.
        for (int i = 0; i < logCount; i++) {
            if (logs[i].state != 3) {
                return;
            }
        }

        // The goal tile becomes tile 37, and the marker is parked at 5000 so its tile and pixel
        // position lie far outside the map.
        TileMap.setTile(goal.col, goal.row, (byte) 37);

        // Move the goal marker off the map
        goal.y = 5000;
        goal.x = 5000;
        goal.row = 5000;
        goal.col = 5000;

        solved = true;
    }

    /**
     * Open the stage-clear prompt and start the effect at the player.
     */
    public static void showStageClear() {
        // Stage 27 starts the heart effect at the player's own position with 30 instead of 20;
        // other stages start it 20 pixels higher.
        stageClearOpen = true;
        if (stageNo == 27) {
            Effects.startHearts(player.x, player.y, 30);
        } else {
            Effects.startHearts(player.x, player.y - 20, 20);
        }
    }

    /**
     * Paint registration required screen.
     */
    public static void paintRegister(Graphics g) {
        // Static screen with two centred lines of text and an OK label; handleRegister is its
        // input side.
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas2.width, GameCanvas2.height);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        TextRenderer.draw(g, "Vui l\u00f2ng \u0111\u0103ng k\u00fd", GameCanvas2.centerX, GameCanvas2.centerY - 10, 2);
        TextRenderer.draw(g, "\u0111\u1ec3 c\u00f3 th\u1ec3 ch\u01a1i ti\u1ebfp.", GameCanvas2.centerX, GameCanvas2.centerY + 10, 2);
        TextRenderer.draw(g, "OK", GameCanvas2.centerX, GameCanvas2.height - 13, 2);
    }

    /**
     * Handle input on registration screen: press fire to return to title.
     */
    public static void handleRegister() {
        // Only fire or a bottom-band tap acts; handled input is cleared before the title opens.
        if (GameCanvas2.pointerPressed && GameCanvas2.pointerX > GameCanvas2.height - 20) {
            // A tap on the soft-key bar counts as fire
            GameCanvas2.keyPressed[5] = true;
            GameCanvas2.pointerPressed = false;
        }
        if (GameCanvas2.keyPressed[5]) {
            GameCanvas2.clearInput();
            openTitle();
        }
    }

}
