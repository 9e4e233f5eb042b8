package com.JalnoVo.Parole;

/** Whether a document is a parole's target, and the time elapsed since the parole started. */
public class ParoleMatch {
    private final boolean match;
    private final long elapsed;

    public ParoleMatch(boolean match, long elapsedMillis) {
        this.match = match;
        this.elapsed = elapsedMillis;
    }

    public boolean isMatch() { return match; }
    public long getElapsedMillis() { return elapsed; }
}
