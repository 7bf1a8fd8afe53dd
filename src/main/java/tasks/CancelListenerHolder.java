/*
 * Holder for one cancel listener, guarded by lock and shared with CancelRunnable through static
 * accessors. onTaskComplete schedules a CancelRunnable, which rechecks the listener before calling
 * it.
 */
package tasks;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Delivers only cancellations to an OnCanceledListener on the given executor. cancel() detaches the
 * handler.
 */
final class CancelListenerHolder<TResult> implements TaskSource<TResult> {

    private final Executor executor;
    /**
     * Guards listener; CancelRunnable synchronizes on this same object via getLock.
     */
    private final Object lock = new Object();
    private OnCanceledListener listener;

    @Override
    public final void onTaskComplete(Task<TResult> task) {
        if (task.isCanceled()) {
            synchronized (this.lock) {
                // The lock is released before execute, so cancel() can still clear the listener
                // before the runnable runs; the runnable checks again.
                if (this.listener == null) return;
            }
            executor.execute(new CancelRunnable(this));
        }
    }

    @Override
    public final void cancel() {
        Object object = this.lock;
        synchronized (object) {
            this.listener = null;
        }
    }

    public CancelListenerHolder(Executor executor, OnCanceledListener cancelHandler) {
        this.executor = executor;
        this.listener = cancelHandler;
    }

    static OnCanceledListener getListener(CancelListenerHolder cancelListenerHolder){
        return cancelListenerHolder.listener;
    }

    static Object getLock(CancelListenerHolder cancelListenerHolder){
        return cancelListenerHolder.lock;
    }
}
