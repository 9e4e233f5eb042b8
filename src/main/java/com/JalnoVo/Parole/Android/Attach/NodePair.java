package com.JalnoVo.Parole.Android.Attach;

import com.JalnoVo.Parole.Knoten;

/** An attachment item and the node holding it. */
public class NodePair {
    public final Knoten node;
    public final Knoten.NodeItem item;

    public NodePair(Knoten node, Knoten.NodeItem item) {
        this.node = node;
        this.item = item;
    }
}
