package common.work;

import core.tools.threads.WorkQueue;

/** Runs process() on a background thread, one pass per schedule() (requests made before a pass starts run as one). */
public abstract class BackgroundQueue {
    private final WorkQueue worker = new WorkQueue();
    private boolean requested;

    private final Runnable pass = new Runnable() {
        @Override
        public void run() {
            synchronized (pass) {
                requested = false;
            }
            process();
        }
    };

    protected abstract void process();

    protected void schedule() {
        synchronized (pass) {
            if (requested)
                return;
            requested = true;
        }
        worker.post(pass);
    }

    /** Ends the queue; pending passes are dropped. wait blocks until a running pass is done. */
    public void stop(boolean wait) {
        worker.stop(wait);
    }
}
