package com.JalnoVo.Parole;

import lib.base.collections.ItemList;

import java.util.ArrayList;

/** The fields of one node, in order. */
public class FelderList extends TreeNode {
    final Knoten owner;
    final ArrayList<Felder> list = new ArrayList<>();

    FelderList(Knoten owner) { this.owner = owner; }

    public int size() { return list.size(); }
    public Felder getFeld(int i) { return list.get(i); }

    /** Replaces all fields with the given ones, in their order. */
    public void setFelder(ItemList<Felder> felder) {
        owner.ensureLoaded();
        list.clear();
        for (Felder f : felder) {
            f.record = owner;
            list.add(f);
        }
        owner.markChanged(0);
    }
}
