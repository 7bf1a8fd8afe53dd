/*
 * Starts the download of a resource. With no cache entry yet it sends a request without a Range
 * header, builds the entry from the response length and headers, wakes threads waiting for that
 * entry, and streams the whole body into the cache. With an entry already present it fetches only
 * the missing ranges through downloadRange.
 */
package download;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import config.CacheConfig;
import logging.Logger;
import okhttp3.Call;
import okhttp3.Response;
import storage.CacheEntryInfo;
import storage.CacheStorage;

public class MainDownloadTask extends DownloadTask {

    public MainDownloadTask(CacheStorage cache, CacheConfig request, long offset) {
        super(cache, request, offset);
    }

    private void fetchAndDownload() throws IOException, InterruptedException {
        CacheEntryInfo.CacheEntry entry;
        synchronized (cache) {
            entry = cache.getEntry();
        }
        if (entry == null) {
            // first request: fetch the whole resource without a Range header
            Call okHttpClient = client.newCall(buildRequest().build());
            // will block until response headers will be received
            Response response = okHttpClient.execute();
            if (response.isSuccessful()) {
                // The entry's length comes from the body's content length, which also sets the end
                // of the range read below.
                CacheEntryInfo.CacheEntry newEntry = new CacheEntryInfo.CacheEntry(response.body().contentLength(), response.headers());
                synchronized (cache) {
                    // Stores the URL of the final request, which can differ from the original
                    // after redirects.
                    request.setUrl(response.request().url().toString());
                    cache.setEntry(newEntry);
                    cache.save();
                    // the entry is now known, so notify any waiters
                    cache.notifyAll();
                }

                // The result is not needed here: a restart during this read is already handled
                // inside readStream by downloadRange.
                readStream(okHttpClient, response,
                        new DownloadTask.ByteRange(0L, newEntry.getLength() - 1L)
                );

            } else {
                markFinished();
                response.close();
                throw new IOException("Request is failed. Response code: " + response.code());
            }

        } else {
            // the entry already exists, so wake any waiters
            synchronized (cache) {
                cache.notifyAll();
            }

            downloadRange();
        }
    }

    @Override
    public String describe() {
        return "MainDownloadTask [" + request.getId() + "," + Thread.currentThread().getName() + "]";
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {
            fetchAndDownload();
        } catch (Exception e) {
            // As in DownloadTask.run, only connection and host lookup failures set finished.
            if (e instanceof ConnectException || e instanceof UnknownHostException) {
                markFinished();
            }
            Thread.currentThread().interrupt();
            Logger.log(this.describe() + " Exception");
        } finally {
            cancel();
            notifyListeners();
        }
    }
}
