/*
 * Tracks which bytes of a cached resource are on disk and what the resource is, and writes or
 * reads that record in a small binary index file. addRange keeps the list sorted and merged as
 * writes arrive. isComplete depends on that, because a fully stored resource then shrinks to one
 * range starting at 0. load rebuilds the list by passing each saved range back through addRange,
 * and save writes the same fields in the same order. The class has no locking of its own.
 */
package storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;

/**
 * What is known of one cached resource: its entry, once the first response has arrived, and the
 * byte ranges stored so far, kept ordered by start with overlapping and touching ranges joined.
 * Saved in an index file beside the data.
 */
public class CacheEntryInfo {
    private CacheEntry entry;
    /**
     * Sorted by start, with a gap of at least one byte between neighbours; only addRange and clear
     * change it.
     */
    private final List<Range> ranges = new ArrayList<>();

    CacheEntry getEntry() {
        return entry;
    }

    void setEntry(CacheEntry entry) {
        this.entry = entry;
    }

    List<Range> getRanges() {
        // A read-only view of the live list, so later addRange calls show through it.
        return Collections.unmodifiableList(ranges);
    }

    /**
     * Adds bytes start to end (inclusive). Example: [0-99] and [200-299] plus 100-199 give [0-299].
     */
    void addRange(long start, long end) {
        int i = 0;
        // Skips ranges that end at least two bytes before start. A range ending at start - 1
        // touches the new one and is merged below.
        while (i < ranges.size() && ranges.get(i).end + 1 < start) {
            i++;
        }
        // Each range starting no later than end + 1 overlaps or touches the new one, so it is
        // removed and the bounds widen. i stays the same, because the removal moves the next range
        // into that slot.
        while (i < ranges.size() && ranges.get(i).start <= end + 1) {
            Range joined = ranges.remove(i);
            start = Math.min(start, joined.start);
            end = Math.max(end, joined.end);
        }
        // Example: with [0-99] and [300-399], adding 150-199 stops the first loop at i = 1, merges
        // nothing, and inserts [150-199] between them.
        ranges.add(i, new Range(start, end));
    }

    /**
     * True when one range holds every byte of the entry.
     */
    boolean isComplete() {
        // Example: with length 1000, the single range [0-999] is complete, but [0-998] or two
        // ranges are not. The >= also accepts a range that runs past the end.
        return entry != null && ranges.size() == 1 && ranges.get(0).start == 0
                && ranges.get(0).end >= entry.getLength() - 1;
    }

    void clear() {
        entry = null;
        ranges.clear();
    }

    void load(File indexFile) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(indexFile))) {
            // Fields are read in the order save writes them. A file cut short ends in an
            // EOFException, which leaves the entry already replaced.
            entry = new CacheEntry(in.readLong(), in.readUTF());
            // Pairs go back through addRange, so unsorted or overlapping pairs still load into
            // merged form.
            for (int count = in.readInt(); count > 0; count--) {
                addRange(in.readLong(), in.readLong());
            }
        }
    }

    /**
     * Nothing is saved before the entry is known.
     */
    void save(File indexFile) throws IOException {
        if (entry == null) {
            return;
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(indexFile))) {
            out.writeLong(entry.length);
            out.writeUTF(entry.contentType);
            // The count comes before the pairs so load knows how many to read.
            out.writeInt(ranges.size());
            for (Range range : ranges) {
                out.writeLong(range.start);
                out.writeLong(range.end);
            }
        }
    }

    /**
     * The resource's length and content type, taken from the first full response.
     */
    public static class CacheEntry {
        private final long length;
        private final String contentType;

        public CacheEntry(long length, Headers headers) {
            // A missing Content-Type header gives null here, which the other constructor turns
            // into the empty string, so contentType is never null.
            this(length, headers.get("Content-Type"));
        }

        CacheEntry(long length, String contentType) {
            this.length = length;
            this.contentType = contentType == null ? "" : contentType;
        }

        public long getLength() {
            return length;
        }

        /**
         * The HTTP response head for a client served from position: 200 with the whole length from
         * 0, 206 with a Content-Range from any later byte, 416 past the end.
         */
        public String getHeader(long position) {
            StringBuilder head = new StringBuilder();
            if (position >= length) {
                head.append("HTTP/1.1 416 Range Not Satisfiable\r\n");
                head.append("Content-Range: bytes */").append(length).append("\r\n");
                return head.append("Content-Length: 0\r\nConnection: close\r\n\r\n").toString();
            }
            // Example: length 1000 at position 400 gives 206, Content-Range bytes 400-999/1000 and
            // Content-Length 600.
            if (position > 0) {
                head.append("HTTP/1.1 206 Partial Content\r\n");
                head.append("Content-Range: bytes ").append(position).append('-').append(length - 1)
                        .append('/').append(length).append("\r\n");
            } else {
                head.append("HTTP/1.1 200 OK\r\n");
            }
            // The Content-Type line is left out when the stored type is empty.
            if (!contentType.isEmpty()) {
                head.append("Content-Type: ").append(contentType).append("\r\n");
            }
            head.append("Content-Length: ").append(length - position).append("\r\n");
            // Every head ends with a blank line and asks the client to close the connection after
            // this response.
            return head.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n").toString();
        }
    }

    /**
     * Stored bytes start to end, both inclusive.
     */
    public static class Range {
        private final long start;
        private final long end;

        Range(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }
}
