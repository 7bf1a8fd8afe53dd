/*
 * Abstract base holding what every playlist type here shares: the base URI, the tag lines and the
 * independent-segments flag.
 */
package hls;

import android.annotation.SuppressLint;

import com.google.android.exoplayer2.offline.FilterableManifest;

import java.util.Collections;
import java.util.List;

@SuppressLint("UnknownNullness")
public abstract class HlsPlaylist implements FilterableManifest<HlsPlaylist> {

  public final String baseUri;

  public final List<String> tags;

  public final boolean hasIndependentSegments;

  protected HlsPlaylist(String baseUri, List<String> tags, boolean hasIndependentSegments) {
    this.baseUri = baseUri;
    // This is an unmodifiable view, not a copy: writes through it fail, but later changes to the
    // caller's list still show through it.
    this.tags = Collections.unmodifiableList(tags);
    this.hasIndependentSegments = hasIndependentSegments;
  }
}
