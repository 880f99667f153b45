import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Game configuration singleton, persisted in the "ConfigStore" store.
 */
public final class Config {

	private static Config instance = null;

	private boolean soundOn;
	private int lastLevel;
	private int difficulty;
	private boolean hintsEnabled;
	private String playerName;
	private boolean tutorialDone;
	private boolean paused;
	private String lastMessage;
	private boolean vibrate;
	public static String linkA;
	public static String linkB;

	/**
	 * Defaults are set first; any read failure, including a missing store, resets and saves.
	 */
	protected Config() {
		soundOn = true;
		lastLevel = -1;
		difficulty = 3;
		hintsEnabled = false;
		playerName = "Player";
		tutorialDone = false;
		paused = false;
		lastMessage = "";
		vibrate = false;

		try {
			// open store with key "ConfigStore"
			DataInputStream in = SaveStore.openRead("ConfigStore" );
			soundOn = in.readBoolean();
			lastLevel = in.readInt();
			difficulty = in.readInt();
			// The difficulty value also sets the sound volume.
			SoundPlayer.setVolume(difficulty);
			hintsEnabled = in.readBoolean();
			playerName = in.readUTF();
			 
			tutorialDone = in.readBoolean();
			lastMessage = in.readUTF();
			vibrate = in.readBoolean();
		} catch (Exception e) {
			reset();
		}
	}

	public static Config getInstance() {
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}

	public final void save() {
		
		try {
			// open store with key "ConfigStore"
			DataOutputStream dos = SaveStore.openWrite("ConfigStore");
			// field order must match the reads in the constructor
			dos.writeBoolean(soundOn);
			dos.writeInt(lastLevel);
			dos.writeInt(difficulty);
			dos.writeBoolean(hintsEnabled);
			dos.writeUTF(playerName);
			dos.writeBoolean(tutorialDone);
			dos.writeUTF(lastMessage);
			dos.writeBoolean(vibrate);
			// Write errors are ignored, so the settings may silently go unpersisted.
			dos.close();
		} catch (Exception e) {
		}
	}

	/**
	 * lastLevel, soundOn, vibrate and lastMessage keep their current values. The result is saved
	 * at once.
	 */
	public final void reset() {
		difficulty = 3;
		SoundPlayer.setVolume(difficulty);
		playerName = "Player";
		hintsEnabled = false;
		tutorialDone = false;
		paused = false;
		save();
	}

	public final int getLastLevel() {
		return lastLevel;
	}

	public final void setLastLevel(int level) {
		lastLevel = level;
	}

	public final boolean isSoundOn() {
		return soundOn;
	}

	public final void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	public final int getVolume() {
		return difficulty;
	}

	public final void setVolume(int difficulty) {
		this.difficulty = difficulty;
	}

	public final boolean hasSavedGame() {
		return hintsEnabled;
	}

	public final void setHasSavedGame(boolean d) {
		hintsEnabled = d;
	}

	public final boolean isTutorialDone() {
		return tutorialDone;
	}

	public final void setTutorialDone(boolean aFlag) {
		tutorialDone = aFlag;
	}

	public final boolean isCandidatesShown() {
		return paused;
	}

	public final void setCandidatesShown(boolean d) {
		paused = d;
	}

	public final String getLastMessage() {
		return lastMessage;
	}

	public final void setLastMessage(String s) {
		lastMessage = s;
	}

	public final boolean isVibrate() {
		return vibrate;
	}

	public final void setVibrate(boolean flag) {
		vibrate = flag;
	}

}
