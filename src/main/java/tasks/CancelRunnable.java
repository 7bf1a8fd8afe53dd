/*
 * Runs on the holder's executor and calls onCanceled only if the listener is still set. It holds
 * the holder's lock during the call, so a concurrent cancel() waits for it to finish.
 */
package tasks;

final class CancelRunnable implements Runnable {
    final CancelListenerHolder owner;

    @Override
    public final void run() {
        Object object = CancelListenerHolder.getLock(this.owner);
        synchronized (object) {
            if (CancelListenerHolder.getListener(this.owner) != null) {
                CancelListenerHolder.getListener(this.owner).onCanceled();
            }
            return;
        }
    }

    CancelRunnable(CancelListenerHolder cancelListenerHolder) {
        this.owner = cancelListenerHolder;
    }
}
