package com.JalnoVo.Parole.Android;

import android.view.View;
import android.widget.ListView;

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

    /** The list opens at the first node with the caller's current icon, checked. */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Object data = getData("data");
        Integer icon = data instanceof SelectResult ? ((SelectResult) data).currentIcon : null;
        ListView list = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; icon != null && list != null && i < list.getCount(); i++)
            if (((Knoten) list.getItemAtPosition(i)).getIcon() == icon) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list.setItemChecked(i, true);
                list.setSelection(i);
                break;
            }
    }

    @Override
    protected void choose(Knoten k) {
        Object data = getData("data");
        if (data instanceof SelectResult)
            ((SelectResult) data).selected = k;
    }
}
