package app.motion;

import extractor.ExtractorSink;
import extractor.SeekEntry;
import extractor.SeekIndex;
import extractor.TrackWriter;

// Shifts the byte positions of all seek points by the video's offset.
public final class OffsetExtractorOutput implements ExtractorSink {
  private final long videoOffset;
  private final ExtractorSink delegate;
  public OffsetExtractorOutput(long videoOffset, ExtractorSink delegate) {
    this.videoOffset = videoOffset;
    this.delegate = delegate;
  }
  /**
   * Tracks and endTracks pass through unchanged. Only seek positions are shifted.
   */
  @Override public TrackWriter track(int id, int type) {
    return delegate.track(id, type);
  }
  @Override public void endTracks() {
    this.delegate.endTracks();
  }
  @Override public void setSeekMap(final SeekIndex seekMap) {
    this.delegate.setSeekMap(new SeekIndex() {
      @Override public boolean isSeekable() {
        return seekMap.isSeekable();
      }
      @Override public SeekIndex.Points getSeekPoints(long timeUs) {
        SeekIndex.Points seekPoints = seekMap.getSeekPoints(timeUs);
        SeekEntry seekPoint = seekPoints.first;
        // Both points are shifted, even when they are the same point. For example, with
        // videoOffset 600, position 50 becomes 650.
        SeekEntry offsetSeekPoint = new SeekEntry(seekPoint.timeUs, seekPoint.position + videoOffset);
        SeekEntry seekPoint1 = seekPoints.second;
        SeekEntry offsetSeekPoint1 = new SeekEntry(seekPoint1.timeUs, seekPoint1.position + videoOffset);
        return new SeekIndex.Points(offsetSeekPoint, offsetSeekPoint1);
      }
      // Duration and seekability come from the wrapped map unchanged.
      @Override public long getDurationUs() {
        return seekMap.getDurationUs();
      }
    });
  }
}
