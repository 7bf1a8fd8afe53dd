/*
 * Calls the holder's failure listener with the task's exception, only if the listener is still
 * set, while holding the holder's lock.
 */
package tasks;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;

final class FailureRunnable implements Runnable {
    final FailureListenerHolder owner;
    final Task task;

    @Override
    public final void run() {
        Object object = FailureListenerHolder.getLock(this.owner);
        synchronized (object) {
            if (FailureListenerHolder.getListener(this.owner) != null) {
                // checkNotNull throws NullPointerException if a failed task carries no exception.
                FailureListenerHolder.getListener(this.owner).onFailure(Preconditions.checkNotNull(this.task.getException()));
            }
            return;
        }
    }

    FailureRunnable(FailureListenerHolder failureListenerHolder, Task task) {
        this.owner = failureListenerHolder;
        this.task = task;
    }
}
