/*
 * Common state for cache tasks run on a thread pool: a shared cache, a random id used for
 * equality, a running flag that subclass loops poll and cancel clears, a finished flag that only
 * ever becomes true, and listeners told when a run ends.
 */
package download;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import storage.CacheStorage;

public abstract class TaskBase implements Runnable {
    final CacheStorage cache;
    private final Set<TaskListener> listeners;
    private final String id;
    private volatile boolean running = true;
    private volatile boolean finished = false;

    public TaskBase(CacheStorage cache) {
        this.cache = cache;
        // A copy-on-write set lets notifyListeners iterate while another thread adds a listener.
        this.listeners = new CopyOnWriteArraySet<>();
        this.id = UUID.randomUUID().toString();
    }

    public void addListener(TaskListener listener) {
        listeners.add(listener);
    }

    public String getId() {
        return id;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TaskBase && getId().equals(((TaskBase) obj).getId());
    }

    protected void notifyListeners() {
        for (TaskListener listener : listeners) {
            listener.onTaskUpdated(this);
        }
    }

    protected void markFinished() {
        finished = true;
    }

    protected void setRunning(boolean running) {
        this.running = running;
    }

    public void cancel() {
        setRunning(false);
    }

    public abstract String describe();
}
