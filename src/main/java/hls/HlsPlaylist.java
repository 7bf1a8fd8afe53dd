package hls;

import android.annotation.SuppressLint;

import g5.a_2;

import java.util.Collections;
import java.util.List;

@SuppressLint("UnknownNullness")
public abstract class HlsPlaylist implements a_2<HlsPlaylist> {

  public final String baseUri;

  public final List<String> tags;

  public final boolean hasIndependentSegments;

  protected HlsPlaylist(String baseUri, List<String> tags, boolean hasIndependentSegments) {
    this.baseUri = baseUri;
    // Read-only view. Later changes to the caller's list still show through it.
    this.tags = Collections.unmodifiableList(tags);
    this.hasIndependentSegments = hasIndependentSegments;
  }
}
