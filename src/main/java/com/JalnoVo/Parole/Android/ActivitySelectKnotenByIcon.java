package com.JalnoVo.Parole.Android;

import com.JalnoVo.Parole.Knoten;

/** Picks a node by its icon; the choice comes back in the SelectResult handed in. */
public class ActivitySelectKnotenByIcon extends ActivityClassic {

    public static class SelectResult {
        /** Icon id preselected by the caller. */
        public Integer currentIcon;
        public int mode;
        public Knoten selected;
    }

    @Override
    protected boolean showIcons() { return true; }

    @Override
    protected void choose(Knoten k) {
        Object data = getData("data");
        if (data instanceof SelectResult)
            ((SelectResult) data).selected = k;
    }
}
