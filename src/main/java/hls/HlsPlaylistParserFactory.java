package hls;

import androidx.annotation.Nullable;

import e6.c0_2;

public interface HlsPlaylistParserFactory {

  c0_2.a_2<HlsPlaylist> createPlaylistParser();

  /**
   * Takes the master playlist and an optional previous media playlist, which may be null.
   */
  c0_2.a_2<HlsPlaylist> createPlaylistParser(
      HlsMasterPlaylist masterPlaylist, @Nullable HlsMediaPlaylist previousMediaPlaylist);
}
