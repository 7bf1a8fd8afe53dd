/*
 * Links a source task to a continuation that returns another task, and mirrors that second task
 * into completionSource. onTaskComplete hands the source task to a TaskContinuationRunnable on
 * executor. The runnable calls the continuation and registers this object as success, failure and
 * cancel listener on the returned task. Those three callbacks copy the outcome into
 * completionSource.
 */
package tasks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class ChainedTask<TResult, TContinuationResult> implements OnSuccessListener<TContinuationResult>, OnFailureListener, OnCanceledListener, TaskSource {
    private final Executor executor;
    private final Continuation<TResult, Task<TContinuationResult>> continuation;
    private final CompletableTask<TContinuationResult> completionSource;

    @Override
    public final void onCanceled() {
        completionSource.setCanceled();
    }

    @Override
    public final void onFailure(Exception t) {
        completionSource.setException(t);
    }

    @Override
    public final void onSuccess(TContinuationResult result) {
        completionSource.setResult(result);
    }

    @Override
    public final void onTaskComplete(Task task) {
        // Every outcome of the source task, cancellation included, is passed on; the runnable
        // decides how to treat it.
        executor.execute(new TaskContinuationRunnable(this, task));
    }

    @Override
    public final void cancel() {
        // Registrations cannot be detached; callers get UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    public ChainedTask(Executor executor, Continuation<TResult, Task<TContinuationResult>> continuation, CompletableTask<TContinuationResult> completionSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.completionSource = completionSource;
    }

    /**
     * Static accessors let TaskContinuationRunnable read the private fields.
     */
    static Continuation getContinuation(ChainedTask owner){
        return owner.continuation;
    }

    static CompletableTask getCompletionSource(ChainedTask owner){
        return owner.completionSource;
    }
}
