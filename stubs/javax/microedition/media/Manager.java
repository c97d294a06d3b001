/*
 * Replacement for MicroEmulator 2.0.4's Manager, which returns null for every capture locator.
 * capture://video gives a camera stand-in, capture://audio a microphone stand-in (CapturePlayer);
 * streamed content and tones go to MicroEmulator's own players in this package, as its Manager does.
 * Built into the stubs jar, ahead of MicroEmulator on the class path.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    private static final PCTone pcTone = new PCTone();

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator.startsWith("capture://video")) {
            return new CapturePlayer(true);
        }
        if (locator.startsWith("capture://audio")) {
            return new CapturePlayer(false);
        }
        // Other locators give null here, where JSR-135 throws MediaException.
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        // Other types also give null instead of MediaException.
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
