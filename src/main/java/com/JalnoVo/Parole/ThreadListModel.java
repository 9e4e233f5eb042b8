package com.JalnoVo.Parole;

/** The thread under a node in tree order; subclasses narrow it through accepts(Knoten). */
public class ThreadListModel extends NodeListModel {
    public ThreadListModel(Knoten node) { super(node); }
}
