/*
 * Holds one OnFailureListener under lock. For failed tasks it schedules a FailureRunnable on
 * executor, which rechecks the listener and passes on the task's exception.
 */
package tasks;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Delivers only failures to an OnFailureListener on the given executor. cancel() detaches the
 * handler.
 */
final class FailureListenerHolder<TResult> implements TaskSource<TResult> {
    private final Object lock = new Object();
    private final Executor executor;
    private OnFailureListener listener;

    @Override
    public final void onTaskComplete(Task<TResult> task) {
        // A task counts as failed when it is neither successful nor canceled; successes and
        // cancellations are ignored.
        if (!(task.isSuccessful() || task.isCanceled())) {
            synchronized (this.lock) {
                // Skips scheduling when cancel() already cleared the listener; the runnable
                // repeats the check for a cancel() that lands after this point.
                if (this.listener == null) return;
            }
            this.executor.execute(new FailureRunnable(this, task));
        }
    }

    @Override
    public final void cancel() {
        Object object = this.lock;
        synchronized (object) {
            this.listener = null;
        }
    }

    public FailureListenerHolder(Executor executor, OnFailureListener failureHandler) {
        this.executor = executor;
        this.listener = failureHandler;
    }

    static OnFailureListener getListener(FailureListenerHolder holder){
        return holder.listener;
    }

    static Object getLock(FailureListenerHolder holder){
        return holder.lock;
    }
}
