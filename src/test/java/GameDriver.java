import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Main;

/** Starts the MIDlet in MicroEmulator (headless, in this JVM) and presses its keys */
public class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static Game game;
    static GameScreen screen;

    static GameScreen start() throws Exception {
        // The MIDlet starts once per JVM and every test shares it. Each test therefore leaves the
        // game at a point the next one can pick up from.
        if (game == null) {
            Main.main(new String[] {"--headless", "--usesystemclassloader", "Game"});
            waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Game);
            game = (Game) MIDletBridge.getCurrentMIDlet();
            waitFor("the screen", () -> game.screen != null);
            screen = game.screen;
        }
        return screen;
    }

    /** Starts the game and goes on to the base menu */
    static GameScreen menu() throws Exception {
        start();
        // Below 1, or at 2, the game has not yet passed the press-a-key screen.
        if (screen.runStatus < 1 || screen.runStatus == 2) {
            waitFor("the press-a-key screen", () -> screen.runStatus == 2 && screen.transitionStep == 0);
            press(FIRE);
        }
        idleAt(3);
        return screen;
    }

    /** Picks a base menu entry and waits for its screen */
    static void open(int entry, int status) throws Exception {
        menu();
        while (screen.menuIndex != entry) press(DOWN);
        press(FIRE);
        idleAt(status);
    }

    /** Starts a new game unless the game is on a map already */
    static void onMap() throws Exception {
        if (screen != null && screen.runStatus == 1) return;
        open(0, 3);
        press(FIRE);
        idleAt(1);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Waits up to 15 s. The failure message records the screen's state to show where it stuck.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what + " at status " + screen.runStatus + ", transition " + screen.transitionStep
                    + ", start " + screen.startRequest + ", play mode " + screen.playMode, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    static void idleAt(int status) throws InterruptedException {
        // Idle means the status has been reached with no transition running and no start pending.
        waitFor("status " + status, () -> screen.runStatus == status && screen.transitionStep == 0 && screen.startRequest == 0);
    }

    /**
     * Presses a key as a frame starts, so that it does not fall between that frame's reading of the
     * keys and their clearing, and waits for the frame that takes it
     */
    static void press(int keyCode) throws InterruptedException {
        int frame = screen.frameCount;
        // Waits at most 1 s for a frame to start, then presses anyway.
        long end = System.currentTimeMillis() + 1000;
        while (screen.frameCount == frame && System.currentTimeMillis() < end) Thread.yield();
        screen.keyPressed(keyCode);
        // keyFlags returns to 0 once a frame has taken the key.
        waitFor("the frame", () -> screen.keyFlags == 0);
        Thread.sleep(20);
    }

    static void press(int keyCode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) press(keyCode);
    }
}
