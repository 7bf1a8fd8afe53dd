/*
 * Runs a value-returning continuation on the finished task and stores its outcome, either value,
 * failure or cancellation, in the owner's completion source.
 */
package tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

final class ContinuationRunnable implements Runnable {
    final ContinuationTask owner;
    final Task task;

    @Override
    public final void run() {
        // A canceled input cancels the result without calling the continuation.
        if (this.task.isCanceled()) {
            ContinuationTask.getCompletionSource(this.owner).setCanceled();
            return;
        }

        Object continuationResult;
        try {
            continuationResult = ContinuationTask.getContinuation(this.owner).then(this.task);
        } catch (RuntimeExecutionException taskException) {
            // A RuntimeExecutionException, such as getResult throws on a failed task, is unwrapped
            // to its cause when that cause is an Exception; otherwise the wrapper itself is
            // stored.
            if ( taskException.getCause() instanceof  Exception) {
                ContinuationTask.getCompletionSource(this.owner).setException((Exception) taskException.getCause());
            } else {
                ContinuationTask.getCompletionSource(this.owner).setException(taskException);
            }
            return;
        } catch (Exception e) {
            // Any other exception from the continuation becomes the result's failure.
            ContinuationTask.getCompletionSource(this.owner).setException( e);
            return;
        }
        ContinuationTask.getCompletionSource(this.owner).setResult(continuationResult);
    }

    ContinuationRunnable(ContinuationTask owner, Task task) {
        this.owner = owner;
        this.task = task;
    }
}
