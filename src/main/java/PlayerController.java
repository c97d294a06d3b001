import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the game's sounds: the BGM through BgmPlayer, the cursor and confirm sounds through
 * SoundPlayer, and the sound of the hero's current action through a MIDP Player of its own.
 */
public class PlayerController implements PlayerListener {

    // Each action sound plays this many more times before it counts as stopped.
    static final int ACTION_REPEATS = 1;

    String state = "stopped";   // the action sound: "stopped" when it is not playing
    int repeatCount;            // the repeats of the action sound still to come
    int seVolume = 50;          // 0..100
    int bgmVolume = 50;         // 0..100
    boolean bgmTarget;          // refresh applies bgmVolume when true, seVolume when false
    boolean soundEnabled = true;
    boolean muteFlag;

    BgmPlayer bgm = new BgmPlayer();
    SoundPlayer sound = new SoundPlayer();
    Player action;
    String actionSound;

    public void playTrain() {
        playAction("/train.wav");
    }

    public void playWater() {
        playAction("/water.wav");
    }

    public void playFertilize() {
        playAction("/fertilize.wav");
    }

    public void playHarvest() {
        playAction("/harvest.wav");
    }

    public void playCursor() {
        if (soundEnabled) sound.playTap();
    }

    public void playConfirm() {
        if (soundEnabled) sound.playHit();
    }

    /** Plays the BGM from its start at bgmVolume */
    public void playPreview() {
        if (!soundEnabled) return;
        bgm.play();
        setLevel(bgm.player, bgmVolume);
    }

    public void stopAll() {
        stopAction();
        bgm.stop();
        sound.stopAll();
    }

    /** Applies bgmVolume to the BGM, or seVolume to SoundPlayer's sounds and the action sound */
    public void refresh() {
        if (bgmTarget) {
            setLevel(bgm.player, bgmVolume);
        } else {
            // Integer division maps 0..100 onto gain 0..5, so 50 gives 2 and anything below 20
            // gives 0.
            SoundPlayer.gain = seVolume / 20;
            sound = new SoundPlayer();
            setLevel(action, seVolume);
        }
    }

    private static void setLevel(Player player, int level) {
        if (player == null) return;
        VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
        if (volume != null) volume.setLevel(level);
    }

    private void playAction(String name) {
        // The old sound stops before the soundEnabled check, so an action sound still stops when
        // sound is off.
        stopAction();
        if (!soundEnabled) return;
        actionSound = name;
        repeatCount = ACTION_REPEATS;
        startAction();
    }

    private void startAction() {
        try {
            Player player = Manager.createPlayer(getClass().getResourceAsStream(actionSound), "audio/x-wav");
            player.addPlayerListener(this);
            player.realize();
            setLevel(player, seVolume);
            // action is set before start() so that this player's END_OF_MEDIA passes the player ==
            // action check in playerUpdate.
            action = player;
            state = "started";
            player.start();
        } catch (Exception e) {
            // On failure the controller is left as if stopped, so playerUpdate ignores any event
            // from the failed player.
            e.printStackTrace();
            action = null;
            state = "stopped";
        }
    }

    private void stopAction() {
        // action is cleared before stop() and close(), so an END_OF_MEDIA this player sends while
        // stopping fails the check in playerUpdate and starts no repeat.
        Player player = action;
        action = null;
        repeatCount = 0;
        state = "stopped";
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.close();
        }
    }

    /** At the end of the action sound it plays again while repeats are left, else it counts as stopped */
    public void playerUpdate(Player player, String event, Object data) {
        // Events from a replaced or stopped player are ignored, because action no longer points to
        // it.
        if (player != action || !END_OF_MEDIA.equals(event)) return;
        if (repeatCount > 0) {
            repeatCount--;
            // With ACTION_REPEATS = 1 an action sound plays twice in all: once, then one repeat.
            startAction();
        } else {
            action = null;
            state = "stopped";
        }
    }
}
