/*
 * Gathers the message nodes below a node, in tree order, into entries each time the loader's load
 * runs; the node itself is not included, and a null node leaves entries empty.
 */
package com.JalnoVo.Parole;

import lib.base.collections.ItemList;

import java.util.ArrayList;

/** The messages under a node; loader.load() (re)fills entries. */
public class MailSource {
    public final ItemList<Knoten> entries = new ItemList<>();
    public final Loader loader = new Loader();
    private final Knoten node;

    public MailSource(Knoten node) { this.node = node; }

    public class Loader {
        public void load() {
            ArrayList<Knoten> all = new ArrayList<>();
            if (node != null) node.collect(all);
            entries.clear();
            for (Knoten k : all) if (k instanceof MailMessage) entries.add(k);
        }
    }
}
