package com.JalnoVo.Parole.Android;

import com.JalnoVo.Parole.Knoten;

/** A link raised in a list: the role row's title and the node it points to (may be null). */
public class LinkInfo {
    public final int titleRes;
    public final Knoten knoten;

    public LinkInfo(int titleRes, Knoten knoten) {
        this.titleRes = titleRes;
        this.knoten = knoten;
    }
}
