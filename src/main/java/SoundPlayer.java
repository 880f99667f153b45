/*
 * Plays bundled sounds through the Mobile Media API, keeping three parallel Vectors in which one
 * index holds a sound's Player, its resource path and its MIME type index. load realizes a player
 * and returns a 1-based id, or 0 on failure; play takes that id, stops everything, rebuilds the
 * player from the stored path and starts it at the current volume. A SoundPlayer must be
 * constructed before load or play, since both find resources through the static instance.
 * setVolume maps levels 0..5 to a 0..100 percent level applied on the next play.
 */
import java.util.Vector;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
  //================================================================================================================================//
  /** Properties  */
  //================================================================================================================================//
  /** MIME types  */
  private static String MIME_TYPES[] = new String[] { "audio/x-wav", "audio/mpeg", "audio/x-mmf", "audio/amr", "audio/midi", "audio/x-tone-seq" };
  //================================================================================================================================//
  /** Player data collections  */
  private static Vector players = new Vector();
  /**
   * Elements are added together in load, so index id - 1 addresses one sound in all three vectors.
   */
  private static Vector sources = new Vector();
  private static Vector mediaTypes = new Vector();
  //================================================================================================================================//
  /** State variables  */
  private static int playerCount = 0;
  /**
   * playerCount equals the number of successful loads; lastPlayed holds a 0-based index, set by
   * load and play and reset to -1 by stopAll.
   */
  private static int lastPlayed = -1;
  /**
   * volume is a percent, 0..100 in steps of 20, passed to VolumeControl.setLevel.
   */
  private static int volume = 100;
  //================================================================================================================================//
  /** Instance and state control  */
  private static SoundPlayer instance = null;
  private static boolean stopped = false;
  /**
  * SoundPlayer constructor.
  */
  public SoundPlayer() {
    // Only the first constructed object becomes the instance; later ones leave it unchanged.
    if (instance == null) {
      instance = this;
    }
  }
  //================================================================================================================================//
  /** Sound operations  */
  //================================================================================================================================//
  /** Load sound file */
  public static final int load(String file, byte mediaType) {
    try {
        int type = 4; // Only support MIDI format
        // Resources are looked up relative to the SoundPlayer class; any failure to create or
        // realize returns 0 before the vectors change, keeping them in step.
        Player player = Manager.createPlayer(instance.getClass().getResourceAsStream(file), MIME_TYPES[type]);
        player.realize();
        players.addElement(player);
        sources.addElement(file);
        mediaTypes.addElement(new Byte((byte) type));
        // Example: the first successful load sets lastPlayed to 0 and returns id 1.
        lastPlayed = playerCount;
        return ++playerCount;
    } catch (Exception e) {
        return 0; // Return 0 on failure
    }
  }
  //================================================================================================================================//
  /** Play sound */
  public static final void play(int playerId, int repeatCount) {
    // Ids are 1-based; a failed load's id 0 becomes -1 and is rejected.
    playerId--;
    if (playerId >= players.size() || playerId < 0) {
      return;
    }
    Player  player = (Player) players.elementAt(playerId);
    // These returns come before stopAll, so a muted or zero-repeat call leaves current sounds
    // playing.
    if (player == null || volume == 0 || repeatCount == 0) {
      return;
    }
    stopAll();
    try {
      // A new player is built for every play because stopAll closes players, and a closed player
      // cannot be restarted. The old one is closed here too, as stopAll skips a realized player.
      player.close();
      // If rebuilding fails the method returns with the closed player still stored; the next play
      // closes it again and retries.
      player = Manager.createPlayer(instance.getClass().getResourceAsStream((String) sources.elementAt(playerId)), MIME_TYPES[((Byte) mediaTypes.elementAt(playerId)).byteValue()]);
      player.realize();
      players.setElementAt(player, playerId);
    } catch (Exception e) {
      return;
    }
    lastPlayed = playerId;
    try {
            // Prefetch and rewind failures are ignored and start is still attempted.
            player.prefetch();
    } catch (Exception e) {
    }
    try {
        player.setMediaTime(0);
    } catch (Exception e) {
    }
    // In the Mobile Media API a loop count of -1 repeats without end and 0 is rejected, which the
    // earlier check excludes; any count below -1 is treated as endless.
    repeatCount = (repeatCount < -1) ? -1 : repeatCount;
    player.setLoopCount(repeatCount);
    VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
    // The level is set on each play, so a setVolume call takes effect on the next play.
    if (control != null) {
      control.setMute(false);
      control.setLevel(volume);
    }
    try{
            player.start();
    } catch (Exception e){
    }
    stopped = false;
  }
  //================================================================================================================================//
  /** Stop all sounds */
  public static final void stopAll() {
    Player player = null;
    stopped = false;
    lastPlayed = -1;
    for (int i = 0; i < playerCount; i++) {
      player = (Player) players.elementAt(i);
      // Only started or prefetched players are stopped; each step has its own catch so one failure
      // does not skip the rest.
      if ((player == null) || ((player.getState() != Player.STARTED) && (player.getState() != Player.PREFETCHED))) {
        continue;
      }
      try {
        player.stop();
      } catch (Exception e) {
      }
      try {
        player.deallocate();
      } catch (Exception e) {
      }
      try {
        player.close();
      } catch (Exception e) {
      }
      // This clears the local variable only; the closed player stays in the vector until play
      // replaces it.
      player = null;
    }
  }
  //================================================================================================================================//
  /** Set volume */
  public static final int setVolume(int level){
    // Example: level 3 gives volume 60, level 7 clamps to 5 and 100, and the clamped level is
    // returned.
    if (level < 0) {
      level = 0;
    }
    if (level > 5) {
      level = 5;
    }
    volume = level * 20;
    return level;
  }
}
