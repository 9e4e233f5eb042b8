package core.tools.threads;

/** A flag a thread can wait for; it stays set until reset. Its monitor is the instance itself. */
public class Signal {
    private boolean set;

    public Signal(boolean set) {
        this.set = set;
    }

    public synchronized void set() {
        set = true;
        notifyAll();
    }

    public synchronized void reset() {
        set = false;
    }

    /** Blocks until the signal is set (returns early when the thread is interrupted). */
    public synchronized void waitFor() {
        while (!set) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
