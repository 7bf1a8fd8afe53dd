/*
 * Reads the marker segments of a JPEG input, looking for an XMP segment that gives the start of an
 * appended MP4 video. If it finds one, it seeks there and hands the rest of the file to an
 * Mp4Extractor through the offset wrappers, so the video parses as if it began at byte 0. The
 * state field drives read: it reads a marker, then a length, then a body, and repeats until marker
 * 65498. It then either moves to the video or finishes with a single image track. sniff only
 * peeks, while read consumes bytes.
 */
package app.motion;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.mp4.MotionPhotoMetadata;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;

public final class MotionPhotoExtractor implements Extractor {
  // 0: marker, 1: segment length, 2: segment body, 4: seek to video, 5: video, 6: finished
  private int state;
  /**
   * The input last used in state 5; a different input object makes read rebuild offsetReader
   * around it.
   */
  private ExtractorInput xmpInput;
  private int segmentLength;
  /**
   * Shared by sniff, readFirstMarker and readXmpSegment; readXmpSegment uses it to decide whether
   * a body is parsed or skipped.
   */
  private int segmentMarker;
  private OffsetExtractorInput offsetReader;
  private ExtractorOutput extractorOutput;
  private Mp4Extractor mp4Extractor;
  /**
   * Six bytes so that sniff's check fits; every other use resets it to the two bytes of a marker
   * or length.
   */
  private final ParsableByteArray scratchBuffer = new ParsableByteArray(6);
  /**
   * -1 means no video position is known yet; readFirstMarker tests it when the marker walk ends.
   */
  private long videoStartPosition = -1;
  private MotionPhotoMetadata motionPhotoMetadata;
  @Override public void init(ExtractorOutput output) {
    this.extractorOutput = output;
  }
  @Override public boolean sniff(ExtractorInput input) throws IOException {
    // The first marker must be 65496; one 65504 segment may come next and is skipped before the
    // 65505 segment is required.
    if (readMarker(input) != 65496) return false;
    segmentMarker = readMarker(input);
    if (segmentMarker == 65504) {
      skipSegment(input);
      segmentMarker = readMarker(input);
    }
    if (segmentMarker != 65505) return false;
    // Steps over the segment's 2-byte length, so the six peeked bytes are the start of its body:
    // an unsigned int 1165519206 followed by a zero short.
    input.advancePeekPosition(2);
    scratchBuffer.reset(6);
    input.peekFully(scratchBuffer.getData(), 0, 6);
    return scratchBuffer.readUnsignedInt() == 1165519206L && scratchBuffer.readUnsignedShort() == 0;
  }
  @Override public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
    switch (state) {
    case 0:
      readFirstMarker(input);
      return RESULT_CONTINUE;
    case 1:
      readSegmentLength(input);
      return RESULT_CONTINUE;
    case 2:
      readXmpSegment(input);
      return RESULT_CONTINUE;
    case 4:
      long inputPosition = input.getPosition();
      // The first visit returns RESULT_SEEK so the caller moves the input to the video; the next
      // call finds the positions equal and falls through.
      if (inputPosition != videoStartPosition) { seekPosition.position = videoStartPosition; return RESULT_SEEK; }
      readEmbeddedVideo(input);
      return RESULT_CONTINUE;
    case 5:
      if (offsetReader == null || input != xmpInput) {
        xmpInput = input;
        offsetReader = new OffsetExtractorInput(input, videoStartPosition);
      }
      int result = Assertions.checkNotNull(mp4Extractor).read(offsetReader, seekPosition);
      // Mp4Extractor asks for positions relative to the video, so they are shifted to file
      // positions, e.g. 200 with a video start of 7000 becomes 7200.
      if (result == RESULT_SEEK) seekPosition.position += videoStartPosition;
      return result;
    case 6:
      return RESULT_END_OF_INPUT;
    default:
      throw new IllegalStateException();
    }
  }
  @Override public void seek(long position, long timeUs) {
    // Position 0 restarts the marker walk and drops the Mp4Extractor, but motionPhotoMetadata and
    // videoStartPosition are kept.
    if (position == 0) { state = 0; mp4Extractor = null; }
    else if (state == 5) { Assertions.checkNotNull(mp4Extractor).seek(position, timeUs); }
  }
  @Override public void release() {
    if (mp4Extractor != null) mp4Extractor.release();
  }
  private void readFirstMarker(ExtractorInput input) throws IOException {
    scratchBuffer.reset(2);
    input.readFully(scratchBuffer.getData(), 0, 2);
    int segmentMarker = scratchBuffer.readUnsignedShort();
    this.segmentMarker = segmentMarker;
    // Marker 65498 ends the walk: a known video start leads to state 4, otherwise the file is
    // finished as an image only.
    if (segmentMarker == 65498) {
      if (videoStartPosition != -1) state = 4;
      else finishExtraction();
    } else if ((segmentMarker < 65488 || segmentMarker > 65497) && segmentMarker != 65281) state = 1;
  }
  private void readSegmentLength(ExtractorInput input) throws IOException {
    scratchBuffer.reset(2);
    input.readFully(scratchBuffer.getData(), 0, 2);
    // The stored length counts its own two bytes, e.g. 18 leaves 16 body bytes.
    segmentLength = scratchBuffer.readUnsignedShort() - 2;
    state = 2;
  }
  private void readXmpSegment(ExtractorInput input) throws IOException {
    if (segmentMarker == 65505) {
      ParsableByteArray segmentPayload = new ParsableByteArray(segmentLength);
      input.readFully(segmentPayload.getData(), 0, segmentLength);
      // Only the first matching segment is parsed: its body must begin with this null-terminated
      // namespace string, followed by the XMP text.
      if (motionPhotoMetadata == null && "http://ns.adobe.com/xap/1.0/".equals(segmentPayload.readNullTerminatedString())) {
        String xmpString = segmentPayload.readNullTerminatedString();
        if (xmpString != null) {
          // A null result, for example when the input length is unknown, leaves videoStartPosition
          // at -1.
          motionPhotoMetadata = parseMotionPhotoMetadata(xmpString, input.getLength());
          if (motionPhotoMetadata != null) videoStartPosition = motionPhotoMetadata.videoStartPosition;
        }
      }
    } else input.skipFully(segmentLength);
    state = 0;
  }
  private int readMarker(ExtractorInput input) throws IOException {
    scratchBuffer.reset(2);
    input.peekFully(scratchBuffer.getData(), 0, 2);
    return scratchBuffer.readUnsignedShort();
  }
  private void skipSegment(ExtractorInput input) throws IOException {
    scratchBuffer.reset(2);
    input.peekFully(scratchBuffer.getData(), 0, 2);
    // Moves the peek position past the body, which is the length minus the two length bytes
    // already peeked.
    input.advancePeekPosition(scratchBuffer.readUnsignedShort() - 2);
  }
  private void readEmbeddedVideo(ExtractorInput input) throws IOException {
    // The peek returns false at end of input, so a file with nothing at the video start is
    // finished as an image only.
    if (!input.peekFully(scratchBuffer.getData(), 0, 1, true)) finishExtraction();
    else {
      // Rewinds the one-byte peek so that Mp4Extractor's sniff starts at the video's first byte.
      input.resetPeekPosition();
      if (mp4Extractor == null) mp4Extractor = new Mp4Extractor();
      offsetReader = new OffsetExtractorInput(input, videoStartPosition);
      if (mp4Extractor.sniff(offsetReader)) {
        // Mp4Extractor's seek maps are shifted by the video start before they reach the real
        // output.
        mp4Extractor.init(new OffsetExtractorOutput(videoStartPosition, Assertions.checkNotNull(extractorOutput)));
        emitVideoTrack();
      } else finishExtraction();
    }
  }
  private void emitVideoTrack() {
    emitImageTrack(Assertions.checkNotNull(motionPhotoMetadata));
    // From here, read hands every call to mp4Extractor.
    state = 5;
  }
  private void finishExtraction() {
    emitImageTrack();
    Assertions.checkNotNull(extractorOutput).endTracks();
    // Declares the file unseekable with an unknown duration; state 6 makes every later read return
    // end of input.
    extractorOutput.seekMap(new SeekMap.Unseekable(C.TIME_UNSET));
    state = 6;
  }
  private void emitImageTrack(Metadata.Entry... metadataEntries) {
    // Every call uses track id 1024; only the video path attaches the motion photo metadata.
    Assertions.checkNotNull(extractorOutput)
        .track(1024, C.TRACK_TYPE_IMAGE)
        .format(new Format.Builder()
            .setContainerMimeType("image/jpeg")
            .setMetadata(new Metadata(metadataEntries))
            .build());
  }
  private static MotionPhotoMetadata parseMotionPhotoMetadata(String xmpString, long inputLength)
      throws IOException {
    // The layout measures offsets back from the end of the file, so without a known length no
    // metadata can be built.
    if (inputLength == C.LENGTH_UNSET) return null;
    MotionPhotoLayout motionPhotoLayout = MotionPhotoXmpParser.parse(xmpString);
    if (motionPhotoLayout == null) return null;
    return motionPhotoLayout.buildMetadata(inputLength);
  }
}
