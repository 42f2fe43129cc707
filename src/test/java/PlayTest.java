/*
 * Drives whole stages through the running game with key strings and checks the result by reading
 * the game's statics back through GameCase's reflection helpers. Drive sends each key one
 * character at a time and waits until walking, pushing and loading are over, so an assert after
 * keys(...) sees the settled state. Positions are checked as tile columns and rows, and the map is
 * read straight from TileMap's byte array.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Playing stages: moving, pushing, rocks and holes, undo, the map view, clearing a stage. */
public class PlayTest extends GameCase {

    /** Keys that place stage 1's crate on its target; "LDDD" then walks through the door. */
    private static final String PLACE_CRATE_1 = "RRRRRRRRR";

    /** Keys that clear stage 27, the last one. */
    private static final String STAGE_27 = "DDDDRRRRRRURDLLULLURRRRRRRRRRRRRRRRRDDDRDDLLLUUUULLLLULLLLLLDDRRRRRRDRUUULUURRRRRRRRRRRRURDDDDDDDDRDLLLLLLLLLRRRUUULLLLULLLDDDDRRRRRRRLLLLLLDDRRRRRRDRUUULUURRRRRRDRRLUURDLDDRRURRDURRDDLUULLDDDRRULLDLDDDDLDRRRUUULLULLLLDDDDD";

    /**
     * The rabbit lives in the game's class loader, so it is handled as a plain Object and its
     * fields are read with field().
     */
    private Object player() throws Exception {
        return value("GameController", "player");
    }

    private Object element(String name, int i) throws Exception {
        return ((Object[]) value("GameController", name))[i];
    }

    /**
     * The map is stored row by row, 15 tiles per row: tile(7, 6) reads index 6 * 15 + 7 = 97.
     */
    private int tile(int col, int row) throws Exception {
        return ((byte[]) value("TileMap", "tiles"))[row * 15 + col];
    }

    /**
     * Uses col and row, which Actor.move changes halfway through a move; field() finds them on the
     * Actor superclass.
     */
    private void assertAt(Object actor, int col, int row) throws Exception {
        assertEquals(col, field(actor, "col"));
        assertEquals(row, field(actor, "row"));
    }

    /** Opens the title with this many stages unlocked and starts the newest from the select. */
    private void playStage(int stage) throws Exception {
        unlock(stage);
        // The first fire opens the level select, the second starts the stage it shows.
        keys("FF");
        assertEquals(1, screen());
        assertEquals(stage, value("GameController", "stageNo"));
    }

    /** The stage-clear burst of this many steps is on; "Tiếp tục" saves and loads the next stage. */
    private void assertClearedAndContinuesTo(int burstSteps, int next) throws Exception {
        assertTrue((Boolean) value("GameController", "stageClearOpen"));
        // The burst length tells the cases apart: 20 steps after an ordinary stage, 30 after the
        // last one.
        assertEquals(burstSteps, value("Effects", "heartSteps"));
        // A, the left soft key (code -6), saves and loads the next stage, so loadLevel must then
        // equal next.
        keys("A");
        assertEquals(1, screen());
        assertEquals(next, value("GameController", "stageNo"));
        assertEquals(next, call("Midlet", "loadLevel"));
    }

    @Test
    public void startChoosesStageOneAtOnce() throws Exception {
        // With only stage 1 available, one fire starts it without the level select.
        keys("F");
        assertEquals(1, screen());
        assertEquals(1, value("GameController", "stageNo"));
        assertAt(player(), 3, 3);
    }

    @Test
    public void walksUntilAMarkerAndPushesTheCrateOneTile() throws Exception {
        // Two ups walk from row 3 to row 1; the third up is refused, so the rabbit stays at (3,
        // 1).
        keys("FUU");
        assertAt(player(), 3, 1);
        keys("U");
        assertAt(player(), 3, 1);
        // The third right pushes the crate from column 6 to 7 while the rabbit stays on column 5.
        keys("DDRRR");
        assertAt(player(), 5, 3);
        assertAt(element("logs", 0), 7, 3);
        keys("RRRRRR");
        assertAt(element("logs", 0), 10, 3);
        // The door test also reads state 3 for a crate on its target.
        assertEquals(3, field(element("logs", 0), "state"));
    }

    @Test
    public void placedCratesOpenTheDoorAndContinueGoesToTheNextStage() throws Exception {
        keys("F" + PLACE_CRATE_1);
        // Tile 37 at (7, 6) is the opened door; "LDDD" then walks through it.
        assertEquals(37, tile(7, 6));
        keys("LDDD");
        assertClearedAndContinuesTo(20, 2);
    }

    @Test
    public void leavingAClearedStageSavesAndShowsTheTitle() throws Exception {
        // B, the right soft key, on the clear screen saves and returns to the title with stage 2
        // unlocked.
        keys("F" + PLACE_CRATE_1 + "LDDDB");
        assertEquals(4, screen());
        assertEquals(2, call("Midlet", "loadLevel"));
        assertEquals(2, value("GameController", "stageCount"));
    }

    @Test
    public void aRockFillsAHoleAndUndoOpensItAgain() throws Exception {
        playStage(2);
        // The rock is pushed into the hole at (6, 3): Box.update turns the tile into 27 and sets
        // state 2.
        keys("DRRRRR");
        assertEquals(27, tile(6, 3));
        assertEquals(2, field(element("boxes", 0), "state"));
        // With the hole filled, the rabbit can walk onto (6, 3) and stays standing.
        keys("RR");
        assertAt(player(), 6, 3);
        assertEquals(0, field(player(), "state"));

        // Undo also brings back the hole tile 24 with its flag 32, not only the positions.
        keys("B");
        assertAt(player(), 4, 3);
        assertAt(element("boxes", 0), 5, 3);
        assertEquals(0, field(element("boxes", 0), "state"));
        assertEquals(24, tile(6, 3));
        assertTrue((Boolean) call("TileMap", "hasFlag", 6, 3, 32));
    }

    @Test
    public void theRabbitFallsIntoAHoleAndCanOnlyUndo() throws Exception {
        playStage(2);
        // Without a rock in it, the hole swallows the rabbit (state 3); the later left is ignored
        // and only undo moves it back.
        keys("RRRDR");
        assertAt(player(), 6, 3);
        assertEquals(3, field(player(), "state"));
        keys("L");
        assertAt(player(), 6, 3);
        keys("B");
        assertAt(player(), 5, 3);
        assertEquals(0, field(player(), "state"));
    }

    @Test
    public void aCrateInAHoleIsLostAndTheRabbitFallsIntoWater() throws Exception {
        playStage(5);
        // On stage 5 this path sends crate 1 into a hole: the crate is lost, and the tile at (6,
        // 4) stays a hole, unlike with a rock.
        keys("LDDDDDRRRRRRRRUURULLLLL");
        assertEquals(2, field(element("logs", 1), "state"));
        assertEquals(24, tile(6, 4));
        // Two downs take the rabbit onto water at (8, 6), which also leaves it in state 3.
        keys("DD");
        assertAt(player(), 8, 6);
        assertEquals(3, field(player(), "state"));
    }

    @Test
    public void undoRestoresTheLastPush() throws Exception {
        keys("FRRR");
        assertAt(element("logs", 0), 7, 3);
        keys("B");
        assertAt(element("logs", 0), 6, 3);
        assertAt(player(), 5, 3);
        // call finds Vector.size by name; its parameter count differs from the one argument, so
        // the stack object becomes the receiver. One undo empties the stack after two walking
        // steps and one push.
        assertEquals(0, call("java.util.Vector", "size", value("GameController", "undoStack")));
    }

    @Test
    public void fireOpensTheMapViewWhereArrowsPanTheCamera() throws Exception {
        // In play, fire toggles the map view; an arrow there moves targetX by one tile (24 px) and
        // leaves the rabbit at (3, 3).
        keys("FF");
        assertTrue((Boolean) value("GameController", "mapView"));
        int target = (Integer) value("GameController", "targetX");
        keys("R");
        assertEquals(target + 24, value("GameController", "targetX"));
        assertAt(player(), 3, 3);
        keys("F");
        assertFalse((Boolean) value("GameController", "mapView"));
    }

    @Test
    public void leftSoftKeyDuringPlayGoesBackToTheTitle() throws Exception {
        keys("FA");
        assertEquals(4, screen());
    }

    @Test
    public void levelSelectWrapsThroughUnlockedStagesAndProgressSurvivesARestart() throws Exception {
        // Relaunches with a file-backed record store so that the saved progress outlasts the
        // emulator.
        stop();
        launch("--rms", "file");
        call("Midlet", "saveLevel", 3);
        stop();
        launch("--rms", "file");
        // Fire opens the select on the newest stage, index 2; levelData holds the shown map and is
        // checked at one tile.
        keys("F");
        assertTrue((Boolean) value("GameController", "inLevelSelect"));
        assertEquals(2, value("GameController", "selectedStage"));
        assertEquals(36, ((byte[]) value("GameController", "levelData"))[4 * 15 + 2]);
        // Right from the last index wraps to 0, and left wraps back to 2.
        keys("R");
        assertEquals(0, value("GameController", "selectedStage"));
        assertEquals(36, ((byte[]) value("GameController", "levelData"))[3 * 15 + 3]);
        keys("L");
        assertEquals(2, value("GameController", "selectedStage"));
        keys("U");
        assertFalse((Boolean) value("GameController", "inLevelSelect"));
        // B leaves the select; "FLA" opens it, steps to index 1 and starts stage 2 with A.
        keys("FB");
        assertFalse((Boolean) value("GameController", "inLevelSelect"));
        keys("FLA");
        assertEquals(1, screen());
        assertEquals(2, value("GameController", "stageNo"));
    }

    @Test
    public void holdingThePointerBesideTheRabbitWalksItThatWay() throws Exception {
        keys("F");
        Object rabbit = player();
        // The tap point is the rabbit's screen position (pixel position minus the scroll), moved
        // 60 px right and 10 px down; holding it for 600 ms walks the rabbit right along row 3.
        int x = field(rabbit, "x") - (Integer) value("GameController", "scrollX");
        int y = field(rabbit, "y") - (Integer) value("GameController", "scrollY");
        call("Drive", "hold", x + 60, y + 10, 600);
        assertTrue(field(rabbit, "col") > 3);
        assertEquals(3, field(rabbit, "row"));
    }

    @Test
    public void clearingTheLastStageCongratulatesAndContinuePlaysItAgain() throws Exception {
        set("GameCanvas", "registered", true);
        // Stages above 5 need registration, which is set through reflection; after the last stage,
        // Continue plays stage 27 again.
        playStage(27);
        keys(STAGE_27);
        assertClearedAndContinuesTo(30, 27);
    }

    @Test
    public void canMoveIsBlockedByMarkersRocksAndCrates() throws Exception {
        playStage(2);
        // Arguments are column, row and a direction as in Actor.move: left from (1, 1) and right
        // from (2, 3) and (9, 2) are refused, right from (2, 2) is allowed.
        assertFalse((Boolean) call("GameController", "canMove", 1, 1, 1));
        assertFalse((Boolean) call("GameController", "canMove", 2, 3, 0));
        assertFalse((Boolean) call("GameController", "canMove", 9, 2, 0));
        assertTrue((Boolean) call("GameController", "canMove", 2, 2, 0));
    }

    @Test
    public void theDoorOpensOnlyOnceEveryCrateIsPlaced() throws Exception {
        playStage(3);
        // This path places crate 1, but the door at (11, 7) opens only after the second path.
        keys("RRRRRRRRURRDLLULD");
        assertEquals(3, field(element("logs", 1), "state"));
        assertNotEquals(37, tile(11, 7));
        keys("RULLLULLDDD");
        assertEquals(37, tile(11, 7));
    }

    @Test
    public void aStageLeftAfterItsCratesWerePlacedOpensItsDoorAgainWhenReplayed() throws Exception {
        // After leaving and restarting the stage the door tile is closed again, and placing the
        // crate anew opens it.
        keys("F" + PLACE_CRATE_1 + "A");
        assertEquals(4, screen());
        keys("F");
        assertNotEquals(37, tile(7, 6));
        keys(PLACE_CRATE_1);
        assertEquals(37, tile(7, 6));
    }
}
