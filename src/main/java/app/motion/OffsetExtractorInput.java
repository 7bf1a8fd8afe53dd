/*
 * Lets Mp4Extractor read the embedded video unchanged while reporting lengths and positions as if
 * the video began at byte 0.
 */
package app.motion;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ForwardingExtractorInput;
import com.google.android.exoplayer2.util.Assertions;

// Makes the wrapped input appear to start at the given offset.
final class OffsetExtractorInput extends ForwardingExtractorInput {
  private final long offset;
  public OffsetExtractorInput(ExtractorInput input, long offset) {
    super(input);
    // The wrapped input must already be at or past the offset, so the reported positions are not
    // negative.
    Assertions.checkArgument(input.getPosition() >= offset);
    this.offset = offset;
  }
  @Override public long getLength() {
    // For example, a length of 10000 with offset 7000 reports 3000.
    return super.getLength() - offset;
  }
  @Override public long getPosition() {
    return super.getPosition() - offset;
  }
  @Override public long getPeekPosition() {
    return super.getPeekPosition() - offset;
  }
}
