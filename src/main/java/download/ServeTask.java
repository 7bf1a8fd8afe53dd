/*
 * Streams a cached resource to a client output. It waits for the cache entry, writes the header
 * for the start position, then copies 2048-byte chunks from the cache as each becomes fully
 * cached, waiting on the cache monitor until download tasks notify it of new data. The output is
 * closed whenever serving ends, and isServed reports whether the whole resource was sent from byte
 * 0.
 */
package download;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import config.CacheConfig;
import logging.Logger;
import storage.CacheEntryInfo;
import storage.CacheStorage;

public class ServeTask extends TaskBase {
    final CacheConfig request;
    /**
     * Holds the starting position given to the constructor; zero means serving began at the first
     * byte.
     */
    private final long totalLength;
    private final OutputStream output;
    /**
     * Volatile so isServed on another thread sees the value set at the end of serveData.
     */
    private volatile boolean served = false;
    private long position;

    public ServeTask(CacheStorage cache, CacheConfig request, long position, OutputStream output) {
        super(cache);
        this.position = position;
        this.totalLength = position;
        this.output = output;
        this.request = request;
    }

    private void closeOutput() {
        if (this.output != null) {
            try {
                this.output.close();
            } catch (IOException ignored) {
            }
        }
    }


    /**
     * Returns cached bytes at position only when one range covers the whole window from position
     * to min(position + 2047, maxLength - 1), else null. Example: position 4096 and length 5000
     * need bytes 4096-4999 within a single range.
     */
    private byte[] readCachedChunk(final long maxLength) throws IOException {
        synchronized (cache) {
            List<CacheEntryInfo.Range> ranges = cache.getRanges();
            long rangeStart = position;
            final int rangeSize = 2048;
            long rangeEnd = Math.min(rangeStart + rangeSize - 1, maxLength - 1);
            for (CacheEntryInfo.Range range : ranges) {
                if (range.getStart() <= rangeStart && range.getEnd() >= rangeEnd) {
                    return cache.read(position, rangeSize);
                }
            }
            return null;
        }
    }

    private void serveData() throws IOException, InterruptedException {
        CacheEntryInfo.CacheEntry entry;
        synchronized (cache) {
            // wait until the cache entry exists or the task is stopped
            while ((entry = cache.getEntry()) == null && isRunning()) {
                cache.wait(2000);
            }
            // A task stopped before the entry appeared has nothing to send, so it only closes the
            // output.
            if (entry == null) {
                closeOutput();
                return;
            }
        }
        // write the response header first
        byte[] emptyByte = entry.getHeader(position).getBytes();
        long maxCachePosition = entry.getLength();
        // read cache data as it become available
        boolean hasError = false;
        int totalBytesWritten = 0;
        try {
            try {
                output.write(emptyByte, 0, emptyByte.length);
                while (isRunning() && position < maxCachePosition) {
                    byte[] chunk = readCachedChunk(maxCachePosition);
                    if (chunk != null) {
                        output.write(chunk);
                        int chunkSize = chunk.length;
                        totalBytesWritten += chunk.length;
                        position += chunkSize;
                        // make sure data written quickly to client
                        output.flush();
                    } else {
                        // Waits up to 2 seconds, after which the loop rechecks isRunning and the
                        // cache.
                        synchronized (cache) {
                            // wait for more data
                            cache.wait(2000);
                        }
                    }
                }
            } catch (IOException e) {
                hasError = true;
                // The write error ends serving; it is rethrown after the output is closed.
                markFinished();
            }
        } finally {
            closeOutput();
        }
        if (hasError) {
            throw new IOException("Error during writing output stream (connection reset?)");
        }
        // the whole resource was served from the start
        if (totalLength == 0L && totalBytesWritten == maxCachePosition) {
            served = true;
        }
    }

    @Override
    public String describe() {
        return "ServeTask [" + request.getId() + "," + Thread.currentThread().getName() + "]";
    }

    public boolean isServed() {
        return served;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {
            serveData();
        } catch (Exception e) {
            // Unlike the download tasks, no exception here marks the task finished.
            Thread.currentThread().interrupt();
            Logger.log(this.describe() + " Exception");
        } finally {
            cancel();
            notifyListeners();
        }
    }
}
