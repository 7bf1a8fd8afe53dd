/*
 * Two-method callback interface, generic in the task's result type TResult.
 */
package tasks;

import com.google.android.gms.tasks.Task;

/**
 * A listener registered on a Task: told once the task completes. cancel() detaches it.
 */
interface TaskSource<TResult> {
    void onTaskComplete(Task<TResult> task);

    void cancel();
}
