/*
 * Checks the registration gate: stage 6, whether chosen in the select or reached by continuing
 * after stage 5, opens screen 3, while stage 5 still loads.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Stages 1 to 5 are free; a later stage opens the registration screen instead. */
public class RegistrationTest extends GameCase {

    @Test
    public void stageSixShowsRegistrationAndStageFiveStillLoads() throws Exception {
        unlock(6);
        keys("FF");
        assertEquals(3, screen());
        keys("F");
        assertEquals(4, screen());
        keys("FLF");
        assertEquals(1, screen());
        assertEquals(5, value("GameController", "stageNo"));
    }

    @Test
    public void continuingAfterStageFiveShowsRegistrationAndATapReturns() throws Exception {
        unlock(5);
        // The key path clears stage 5; A then saves stage 6 before the gate shows, and a tap near
        // the bottom left returns to the title.
        keys("FF" + "LDDRRRRRRUURRRRDDDDLLLLDDDDDRRR" + "A");
        assertEquals(3, screen());
        assertEquals(6, call("Midlet", "loadLevel"));
        tap(88, (Integer) value("GameCanvas2", "height") - 5);
        assertEquals(4, screen());
    }
}
