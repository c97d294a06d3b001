/*
 * Tests start-up and the base menu on the shared game: the status runs from -3 to 0 before the
 * menu, the cursor over six entries moves both ways and wraps, keys pressed between frames do not
 * carry over, and entry 5 ends the loop. The second test maps each key code onto its field of a
 * separate GameScreen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartupTest extends GameDriver {

    @Test
    public void logoToMenuCursorBothWaysAndExit() throws Exception {
        start();
        // Straight after start the status is -3, then 0 for the title.
        assertEquals(-3, screen.runStatus);
        waitFor("the title", () -> screen.runStatus == 0);
        menu();
        assertEquals(0, screen.menuIndex);
        for (int i = 1; i <= 6; i++) {
            // RIGHT and DOWN both move on one entry; after 5 the cursor wraps to 0.
            press(i % 2 == 0 ? DOWN : RIGHT);
            assertEquals(i % 6, screen.menuIndex);
        }
        for (int i = 5; i >= 0; i--) {
            press(i % 2 == 0 ? UP : LEFT);
            assertEquals(i, screen.menuIndex);
        }
        // The loop's per-frame clear leaves no key for the next frame.
        screen.keyPressed(DOWN);
        screen.keyPressed(SOFT_RIGHT);
        waitFor("the frame", () -> screen.keyFlags == 0);
        Thread.sleep(50);
        assertEquals(1, screen.menuIndex);
        // After that frame both key counters read 0.
        assertEquals(0, screen.keyDown + screen.keyBack);
        press(UP, 2);
        // Two UP presses from 1 wrap round to 5.
        assertEquals(5, screen.menuIndex);
        press(FIRE);
        // FIRE on entry 5 ends the loop thread and clears running.
        waitFor("the loop to end", () -> !game.loop.isAlive());
        assertFalse(screen.running);
    }

    @Test
    public void keysMapToTheirFieldsAndCountOnce() throws Exception {
        start();
        GameScreen keys = new GameScreen(null);
        // Eleven codes land on ten fields, so at least one field takes two codes and still reads
        // 1.
        int[] codes = {UP, DOWN, LEFT, RIGHT, FIRE, SOFT_LEFT, SOFT_RIGHT, -8, '5', '4', '6'};
        for (int code : codes) keys.keyPressed(code);
        int[] fields = {keys.keyUp, keys.keyDown, keys.keyLeft, keys.keyRight, keys.keyFire, keys.keySelect,
                keys.keyBack, keys.keyConfirm, keys.keyAltLeft, keys.keyAltRight};
        for (int field : fields) assertEquals(1, field);
    }
}
