/*
 * Process-wide cached thread pool for background work. Threads are created on demand and reused,
 * and execute and getExecutor both hand work to this same pool.
 */
package app.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads that the SDK's requests run on.
 */
public class BackgroundExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "SubaoBackground");
        // Daemon threads never keep the process alive on their own.
        t.setDaemon(true);
        return t;
    });

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    public static void execute(Runnable r) {
        EXECUTOR.execute(r);
    }
}
