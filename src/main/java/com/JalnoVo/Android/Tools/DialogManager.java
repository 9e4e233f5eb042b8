package com.JalnoVo.Android.Tools;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The menus of one DialogActivity: its options menu (a menu resource and a listener per item id)
 * and the context menus of the views registered with it.
 */
public class DialogManager {
    /** What a context menu acts on, set by ContextMenuBuilder.prepare. */
    public static class MenuContext {
        public Object target;
    }

    final DialogActivity activity;
    int menuRes;
    private final SparseArray<MenuClickListener> handlers = new SparseArray<>();
    private final ArrayList<MenuListener> listeners = new ArrayList<>();
    private final HashMap<View, ContextMenuBuilder> anchors = new HashMap<>();
    private ContextMenuBuilder openMenu;

    DialogManager(DialogActivity activity) {
        this.activity = activity;
    }

    static DialogActivity activityOf(Context ctx) {
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof DialogActivity) return (DialogActivity) ctx;
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }

    /** The menuHandler of the DialogActivity behind ctx, or null. */
    public static DialogManager from(Context ctx) {
        DialogActivity a = activityOf(ctx);
        return a == null ? null : a.menuHandler;
    }

    public Context getContext() {
        return activity.getDialogContext();
    }

    /** Options menu item. */
    public void setHandler(int itemId, MenuClickListener l) {
        handlers.put(itemId, l);
    }

    public void addListener(MenuListener l) {
        listeners.add(l);
    }

    /** A long press on each of b's anchors opens b's menu. */
    public void register(ContextMenuBuilder b) {
        for (View anchor : b.anchors) {
            if (anchor == null) continue;
            anchors.put(anchor, b);
            activity.registerForContextMenu(anchor);
        }
    }

    boolean onCreateOptionsMenu(Menu menu) {
        if (menuRes != 0) activity.getMenuInflater().inflate(menuRes, menu);
        for (MenuListener l : listeners) l.onMenuCreated(menu);
        return true;
    }

    boolean onPrepareOptionsMenu(Menu menu) {
        prepare(menu, handlers);
        return true;
    }

    void onMenuOpened(int featureId, Menu menu) {
        for (MenuListener l : listeners) l.onMenuOpened(featureId, menu);
    }

    void onCreateContextMenu(ContextMenu menu, View v) {
        ContextMenuBuilder b = anchors.get(v);
        if (b == null) return;
        MenuContext ctx = new MenuContext();
        if (!b.prepare(ctx)) return;
        activity.getMenuInflater().inflate(b.menuRes, menu);
        b.onMenuShown(menu, ctx);
        prepare(menu, b.handlers);
        openMenu = b;
    }

    /** Runs the hooks of each item that has a listener: disabled or hidden as they answer. */
    private static void prepare(Menu menu, SparseArray<MenuClickListener> hs) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            MenuClickListener l = hs.get(item.getItemId());
            if (l != null) {
                boolean enabled = l.isEnabled(item);
                item.setEnabled(enabled);
                item.setVisible(l.isVisible(item) && (enabled || !l.hideIfDisabled));
            }
            if (item.hasSubMenu()) prepare(item.getSubMenu(), hs);
        }
    }

    boolean onItemSelected(MenuItem item, boolean contextMenu) {
        SparseArray<MenuClickListener> hs = contextMenu ? (openMenu == null ? null : openMenu.handlers) : handlers;
        MenuClickListener l = hs == null ? null : hs.get(item.getItemId());
        if (l == null) return false;
        // The hooks are asked again, as the state may have changed since the menu was shown.
        if ((l.checkEnabled && !l.isEnabled(item)) || (l.checkVisible && !l.isVisible(item))) return false;
        boolean handled = l.onClick(item);
        if (l.closeMenu) {
            activity.closeContextMenu();
            activity.closeOptionsMenu();
        }
        if (l.changesData) activity.refreshMenu();
        return handled || l.consumeEvent;
    }
}
