/*
 * Wraps the output handed to the inner Mp4Extractor: tracks and endTracks pass straight through to
 * the outer output, while seek maps are rewrapped.
 */
package app.motion;

import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;
import com.google.android.exoplayer2.extractor.TrackOutput;

// Shifts the byte positions of all seek points by the video's offset.
public final class OffsetExtractorOutput implements ExtractorOutput {
  private final long videoOffset;
  private final ExtractorOutput delegate;
  public OffsetExtractorOutput(long videoOffset, ExtractorOutput delegate) {
    this.videoOffset = videoOffset;
    this.delegate = delegate;
  }
  @Override public TrackOutput track(int id, int type) {
    return delegate.track(id, type);
  }
  @Override public void endTracks() {
    this.delegate.endTracks();
  }
  @Override public void seekMap(final SeekMap seekMap) {
    // The inner map gives positions relative to the video start; both seek points are shifted to
    // file positions, e.g. 500 with offset 7000 becomes 7500, while seekability and duration pass
    // through unchanged.
    this.delegate.seekMap(new SeekMap() {
      @Override public boolean isSeekable() {
        return seekMap.isSeekable();
      }
      @Override public SeekMap.SeekPoints getSeekPoints(long timeUs) {
        SeekMap.SeekPoints seekPoints = seekMap.getSeekPoints(timeUs);
        SeekPoint seekPoint = seekPoints.first;
        SeekPoint offsetSeekPoint = new SeekPoint(seekPoint.timeUs, seekPoint.position + videoOffset);
        SeekPoint seekPoint1 = seekPoints.second;
        SeekPoint offsetSeekPoint1 = new SeekPoint(seekPoint1.timeUs, seekPoint1.position + videoOffset);
        return new SeekMap.SeekPoints(offsetSeekPoint, offsetSeekPoint1);
      }
      @Override public long getDurationUs() {
        return seekMap.getDurationUs();
      }
    });
  }
}
