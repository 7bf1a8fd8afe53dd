/*
 * A master HLS playlist: the variant playlist URIs, added to the base playlist fields. copy builds
 * a new playlist that keeps only the variants the stream keys select.
 */
package hls;

import android.net.Uri;

import com.google.android.exoplayer2.offline.StreamKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The top playlist of a stream: the media playlists it offers, one url per variant.
 */
public final class HlsMasterPlaylist extends HlsPlaylist {

  public final List<Uri> variantUrls;

  public HlsMasterPlaylist(
      String baseUri, List<String> tags, List<Uri> variantUrls, boolean hasIndependentSegments) {
    super(baseUri, tags, hasIndependentSegments);
    // Copied into an unmodifiable list, so later changes to the caller's list do not show here.
    this.variantUrls = Collections.unmodifiableList(new ArrayList<>(variantUrls));
  }

  /**
   * Keeps the variants whose index a stream key names, in the order of the keys.
   */
  @Override
  public HlsMasterPlaylist copy(List<StreamKey> streamKeys) {
    List<Uri> copiedUrls = new ArrayList<>();
    for (StreamKey streamKey : streamKeys) {
      // streamIndex must be a valid index into variantUrls, and a key listed twice adds its
      // variant twice.
      copiedUrls.add(variantUrls.get(streamKey.streamIndex));
    }
    return new HlsMasterPlaylist(baseUri, tags, copiedUrls, hasIndependentSegments);
  }
}
