/*
 * Default ExecutorFactory that builds fixed-size thread pools whose idle threads are allowed to
 * time out.
 */
package app.remote;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class DefaultExecutorFactory implements ExecutorFactory {
    DefaultExecutorFactory() {
    }

    @Override
    public final ExecutorService newThreadPool(int count, ThreadFactory factory, int priority) {
        // Core and maximum size are both count, and the queue is unbounded, so extra tasks wait
        // instead of adding threads.
        ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(count, count, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), factory);
        // Lets even core threads stop after 60 seconds idle, so an unused pool can shrink to zero
        // threads.
        poolExecutor.allowCoreThreadTimeOut(true);

        // The wrapper hides the ThreadPoolExecutor, so callers cannot cast it to change its
        // settings.
        return Executors.unconfigurableExecutorService(poolExecutor);
    }

    @Override
    public final ExecutorService newSingleThreadExecutor(ThreadFactory factory, int priority) {
        return newThreadPool(1, factory, 1);
    }

}
