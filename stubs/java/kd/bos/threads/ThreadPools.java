// Stand-in for the ERP platform's thread pools: not the platform itself.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Real executors whose threads are named after the pool and never keep the program alive. */
public class ThreadPools {

    /** A pool of {@code core} threads with an unbounded queue, so work waits rather than being refused. */
    public static ExecutorService newCachedExecutorService(String name, int core, int max) {
        return Executors.newFixedThreadPool(core, threadFactory(name));
    }

    /** A pool of {@code threads} threads. */
    public static ThreadPool newFixedThreadPool(String name, int threads) {
        return new ThreadPool(Executors.newFixedThreadPool(threads, threadFactory(name)));
    }

    private static ThreadFactory threadFactory(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
