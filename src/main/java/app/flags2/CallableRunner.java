/*
 * A static helper that cannot be instantiated; it runs one task with StrictMode's thread checks
 * relaxed.
 */
package app.flags2;

import android.os.StrictMode;

import java.util.concurrent.Callable;

/**
 * Runs a Callable under the lax StrictMode thread policy, so that file access on the calling
 * thread is not reported; the caller's policy is restored afterwards.
 */
public final class CallableRunner {
    private CallableRunner() {
    }

    public static <T> T call(Callable<T> callable) throws Exception {
        StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        try {
            return callable.call();
        } finally {
            // This sits in finally so the old policy comes back even when the callable throws;
            // that exception reaches the caller unchanged.
            StrictMode.setThreadPolicy(policy);
        }
    }
}
