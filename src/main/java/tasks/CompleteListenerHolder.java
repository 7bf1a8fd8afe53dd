/*
 * Holds one OnCompleteListener under lock and, for each finished task whatever its outcome,
 * schedules a CompleteRunnable on executor unless cancel() has cleared the listener.
 */
package tasks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class CompleteListenerHolder<TResult> implements TaskSource<TResult> {

    private final Executor executor;
    private final Object lock = new Object();
    private OnCompleteListener<TResult> listener;

    @Override
    public final void onTaskComplete(Task<TResult> task) {
        synchronized (this.lock) {
            // Quick check under lock; CompleteRunnable checks again, so a cancel() between
            // scheduling and running still suppresses the call.
            if (this.listener == null) return;
        }
        this.executor.execute(new CompleteRunnable(this, task));
    }

    @Override
    public final void cancel() {
        Object object = this.lock;
        synchronized (object) {
            this.listener = null;
        }
    }

    public CompleteListenerHolder(Executor executor, OnCompleteListener<TResult> taskCompletionListener) {
        this.executor = executor;
        this.listener = taskCompletionListener;
    }

    /**
     * Static accessors give CompleteRunnable the listener and the shared lock.
     */
    static OnCompleteListener getListener(CompleteListenerHolder holder){
        return holder.listener;
    }

    static Object getLock(CompleteListenerHolder holder){
        return holder.lock;
    }
}
