/*
 * Plays the MIDI track /gameBack.mid through one MMAPI Player at volume level 20, gated by the
 * static soundEnabled flag. The constructor builds, realizes and prefetches the player. play stops
 * and deallocates it, then starts it again, building a new one only when the reference is null.
 * stop halts and deallocates the player but keeps the reference. updateStates records in a
 * four-byte array whether the player is currently started.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class BgmPlayer {
    
    /**
     * Shared by all instances; when it is false, play only stops and deallocates the player.
     */
    static boolean soundEnabled = true;
    /**
     * Four status slots, all reset to 0 by resetStates; only slot 0 is ever set non-zero, by
     * updateStates.
     */
    byte[] states;
    boolean started = false;
    Player player = null;
    
    BgmPlayer() {
        this.initPlayer();
        this.states = new byte[4];
        this.resetStates();
    }
    
    private void initPlayer() {
        try {
            // The leading slash makes this an absolute resource name, so the MIDI file is looked
            // up at the root of the JAR.
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/gameBack.mid"), "audio/midi");
            this.player.realize();
            this.player.prefetch();
            final VolumeControl volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
            if (volumeControl != null) {
                // VolumeControl levels run from 0 to 100, so 20 is a fifth of full volume.
                volumeControl.setLevel(20);
            }
        }
        catch (Exception ex) {
            // If createPlayer throws, player stays null and play builds it on its next call.
            ex.printStackTrace();
        }
    }
    
    private void resetStates() {
        for (int i = 0; i < 4; ++i) {
            this.states[i] = 0;
        }
    }
    
    public void updateStates() {
        this.resetStates();
        // The first slot reads 1 only while music is playing.
        if (this.player.getState() == Player.PREFETCHED) {
            this.states[0] = 0;
        }
        else if (this.player.getState() == Player.STARTED) {
            this.states[0] = 1;
        }
    }
    
    public void play() {
        this.stop();
        if (BgmPlayer.soundEnabled) {
            try {
                if (this.player == null) {
                    this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/gameBack.mid"), "audio/midi");
                    this.player.realize();
                    // The player is rewound once realized so a newly built player always begins
                    // at the start of the track.
                    this.player.setMediaTime(0L);
                    this.player.prefetch();
                    final VolumeControl volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
                    if (volumeControl != null) {
                        volumeControl.setLevel(20);
                    }
                }
                // Under MMAPI, start on a deallocated (realized) player prefetches again
                // implicitly, so the deallocation done by stop needs no undoing here.
                this.player.start();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    private void deallocatePlayer() {
        try {
            this.player.deallocate();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The player reference is left in place, so a later play reuses this player instead of
     * building a new one.
     */
    public void stop() {
        try {
            if (this.player != null) {
                this.player.stop();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.deallocatePlayer();
    }
}
