/*
 * Pairs a TaskCompletionSource with a CancellationToken that it owns, so one object can both
 * complete and cancel its task. The token is passed to the superclass constructor, which registers
 * its cancel listener through onCanceledRequested. setCanceled then sets the flag and calls that
 * listener.
 */
package tasks;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A TaskCompletionSource whose task can also be cancelled: setCanceled() cancels it at once, on the
 * calling thread, through the token the source was made with.
 */
final class CompletableTask<TResult> extends TaskCompletionSource<TResult> {
    private final Cancellation cancellation;

    CompletableTask() {
        this(new Cancellation());
    }

    private CompletableTask(Cancellation cancellation) {
        super(cancellation);
        this.cancellation = cancellation;
    }

    void setCanceled() {
        cancellation.cancel();
    }

    private static final class Cancellation extends CancellationToken {
        private OnTokenCanceledListener listener;
        private boolean requested;

        @Override
        public boolean isCancellationRequested() {
            return requested;
        }

        @Override
        public CancellationToken onCanceledRequested(OnTokenCanceledListener listener) {
            // Keeps only one listener; a second registration replaces the first.
            this.listener = listener;
            return this;
        }

        void cancel() {
            requested = true;
            // A cancel that comes before any listener is registered only sets the flag.
            if (listener != null) listener.onCanceled();
        }
    }
}
