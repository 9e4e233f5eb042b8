package com.JalnoVo.Parole.Android;

import android.widget.ImageView;

import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.TreeData.R;

/** A node's icon is a number (1, 2, ...) naming its image; 0 means none and shows the standard folder. */
public class KnotenIconBinder {
    private static final int[] IMAGES = {R.drawable.folder_standard_c, android.R.drawable.ic_menu_agenda,
            android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_mapmode, android.R.drawable.ic_menu_call,
            android.R.drawable.ic_menu_info_details};
    public final int imageRes;

    private KnotenIconBinder(int imageRes) { this.imageRes = imageRes; }

    public static KnotenIconBinder forIcon(int icon) {
        return new KnotenIconBinder(IMAGES[icon > 0 && icon < IMAGES.length ? icon : 0]);
    }

    /** False when the node has no icon. */
    public static boolean bind(Knoten knoten, ImageView view) {
        if (knoten == null || knoten.getIcon() <= 0)
            return false;
        view.setImageResource(forIcon(knoten.getIcon()).imageRes);
        return true;
    }
}
