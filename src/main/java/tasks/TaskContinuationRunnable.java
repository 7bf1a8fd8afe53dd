/*
 * Runs a task-returning continuation for ChainedTask and wires the returned task's outcome back to
 * the owner's completion source.
 */
package tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class TaskContinuationRunnable implements Runnable {
    final ChainedTask owner;
    final Task task;

    @Override
    public final void run() {
        Task nextTask;
        Executor executor;
        try {
            // The continuation runs for a canceled input too; no cancel check comes before it.
            nextTask = (Task)ChainedTask.getContinuation(this.owner).then(this.task);
        } catch (RuntimeExecutionException taskException) {
            // Unwrapped as in ContinuationRunnable: an Exception cause becomes the failure,
            // otherwise the wrapper itself.
            if (taskException.getCause() instanceof Exception) {
                ChainedTask.getCompletionSource(this.owner).setException((Exception)taskException.getCause());
                return;
            }
            ChainedTask.getCompletionSource(this.owner).setException(taskException);
            return;
        } catch (Exception e) {
            ChainedTask.getCompletionSource(this.owner).setException(e);
            return;
        }

        // A null task fails the result with a NullPointerException through owner.onFailure.
        if (nextTask == null) {
            this.owner.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        // The owner receives the next task's success, failure or cancellation on
        // DirectExecutor.INSTANCE and copies it into the completion source.
        nextTask.addOnSuccessListener(executor = DirectExecutor.INSTANCE, this.owner);
        nextTask.addOnFailureListener(executor, this.owner);
        nextTask.addOnCanceledListener(executor, this.owner);
    }

    TaskContinuationRunnable(ChainedTask owner, Task task) {
        this.owner = owner;
        this.task = task;
    }
}
