package com.JalnoVo.Parole.Android.Tools;

/** Whether its activity is resumed. */
public class ResumeTracker {
    public boolean resumed;

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }
}
