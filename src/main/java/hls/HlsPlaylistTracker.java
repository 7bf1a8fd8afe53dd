/*
 * Declares the contract for an object that loads and refreshes HLS playlists. It is started with
 * the first playlist Uri and listeners, stopped with stop, and hands out media playlist snapshots
 * by Uri. It reports changes and errors to registered listeners. Refresh failures surface through
 * the maybeThrow methods as IOExceptions, including the two subclasses declared here.
 */
package hls;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;

public interface HlsPlaylistTracker {

  /**
   * Builds a tracker from a data source factory, a load error policy and a parser factory.
   */
  interface HlsPlaylistTrackerFactory {
    HlsPlaylistTracker createTracker(
        HlsDataSourceFactory dataSourceFactory,
        LoadErrorHandlingPolicy loadErrorHandlingPolicy,
        HlsPlaylistParserFactory playlistParserFactory);
  }

  interface PrimaryPlaylistListener {

    void onPrimaryPlaylistRefreshed(HlsMediaPlaylist mediaPlaylist);
  }

  interface PlaylistEventListener {

    void onPlaylistChanged();

    boolean onPlaylistError(Uri url, LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo, boolean forceRetry);
  }

  /**
   * Both exception types carry the Uri of the playlist concerned, so a handler can tell which
   * playlist failed.
   */
  final class PlaylistStuckException extends IOException {
    public final Uri url;

    public PlaylistStuckException(Uri url) {
      this.url = url;
    }
  }

  final class PlaylistResetException extends IOException {
    public final Uri url;

    public PlaylistResetException(Uri url) {
      this.url = url;
    }
  }

  HlsMasterPlaylist getMasterPlaylist();

  boolean isSnapshotValid(Uri url);

  void start(
      Uri initialPlaylistUri,
      MediaSourceEventListener.EventDispatcher eventDispatcher,
      PrimaryPlaylistListener primaryPlaylistListener);

  void stop();

  void addListener(PlaylistEventListener listener);

  void removeListener(PlaylistEventListener listener);

  void maybeThrowPrimaryPlaylistRefreshError() throws IOException;

  void maybeThrowPlaylistRefreshError(Uri url) throws IOException;

  /**
   * May return null when no snapshot is available for the Uri.
   */
  @Nullable
  HlsMediaPlaylist getPlaylistSnapshot(Uri url, boolean isForPlayback);

  long getInitialStartTimeUs();

  boolean isLive();

  void refreshPlaylist(Uri url);

  boolean excludeMediaPlaylist(Uri url, long exclusionDurationMs);
}
