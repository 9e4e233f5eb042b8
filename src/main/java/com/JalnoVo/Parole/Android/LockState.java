package com.JalnoVo.Parole.Android;

import common.task.TaskHandle;

/**
 * Whether the data bound to a view may be changed: locked while a bound handle's document is not
 * editable in the session, unless an override says otherwise. A pinned state ignores overrides.
 */
public class LockState {
    public boolean locked;
    private final boolean pinned;
    private TaskHandle handle;
    private Boolean override;

    public LockState() { this(false); }
    public LockState(boolean pinned) { this.pinned = pinned; }

    public void bind(TaskHandle h) {
        handle = h;
        update();
    }

    public boolean isPinned() { return pinned; }

    public void setOverride(Boolean o) {
        if (pinned)
            return;
        override = o;
        update();
    }

    private void update() {
        boolean now = override != null ? override : handle != null && !ParoleActivity.session.editable;
        if (now == locked)
            return;
        locked = now;
        onLockChanged(now);
    }

    public void onLockChanged(boolean locked) { }
}
