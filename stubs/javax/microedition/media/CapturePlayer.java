/*
 * Stand-in for a phone's capture devices, made by the stub Manager. As a camera its VideoControl
 * returns, from getSnapshot, the bytes of the image file named by the system property
 * camera.snapshot; as a microphone its RecordControl writes the bytes of the file named by
 * microphone.recording to the record stream on commit. Nothing is shown or heard.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

/**
 * Moves between the Player states on every call without checking the current state, whereas a
 * JSR-135 player throws IllegalStateException once it is closed.
 */
class CapturePlayer implements Player, VideoControl, RecordControl {
    private final boolean camera;
    private int state = UNREALIZED;
    private OutputStream recordStream;

    CapturePlayer(boolean camera) {
        this.camera = camera;
    }

    private static byte[] readFile(String property) throws IOException {
        String name = System.getProperty(property);
        if (name == null) {
            throw new IOException("no file set in " + property);
        }
        return Files.readAllBytes(new File(name).toPath());
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        try {
            return readFile("camera.snapshot");
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
    }

    public void commit() throws IOException {
        recordStream.write(readFile("microphone.recording"));
    }

    public void setRecordStream(OutputStream stream) {
        recordStream = stream;
    }

    public void startRecord() {
    }

    public void stopRecord() {
    }

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setDisplayLocation(int x, int y) {
    }

    public void setDisplaySize(int width, int height) {
    }

    public void setVisible(boolean visible) {
    }

    public Control getControl(String type) {
        String name = camera ? "VideoControl" : "RecordControl";
        // A null type throws NullPointerException here, whereas JSR-135 throws
        // IllegalArgumentException.
        return type.endsWith(name) ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public void realize() {
        state = REALIZED;
    }

    public void prefetch() {
        state = PREFETCHED;
    }

    public void start() {
        state = STARTED;
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        state = REALIZED;
    }

    public void close() {
        state = CLOSED;
    }

    public int getState() {
        return state;
    }

    public long setMediaTime(long time) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return camera ? "video" : "audio/x-wav";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }
}
