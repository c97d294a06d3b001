/*
 * Tests select mode 5 on the map: its info, detail and volume layers, the BGM preview volume and
 * the four action entries with their sounds from PlayerController. select enters the mode with
 * SOFT_RIGHT unless in it already, moves the cursor with DOWN at most ten times and picks with
 * FIRE. The second test checks that back closes one layer per press, and that the mode stays while
 * selectLocked is set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SelectTest extends GameDriver {

    static void select(int entry) throws Exception {
        if (screen.playMode != 5) press(SOFT_RIGHT);
        assertEquals(5, screen.playMode);
        for (int i = 0; i < 10 && screen.selectCursor != entry; i++) press(DOWN);
        // On failure the message tells which layers were open.
        assertEquals("info " + screen.infoOpen + " detail " + screen.detailOpen + " volume " + screen.volumePreview, entry, screen.selectCursor);
        press(FIRE);
    }

    @Test
    public void layersVolumeAndActionsWithTheirSounds() throws Exception {
        onMap();
        PlayerController engine = game.loop.engine;
        select(0);
        assertTrue(screen.infoOpen);
        press(SOFT_RIGHT);
        assertFalse(screen.infoOpen);
        select(1);
        assertTrue(screen.detailOpen);
        press(SOFT_RIGHT);
        select(2);
        assertTrue(screen.volumePreview);
        int volume = engine.bgmVolume;
        assertEquals(volume, game.loop.savedBgmVolume);
        // RIGHT raises bgmVolume by 5 and starts the music; back puts the saved volume back.
        press(RIGHT);
        assertEquals(volume + 5, engine.bgmVolume);
        waitFor("the music", () -> engine.bgm.player.getState() == Player.STARTED);
        press(SOFT_RIGHT);
        assertFalse(screen.volumePreview);
        assertEquals(volume, engine.bgmVolume);
        select(2);
        // LEFT then FIRE keeps the lower volume and closes the layer.
        press(LEFT);
        press(FIRE);
        assertFalse(screen.volumePreview);
        assertEquals(volume - 5, engine.bgmVolume);
        // Entries 3 to 6 in turn; each returns to mode 1 with a message starting with its action's
        // name.
        int[] actions = {22, 28, 21, 23};
        for (int i = 0; i < 4; i++) {
            select(3 + i);
            assertEquals(actions[i], screen.actionType);
            assertEquals(1, screen.playMode);
            assertTrue(screen.messageText, screen.messageText.startsWith(GameScreen.actionName(actions[i])));
            press(FIRE);
            assertEquals("started", engine.state);
            // It ends, plays its repeat, ends again and is played anew by the loop.
            waitFor("the repeat", () -> engine.repeatCount == 0);
            // Only playAction sets repeatCount back to ACTION_REPEATS, so 1 with state "started"
            // means the sound was played anew.
            waitFor("the sound to play again", () -> engine.repeatCount == PlayerController.ACTION_REPEATS && engine.state.equals("started"));
        }
    }

    @Test
    public void backClosesInfoThenDetailThenVolumeThenTheMode() throws Exception {
        onMap();
        select(2);
        int volume = game.loop.savedBgmVolume;
        press(RIGHT);
        screen.infoOpen = true;
        screen.detailOpen = true;
        // Set by hand so that each back press below can be checked to close only one layer.
        screen.selectLocked = true;
        press(SOFT_RIGHT);
        assertFalse(screen.infoOpen);
        assertTrue(screen.detailOpen);
        press(SOFT_RIGHT);
        assertFalse(screen.detailOpen);
        assertTrue(screen.volumePreview);
        press(SOFT_RIGHT);
        assertFalse(screen.volumePreview);
        assertEquals(volume, game.loop.engine.bgmVolume);
        press(SOFT_RIGHT);
        assertEquals(5, screen.playMode);
        // Once unlocked, back leaves the mode for the map.
        screen.selectLocked = false;
        press(SOFT_RIGHT);
        assertEquals(1, screen.playMode);
    }
}
