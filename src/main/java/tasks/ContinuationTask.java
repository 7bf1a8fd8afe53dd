/*
 * Connects a source task to a continuation that returns a plain value. onTaskComplete posts a
 * ContinuationRunnable to executor, which computes the value and settles completionSource.
 * cancel() throws, so the registration cannot be removed.
 */
package tasks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class ContinuationTask<TResult, TContinuationResult> implements TaskSource<TResult> {
    private final Executor executor;
    private final Continuation<TResult, TContinuationResult> continuation;
    private final CompletableTask<TContinuationResult> completionSource;

    @Override
    public final void onTaskComplete( Task<TResult> task) {
        // Posted for every outcome; the runnable handles cancellation first.
        this.executor.execute(new ContinuationRunnable(this, task));
    }

    @Override
    public final void cancel() {
        throw new UnsupportedOperationException();
    }

    public ContinuationTask(Executor executor, Continuation<TResult, TContinuationResult> continuation, CompletableTask<TContinuationResult> completionSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.completionSource = completionSource;
    }

    /**
     * Static accessors expose the continuation and completion source to ContinuationRunnable.
     */
    static Continuation getContinuation(ContinuationTask owner){
        return owner.continuation;
    }

    static CompletableTask getCompletionSource(ContinuationTask owner){
        return owner.completionSource;
    }
}
