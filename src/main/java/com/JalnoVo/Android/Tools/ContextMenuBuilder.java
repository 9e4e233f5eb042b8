package com.JalnoVo.Android.Tools;

import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.View;

import java.util.ArrayList;

/**
 * A context menu from a menu resource that a long press on its anchor views opens, once
 * registered with the activity's DialogManager.
 */
public class ContextMenuBuilder {
    final ArrayList<View> anchors = new ArrayList<>();
    final int menuRes;
    final SparseArray<MenuClickListener> handlers = new SparseArray<>();

    public ContextMenuBuilder(View anchor, int menuRes) {
        anchors.add(anchor);
        this.menuRes = menuRes;
    }

    /** Sets ctx.target; false shows no menu. */
    protected boolean prepare(DialogManager.MenuContext ctx) {
        return true;
    }

    /** Runs after the menu is inflated, before the listeners' hooks. */
    protected void onMenuShown(ContextMenu menu, DialogManager.MenuContext ctx) {
    }

    public void setHandler(int itemId, MenuClickListener l) {
        handlers.put(itemId, l);
    }

    /** The same menu also opens from other (takes effect on register). */
    public ContextMenuBuilder attachTo(View other) {
        anchors.add(other);
        return this;
    }
}
