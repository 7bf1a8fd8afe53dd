/*
 * Turns media button intents into command intents that are sent to MusicService as a foreground
 * service. The dedicated pause, play, next and previous keys map straight to commands. The headset
 * hook and play/pause keys go through handleClick, which times presses with static fields: a
 * single press toggles playback, a quick second press skips ahead and a long hold goes back.
 * Because the timing fields are static, press history is shared by every caller in the process.
 */
package media;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import logging.Logger;

import com.zenvitra.android.musicplayer.service.MusicService;

public class MediaButtonHandler {

  /**
   * Millisecond thresholds on SystemClock.uptimeMillis: a release within 500 ms of the previous
   * release is a double click, and a press held 1000 ms or more is a long click.
   */
  private static final long DOUBLE_CLICK_TIME = 500;
  private static final long LONG_CLICK_TIME = 1000;

  private static final int S_CLICK = 1;
  private static final int D_CLICK = 2;
  private static final int L_CLICK = 3;

  private static long lastClickTime;
  private static long lastDownTime;

  private static int handleClick(KeyEvent event) {
    long currentTime = SystemClock.uptimeMillis();
    final int action = event.getAction();
    switch (action) {
      case KeyEvent.ACTION_DOWN:
        // Auto-repeat downs are ignored, so holding the key keeps the first press time for the
        // long-click check.
        if (event.getRepeatCount() == 0) {
          lastDownTime = currentTime;
        }
        break;
      case KeyEvent.ACTION_UP:
        int clicks = 0;
        // The long check comes first, so a held press counts as long even right after another
        // click. For example, a down at 1000 and an up at 1200, with the last release at 900, give
        // 200 < 1000 and 300 <= 500, which is a double click.
        if (currentTime - lastDownTime >= LONG_CLICK_TIME) {
          clicks = L_CLICK;
          Logger.log("Long click detected");
        } else if (currentTime - lastClickTime <= DOUBLE_CLICK_TIME) {
          clicks = D_CLICK;
          Logger.log("Double click detected");
        } else {
          clicks = S_CLICK;
          Logger.log("Single click detected");
        }
        // Every release updates the time, so three quick presses give single, double, double.
        lastClickTime = currentTime;
        return clicks;
    }
    // Returns -1 for ACTION_DOWN and any other action; the caller's switch has no case for it.
    return -1;
  }

  public static boolean handleMediaButton(Context context, Intent intent) {
    String intentAction = intent.getAction();
    if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
      KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
      if (keyEvent == null) {
        return true;
      }

      final int keycode = keyEvent.getKeyCode();

      // For other keys, only key-down events pass. The hook and play/pause keys pass on both down
      // and up, because handleClick needs both.
      if (keycode != KeyEvent.KEYCODE_HEADSETHOOK
          && keycode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
          && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
        return true;
      }

      Intent i = new Intent(context, MusicService.class);
      switch (keycode) {
        // Unlisted key codes return false, so the intent is reported as not handled.
        default:
          return false;

        case KeyEvent.KEYCODE_MEDIA_PAUSE:
          i.setAction("com.zenvitra.android.ACTION_CMD");
          i.putExtra("CMD_NAME", "com.zenvitra.android.PAUSE");
          ContextCompat.startForegroundService(context, i);
          break;

        case KeyEvent.KEYCODE_MEDIA_PLAY:
          i.setAction("com.zenvitra.android.ACTION_CMD");
          i.putExtra("CMD_NAME", "com.zenvitra.android.PLAY");
          ContextCompat.startForegroundService(context, i);
          break;

        case KeyEvent.KEYCODE_MEDIA_NEXT:
          i.setAction("com.zenvitra.android.ACTION_CMD");
          i.putExtra("CMD_NAME", "com.zenvitra.android.NEXT");
          ContextCompat.startForegroundService(context, i);
          break;

        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
          i.setAction("com.zenvitra.android.ACTION_CMD");
          i.putExtra("CMD_NAME", "com.zenvitra.android.PREV");
          ContextCompat.startForegroundService(context, i);
          break;

        case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
          // On key-down handleClick returns -1, so nothing is sent until the release is
          // classified.
          switch (handleClick(keyEvent)) {
            case D_CLICK:
              i.setAction("com.zenvitra.android.ACTION_CMD");
              i.putExtra("CMD_NAME", "com.zenvitra.android.NEXT");
              ContextCompat.startForegroundService(context, i);
              break;

            case L_CLICK:
              i.setAction("com.zenvitra.android.ACTION_CMD");
              i.putExtra("CMD_NAME", "com.zenvitra.android.PREV");
              ContextCompat.startForegroundService(context, i);
              break;

            case S_CLICK:
              i.setAction("com.zenvitra.android.ACTION_CMD");
              i.putExtra("CMD_NAME", "com.zenvitra.android.TOGGLE_PLAY_PAUSE");
              ContextCompat.startForegroundService(context, i);
              break;
          }
      }
      return true;
    }
    return false;
  }
}
