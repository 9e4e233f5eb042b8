package com.JalnoVo.Parole.Android;

import android.widget.ImageView;

import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.TreeData.R;

/** A node's icon id is a drawable resource; 0 means none and shows the standard folder. */
public class KnotenIconBinder {
    public final int imageRes;

    private KnotenIconBinder(int imageRes) { this.imageRes = imageRes; }

    public static KnotenIconBinder forIcon(int icon) {
        return new KnotenIconBinder(icon > 0 ? icon : R.drawable.folder_standard_c);
    }

    /** False when the node has no icon. */
    public static boolean bind(Knoten knoten, ImageView view) {
        if (knoten == null || knoten.getIcon() <= 0)
            return false;
        view.setImageResource(forIcon(knoten.getIcon()).imageRes);
        return true;
    }
}
