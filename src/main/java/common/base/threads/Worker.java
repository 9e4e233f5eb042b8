package common.base.threads;

/** Thread that runs one task; the task asks isCancelled() to stop early. */
public class Worker extends Thread {
    private volatile boolean cancelled;

    public Worker(Runnable task) {
        super(task, "Worker");
    }

    public void cancel() {
        cancelled = true;
    }

    /** True when the task on the current worker thread has been cancelled. */
    public static boolean isCancelled() {
        Thread t = Thread.currentThread();
        return t instanceof Worker && ((Worker) t).cancelled;
    }
}
