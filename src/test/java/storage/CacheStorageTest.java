/*
 * Checks CacheStorage, which keeps a cached HTTP body in a file named by its key and tracks which
 * byte ranges it holds. It saves that state so a later instance can pick it up, and it builds
 * response heads for serving from a given position.
 */
package storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import okhttp3.Headers;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheStorageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static CacheEntryInfo.CacheEntry entry(long length) {
        return new CacheEntryInfo.CacheEntry(length, Headers.of("Content-Type", "audio/mpeg"));
    }

    /**
     * Bounds come in start and end pairs, both inclusive, one pair per expected range in order.
     */
    private static void assertRanges(List<CacheEntryInfo.Range> ranges, long... bounds) {
        assertEquals(bounds.length / 2, ranges.size());
        for (int i = 0; i < ranges.size(); i++) {
            assertEquals(bounds[2 * i], ranges.get(i).getStart());
            assertEquals(bounds[2 * i + 1], ranges.get(i).getEnd());
        }
    }

    @Test
    public void writesJoinIntoOrderedRangesAndReadsStopAtTheEnd() throws Exception {
        CacheStorage storage = new CacheStorage(folder.getRoot(), "t");
        storage.setEntry(entry(10));
        storage.write(new byte[] {6, 7, 8, 9}, 6, 4);
        // write takes the data, a start position and a count; this call writes three of the four
        // bytes, so the 99 is never stored.
        storage.write(new byte[] {0, 1, 2, 99}, 0, 3);
        assertRanges(storage.getRanges(), 0, 2, 6, 9);
        assertFalse(storage.isComplete());

        // Bytes 3 to 5 fill the gap, so the two ranges join into 0 to 9, all ten bytes of the
        // entry.
        storage.write(new byte[] {3, 4, 5}, 3, 3);
        assertRanges(storage.getRanges(), 0, 9);
        assertTrue(storage.isComplete());
        // Reading up to 2048 bytes from position 4 stops at the entry's end and gives the six
        // bytes 4 to 9.
        assertArrayEquals(new byte[] {4, 5, 6, 7, 8, 9}, storage.read(4, 2048));
    }

    @Test
    public void aSavedStorageIsPickedUpAgainAndStaleWithoutEntryOrFile() throws Exception {
        CacheStorage storage = new CacheStorage(folder.getRoot(), "t");
        assertTrue(storage.isStale());
        storage.setEntry(entry(10));
        storage.write(new byte[] {1, 2}, 4, 2);
        storage.save();
        assertFalse(storage.isStale());

        CacheStorage again = new CacheStorage(folder.getRoot(), "t");
        assertEquals(10, again.getEntry().getLength());
        assertRanges(again.getRanges(), 4, 5);
        assertArrayEquals(new byte[] {1, 2}, again.read(4, 2));

        // Deleting the data file named t makes the earlier instance stale even though it still
        // holds its entry.
        assertTrue(new File(folder.getRoot(), "t").delete());
        assertTrue(storage.isStale());
    }

    @Test
    public void theResponseHeadFollowsTheServedPosition() {
        CacheEntryInfo.CacheEntry entry = entry(10);
        String whole = entry.getHeader(0);
        assertTrue(whole.startsWith("HTTP/1.1 200 OK\r\n"));
        assertTrue(whole.contains("Content-Type: audio/mpeg\r\nContent-Length: 10\r\n"));
        assertTrue(whole.endsWith("\r\n\r\n"));

        String part = entry.getHeader(4);
        // From position 4 of 10 bytes the head becomes a partial response for bytes 4 to 9, with
        // length 10 - 4 = 6; position 10, past the last byte, gets 416.
        assertTrue(part.startsWith("HTTP/1.1 206 Partial Content\r\nContent-Range: bytes 4-9/10\r\n"));
        assertTrue(part.contains("Content-Length: 6\r\n"));

        assertTrue(entry.getHeader(10).startsWith("HTTP/1.1 416 "));
    }
}
