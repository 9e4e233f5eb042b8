package com.JalnoVo.Parole.Android;

import com.JalnoVo.Parole.Knoten;

/** A link to choose in a child activity; the child sets link and calls onFinished. */
public abstract class LinkTask {
    public Knoten link;

    protected void onFinished(boolean didOpen) { }
    public String getTitle() { return null; }
}
