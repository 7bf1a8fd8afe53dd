/*
 * Coordinates the download and serve tasks of one cached source: every task is created with this
 * object as its listener, submitted to the shared TaskExecutor and recorded in a synchronized
 * list. The constructor starts a main download at offset 0, and each newServeTask cancels earlier
 * serve tasks and moves the main download to the requested offset. After markNotServing, an update
 * from a serve task that leaves no serve task running cancels every recorded task.
 */
package app.proxy;

import android.content.Context;

import storage.CacheStorage;
import config.CacheConfig;
import download.DownloadTask;
import download.MainDownloadTask;
import download.ServeTask;
import download.TaskBase;
import download.TaskExecutor;
import download.TaskListener;
import files.CacheFiles;
import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class CacheProxyBase implements TaskListener {

  final Context context;
  final CacheConfig source;
  final CacheStorage storage;
  final TaskExecutor taskExecutor;
  final List<TaskBase> tasks;
  final File cacheFile;
  MainDownloadTask currentTask;
  boolean serving;

  public CacheProxyBase(Context context, CacheConfig source) throws IOException {
    this.serving = true;
    this.context = context;
    this.cacheFile = CacheFiles.getCacheDir(context);
    this.source = source;
    this.storage = new CacheStorage(this.cacheFile, source.getId());
    this.taskExecutor = TaskExecutor.getInstance();
    this.tasks = Collections.synchronizedList(new ArrayList());
    // Must follow the assignments of tasks and taskExecutor, since newBaseTask uses both.
    this.currentTask = this.newBaseTask(0L);
  }

  private boolean hasActiveServeTask() {

    // Iterating a synchronized list needs its lock held, or a task added by another thread during
    // the loop can break the iterator.
    synchronized (this.tasks) {
      Iterator iterator = this.tasks.iterator();

      while(iterator.hasNext()) {
        TaskBase task = (TaskBase)iterator.next();
        if (task instanceof ServeTask && task.isRunning()) {
          return true;
        }
      }

      return false;
    }
  }

  private void forceStopServeTasks() {
    synchronized (this.tasks) {
      Iterator iterator = this.tasks.iterator();

      while(iterator.hasNext()) {
        TaskBase task = (TaskBase)iterator.next();
        if (task instanceof ServeTask) {
          Logger.debug(task.describe() + " ServeTask: FORCE STOP");
          task.cancel();
        }
      }

    }
  }

  private void forceStopBaseTasks() {
    synchronized (this.tasks) {
      Iterator iterator = this.tasks.iterator();

      while(iterator.hasNext()) {
        TaskBase task = (TaskBase)iterator.next();
        Logger.debug(task.describe() + " BaseTask: FORCE STOP");
        task.cancel();
      }

    }
  }

  @Override
  public void onTaskUpdated(TaskBase task) {
    // Each update drops the task from the list, so the checks below see only the other tasks.
    this.tasks.remove(task);
    if (task instanceof ServeTask && !this.hasActiveServeTask() && !this.serving) {
      this.forceStopBaseTasks();
      return;
    }
  }

  protected void updateCurrentTask(long position) {
    // A running main download is moved to the new offset instead of starting a second one.
    if (this.currentTask.isRunning()) {
      this.currentTask.restartAt(position);
      return;
    }

    this.currentTask = this.newBaseTask(position);
  }

  protected DownloadTask newPartTask(long rangeBegin) {
    DownloadTask task = new DownloadTask(this.storage, this.source, rangeBegin);
    task.addListener(this);
    this.taskExecutor.submit(task);
    this.tasks.add(task);
    return task;
  }

  protected MainDownloadTask newBaseTask(long position) {
    MainDownloadTask task = new MainDownloadTask(this.storage, this.source, position);
    task.addListener(this);
    this.taskExecutor.submit(task);
    this.tasks.add(task);
    return task;
  }

  public String getSourceId() {
    return this.source.getId();
  }

  public ServeTask newServeTask(OutputStream output, long rangeBegin) {
    this.serving = true;
    // Runs before the new task is added, so only earlier serve tasks are cancelled.
    this.forceStopServeTasks();
    ServeTask task = new ServeTask(this.storage, this.source, rangeBegin, output);
    task.addListener(this);
    this.taskExecutor.submit(task);
    this.tasks.add(task);
    // The main download then follows the offset the reader asked for.
    this.updateCurrentTask(rangeBegin);
    return task;
  }

  public void markNotServing() {
    this.serving = false;
  }

}
