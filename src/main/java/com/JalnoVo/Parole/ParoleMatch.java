package com.JalnoVo.Parole;

import android.os.SystemClock;

/** Whether a document is a parole's target, and the time elapsed since the parole started. */
public class ParoleMatch {
    private final boolean match;
    private final long elapsed;
    private final long madeAt = SystemClock.elapsedRealtime();

    public ParoleMatch(boolean match, long elapsedMillis) {
        this.match = match;
        this.elapsed = elapsedMillis;
    }

    public boolean isMatch() { return match; }
    /** The time elapsed up to now: the elapsed time when made, plus the time since. */
    public long getElapsedMillis() { return elapsed + SystemClock.elapsedRealtime() - madeAt; }
}
