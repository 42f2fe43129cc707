/*
 * Tests the title screen, which runs a demo stage numbered 99 with the rabbit walking behind the
 * menu, and the screens reached from it. Left and right step through four menu items and wrap,
 * fire opens the chosen one, and the soft keys page, back out or exit. An exit shows up in
 * running(), which turns false once the MIDlet or its loop ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The title menu over the walking world, the instructions, other games and leaving. */
public class TitleMenuTest extends GameCase {

    private int item() throws Exception {
        return (Integer) value("GameController", "menuSel");
    }

    private int page() throws Exception {
        return (Integer) value("GameController", "pageIndex");
    }

    @Test
    public void titleMenuCyclesItemsOverTheWalkingWorld() throws Exception {
        assertEquals(99, value("GameController", "stageNo"));
        keys("R");
        assertEquals(1, item());
        keys("RR");
        assertEquals(3, item());
        keys("R");
        assertEquals(0, item());
        keys("L");
        assertEquals(3, item());

        Object rabbit = value("GameController", "player");
        int col = field(rabbit, "col");
        Set<Object> blink = new HashSet<>();
        // Samples blinkOffset for about 1.5 s and expects more than two values, while the rabbit
        // walks along row 2.
        for (int i = 0; i < 30; i++) {
            blink.add(value("GameController", "blinkOffset"));
            Thread.sleep(50);
        }
        assertTrue(blink.size() > 2);
        assertEquals(2, field(rabbit, "row"));
        assertNotEquals(col, field(rabbit, "col"));
    }

    @Test
    public void instructionsPageThroughNinePages() throws Exception {
        // Item 1 opens the instructions; fire and A both turn forward, left turns back, and paging
        // stops at page 8.
        keys("RF");
        assertEquals(5, screen());
        assertEquals(0, page());
        keys("R");
        assertEquals(1, page());
        keys("FA");
        assertEquals(3, page());
        keys("L");
        assertEquals(2, page());
        keys("RRRRRRRRR");
        assertEquals(8, page());
        keys("B");
        assertEquals(4, screen());
    }

    @Test
    public void otherGamesLastPageOpensTheSiteAndEnds() throws Exception {
        // Item 2 opens other games; on page 3, A opens the site and ends the MIDlet.
        keys("RRF");
        assertEquals(6, screen());
        keys("RRFR");
        assertEquals(3, page());
        assertTrue(running());
        keys("A");
        assertFalse(running());
    }

    @Test
    public void exitFromTheMenuItemOrTheRightSoftKey() throws Exception {
        // Item 3, reached by wrapping left, exits, as does B after a fresh launch.
        keys("LF");
        assertFalse(running());
        assertFalse((Boolean) value("GameCanvas2", "running"));

        launch();
        keys("B");
        assertFalse(running());
    }

    @Test
    public void tapsActAsTheKeysTheyStandFor() throws Exception {
        int centerX = (Integer) value("GameCanvas2", "centerX");
        int menuY = (Integer) value("GameController", "menuY");
        int height = (Integer) value("GameCanvas2", "height");
        // Taps right and left of the centre on the menu row step the items; taps in the bottom
        // corners act as the soft keys.
        tap(centerX + 50, menuY);
        assertEquals(1, item());
        tap(centerX - 50, menuY);
        assertEquals(0, item());
        tap(centerX + 50, menuY);
        tap(10, height - 5);
        assertEquals(5, screen());
        tap(centerX + 50, height - 5);
        assertEquals(4, screen());
    }

    @Test
    public void eachLoadAsksForItsTrackAndGoesOnWithoutSound() throws Exception {
        // musicId is 0 on the title and 2 once a stage loads; the five tracks are looked up
        // through the game's own class loader.
        assertEquals(0, value("Midlet", "musicId"));
        keys("F");
        assertEquals(1, screen());
        assertEquals(2, value("Midlet", "musicId"));
        for (int id = 0; id < 5; id++) {
            assertNotNull(game.loadClass("Midlet").getResourceAsStream("/s/" + id + ".mid"));
        }
    }
}
