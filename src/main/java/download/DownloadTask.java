/*
 * Downloads the missing byte ranges of one resource over HTTP into a shared CacheStorage.
 * downloadRange waits for the cache entry, then loops: findMissingRange picks the next gap from
 * offset, a Range request fetches it, and readStream copies the body into the cache, tracking
 * speed and offset and waking threads waiting on the cache monitor after each write. restartAt,
 * called from another thread, can move offset and flag a restart; readStream then stops and runs
 * downloadRange again from the new position.
 */
package download;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;

import config.CacheConfig;
import config.ProxySettings;
import logging.Logger;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import storage.CacheEntryInfo;
import storage.CacheStorage;

public class DownloadTask extends TaskBase {
    final CacheConfig request;
    final OkHttpClient client;
    /**
     * Written by restartAt on the caller's thread and read by the download thread; cleared when
     * each readStream starts.
     */
    private volatile boolean restartRequested = false;
    /**
     * Next byte position to fetch; readStream advances it after each chunk, and a negative value
     * counts back from the end of the resource.
     */
    private long offset;

    /**
     * Averaged download rate in bytes per second, read by restartAt.
     */
    private int speed = 0;

    public DownloadTask(CacheStorage cache, CacheConfig request, long offset) {
        super(cache);
        this.request = request;
        this.offset = offset;
        this.client = ProxySettings.getInstance().getClient();
    }

    /**
     * Returns the first uncached gap from the start position up to targetPosition - 1 inclusive,
     * or null when nothing is missing. Example: offset 500, target 5000, ranges 0-999 and
     * 3000-4999: the first range reaches 500, so lastRangeEnd becomes 1000, and the next range
     * yields the gap 1000-2999.
     */
    private ByteRange findMissingRange(final long targetPosition) {
        // Example: offset -1000 with target 5000 gives a start of 4000; anything below -5000
        // clamps to 0.
        long missingStart = offset;
        if (missingStart < 0) {
            // a negative offset counts back from the end
            missingStart = Math.max(missingStart + targetPosition, 0);
        }
        if (missingStart >= targetPosition) {
            return null;
        }

        synchronized (cache) {
            long lastRangeEnd = -1;
            for (CacheEntryInfo.Range range : cache.getRanges()) {
                // A range reaching the start was already seen, so the gap ends just before this
                // range.
                if (lastRangeEnd > -1) {
                    return new ByteRange(lastRangeEnd, range.getStart() - 1);
                }

                if (range.getStart() > missingStart) {
                    return new ByteRange(missingStart, range.getStart() - 1);
                }
                if (range.getEnd() + 1 == targetPosition) {
                    // no missing range
                    return null;
                }

                if (range.getEnd() + 1 >= missingStart) {
                    lastRangeEnd = range.getEnd() + 1;
                }
            }
            // No later range bounds the gap, so it runs to the last byte; with no ranges at all it
            // is missingStart to targetPosition - 1.
            long rangeStart = Math.max(lastRangeEnd, missingStart);
            return new ByteRange(rangeStart, targetPosition - 1);
        }
    }

    /**
     * True when one stored range covers targetPosition through the entry's last byte; false while
     * the entry is unknown.
     */
    private boolean isRangeCachedFrom(final long targetPosition) {
        CacheEntryInfo.CacheEntry entry;
        synchronized (cache) {
            entry = cache.getEntry();
        }
        return entry != null && hasRange(targetPosition, entry.getLength() - 1);
    }

    /**
     * Only a single range spanning both ends counts; adjacent ranges that together cover
     * start..end do not.
     */
    private boolean hasRange(final long start, final long end) {
        synchronized (cache) {
            for (CacheEntryInfo.Range range : cache.getRanges()) {
                if (range.getStart() <= start && range.getEnd() >= end) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String describe() {
        return "DownloadTask [" + request.getId() + "," + Thread.currentThread().getName() + "]";
    }

    /**
     * Copies the body into the cache from byteRange.start in 2048-byte reads until end of stream,
     * stop, or a restart request. Returns true when reading ended, or false after a restart was
     * handled by a nested downloadRange call, telling the caller to leave its loop.
     */
    protected boolean readStream(Call okHttpClient, Response response, ByteRange byteRange) throws IOException, InterruptedException {
        restartRequested = false;
        boolean hasError = false;
        try {
            InputStream is = response.body().byteStream();
            int buffer_size = 2048;
            byte[] bytes = new byte[buffer_size];

            long startTime = System.currentTimeMillis();
            long totalBytesRead = 0L;
            while (isRunning()) {
                // will block until some bytes will be read
                int bytesRead = is.read(bytes);
                if (bytesRead == -1) {
                    break;
                }

                synchronized (cache) {
                    long writePosition = byteRange.start + totalBytesRead;
                    cache.write(bytes, writePosition, bytesRead);
                    // wake up tasks waiting for new data
                    cache.notifyAll();
                }

                long timestamp = System.currentTimeMillis();
                long timeDiff = timestamp - startTime;
                if (timeDiff > 0) {
                    // Bytes per second for this chunk, averaged with the previous figure: 2048
                    // bytes in 4 ms gives 512000, and from speed 0 the average becomes 256000.
                    int downloadSpeed = Math.round(1000 * bytesRead / timeDiff);
                    speed = Math.round((speed + downloadSpeed) / 2);
                    startTime = timestamp;
                }

                totalBytesRead += bytesRead;
                // Checked and updated under restartAt's lock, so a position set by restartAt is
                // not overwritten.
                synchronized (this) {
                    // stop reading when a restart at another position was requested
                    if (restartRequested) {
                        break;
                    }
                    offset = byteRange.start + totalBytesRead;
                }
            }
        } catch (IOException e) {
            // The stream error is rethrown only after the finally block saves the cache and
            // releases the call.
            hasError = true;
            markFinished();
        } finally {
            // Runs on every exit, so bytes already written are persisted and the HTTP call is
            // released even after an error or restart.
            cache.save();
            cache.flush();
            response.body().close();
            okHttpClient.cancel();
        }
        if (hasError) {
            throw new IOException("Error during reading input stream");
        }
        if (restartRequested) {
            downloadRange();
            return false;
        }
        return true;
    }

    protected Request.Builder buildRequest() throws IOException {
        return newRequestBuilder("GET");
    }

    protected Request.Builder newRequestBuilder(String method) throws IOException {
        if (method.equals("HEAD")) {
            return request.getRequest().newBuilder().head();
        }
        return request.getRequest().newBuilder();
    }

    /**
     * Fetches gaps one Range request at a time until none remain, the task stops, or readStream
     * reports a handled restart.
     */
    protected void downloadRange() throws IOException, InterruptedException {
        CacheEntryInfo.CacheEntry entry;
        synchronized (cache) {
            // wait until the cache entry exists or the task is stopped
            while ((entry = cache.getEntry()) == null && isRunning()) {
                // The 2-second timeout lets the loop recheck isRunning even if no notifyAll
                // arrives.
                cache.wait(2000);
            }
        }
        if (entry != null) {
            long maxCachePosition = entry.getLength();
            ByteRange byteRange;
            while (isRunning() && (byteRange = findMissingRange(maxCachePosition)) != null) {
                Request.Builder builder = buildRequest();
                // задаем заголовок запрашиваемого диапазона байтов
                // Http запрос на диапазон байтов
                String rangeHeader = "bytes=" + byteRange.start + "-" + byteRange.end;
                builder.addHeader("Range", rangeHeader);
                Call okHttpClient = client.newCall(builder.build());
                // will block until response headers will be received
                Response response = okHttpClient.execute();
                // Only a partial answer holds the range; a full body from byte 0 fits a range
                // from 0.
                if (response.code() != 206 && !(response.code() == 200 && byteRange.start == 0)) {
                    response.close();
                    throw new IOException("Range request failed. Response code: " + response.code());
                }
                if (!readStream(okHttpClient, response, byteRange)) {
                    break;
                }
            }
        }
    }

    /**
     * Decides whether a reader's jump to position needs a new request. Backward: restart when any
     * byte between position and the current offset is uncached. Forward: keep reading when speed
     * is known and the gap takes at most about two seconds at that speed (offset 10000, position
     * 14000, speed 2000 gives 2); otherwise restart unless position through the end is already
     * cached.
     */
    public synchronized void restartAt(long position) {
        long currentOffset = offset;
        long diff = position - currentOffset;
        if (diff < 0 && !hasRange(position, currentOffset - 1)) {
            offset = position;
            restartRequested = true;
            return;
        }
        int currentSpeed = speed;
        if (diff > 0 && !(currentSpeed != 0 && ((long) (diff / currentSpeed) <= 2)) && !isRangeCachedFrom(position)) {
            offset = position;
            restartRequested = true;
            return;
        }
    }

    @Override
    public void run() {
        // downloads run at background thread priority
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {
            downloadRange();
        } catch (Exception e) {
            // Only connection and host lookup failures mark the task finished; other exceptions
            // just end this run.
            if (e instanceof ConnectException || e instanceof UnknownHostException) {
                markFinished();
            }
            Thread.currentThread().interrupt();
            Logger.log(this.describe() + " Exception");
        } finally {
            // cancel runs before notifyListeners so listeners see the task as no longer running.
            cancel();
            notifyListeners();
        }
    }

    protected class ByteRange {
        final long start;
        final long end;

        public ByteRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
