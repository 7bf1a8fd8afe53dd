/*
 * Tests the task helpers in package tasks against Play services Task objects. The helpers are
 * listener holders that each react to one outcome, continuations that map or chain a finished
 * task, and a counter that completes one task once all of several have. Every helper runs on
 * DirectExecutor and the tasks come already finished, so callbacks have run before each assertion.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskListenersTest {
    private final Exception boom = new IllegalStateException("boom");

    @Test
    public void listenersHearOnlyTheirOutcomeUntilDetached() {
        List<String> heard = new ArrayList<>();
        Task<String> failed = Tasks.forException(boom);
        // onTaskComplete is called directly with a finished task instead of registering the
        // holder, so each line checks one holder against one outcome.
        new CompleteListenerHolder<String>(DirectExecutor.INSTANCE, t -> heard.add("complete")).onTaskComplete(failed);
        new FailureListenerHolder<String>(DirectExecutor.INSTANCE, e -> heard.add(e.getMessage())).onTaskComplete(failed);
        new FailureListenerHolder<String>(DirectExecutor.INSTANCE, e -> heard.add("wrong")).onTaskComplete(Tasks.forResult("ok"));
        new CancelListenerHolder<String>(DirectExecutor.INSTANCE, () -> heard.add("canceled")).onTaskComplete(Tasks.forCanceled());
        CompleteListenerHolder<String> detached = new CompleteListenerHolder<>(DirectExecutor.INSTANCE, t -> heard.add("detached"));
        // cancel detaches the holder, so the failed task delivered next adds nothing.
        detached.cancel();
        detached.onTaskComplete(failed);
        assertEquals(List.of("complete", "boom", "canceled"), heard);
    }

    @Test
    public void continueWithUnwrapsTheCauseAndPassesCancellationOn() {
        Continuation<Integer, Integer> plusOne = t -> t.getResult() + 1;
        // On failure, plusOne's getResult throws Play services' wrapping exception; the
        // continuation's task still fails with boom itself, not the wrapper.
        assertEquals(Integer.valueOf(2), continueWith(Tasks.forResult(1), plusOne).getResult());
        assertSame(boom, continueWith(Tasks.<Integer>forException(boom), plusOne).getException());
        assertTrue(continueWith(Tasks.<Integer>forCanceled(), plusOne).isCanceled());
    }

    @Test
    public void continueWithTaskFollowsTheReturnedTaskAndFailsOnNull() {
        CompletableTask<String> chained = new CompletableTask<>();
        // The continuation returns a task, and chained completes with that task's result, n1.
        new ChainedTask<Integer, String>(DirectExecutor.INSTANCE, t -> Tasks.forResult("n" + t.getResult()), chained).onTaskComplete(Tasks.forResult(1));
        assertEquals("n1", chained.getTask().getResult());
        CompletableTask<String> nothing = new CompletableTask<>();
        new ChainedTask<Integer, String>(DirectExecutor.INSTANCE, t -> null, nothing).onTaskComplete(Tasks.forResult(1));
        assertEquals("Continuation returned null", nothing.getTask().getException().getMessage());
    }

    @Test
    public void whenAllPutsAFailureBeforeACancellation() {
        Task<Void> mixed = whenAll(Tasks.forResult(1), Tasks.forException(boom), Tasks.forCanceled());
        assertTrue(mixed.getException() instanceof ExecutionException);
        // One of three failed, so the combined task fails with an ExecutionException that counts
        // the failures and carries boom as its cause, even though a canceled task was present too.
        assertEquals("1 out of 3 underlying tasks failed", mixed.getException().getMessage());
        assertSame(boom, mixed.getException().getCause());
        assertTrue(whenAll(Tasks.forResult(1), Tasks.forCanceled()).isCanceled());
        assertTrue(whenAll(Tasks.forResult(1), Tasks.forResult(2)).isSuccessful());
    }

    private static <T, R> Task<R> continueWith(Task<T> task, Continuation<T, R> continuation) {
        CompletableTask<R> result = new CompletableTask<>();
        new ContinuationTask<>(DirectExecutor.INSTANCE, continuation, result).onTaskComplete(task);
        return result.getTask();
    }

    private static Task<Void> whenAll(Task<?>... tasks) {
        CompletableTask<Void> result = new CompletableTask<>();
        // The listener is told how many tasks to expect and is registered for success, failure and
        // cancel; each task ends only one way, so it is counted once.
        WhenAllListener listener = new WhenAllListener(tasks.length, result);
        for (Task<?> task : tasks) {
            task.addOnSuccessListener(DirectExecutor.INSTANCE, listener);
            task.addOnFailureListener(DirectExecutor.INSTANCE, listener);
            task.addOnCanceledListener(DirectExecutor.INSTANCE, listener);
        }
        return result.getTask();
    }
}
