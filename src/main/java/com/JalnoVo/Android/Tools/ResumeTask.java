package com.JalnoVo.Android.Tools;

import android.app.Activity;

/**
 * Runs execute() when the owner resumes; with afterPause set, only on a resume that follows a
 * pause (the user came back), not on the first one.
 */
public abstract class ResumeTask {
    private final Activity owner;
    private final boolean afterPause;
    private boolean paused;

    public ResumeTask(Activity owner, boolean afterPause) {
        this.owner = owner;
        this.afterPause = afterPause;
    }

    protected abstract void execute();

    public void pause() {
        paused = true;
    }

    public void resume() {
        boolean run = paused || !afterPause;
        paused = false;
        if (run && !owner.isFinishing()) execute();
    }
}
