/*
 * Tests voice recording on the shared game: recording writes a temp file of zero header bytes
 * followed by 16-bit little-endian samples and puts its path in microphone.recording. voice picks
 * select entry 9, which locks selection, returns to mode 5 with SOFT_RIGHT and waits until the
 * lock is gone and a message is waiting. The tests check the peak in micLevel, the loud flag and
 * the message text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class MicrophoneTest extends GameDriver {

    /** Points the microphone at a recording: a 70-byte header, then 16-bit little-endian samples */
    static void recording(int headerBytes, int... samples) throws Exception {
        File file = File.createTempFile("recording", ".wav");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[headerBytes]);
            for (int sample : samples) {
                // Low byte first; sample >> 8 keeps the sign, so a negative sample writes its
                // two's complement bytes.
                out.write(sample & 0xFF);
                out.write(sample >> 8 & 0xFF);
            }
        }
        System.setProperty("microphone.recording", file.getPath());
    }

    static void voice() throws Exception {
        SelectTest.select(9);
        assertTrue(screen.selectLocked);
        press(SOFT_RIGHT);
        assertEquals(5, screen.playMode);
        waitFor("the recording", () -> !screen.selectLocked && screen.messagePending);
    }

    @Test
    public void quietAndLoudRecordingsShowTheirPeaks() throws Exception {
        onMap();
        // The peak is 1200, not 20000: a negative sample does not count however large.
        recording(70, 100, -20000, 1200, 30);
        voice();
        assertEquals(1200, screen.micLevel);
        assertEquals("Voice peak 1200", screen.messageText);
        press(FIRE);
        // 25000 is marked loud, while a peak of 20000 leaves micLoud at 0.
        recording(70, 100, 25000, -3);
        voice();
        assertEquals(25000, screen.micLevel);
        assertEquals("Voice peak 25000 loud!", screen.messageText);
        press(FIRE);
        recording(70, 5);
        voice();
        assertEquals(0, screen.micLoud);
        press(FIRE);
        System.setProperty("microphone.recording", "no-such-recording.wav");
        voice();
        assertEquals("Voice failed", screen.messageText);
        press(FIRE);
    }

    @Test
    public void peakRule() throws Exception {
        start();
        recording(70, -32000, -1, 20000);
        game.loop.recordAudio();
        assertEquals(20000, screen.micLevel);
        assertEquals(0, screen.micLoud);
        recording(70, -32000, -5);
        // With only negative samples the peak stays 0.
        game.loop.recordAudio();
        assertEquals(0, screen.micLevel);
        // A 60-byte header and two samples make a 64-byte file, shorter than the 70-byte header
        // the reader skips, so no sample is read.
        recording(60, 30000, 30000);
        game.loop.recordAudio();
        assertEquals(0, screen.micLevel);
        assertFalse(screen.micLoud == 1);
    }
}
