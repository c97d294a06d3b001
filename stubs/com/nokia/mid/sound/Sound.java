/*
 * Stand-in for the Nokia UI API's tone player (not served by any registry): it keeps the gain and
 * the play state the game sets and plays nothing. Built into the stubs jar.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int gain;
    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    /**
     * Stays playing until stop(); a Nokia tone stops when it ends.
     */
    public void play(int loop) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
