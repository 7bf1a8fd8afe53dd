/*
 * Delivers the finished task to the holder's listener on the executor, calling it only if the
 * listener is still set. It holds the holder's lock for the whole call, so cancel() blocks until
 * onComplete returns.
 */
package tasks;

import com.google.android.gms.tasks.Task;

final class CompleteRunnable implements Runnable {
    final CompleteListenerHolder owner;
    final Task task;

    @Override
    public final void run() {
        Object object = CompleteListenerHolder.getLock(this.owner);
        synchronized (object) {
            if (CompleteListenerHolder.getListener(this.owner) != null) {
                CompleteListenerHolder.getListener(this.owner).onComplete(this.task);
            }
            return;
        }
    }

    CompleteRunnable(CompleteListenerHolder completeListenerHolder, Task task) {
        this.owner = completeListenerHolder;
        this.task = task;
    }
}
