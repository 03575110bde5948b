/*
 * Plays a short alert from a bundled WAV resource through one shared static Player, no more than
 * once every 500 ms. The constructor preloads that player, and playAlertSound reuses it or creates
 * it on first use.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class AlertSound
{
  private static Player player = null;
  private static long   lastPlayTime = 0L;
  
  public AlertSound() {
    InputStream is = getClass().getResourceAsStream("/sound/Alert.wav");
    try {
      player = Manager.createPlayer(is, "audio/x-wav");
      if (player == null) {
        return;
      }
      player.setLoopCount(1);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    catch (MediaException e) {
      e.printStackTrace();
    }
  }
  
  private static void startPlayer() {
    if (player != null) {
      try {
        player.start();
      }
      catch (MediaException e) {
        e.printStackTrace();
      }
    }
  }
  
  public static void playAlertSound() {
    String resName = "/sound/Alert.wav";
    long curTime = System.currentTimeMillis();
    // A call within 500 ms of the last accepted one is dropped; for example, a call at 1300 after
    // one at 1000 returns silently.
    if (curTime - lastPlayTime < 500L) {
      return;
    }
    lastPlayTime = curTime;
    if (player != null) {
      startPlayer();
      return;
    }
    InputStream is = resName.getClass().getResourceAsStream(resName);
    try {
      player = Manager.createPlayer(is, "audio/x-wav");
      if (player == null) {
        return;
      }
      player.start();
    } catch (Exception e) {
      // A failed creation leaves player null, so the next accepted call tries to load the resource
      // again.
      player = null;
      e.printStackTrace();
    }
  }
}
