/*
 * Supplies parsers that turn loaded data into HlsPlaylist objects; the second form also receives
 * the master playlist and a previous media playlist, which may be null.
 */
package hls;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.ParsingLoadable;

public interface HlsPlaylistParserFactory {

  ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser();

  ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser(
      HlsMasterPlaylist masterPlaylist, @Nullable HlsMediaPlaylist previousMediaPlaylist);
}
