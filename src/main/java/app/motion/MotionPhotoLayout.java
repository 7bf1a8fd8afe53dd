/*
 * Holds the item list from the XMP container description and turns it into the byte ranges of the
 * primary image and the video. The items lie end to end, so buildMetadata works backwards from the
 * file length.
 */
package app.motion;

import com.google.android.exoplayer2.metadata.mp4.MotionPhotoMetadata;

import java.util.List;

final class MotionPhotoLayout {
  public final List<ContainerEntry> entries;
  public final long presentationTimeUs;
  public MotionPhotoLayout(long presentationTimeUs, List<ContainerEntry> entries) {
    this.presentationTimeUs = presentationTimeUs;
    this.entries = entries;
  }
  // Walks the entries from the last one back to the primary image at index 0.
  public MotionPhotoMetadata buildMetadata(long inputLength) {
    // Returns null with fewer than two entries, since a primary image and at least one more item
    // are needed.
    if (this.entries.size() < 2) return null;
    long videoOffset = -1L;
    long videoSize = -1L;
    long imageOffset = -1L;
    long imageSize = -1L;
    long mediaFileOffset = inputLength;
    boolean processingVideo = false;
    for (int i = entries.size() - 1; i >= 0; i--) {
      ContainerEntry entry = entries.get(i);
      // The flag stays set until a non-empty range is taken, so an empty MP4 entry passes the
      // video role to the entry before it.
      processingVideo |= "video/mp4".equals(entry.mimeType);
      long startOffset = 0;
      long endOffset = mediaFileOffset;
      if (i != 0) {
        // A non-primary entry covers paddingLength bytes ending at mediaFileOffset, e.g. length
        // 10000 and padding 3000 give 7000 to 10000.
        startOffset = mediaFileOffset - entry.paddingLength;
      } else endOffset = mediaFileOffset - entry.itemLength;
      if (processingVideo && startOffset != endOffset) {
        videoOffset = startOffset;
        videoSize = endOffset - startOffset;
        processingVideo = false;
      }
      if (i == 0) {
        imageOffset = startOffset;
        imageSize = endOffset;
      }
      mediaFileOffset = startOffset;
    }
    // Any range still unset, such as when there is no MP4 entry, yields null.
    if (videoOffset == -1L || videoSize == -1L
        || imageOffset == -1L || imageSize == -1L) return null;
    return new MotionPhotoMetadata(
        imageOffset,
        imageSize,
        presentationTimeUs,
        videoOffset,
        videoSize);
  }
  /**
   * Of these fields, buildMetadata reads mimeType and paddingLength, and reads itemLength only for
   * the entry at index 0.
   */
  public static final class ContainerEntry {
    public final String mimeType;
    public final String semantic;
    public final long paddingLength;
    public final long itemLength;
    public ContainerEntry(String mimeType, String semantic, long paddingLength, long itemLength) {
      this.mimeType = mimeType;
      this.semantic = semantic;
      this.paddingLength = paddingLength;
      this.itemLength = itemLength;
    }
  }
}
