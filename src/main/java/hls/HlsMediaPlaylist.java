/*
 * Holds one parsed HLS media playlist as an immutable value: its segments, trailing parts, server
 * control values and rendition reports, plus header values supplied by the parser. The constructor
 * derives durationUs from the last part or segment and clamps the start offset against it. The
 * copy methods therefore rebuild through the constructor rather than editing fields. Segment and
 * Part share their fields through SegmentBase, and their times are relative to the playlist's
 * startTimeUs. isNewerThan ranks two playlists by freshness.
 */
package hls;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.offline.StreamKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

public final class HlsMediaPlaylist extends HlsPlaylist {

  public static final class Segment extends SegmentBase {

    /**
     * Immutable copy made in the constructor, so later changes to the caller's list do not reach
     * it; Guava's copyOf throws on a null element.
     */
    public final List<Part> parts;
    public final String title;

    /**
     * Short form for a segment known only by URL, byte range and key: empty title, zero duration,
     * discontinuity sequence -1, start time C.TIME_UNSET, no DRM data, no gap tag and no parts.
     */
    public Segment(
        String url,
        long byteRangeOffset,
        long byteRangeLength,
        @Nullable String fullSegmentEncryptionKeyUri,
        @Nullable String encryptionIV) {
      this(
          url,
          /* initializationSegment= */ null,
          /* title= */ "",
          /* durationUs= */ 0L,
          /* relativeDiscontinuitySequence= */ -1,
          /* relativeStartTimeUs= */ C.TIME_UNSET,
          /* drmInitData= */ null,
          fullSegmentEncryptionKeyUri,
          encryptionIV,
          byteRangeOffset,
          byteRangeLength,
          /* hasGapTag= */ false,
          ImmutableList.of());
    }

    public Segment(
        @Nullable String url,
        @Nullable Segment initializationSegment,
        String title,
        long durationUs,
        int relativeDiscontinuitySequence,
        long relativeStartTimeUs,
        @Nullable DrmInitData drmInitData,
        @Nullable String fullSegmentEncryptionKeyUri,
        @Nullable String encryptionIV,
        long byteRangeOffset,
        long byteRangeLength,
        boolean hasGapTag,
        List<Part> parts) {
      super(
          url,
          initializationSegment,
          durationUs,
          relativeDiscontinuitySequence,
          relativeStartTimeUs,
          drmInitData,
          fullSegmentEncryptionKeyUri,
          encryptionIV,
          byteRangeOffset,
          byteRangeLength,
          hasGapTag);
      this.title = title;
      this.parts = ImmutableList.copyOf(parts);
    }

    /**
     * Returns a copy moved to startTimeUs with the given discontinuity sequence, which every part
     * also receives. For example, start 10,000,000 with parts lasting 2,000,000 and 3,000,000
     * places the parts at 10,000,000 and 12,000,000. The segment's own durationUs is kept and is
     * not recomputed from the parts.
     */
    public Segment copyWith(long startTimeUs, int relativeDiscontinuitySequence) {
      List<Part> updatedParts = new ArrayList<>();
      long totalPartDurationUs = startTimeUs;
      // Parts are laid out back to back from the new start time.
      for (int i = 0; i < parts.size(); i++) {
        Part part = parts.get(i);
        updatedParts.add(part.copyWith(totalPartDurationUs, relativeDiscontinuitySequence));
        // The total is advanced after the add, so the first part starts exactly at startTimeUs and
        // each later one starts at the sum of the durations before it.
        totalPartDurationUs += part.durationUs;
      }
      return new Segment(
          url,
          initializationSegment,
          title,
          durationUs,
          relativeDiscontinuitySequence,
          startTimeUs,
          drmInitData,
          fullSegmentEncryptionKeyUri,
          encryptionIV,
          byteRangeOffset,
          byteRangeLength,
          hasGapTag,
          updatedParts);
    }
  }

  /**
   * A partial segment that adds two flags, stored as given, to the shared SegmentBase fields.
   */
  public static final class Part extends SegmentBase {
    public final boolean isPreload;
    public final boolean isIndependent;

    public Part(
        String url,
        @Nullable Segment initializationSegment,
        long durationUs,
        int relativeDiscontinuitySequence,
        long relativeStartTimeUs,
        @Nullable DrmInitData drmInitData,
        @Nullable String fullSegmentEncryptionKeyUri,
        @Nullable String encryptionIV,
        long byteRangeOffset,
        long byteRangeLength,
        boolean hasGapTag,
        boolean isIndependent,
        boolean isPreload) {
      super(
          url,
          initializationSegment,
          durationUs,
          relativeDiscontinuitySequence,
          relativeStartTimeUs,
          drmInitData,
          fullSegmentEncryptionKeyUri,
          encryptionIV,
          byteRangeOffset,
          byteRangeLength,
          hasGapTag);
      this.isIndependent = isIndependent;
      this.isPreload = isPreload;
    }

    /**
     * Same part with only the start time and discontinuity sequence replaced; sequence becomes
     * relativeDiscontinuitySequence.
     */
    public Part copyWith(long startTimeUs, int sequence) {
      return new Part(
          url,
          initializationSegment,
          durationUs,
          sequence,
          startTimeUs,
          drmInitData,
          fullSegmentEncryptionKeyUri,
          encryptionIV,
          byteRangeOffset,
          byteRangeLength,
          hasGapTag,
          isIndependent,
          isPreload);
    }
  }

  /**
   * Plain holder for five server control values, stored unchanged with no range checks.
   */
  public static final class ServerControl {
    public final long skipUntilUs;
    public final boolean canSkipDateRanges;
    public final long holdBackUs;
    public final long partHoldBackUs;
    public final boolean canBlockReload;

    public ServerControl(
        long skipUntilUs,
        boolean canSkipDateRanges,
        long holdBackUs,
        long partHoldBackUs,
        boolean canBlockReload) {
      this.skipUntilUs = skipUntilUs;
      this.canSkipDateRanges = canSkipDateRanges;
      this.holdBackUs = holdBackUs;
      this.partHoldBackUs = partHoldBackUs;
      this.canBlockReload = canBlockReload;
    }
  }

  public static final class RenditionReport {

    public final Uri playlistUri;

    public final long lastMediaSequence;

    public final int lastPartIndex;

    public RenditionReport(Uri playlistUri, long lastMediaSequence, int lastPartIndex) {
      this.playlistUri = playlistUri;
      this.lastMediaSequence = lastMediaSequence;
      this.lastPartIndex = lastPartIndex;
    }
  }

  public final int playlistType;

  /**
   * Clamped by the constructor into 0..durationUs, or C.TIME_UNSET when no offset was given.
   */
  public final long startOffsetUs;

  public final long startTimeUs;

  public final boolean hasDiscontinuitySequence;

  public final int discontinuitySequence;

  public final long mediaSequence;

  public final int version;

  public final long targetDurationUs;

  public final long partTargetDurationUs;

  public final boolean preciseStart;

  public final boolean hasEndTag;

  public final boolean hasProgramDateTime;

  /**
   * True only when the offset passed in was zero or positive; C.TIME_UNSET is negative, so an
   * unset offset gives false.
   */
  public final boolean startsAtOffset;

  @Nullable public final DrmInitData drmInitData;

  public final List<Segment> segments;

  public final List<Part> parts;

  public final ServerControl serverControl;

  public final Map<Uri, RenditionReport> renditionReports;

  /**
   * Span from the playlist start to the end of the last part, or of the last segment when there
   * are no parts, in microseconds; zero when both lists are empty.
   */
  public final long durationUs;

  public HlsMediaPlaylist(
      int playlistType,
      String baseUri,
      List<String> tags,
      long startOffsetUs,
      boolean preciseStart,
      long startTimeUs,
      boolean hasDiscontinuitySequence,
      int discontinuitySequence,
      long mediaSequence,
      int version,
      long targetDurationUs,
      long partTargetDurationUs,
      boolean hasIndependentSegments,
      boolean hasEndTag,
      boolean hasProgramDateTime,
      @Nullable DrmInitData drmInitData,
      List<Segment> segments,
      List<Part> parts,
      ServerControl serverControl,
      Map<Uri, RenditionReport> renditionReports) {
    super(baseUri, tags, hasIndependentSegments);
    this.playlistType = playlistType;
    this.startTimeUs = startTimeUs;
    this.preciseStart = preciseStart;
    this.hasDiscontinuitySequence = hasDiscontinuitySequence;
    this.discontinuitySequence = discontinuitySequence;
    this.mediaSequence = mediaSequence;
    this.version = version;
    this.targetDurationUs = targetDurationUs;
    this.partTargetDurationUs = partTargetDurationUs;
    this.hasEndTag = hasEndTag;
    this.hasProgramDateTime = hasProgramDateTime;
    this.drmInitData = drmInitData;
    // Immutable copies, so the playlist stays unchanged if the caller later edits its lists.
    this.segments = ImmutableList.copyOf(segments);
    this.parts = ImmutableList.copyOf(parts);
    this.renditionReports = ImmutableMap.copyOf(renditionReports);
    // The duration ends with the last trailing part if there is one, else with the last segment.
    if (!parts.isEmpty()) {
      Part part = Iterables.getLast(parts);
      // Relative start plus duration of the last part: a part starting at 58,000,000 and lasting
      // 1,000,000 gives 59,000,000.
      durationUs = part.relativeStartTimeUs + part.durationUs;
    } else if (!segments.isEmpty()) {
      Segment lastSegment = Iterables.getLast(segments);
      durationUs = lastSegment.relativeStartTimeUs + lastSegment.durationUs;
    } else {
      durationUs = 0L;
    }
    if (startOffsetUs != C.TIME_UNSET) {
      // Non-negative offsets count from the start and are capped at the duration; negative ones
      // count back from the end and are floored at zero. With durationUs 60,000,000: 90,000,000
      // gives 60,000,000, -10,000,000 gives 50,000,000, and -90,000,000 gives 0.
      this.startOffsetUs = startOffsetUs >= 0 ? Math.min(durationUs, startOffsetUs) : Math.max(0, durationUs + startOffsetUs);
    } else {
      this.startOffsetUs = C.TIME_UNSET;
    }
    this.startsAtOffset = startOffsetUs >= 0;
    this.serverControl = serverControl;
  }

  /**
   * Returns this same instance; the stream keys are not applied.
   */
  @Override
  public HlsMediaPlaylist copy(List<StreamKey> streamKeys) {
    return this;
  }

  /**
   * Copy with a new absolute start time and discontinuity sequence, with hasDiscontinuitySequence
   * forced to true. Segments and parts are reused unchanged, so their relative times still hold
   * and getEndTimeUs moves by the same shift.
   */
  public HlsMediaPlaylist copyWithStartTimeUs(long newStartTimeUs, int newDiscontinuitySequence) {
    return new HlsMediaPlaylist(
        playlistType,
        baseUri,
        tags,
        startOffsetUs,
        preciseStart,
        newStartTimeUs,
        /* hasDiscontinuitySequence= */ true,
        newDiscontinuitySequence,
        mediaSequence,
        version,
        targetDurationUs,
        partTargetDurationUs,
        hasIndependentSegments,
        hasEndTag,
        hasProgramDateTime,
        drmInitData,
        segments,
        parts,
        serverControl,
        renditionReports);
  }

  /**
   * Returns this when the end tag is already set; otherwise returns a copy that differs only in
   * hasEndTag.
   */
  public HlsMediaPlaylist copyWithEndTag() {
    if (hasEndTag) {
      return this;
    }
    return new HlsMediaPlaylist(
        playlistType,
        baseUri,
        tags,
        startOffsetUs,
        preciseStart,
        startTimeUs,
        hasDiscontinuitySequence,
        discontinuitySequence,
        mediaSequence,
        version,
        targetDurationUs,
        partTargetDurationUs,
        hasIndependentSegments,
        /* hasEndTag= */ true,
        hasProgramDateTime,
        drmInitData,
        segments,
        parts,
        serverControl,
        renditionReports);
  }

  /**
   * Absolute end time, for example 5,000,000 + 60,000,000 = 65,000,000.
   */
  public long getEndTimeUs() {
    return startTimeUs + durationUs;
  }

  // Compares media sequence, then segment count, then part count, then the end tag.
  public boolean isNewerThan(@Nullable HlsMediaPlaylist other) {
    // A null other always loses. For example, sequences 10 against 9 give true at once; equal
    // sequences with 6 against 5 segments also give true. Equal sequences, segments and parts give
    // true only if this playlist has the end tag and the other lacks it, so two identical
    // playlists give false.
    if (other == null || mediaSequence > other.mediaSequence) {
      return true;
    } else if (mediaSequence < other.mediaSequence) {
      return false;
    }

    int segmentCount = segments.size();
    int otherSegmentCount = other.segments.size();
    if (segmentCount > otherSegmentCount) {
      return true;
    } else if (segmentCount < otherSegmentCount) {
      return false;
    }

    int partCount = parts.size();
    int otherPartCount = other.parts.size();
    return (partCount > otherPartCount)
        || (partCount == otherPartCount
            && hasEndTag
            && !other.hasEndTag);
  }

  /**
   * Holds the fields shared by segments and parts. The constructor is private, but Java still lets
   * the nested Segment and Part call it, so no subclass can be declared outside HlsMediaPlaylist.
   */
  public static class SegmentBase implements Comparable<Long> {

    @Nullable public final String url;
    @Nullable public final Segment initializationSegment;
    public final long durationUs;
    public final int relativeDiscontinuitySequence;
    public final long relativeStartTimeUs;
    @Nullable public final DrmInitData drmInitData;
    @Nullable public final String fullSegmentEncryptionKeyUri;
    @Nullable public final String encryptionIV;
    public final long byteRangeOffset;
    public final long byteRangeLength;
    public final boolean hasGapTag;

    private SegmentBase(
        @Nullable String url,
        @Nullable Segment initializationSegment,
        long durationUs,
        int relativeDiscontinuitySequence,
        long relativeStartTimeUs,
        @Nullable DrmInitData drmInitData,
        @Nullable String fullSegmentEncryptionKeyUri,
        @Nullable String encryptionIV,
        long byteRangeOffset,
        long byteRangeLength,
        boolean hasGapTag) {
      this.url = url;
      this.initializationSegment = initializationSegment;
      this.durationUs = durationUs;
      this.relativeDiscontinuitySequence = relativeDiscontinuitySequence;
      this.relativeStartTimeUs = relativeStartTimeUs;
      this.drmInitData = drmInitData;
      this.fullSegmentEncryptionKeyUri = fullSegmentEncryptionKeyUri;
      this.encryptionIV = encryptionIV;
      this.byteRangeOffset = byteRangeOffset;
      this.byteRangeLength = byteRangeLength;
      this.hasGapTag = hasGapTag;
    }

    /**
     * Compares this item's relative start time with a time in microseconds: 1 if it starts later,
     * -1 if earlier, 0 if equal. A null argument throws when it is unboxed.
     */
    @Override
    public int compareTo(@NonNull Long other) {
      return relativeStartTimeUs > other ? 1 : (relativeStartTimeUs < other ? -1 : 0);
    }
  }
}
