/*
 * A single enum constant serves as the one shared Executor. An exception from a command reaches
 * whoever called execute.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * Runs each command at once on the calling thread.
 */
enum DirectExecutor implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
