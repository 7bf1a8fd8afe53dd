/*
 * Builds small JPEG byte arrays, with and without motion-photo XMP but always ending in the same
 * 60 trailing bytes, and runs MotionPhotoExtractor over them through an in-memory
 * DefaultExtractorInput. With XMP, the parsed metadata must put the video right after the image,
 * and the extractor must ask to seek there. Without XMP, it must report a plain image/jpeg format
 * with no metadata and an unseekable map, then end. Output records formats and the seek map, and
 * any sample data fails the test.
 */
package app.motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.metadata.mp4.MotionPhotoMetadata;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MotionPhotoExtractorTest {

    /** Stands for the MP4 after the image; the test stops where it starts. */
    private static final byte[] VIDEO = new byte[60];

    @Test
    public void motionPhotoIsSplitIntoImageAndVideo() throws Exception {
        // The directory gives the primary image length 0 and the video the array's length, so the
        // parser has to find the image's extent from the file length.
        String xmp = "<x:xmpmeta><rdf:RDF><rdf:Description"
                + " GCamera:MotionPhoto='1' GCamera:MotionPhotoPresentationTimestampUs='1234'>"
                + "<Container:Directory><rdf:Seq>"
                + "<rdf:li><Container:Item Item:Mime='image/jpeg' Item:Semantic='Primary' Item:Length='0'/></rdf:li>"
                + "<rdf:li><Container:Item Item:Mime='video/mp4' Item:Semantic='MotionPhoto' Item:Length='"
                + VIDEO.length + "'/></rdf:li></rdf:Seq></Container:Directory></rdf:Description></rdf:RDF></x:xmpmeta>";
        byte[] file = jpeg(xmp);
        long imageSize = file.length - VIDEO.length;
        // buildMetadata gets the whole file length and must take the image as that length minus
        // the 60 video bytes, with the video starting where the image ends.
        assertEquals(new MotionPhotoMetadata(0, imageSize, 1234, imageSize, VIDEO.length),
                MotionPhotoXmpParser.parse(xmp).buildMetadata(file.length));

        // Past the image's segments, the extractor asks for the video's start.
        PositionHolder seek = new PositionHolder();
        assertEquals(1, extract(file, new Output(), seek));
        assertEquals(imageSize, seek.position);
    }

    @Test
    public void jpegWithoutMotionPhotoXmpIsAnImageOnly() throws Exception {
        Output output = new Output();
        // -1 means the extractor reached the end without seeking, because no XMP named a video.
        assertEquals(-1, extract(jpeg(null), output, new PositionHolder()));
        assertEquals("image/jpeg", output.imageFormat.containerMimeType);
        assertEquals(0, output.imageFormat.metadata.length());
        assertFalse(output.seekMap.isSeekable());
    }

    /** Sniffs, then reads from the start until the extractor seeks (1) or ends (-1). */
    private static int extract(byte[] file, Output output, PositionHolder seek) throws Exception {
        MotionPhotoExtractor extractor = new MotionPhotoExtractor();
        // Sniffing gets its own input at position 0, so the reads that follow start again from the
        // first byte.
        assertTrue(extractor.sniff(input(file, 0)));
        extractor.init(output);
        DefaultExtractorInput input = input(file, 0);
        int result;
        // 0 means continue, so read is called until some other result comes back.
        while ((result = extractor.read(input, seek)) == 0) {
        }
        return result;
    }

    private static DefaultExtractorInput input(byte[] file, long position) {
        // The cursor lives in a one-element array because the lambda can only capture effectively
        // final locals.
        int[] next = {(int) position};
        DataReader reader = (buffer, offset, length) -> {
            if (next[0] == file.length) return -1;
            int read = Math.min(length, file.length - next[0]);
            System.arraycopy(file, next[0], buffer, offset, read);
            next[0] += read;
            return read;
        };
        return new DefaultExtractorInput(reader, position, file.length);
    }

    private static byte[] jpeg(String xmp) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // FF D8 opens the JPEG; the Exif APP1 segment always comes first, and the XMP segment is
        // added only when xmp is non-null.
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8});
        segment(out, "Exif\0\0\0\0".getBytes(StandardCharsets.ISO_8859_1));
        if (xmp != null) {
            segment(out, ("http://ns.adobe.com/xap/1.0/\0" + xmp).getBytes(StandardCharsets.UTF_8));
        }
        // A start-of-scan marker with four bytes, then the end-of-image marker, so the image
        // closes right before the trailing bytes.
        out.write(new byte[] {(byte) 0xFF, (byte) 0xDA, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        out.write(VIDEO);
        return out.toByteArray();
    }

    /** An APP1 segment: marker, length counting itself, payload. */
    private static void segment(ByteArrayOutputStream out, byte[] payload) {
        // The two length bytes count themselves but not the marker: an 8-byte payload is written
        // as 00 0A.
        int length = payload.length + 2;
        out.write(0xFF);
        out.write(0xE1);
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.write(payload, 0, payload.length);
    }

    private static final class Output implements ExtractorOutput {
        Format imageFormat;
        SeekMap seekMap;

        @Override public TrackOutput track(int id, int type) {
            return new TrackOutput() {
                @Override public void format(Format format) {
                    // Only the format given to track 1024 is kept; formats for other ids are
                    // ignored.
                    if (id == 1024) imageFormat = format;
                }

                @Override public int sampleData(DataReader input, int length, boolean allowEnd, int part) {
                    // Neither test expects samples, so any sample data fails at once.
                    throw new AssertionError();
                }

                @Override public void sampleData(ParsableByteArray data, int length, int part) {
                    throw new AssertionError();
                }

                @Override public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
                    throw new AssertionError();
                }
            };
        }

        @Override public void endTracks() {
        }

        @Override public void seekMap(SeekMap seekMap) {
            this.seekMap = seekMap;
        }
    }
}
