/*
 * Loads settings once, through getInstance, from the store named ConfigStore, and save writes them
 * back in the same order. If reading fails, reset restores defaults for volume, player name and
 * the saved-game, tutorial and candidates flags, then saves. The setters change only memory, and
 * nothing is stored until save runs.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Game configuration singleton, persisted in the "ConfigStore" store.
 */
public final class Config {

	private static Config instance = null;

	private boolean soundOn;
	private int lastLevel;
	private int volume;
	private boolean hasSavedGame;
	private String playerName;
	private boolean tutorialDone;
	private boolean candidatesShown;
	private String lastMessage;
	private boolean vibrate;
	public static String linkA;
	public static String linkB;

	protected Config() {
		soundOn = true;
		lastLevel = -1;
		volume = 3;
		hasSavedGame = false;
		playerName = "Player";
		tutorialDone = false;
		candidatesShown = false;
		lastMessage = "";
		vibrate = false;

		try {
			// open store with key "ConfigStore"
			DataInputStream in = SaveStore.openRead("ConfigStore" );
			soundOn = in.readBoolean();
			lastLevel = in.readInt();
			volume = in.readInt();
			// The stored volume level is applied to the sound player at once.
			SoundPlayer.setVolume(volume);
			hasSavedGame = in.readBoolean();
			playerName = in.readUTF();
			 
			tutorialDone = in.readBoolean();
			lastMessage = in.readUTF();
			vibrate = in.readBoolean();
		} catch (Exception e) {
			// Any exception while reading lands here, and reset then writes a complete record.
			reset();
		}
	}

	public static Config getInstance() {
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}

	/**
	 * Any exception while writing is caught and dropped. candidatesShown is not among the written
	 * fields, so it starts false on every run.
	 */
	public final void save() {
		
		try {
			// open store with key "ConfigStore"
			DataOutputStream dos = SaveStore.openWrite("ConfigStore");
			// field order must match the reads in the constructor
			dos.writeBoolean(soundOn);
			dos.writeInt(lastLevel);
			dos.writeInt(volume);
			dos.writeBoolean(hasSavedGame);
			dos.writeUTF(playerName);
			dos.writeBoolean(tutorialDone);
			dos.writeUTF(lastMessage);
			dos.writeBoolean(vibrate);
			dos.close();
		} catch (Exception e) {
		}
	}

	/**
	 * soundOn, lastLevel, lastMessage and vibrate keep their current values; only the fields below
	 * return to defaults before saving.
	 */
	public final void reset() {
		volume = 3;
		SoundPlayer.setVolume(volume);
		playerName = "Player";
		hasSavedGame = false;
		tutorialDone = false;
		candidatesShown = false;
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
		return volume;
	}

	public final void setVolume(int volume) {
		this.volume = volume;
	}

	public final boolean hasSavedGame() {
		return hasSavedGame;
	}

	public final void setHasSavedGame(boolean saved) {
		hasSavedGame = saved;
	}

	public final boolean isTutorialDone() {
		return tutorialDone;
	}

	public final void setTutorialDone(boolean done) {
		tutorialDone = done;
	}

	public final boolean isCandidatesShown() {
		return candidatesShown;
	}

	public final void setCandidatesShown(boolean show) {
		candidatesShown = show;
	}

	public final String getLastMessage() {
		return lastMessage;
	}

	public final void setLastMessage(String message) {
		lastMessage = message;
	}

	public final boolean isVibrate() {
		return vibrate;
	}

	public final void setVibrate(boolean flag) {
		vibrate = flag;
	}

}
