/*
 * Lists the nodes below a root, in tree order, that the current filter accepts. The list is
 * rebuilt on construction, on each filter change and on refresh, and observers are told after
 * every rebuild. FilterBase is the text filter: it matches a node's title and, if asked, its field
 * values.
 */
package com.JalnoVo.Parole;

import android.database.DataSetObservable;

import lib.base.collections.ItemList;

import java.util.ArrayList;

/** The nodes under one node, in tree order, that pass the filter. */
public class NodeListModel {
    public final DataSetObservable observer = new DataSetObservable();
    public final ItemList<Knoten> items = new ItemList<>();
    final Knoten root;
    private ListFilter filter;

    public NodeListModel(Knoten root) {
        this.root = root;
        refresh();
    }

    public void setFilter(ListFilter f) {
        filter = f;
        refresh();
    }

    /**
     * The model always passes expert mode off, so FilterBase then searches only fields flagged 256
     * (searchable).
     */
    protected boolean accepts(Knoten node) { return filter == null || filter.matches(node, false); }

    public void refresh() {
        ArrayList<Knoten> all = new ArrayList<>();
        if (root != null) root.collect(all);
        items.clear();
        for (Knoten k : all) if (accepts(k)) items.add(k);
        observer.notifyChanged();
    }

    /** Matches the node's title and its field values against the text. */
    public static class FilterBase implements ListFilter {
        private final String text;
        private final boolean matchCase, fields;

        public FilterBase(String text, boolean matchCase, boolean fields) {
            // The search text is lowercased once here and matchesEntry lowercases each candidate,
            // so e.g. text Bank finds my BANK.
            this.text = matchCase ? text : text.toLowerCase();
            this.matchCase = matchCase;
            this.fields = fields;
        }

        public boolean matches(Knoten node, boolean expertMode) {
            if (matchesEntry(node.getTitle())) return true;
            if (!fields) return false;
            // Parses the node's stored fields, so searching fields loads them.
            node.ensureLoaded();
            FelderList fl = node.getContent();
            for (int i = 0; i < fl.size(); i++) {
                Felder f = fl.getFeld(i);
                if ((expertMode || f.getSpec().hasFlag((short) 256)) && matchesEntry(f.getValue())) return true;
            }
            return false;
        }

        protected boolean matchesEntry(String s) {
            return s != null && (matchCase ? s : s.toLowerCase()).contains(text);
        }
    }
}
