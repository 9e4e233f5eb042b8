package common.work.progress;

/** Counts finished steps of a piece of work; its State is read by views showing the progress. */
public class ProgressCounter {

    public static class State {
        public volatile long total;
        public volatile long done;
        public volatile String label;
    }

    private final State state = new State();

    /** A later call replaces the total; kind is kept by no one here. */
    public void setTotal(long total, byte kind) {
        state.total = total;
    }

    public void setLabel(String label) {
        state.label = label;
    }

    public synchronized void advance(long steps) {
        state.done += steps;
    }

    public State getState() {
        return state;
    }
}
