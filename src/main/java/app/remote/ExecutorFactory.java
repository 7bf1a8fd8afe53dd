/*
 * Creates executors from a thread factory and a priority value.
 */
package app.remote;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory {
    ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, int priority);

    ExecutorService newThreadPool(int threadCount, ThreadFactory threadFactory, int priority);
}
