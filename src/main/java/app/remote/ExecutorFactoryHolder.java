/*
 * Gives access to the process-wide ExecutorFactory, which is the default factory.
 */
package app.remote;

public final class ExecutorFactoryHolder {
    private static final ExecutorFactory DEFAULT_FACTORY = new DefaultExecutorFactory();
    private static volatile ExecutorFactory factory = DEFAULT_FACTORY;

    public static ExecutorFactory getFactory() {
        return factory;
    }
}
