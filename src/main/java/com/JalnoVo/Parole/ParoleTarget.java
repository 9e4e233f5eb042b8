package com.JalnoVo.Parole;

/** The document a parole (a timed unlock) was started for, and when (ms). */
public class ParoleTarget {
    public final String documentId;
    public final long time;

    public ParoleTarget(String documentId, long time) {
        this.documentId = documentId;
        this.time = time;
    }
}
