// Stand-in for the ERP platform's thread pools: not the platform itself.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Real executors whose threads are named after the pool and never keep the program alive. */
public class ThreadPools {

    /**
     * A pool of up to {@code core} threads (idle ones end after a minute) with an unbounded queue,
     * so the work waits rather than being refused; {@code max} is not exceeded.
     */
    public static ExecutorService newCachedExecutorService(String name, int core, int max) {
        int size = Math.max(1, Math.min(core, max));
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), threadFactory(name));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** A pool of {@code threads} threads. */
    public static ThreadPool newFixedThreadPool(String name, int threads) {
        return new ThreadPool(name, Executors.newFixedThreadPool(threads, threadFactory(name)));
    }

    private static ThreadFactory threadFactory(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
