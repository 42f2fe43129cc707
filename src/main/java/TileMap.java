import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// =============================================================
// Tile-map system.
// The level is stored as a flat byte array (tiles[]) of tile IDs.
// A parallel int array (tileFlags[]) stores per-tile flag bits.
// Tiles are drawn from a single tileset image by slicing rows.
// =============================================================
public final class TileMap {

    // ---- Map dimensions (fixed per level type) ----
    public static int mapWidth;
    public static int mapHeight;

    // ---- Tile data ----
    public static byte[] tiles;     // tile ID for every cell (index row*width+col)
    public static int[] tileFlags; // flag bits for every cell

    /** Tileset image — all tiles are sub-rows of this image. */
    private static Image tileImage;

    /** Size of each tile in pixels. */
    public static int tileSize = 24;

    /** Set to 32 after a level is loaded. */
    public static byte reserved;

    // ----------------------------------------------------------
    // Loads the full tileset image once (subsequent calls are no-op).
    // Sliced at draw time by reading only the needed row.
    // ----------------------------------------------------------
    public static final void loadTileImage() {
        if (tileImage == null) {
            try {
                tileImage = Image.createImage("/t/t.png");
            } catch (Exception e) {
                System.out.println("Error Load Back Tile");
            }
        }
    }

    // ----------------------------------------------------------
    // Loads a level from the resource file "/m/<levelNum>".
    // The file holds one byte per tile (mapWidth * mapHeight bytes).
    // Some tile values are replaced by tile 27 and registered
    // as objects instead.
    //
    // Tile IDs & their flag bits:
    //   below 11 – flags 2 | 4 | 16 | 8, registered as markers, → tile 27
    //   34       – flag 128
    //   24       – flag 32
    //   11–23    – flag 64
    //   33       – box spawn (→ tile 27)
    //   35       – log spawn (→ tile 27)
    //   36       – player spawn (save coords)
    //   37       – chaser position
    //   38       – → tile 0 (nothing)
    // ----------------------------------------------------------
    public static void loadLevel(int levelNum) {

        // Level 99 uses a 100×5 map; every other level uses 15×15, so each file must hold exactly
        // that many bytes.
        if (levelNum == 99) {
            // Special wide level
            mapWidth = 100;
            mapHeight = 5;
        } else {
            mapWidth = 15;
            mapHeight = 15;
        }

        // Temporary vectors to collect object spawn positions
        Vector boxXs  = new Vector();
        Vector boxYs  = new Vector();
        Vector markerCols  = new Vector();
        Vector markerRows  = new Vector();
        Vector markerTypes = new Vector();
        Vector logXs  = new Vector();
        InputStream is = null;
        Vector logYs  = new Vector();

        try {
            is = "".getClass().getResourceAsStream("/m/" + levelNum);
            // Arrays are replaced per level, so any earlier reference to the old tiles array still
            // sees the old map.
            tiles = new byte[mapWidth * mapHeight];
            tileFlags = new int[mapWidth * mapHeight];

            for (int i = 0; i < mapWidth * mapHeight; i++) {
                // read() returns -1 at end of stream, which is stored as tile -1, so a short file
                // pads with -1 tiles instead of failing.
                tiles[i] = (byte) is.read();

                // Register box spawn
                if (tiles[i] == 33) {
                    // Spawn tiles become 27, so the later flag checks see 27, not the spawn ID.
                    tiles[i] = 27;
                    boxXs.addElement(new Integer(i % mapWidth));
                    boxYs.addElement(new Integer(i / mapWidth));
                }
                // Register log spawn
                if (tiles[i] == 35) {
                    tiles[i] = 27;
                    logXs.addElement(new Integer(i % mapWidth));
                    logYs.addElement(new Integer(i / mapWidth));
                }
                // Register player spawn
                if (tiles[i] == 36) {
                    GameController.spawnCol = i % mapWidth;
                    GameController.spawnRow = i / mapWidth;
                }
                // Set base flags for tiles below 11
                if (tiles[i] < 11) {
                    tileFlags[i] |= 2;
                    tileFlags[i] |= 4;
                    tileFlags[i] |= 16;
                    tileFlags[i] |= 8;
                }
                if (tiles[i] == 34)
                    tileFlags[i] |= 128;
                if (tiles[i] == 24)
                    tileFlags[i] |= 32;
                if (tiles[i] >= 11 && tiles[i] <= 23)
                    tileFlags[i] |= 64;
                // Register tiles below 11 as markers
                if (tiles[i] < 11) {
                    markerCols.addElement(new Integer(i % mapWidth));
                    markerRows.addElement(new Integer(i / mapWidth));
                    // Marker type is the tile ID minus 1, e.g. tile 3 gives type 2.
                    markerTypes.addElement(new Integer(tiles[i] - 1));
                    // Replaced last, so flags and marker data are based on the original ID.
                    tiles[i] = 27;
                }
                // Register chaser
                if (tiles[i] == 37)
                    GameController.placeChaser(i % mapWidth, i / mapWidth);
                if (tiles[i] == 38)
                    tiles[i] = 0; // clear to nothing
            }

            reserved = 32;
            GameController.initBoxes(boxXs, boxYs);
            GameController.initLogs(logXs, logYs);
            GameController.initMarkers(markerCols, markerRows, markerTypes);

        } catch (Exception e) {
            e.printStackTrace();
            Midlet.instance.exit(); // quit when the level can't be read
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception ignore) {
            }
        }
        // Index 121 is row 8, column 1 on a 15-wide map; tiles can still be null here if the
        // stream failed before allocation.
        System.out.println(tiles[121]); // debug output
    }

    // ----------------------------------------------------------
    // Draws the visible portion of the map to the graphics context.
    // Only tiles within [startCol, endCol) × [startRow, endRow) are drawn.
    // Tile images are 24px sub-row slices of the tileset.
    // ----------------------------------------------------------
    public static final void drawMap(Graphics g) {
        for (int col = GameController.startCol; col < GameController.endCol; col++) {
            for (int row = GameController.startRow; row < GameController.endRow; row++) {
                int tileId;
                // Tileset row = ID - 1, so tile 0 draws nothing and tile 27 uses row 26.
                if ((tileId = tiles[row * mapWidth + col] - 1) == -1)
                    continue; // empty tile — skip
                // The drawn tile size is fixed at 24 while placement uses tileSize; changing
                // tileSize alone would misalign the tiles.
                g.drawRegion(tileImage, 0, tileId * 24, 24, 24,
                    0, col * tileSize, row * tileSize, 0);
            }
        }
    }

    // ----------------------------------------------------------
    // Returns the raw tile ID at map coordinates (x, y).
    // ----------------------------------------------------------
    public static final int tileAt(int x, int y) {
        // There is no bounds check; coordinates outside the map throw or wrap into the next row.
        return tiles[(y * mapWidth) + x];
    }

    // ----------------------------------------------------------
    // Returns true if the tile at (x, y) has all bits of the given flag.
    // ----------------------------------------------------------
    public static final boolean hasFlag(int x, int y, int flag) {
        // Every bit of flag must be set, so a multi-bit mask checks for all the bits, not any one
        // of them.
        if ((tileFlags[(y * mapWidth) + x] & flag) == flag)
            return true;
        return false;
    }

    // ----------------------------------------------------------
    // Sets the tile at (x, y) to a new ID and clears its flags.
    // ----------------------------------------------------------
    public static final void setTile(int x, int y, byte tileId) {
        tiles[(y * mapWidth) + x] = tileId;
        // The new tile has no flags, so setTile removes flag effects such as falling or win
        // status.
        tileFlags[(y * mapWidth) + x] = 0; // reset flags for new tile
    }
}
