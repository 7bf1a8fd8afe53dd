/*
 * Counts successes, failures and cancellations of totalCount tasks under one lock and settles
 * completionSource once all have reported. Failure takes precedence over cancellation, which takes
 * precedence over success.
 */
package tasks;

import java.util.concurrent.ExecutionException;

final class WhenAllListener implements TaskListener {
    private final CompletableTask<Void> completionSource;
    private final Object lock = new Object();
    /**
     * Expected number of callbacks; with 0, checkDone never runs and nothing here settles
     * completionSource.
     */
    private final int totalCount;
    /**
     * Last failure received; it becomes the cause of the combined ExecutionException.
     */
    private Exception exception;
    private int cancelCount;
    private int failureCount;
    private int successCount;
    private boolean cancelled;

    public WhenAllListener(int count, CompletableTask<Void> completionSource) {
        this.totalCount = count;
        this.completionSource = completionSource;
    }

    @Override
    public final void onCanceled() {
        synchronized(this.lock){
            ++this.cancelCount;
            this.cancelled = true;
            this.checkDone();
            return;
        }
    }

    @Override
    public final void onFailure( Exception e) {
        synchronized(this.lock){
            ++this.failureCount;
            this.exception = e;
            this.checkDone();
            return;
        }
    }

    @Override
    public final void onSuccess( Object o) {
        synchronized(this.lock){
            ++this.successCount;
            this.checkDone();
            return;
        }
    }

    private final void checkDone() {
        if (this.successCount + this.failureCount + this.cancelCount == this.totalCount) {
            if (this.exception != null) {
                CompletableTask<Void> source = this.completionSource;
                // With 2 failures out of 5 tasks the message reads "2 out of 5 underlying tasks
                // failed".
                String message = this.failureCount + " out of " + this.totalCount + " underlying tasks failed";
                source.setException(new ExecutionException(message, this.exception));
            } else if (this.cancelled) {
                this.completionSource.setCanceled();
            } else {
                this.completionSource.setResult(null);
            }
        }
    }
}
