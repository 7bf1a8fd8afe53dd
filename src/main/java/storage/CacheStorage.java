/*
 * Writes and reads the bytes of one cached resource at any offset and records each write as a
 * stored range in its CacheEntryInfo. Every public method is synchronized on the storage, which
 * keeps the lazily opened RandomAccessFile and the range record in step with each other. save
 * writes the index and flush syncs the data file. After clear closes the file, the next read or
 * write opens it again.
 */
package storage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import logging.Logger;

/**
 * The cached bytes of one resource: a data file named by its id in the cache directory and an
 * index file beside it (see CacheEntryInfo). The tasks of one resource share one storage and use
 * it as their monitor: writers call notifyAll after each write, readers wait on it for more data.
 */
public class CacheStorage {
    public static final String INDEX_SUFFIX = ".index";

    private final File dataFile;
    private final File indexFile;
    private final CacheEntryInfo info = new CacheEntryInfo();
    private RandomAccessFile file;

    /**
     * Picks up what an earlier storage of the same id saved; an unreadable index starts empty.
     */
    public CacheStorage(File dir, String id) {
        this.dataFile = new File(dir, id);
        this.indexFile = new File(dir, id + INDEX_SUFFIX);
        // Both files must exist; a data file without an index, or an index without a data file,
        // counts as nothing cached.
        if (dataFile.exists() && indexFile.exists()) {
            try {
                info.load(indexFile);
            } catch (IOException e) {
                Logger.error(e, "Unreadable cache index " + indexFile);
                // Clearing drops an entry or ranges that were only partly read, so a bad index
                // cannot claim bytes that are not there.
                info.clear();
            }
        }
    }

    private RandomAccessFile open() throws IOException {
        // Opened on first use in read-write mode, which creates the data file if it is missing.
        // The same handle serves every later read and write until clear.
        if (file == null) {
            file = new RandomAccessFile(dataFile, "rw");
        }
        return file;
    }

    public synchronized CacheEntryInfo.CacheEntry getEntry() {
        return info.getEntry();
    }

    public synchronized void setEntry(CacheEntryInfo.CacheEntry entry) {
        info.setEntry(entry);
    }

    public synchronized List<CacheEntryInfo.Range> getRanges() {
        return info.getRanges();
    }

    public synchronized boolean isComplete() {
        return info.isComplete();
    }

    public synchronized void write(byte[] data, long position, int length) throws IOException {
        RandomAccessFile out = open();
        out.seek(position);
        out.write(data, 0, length);
        // Example: writing 100 bytes at position 500 records bytes 500 to 599.
        info.addRange(position, position + length - 1);
    }

    /**
     * Reads size bytes from position, fewer where the entry ends first.
     */
    public synchronized byte[] read(long position, int size) throws IOException {
        CacheEntryInfo.CacheEntry entry = info.getEntry();
        if (entry != null) {
            // Example: with length 1000, position 900 and size 256 give 100 bytes, and position
            // 1200 gives 0. Without an entry, size is used as given.
            size = (int) Math.max(0, Math.min(size, entry.getLength() - position));
        }
        byte[] data = new byte[size];
        RandomAccessFile in = open();
        in.seek(position);
        // readFully throws EOFException if the file ends before size bytes, for example when
        // nothing was ever written that far.
        in.readFully(data);
        return data;
    }

    public synchronized void save() throws IOException {
        info.save(indexFile);
    }

    public synchronized void flush() throws IOException {
        if (file != null) {
            // Syncs only the data file; save writes the index separately.
            file.getFD().sync();
        }
    }

    /**
     * Stale when it holds nothing worth keeping: no entry came, or its data file was deleted
     * meanwhile (the cache was emptied).
     */
    public synchronized boolean isStale() {
        return info.getEntry() == null || !dataFile.exists();
    }

    /**
     * Forgets the entry and ranges and closes the data file; the files are deleted by the caller.
     */
    public synchronized void clear() throws IOException {
        info.clear();
        if (file != null) {
            file.close();
            file = null;
        }
    }
}
