// Stand-in for the ERP platform's named thread pool: not the platform itself.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

/** A pool of threads that runs what it is given. */
public class ThreadPool {
    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    /** Runs the command on one of the pool's threads, later. */
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
