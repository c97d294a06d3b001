/*
 * Plays three short tone-format sounds held in static Sound objects shared by every instance, with
 * a static on/off switch. The constructor sets each sound's gain from the static gain level. Each
 * play method first stops whichever of the three is playing and then starts its own sound once. As
 * a result, at most one of them plays at a time.
 */
import com.nokia.mid.sound.Sound;

/** サウンドの再生 */
public class SoundPlayer {

	static int gain = 3;
	//ON/OFF
	static boolean enabled = true;
	static byte melodyData[] = {0x02,0x4A,0x3A,0x40,0x04,0x00,0x0F,0x1C,(byte)0xC5,0x18,(byte)0xA1,(byte)0xCA,0x24,(byte)0x8C,0x00,0x00};
	static byte chimeData[] = {0x02,0x4A,0x3A,0x61,(byte)0xD5,(byte)0xB9,(byte)0xD1,(byte)0xA5,(byte)0xD1,(byte)0xB1,(byte)0x95,(byte)0x90,0x04,0x00,0x0B,0x1C,(byte)0xC5,(byte)0x96,(byte)0x81,(byte)0x9A,0x00,0x00,0x00};
	static byte fanfareData[] = {0x02,0x4A,0x3A,0x61,(byte)0xD5,(byte)0xB9,(byte)0xD1,(byte)0xA5,(byte)0xD1,(byte)0xB1,(byte)0x95,(byte)0x90,0x04,0x00,0x1D,0x18,(byte)0xC5,(byte)0x9A,(byte)0xA1,(byte)0xAA,0x19,(byte)0xA1,(byte)0x8A,0x17,(byte)0xA1,0x6A,0x15,(byte)0xA1,0x4A,0x13,(byte)0xA1,0x2A,0x11,(byte)0xA8,0x00,0x00};

	//Sound
	static Sound tapSound = new Sound(melodyData, Sound.FORMAT_TONE);
	/**
	 * The hit sound is built from fanfareData and the fail sound from chimeData.
	 */
	static Sound hitSound = new Sound(fanfareData, Sound.FORMAT_TONE);
	static Sound failSound = new Sound(chimeData, Sound.FORMAT_TONE);


	/** コンストラクタ */
	public SoundPlayer() {
		// Gain is the level times 20, so the default level 3 gives 60. Every new instance
		// reapplies it to the shared sounds.
		this.tapSound.setGain(this.gain*20);
		this.hitSound.setGain(this.gain*20);
		this.failSound.setGain(this.gain*20);
	}

	public void playSound(Sound s, int loop) {
		try {
			// A loop count of 1 plays the sound once. Any exception is printed here and not passed
			// to the caller.
			s.play(loop);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//再生停止
	public void stopAll() {
		// Only sounds reported as playing are stopped.
		if(this.tapSound.getState() == this.tapSound.SOUND_PLAYING) {
			this.tapSound.stop();
		}
		if(this.hitSound.getState() == this.hitSound.SOUND_PLAYING) {
			this.hitSound.stop();
		}
		if(this.failSound.getState() == this.failSound.SOUND_PLAYING) {
			this.failSound.stop();
		}
	}


	//再生
	public void playTap() {
		// When disabled, nothing is stopped and nothing is played.
		if (this.enabled) {
			stopAll();
			try {
				playSound(this.tapSound, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void playHit() {
		if (this.enabled) {
			stopAll();
			try {
				playSound(this.hitSound, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void playFail() {
		if (this.enabled) {
			stopAll();
			try {
				playSound(this.failSound, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
