package com.JalnoVo.Parole;

/**
 * The thread under a node in tree order; subclasses narrow it through accepts(Knoten). A node it
 * refuses is left out with all nodes below it.
 */
public class ThreadListModel extends NodeListModel {
    public ThreadListModel(Knoten node) { super(node); }

    @Override
    public void refresh() {
        items.clear();
        addBelow(root);
        observer.notifyChanged();
    }

    private void addBelow(Knoten n) {
        if (n != null)
            for (Knoten k : n.getChildren())
                if (accepts(k)) {
                    items.add(k);
                    addBelow(k);
                }
    }
}
