/*
 * Tests the base menu's volume page, entry 2 at status 7, on the shared game: each level step is 5
 * volume points, SE changes rebuild the SoundPlayer gain and play the tap sound, FIRE keeps the
 * levels in the "settings" record, and back restores them. The levels stop at 0 and 20.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import com.nokia.mid.sound.Sound;
import org.junit.Test;

public class VolumeTest extends GameDriver {

    @Test
    public void fireKeepsTheLevelsInTheRecordStoreAndTheSoundsPlay() throws Exception {
        menu();
        PlayerController engine = game.loop.engine;
        int bgm = screen.bgmLevel;
        int se = screen.seLevel;
        waitFor("the music", () -> engine.bgm.player.getState() == Player.STARTED);
        open(2, 7);
        if (!screen.adjustBgm) press(UP);
        press(RIGHT, 2);
        // Two RIGHT presses raise the BGM level by 2, that is 10 volume points.
        assertEquals(bgm * 5 + 10, engine.bgmVolume);
        press(DOWN);
        // '4' lowers the SE level by one; gain is seVolume / 20, so 50 gives 2.
        press('4');
        assertEquals(se - 1, screen.seLevel);
        assertEquals(se * 5 - 5, engine.seVolume);
        assertEquals(engine.seVolume / 20, SoundPlayer.gain);
        assertEquals(Sound.SOUND_PLAYING, SoundPlayer.tapSound.getState());
        press(FIRE);
        idleAt(3);
        assertEquals(bgm * 5 + 10, engine.bgmVolume);
        // Record 1 of "settings" holds the BGM and SE levels as one byte each.
        assertArrayEquals(new byte[] {(byte) (bgm + 2), (byte) (se - 1)}, GameScreen.readRecord("settings", 1));
        assertEquals(Player.STARTED, engine.bgm.player.getState());
    }

    @Test
    public void levelsStopAtZeroAndTwentyAndBackRestoresThem() throws Exception {
        open(2, 7);
        int bgm = screen.bgmLevel;
        int se = screen.seLevel;
        if (!screen.adjustBgm) press(DOWN);
        // Twenty-one LEFT presses from any level of at most 20 stop at 0.
        press(LEFT, 21);
        assertEquals(0, screen.bgmLevel);
        assertEquals(0, game.loop.engine.bgmVolume);
        assertEquals(0, screen.arrowState);
        press(UP);
        press('6', 21);
        assertEquals(20, screen.seLevel);
        // The top level 20 gives 100, the top volume.
        assertEquals(100, game.loop.engine.seVolume);
        // Back restores the levels as they were on entry, and both volumes follow at five per
        // level.
        press(SOFT_RIGHT);
        idleAt(3);
        assertEquals(bgm, screen.bgmLevel);
        assertEquals(se, screen.seLevel);
        assertEquals(bgm * 5, game.loop.engine.bgmVolume);
        assertEquals(se * 5, game.loop.engine.seVolume);
    }
}
