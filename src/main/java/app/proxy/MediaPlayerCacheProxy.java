/*
 * Serves one cached source to media player sockets. serve locks the cache files, starts a
 * ServeTask that writes into the client socket and maps the task id to that socket; when that task
 * reports an update its socket is closed and unmapped, and once no socket is mapped the cache is
 * unlocked and, if stale, cleared and deleted. A finished DownloadTask shuts down output on every
 * mapped socket. Whether the player sends a separate request near the end of the file is guessed
 * from request offsets and kept in ProxySettings, with a part download created at offset -266240
 * for that case.
 */
package app.proxy;

import android.annotation.SuppressLint;
import android.content.Context;

import storage.CacheEntryInfo.CacheEntry;
import config.CacheConfig;
import config.ProxySettings;
import download.DownloadTask;
import download.ServeTask;
import download.TaskBase;
import files.CacheFiles;
import logging.Logger;

import java.io.IOException;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MediaPlayerCacheProxy extends CacheProxyBase {

  private final Map<String, Socket> socketsById;
  private DownloadTask partTask;
  private ProxySettings settings = ProxySettings.getInstance();
  private final long startTimeMillis = System.currentTimeMillis();
  @SuppressLint("UseSparseArrays")
  public MediaPlayerCacheProxy(Context context, CacheConfig source) throws IOException {
    super(context, source);
    this.socketsById = Collections.synchronizedMap(new HashMap<String, Socket>());

    if (this.settings.usesMultipleRequests()) {
      this.partTask = this.newPartTask(-266240L);
    }

  }

  private void releaseCacheIfIdle() {
    synchronized(this.storage) {

      try {
        // Only the last client releases the cache lock; earlier ones leave it held for the sockets
        // still open.
        if (this.socketsById.size() == 0) {
          CacheFiles.unlock(this.cacheFile, this.source.getId());
          if (this.storage.isStale()) {
            this.storage.clear();
            CacheFiles.delete(this.cacheFile, this.source.getId());
          }
        }
      } catch (IOException ignored) {
      }

    }
  }

  private void closeSocket(Socket socket) {
    if (socket != null && !socket.isClosed()) {
      try {
        socket.close();
        return;
      } catch (IOException ignored) {
      }
    }
  }

  private void checkMultipleRequests(long rangeBegin) {
    CacheEntry entry;
    synchronized(this.storage) {
      entry = this.storage.getEntry();
    }

    // Only decide during the first 10 s after the proxy was created
    if (!this.settings.usesMultipleRequests() && System.currentTimeMillis() - this.startTimeMillis < 10000L) {
      // Example within 10 s of creation, entry length 10,000,000: a request at 9,800,000 reaches
      // 9,733,760 and starts the part task; a following request at 0, within 524288, then switches
      // the setting on.
      if (this.partTask != null && rangeBegin <= 524288L) {
        this.settings.setUsesMultipleRequests(true);
        Logger.debug("MP set to use multiple requests");
      } else if (entry != null && rangeBegin >= entry.getLength() - 266240L && this.partTask == null) {
        Logger.debug("MP started last part request");
        this.partTask = this.newPartTask(-266240L);
      }
    }

  }

  private void shutdownSocketOutput(Socket socket) {
    if (socket != null && !socket.isOutputShutdown()) {
      try {
        socket.shutdownOutput();
        return;
      } catch (IOException ignored) {
      }
    }

  }

  private void shutdownAllSockets() {
    synchronized(this.storage) {
      Iterator iterator = this.socketsById.values().iterator();

      while(iterator.hasNext()) {
        Socket socket = (Socket)iterator.next();
        this.shutdownSocketOutput(socket);
      }

    }
  }

  @Override
  public void onTaskUpdated(TaskBase task) {
    super.onTaskUpdated(task);
    if (task instanceof DownloadTask && task.isFinished()) {
      this.shutdownAllSockets();
      return;
    }

    if (task instanceof ServeTask) {
      // A serve task that served its data while no part task exists switches the setting back off.
      if (this.settings.usesMultipleRequests() && this.partTask == null && ((ServeTask) task).isServed()) {
        this.settings.setUsesMultipleRequests(false);
        Logger.debug(task.describe() + " MP set to not using multiple requests");
      }

      String id = task.getId();
      Socket socket = this.socketsById.get(id);
      if (socket != null) {
        this.closeSocket(socket);
      }

      this.socketsById.remove(id);
      this.releaseCacheIfIdle();
    }

  }

  @Override
  protected void updateCurrentTask(long rangeBegin) {
    CacheEntry entry;
    synchronized(this.storage) {
      entry = this.storage.getEntry();
    }

    // With entry length 10,000,000, offsets from 9,733,760 up leave the main download where it is;
    // offset 0 moves it, as does any offset before the length is known.
    if (entry == null || entry.getLength() - 266240L > rangeBegin) {
      super.updateCurrentTask(rangeBegin);
    }

  }

  public void serve(Socket client, long rangeBegin) {
    try {
      // A failed lock is ignored and serving goes on.
      CacheFiles.lock(this.cacheFile, this.source.getId());
    } catch (IOException ignored) {
    }

    try {
      Logger.debug("Serve [" + this.source.getId() + "] from: " + rangeBegin);
      ServeTask task = this.newServeTask(client.getOutputStream(), rangeBegin);
      this.socketsById.put(task.getId(), client);
      // A task that ended before its socket was put here found nothing to close: update it again.
      if (!task.isRunning()) {
        this.onTaskUpdated(task);
      }
      this.checkMultipleRequests(rangeBegin);
    } catch (IOException e) {
      Logger.error(e, "MediaPlayerCachedStreamProxy.serve IOException");
      // getOutputStream failed before any task was mapped, so the socket is closed here instead of
      // by onTaskUpdated.
      this.closeSocket(client);
      this.releaseCacheIfIdle();
    }

  }

}
