/*
 * Static helpers for the music player. They save, load and delete the track list in
 * music_list.backup in the app files directory, and keep the last played media id in AppSettings.
 * They also count pages, build compilation titles from id prefixes, build stream URLs and check
 * for TV mode. File failures are logged and swallowed, not thrown.
 */
package media;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.media.MediaMetadataCompat;

import api.ApiSession;
import logging.Logger;
import app.media.MediaTrack;
import app.playback2.AppSettings;
import app.playback2.UriRouter;
import app.util.FileUtils;

import com.zenvitra.android.R;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

public class MusicUtils {

  public static void deleteSavedMusicList(Context context) {
    try {
      File f = new File(context.getFilesDir(), "music_list.backup");
      if (f.exists()) {
        f.delete();
      }
    } catch (Exception e) {
      Logger.log("Could not delete music list file");
    }
  }

  public static void clearCurrentSong() {
    AppSettings.getInstance().setLastPlayedMediaId(null);
  }

  public static int countPages(ApiSession apiSession, int count) {
    int pageSize = getPageSize(apiSession);

    int pages = 0;
    // Zero or negative counts give 0 pages. For example, 120 items at 50 per page give ceil(2.4) =
    // 3, and with the Integer.MAX_VALUE page size any positive count gives 1.
    if (pageSize > 0 && count > 0) {
      pages = (int) Math.ceil((double) count / (double) pageSize);
    }

    return pages;
  }

  public static String getCompilationTitle(String id, Resources res) {
    // The substring offsets equal the prefix lengths, so "compilation_user_x" yields x; ids with
    // none of the three prefixes give null.
    if (id.startsWith("compilation_user_")) {
      return res.getString(R.string.loved_by, id.substring(17));
    } else if (id.startsWith("compilation_search_")) {
      return res.getString(R.string.via_search, id.substring(19));
    } else if (id.startsWith("compilation_post_")) {
      return res.getString(R.string.posted_by, id.substring(17));
    }

    return null;
  }

  public static int getPageSize(ApiSession apiSession) {
    if (UriRouter.isFavoritesPlaylist(apiSession)
        || UriRouter.isPremiere(apiSession)
        || UriRouter.isGenresPage(apiSession)
        || UriRouter.isSavedPage(apiSession)) {
      // Integer.MAX_VALUE puts these four page kinds on a single page; every other kind uses 50
      // items per page.
      return Integer.MAX_VALUE;
    }
    return 50;
  }

  @SuppressLint("DefaultLocale")
  public static String buildLocalStreamUrl(int port, String serveId, String ts) {
    // Builds a loopback http URL: the port, then serveId as the path, then ts after "?" exactly as
    // given.
    return String.format("http://127.0.0.1:%1$d/%2$s?%3$s", port, serveId, ts);
  }

  public static String buildServeUrl(String path) {
    // The base comes from a system property with a default fallback, followed by /serve/public/
    // and the path.
    return String.format(System.getProperty("zenvitra.stream.url", "http://music.example") + "/serve/public/%1$s", path);
  }

  public static boolean isPremiere(String mediaId) {
    return mediaId.startsWith("premiere_");
  }

  public static boolean isTvMode(Context context) {
    return ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType()
        == Configuration.UI_MODE_TYPE_TELEVISION;
  }

  public static List<MediaMetadataCompat> loadSavedMusicList(Context context) {
    try {
      String json = FileUtils.readTextFile(new File(context.getFilesDir(), "music_list.backup"));
      return MediaTrack.fromJsonArray(new JSONArray(json));
    } catch (Exception e) {
      Logger.log("Could not load saved music list from file");
    }
    // Returns null, not an empty list, on any failure such as a missing file or bad JSON, so
    // callers must check for null.
    return null;
  }

  public static String getCurrentSongId() {
    return AppSettings.getInstance().getLastPlayedMediaId();
  }

  public static void saveMusicList(Context context, List<MediaMetadataCompat> playlist) {
    try {
      JSONArray ary = MediaTrack.toJsonArray(playlist);
      FileUtils.writeFile(new File(context.getFilesDir(), "music_list.backup"), ary.toString());
    } catch (Exception e) {
      Logger.log("Could not save music list to file");
    }
  }

  public static void setCurrentSongId(String id) {
    AppSettings.getInstance().setLastPlayedMediaId(id);
  }
}
