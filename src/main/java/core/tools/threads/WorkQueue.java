package core.tools.threads;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/** Runs posted work one item after the other on its own background thread. */
public class WorkQueue {
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private static final Runnable WAKE = new Runnable() {
        @Override
        public void run() {
        }
    };
    private Thread thread;
    private volatile boolean stopped;

    public synchronized void post(Runnable r) {
        if (stopped)
            return;
        queue.add(r);
        if (thread != null)
            return;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "WorkQueue");
        thread.setDaemon(true);
        thread.start();
    }

    private void loop() {
        while (!stopped) {
            Runnable r;
            try {
                r = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            if (stopped)
                return;
            try {
                r.run();
            } catch (RuntimeException e) {
                Log.e("WorkQueue", "work item failed", e);
            }
        }
    }

    /** Drops pending work and ends the thread after the running item; wait blocks until it has ended. */
    public void stop(boolean wait) {
        Thread t;
        synchronized (this) {
            stopped = true;
            queue.clear();
            queue.add(WAKE);
            t = thread;
        }
        if (t == null)
            return;
        if (wait && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
