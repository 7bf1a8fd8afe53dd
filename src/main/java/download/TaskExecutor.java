package download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TaskExecutor выполняет задачи (скачивание, отдача клиенту) в пуле потоков
 * (ExecutorService), не блокируя вызывающий поток.
 */


public class TaskExecutor {
    /**
     * Single fixed-size thread pool for all background tasks.
     */
    private ExecutorService executor;
    /**
     * Null until initialize() is called; each call replaces the instance and its pool.
     */
    private static TaskExecutor instance;

    private TaskExecutor() {
        // At most 10 tasks run at once; further submissions wait in the queue.
        this.executor = Executors.newFixedThreadPool(10);
    }

    public static void initialize() {
        // The replaced pool finishes the tasks it holds, then its threads end.
        if (instance != null) {
            instance.executor.shutdown();
        }
        instance = new TaskExecutor();
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    /**
     * Submits a task for concurrent execution on the thread pool.
     *
     * @param task The task to run
     */
    public void submit(TaskBase task) {
        executor.execute(task);
    }
}
