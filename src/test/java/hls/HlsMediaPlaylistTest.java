/*
 * Checks HlsMediaPlaylist's derived times, its copy methods and its isNewerThan ordering. The
 * playlists come from one helper that varies media sequence, segment count, part count, end tag
 * and start offset, with every other field fixed.
 */
package hls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.C;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class HlsMediaPlaylistTest {

    @Test
    public void copiesMoveTheStartOrAddTheEndTag() {
        // Two 10 s segments give 20 s of duration; a negative start offset counts back from the
        // end, so -10 s becomes 10 s.
        HlsMediaPlaylist playlist = playlist(7, 2, 0, false, -10_000_000L);
        assertEquals(20_000_000L, playlist.durationUs);
        assertEquals(10_000_000L, playlist.startOffsetUs);

        HlsMediaPlaylist moved = playlist.copyWithStartTimeUs(5_000_000L, 3);
        // Moving the start to 5 s puts the end at 5 + 20 = 25 s, sets the given discontinuity
        // sequence and keeps the same segments.
        assertEquals(25_000_000L, moved.getEndTimeUs());
        assertTrue(moved.hasDiscontinuitySequence);
        assertEquals(3, moved.discontinuitySequence);
        assertEquals(playlist.segments, moved.segments);

        HlsMediaPlaylist ended = playlist.copyWithEndTag();
        assertTrue(ended.hasEndTag);
        // Copying a playlist that already has the end tag returns that same object.
        assertSame(ended, ended.copyWithEndTag());
    }

    @Test
    public void segmentCopyLaysItsPartsBackToBack() {
        HlsMediaPlaylist.Segment segment = new HlsMediaPlaylist.Segment("s.ts", null, "", 5_000_000L, 0, 0L,
                null, null, null, 0, C.LENGTH_UNSET, false, Arrays.asList(part(0L, 2_000_000L), part(2_000_000L, 3_000_000L)));
        // The second part started 2 s into the segment, so after the segment moves to 10 s it
        // starts at 12 s and takes the new discontinuity sequence 4.
        HlsMediaPlaylist.Segment copy = segment.copyWith(10_000_000L, 4);
        assertEquals(10_000_000L, copy.relativeStartTimeUs);
        assertEquals(12_000_000L, copy.parts.get(1).relativeStartTimeUs);
        assertEquals(4, copy.parts.get(1).relativeDiscontinuitySequence);
    }

    @Test
    public void newerMeansLaterSequenceThenMoreSegmentsThenMorePartsThenTheEndTag() {
        HlsMediaPlaylist base = playlist(7, 2, 0, false, C.TIME_UNSET);
        assertTrue(base.isNewerThan(null));
        // Media sequence is compared first (8 with one segment beats 7 with two), then segment
        // count, then part count (7 with one segment and one part loses), then the end tag; an
        // equal playlist is not newer.
        assertTrue(playlist(8, 1, 0, false, C.TIME_UNSET).isNewerThan(base));
        assertFalse(playlist(6, 3, 0, false, C.TIME_UNSET).isNewerThan(base));
        assertTrue(playlist(7, 3, 0, false, C.TIME_UNSET).isNewerThan(base));
        assertFalse(playlist(7, 1, 1, false, C.TIME_UNSET).isNewerThan(base));
        assertTrue(playlist(7, 2, 1, false, C.TIME_UNSET).isNewerThan(base));
        assertTrue(playlist(7, 2, 0, true, C.TIME_UNSET).isNewerThan(base));
        assertFalse(base.isNewerThan(playlist(7, 2, 0, false, C.TIME_UNSET)));
    }

    /** Segments of 10 s each; parts of 1 s after them. */
    private static HlsMediaPlaylist playlist(long mediaSequence, int segmentCount, int partCount, boolean hasEndTag,
            long startOffsetUs) {
        HlsMediaPlaylist.Segment[] segments = new HlsMediaPlaylist.Segment[segmentCount];
        for (int i = 0; i < segmentCount; i++) {
            segments[i] = new HlsMediaPlaylist.Segment("s" + i + ".ts", null, "", 10_000_000L, 0, i * 10_000_000L,
                    null, null, null, 0, C.LENGTH_UNSET, false, Collections.emptyList());
        }
        HlsMediaPlaylist.Part[] parts = new HlsMediaPlaylist.Part[partCount];
        for (int i = 0; i < partCount; i++) {
            // Parts start right after the last segment: with two segments the first part begins at
            // 20 s.
            parts[i] = part((segmentCount * 10L + i) * 1_000_000L, 1_000_000L);
        }
        return new HlsMediaPlaylist(2, "https://example.org/live.m3u8", Collections.emptyList(), startOffsetUs,
                false, 0L, false, 0, mediaSequence, 7, 10_000_000L, 1_000_000L, false, hasEndTag, false, null,
                Arrays.asList(segments), Arrays.asList(parts),
                new HlsMediaPlaylist.ServerControl(C.TIME_UNSET, false, C.TIME_UNSET, C.TIME_UNSET, false),
                Collections.emptyMap());
    }

    private static HlsMediaPlaylist.Part part(long startUs, long durationUs) {
        return new HlsMediaPlaylist.Part("p.ts", null, durationUs, 0, startUs, null, null, null, 0, C.LENGTH_UNSET,
                false, true, false);
    }
}
