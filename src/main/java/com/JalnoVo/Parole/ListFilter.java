/*
 * Decides whether a node passes a list filter, with an expert-mode switch.
 */
package com.JalnoVo.Parole;

public interface ListFilter {
    boolean matches(Knoten node, boolean expertMode);
}
