/*
 * Lists the nodes below one node, which is read when the activity starts, and keeps the list and
 * its empty view in step with the watched item list. ListSetup turns on selection and move mode,
 * and ItemMenu with its ItemMenuBuilder gives each row a context menu of Open, Move, Delete and
 * Properties. ListItem draws a node, and its constructor publishes itself in newRow so that a menu
 * builder created during onFinishInflate can find the row. Menu actions change the node, then call
 * reloadModel, which subclasses provide, to rebuild the list.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.JalnoVo.Android.Tools.ContextMenuBuilder;
import com.JalnoVo.Android.Tools.DialogManager;
import com.JalnoVo.Android.Tools.MenuClickListener;
import com.JalnoVo.Android.Widget.EbeneIndikator;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Android.Widget.SelfScrollableContainer;
import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.ActivityClassic;
import com.JalnoVo.Parole.Android.Classic.ActivityRollen;
import com.JalnoVo.Parole.Android.LinkTask;
import com.JalnoVo.Parole.Android.Modern.ActivityEasyKnotenEdit;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.MailSource;
import com.JalnoVo.Parole.NodeListModel;
import com.JalnoVo.TreeData.R;

import lib.base.collections.ItemList;

/**
 * Base of the lists of nodes under one node (knoten, handed in): the list and its empty view,
 * the selection, and a context menu for each row.
 */
public class ActivityMailList extends ParoleActivity {
    /**
     * The node whose children are listed; applyResult can replace it with a node handed back by a
     * child activity.
     */
    protected Knoten knoten;
    protected Knoten parentNode;
    protected LazyListView listView;
    protected TextView emptyView;
    protected Account.Mailbox mailbox;
    protected Account currentData;
    protected final ReadState readState = new ReadState();
    protected LazyListView.ItemSelector itemSelector;
    /**
     * Null until setModel runs; Filter only clears a filter when a model is set.
     */
    private NodeListModel model;
    private final Filter filter = new Filter();
    /** The row whose constructor is running; its menu builder anchors to it. */
    private ListItem newRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        knoten = readKnoten(savedInstanceState);
        // currentData stays null when no node could be read.
        currentData = knoten == null ? null : knoten.getAccount();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Both views may be null when the layout lacks these ids; watch checks for that, but
        // ListSetup.apply needs listView.
        listView = (LazyListView) findViewById(R.id.ml_list);
        emptyView = (TextView) findViewById(R.id.ml_empty);
    }

    /** Rebuilds the model and the adapter. */
    protected void reloadModel() { }

    @Override
    public void onBackPressed() { navigateBack(true); }

    protected void navigateBack(boolean finish) {
        // Returning false leaves the activity open.
        if (finish)
            finish();
    }

    /** A row's node was deleted. */
    protected void onNodeDeleted(Knoten node) { }
    public Filter getFilter() { return filter; }

    public void setModel(NodeListModel m) {
        model = m;
        // Only the model's item list is watched here; its filter is reached later through the
        // model field.
        watch(m.items);
    }

    public void setMailSource(MailSource s) { watch(s.entries); }

    /** The empty view shows instead of the list while items is empty. */
    private void watch(final ItemList<Knoten> items) {
        ItemList.Listener l = new ItemList.Listener() {
            @Override
            public void onListChanged() {
                if (emptyView != null)
                    emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                if (listView != null)
                    listView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            }
        };
        // The listener is added and never removed, so each call to setModel or setMailSource adds
        // one more listener.
        items.addListener(l);
        // Runs once right away so both views match the current contents before the first change.
        // For example, an empty list shows the empty view and hides the list.
        l.onListChanged();
    }

    public void setHeaderText(String text) { setTitle(text); }
    public void openMail(Knoten k) { openActivity(ActivityMailThread.class, k); }
    public void openNode(Knoten k) { openActivity(ActivityEasyKnotenEdit.class, k); }

    public void clearSelection() {
        if (itemSelector != null)
            itemSelector.select(null);
    }

    /** A child handed back a node: the list shows that node. */
    public void applyResult(ActivityResult r) {
        // A result that is not a Knoten keeps the current node, but the model is still rebuilt.
        if (r.data instanceof Knoten)
            knoten = (Knoten) r.data;
        reloadModel();
    }

    public class Filter {
        /** Off, the list shows every node again. */
        public void setEnabled(boolean on) {
            if (!on && model != null)
                model.setFilter(null);
        }
    }

    public static class ReadState {
        public void markRead(Knoten k) { k.markRead(); }
    }

    public class ListSetup {
        private boolean sorting;

        /**
         * Replaces any selector already set, including one set by a subclass.
         */
        public void enableSelection() { itemSelector = listView.new ItemSelector(); }

        /** Rows may be moved. */
        public void enableSorting() { sorting = true; }

        /**
         * Must run after setContentView has bound listView. A default selector is created only
         * when none was set before.
         */
        public void apply() {
            if (itemSelector == null)
                enableSelection();
            listView.setSelector(itemSelector);
            listView.setMoveModeInformer(new LazyListView.MoveModeInformer() {
                // Leaving move mode (active false) is always allowed, while entering it needs
                // sorting. For example, with sorting off, canMove(true) returns false.
                @Override
                public boolean canMove(boolean active) { return sorting || !active; }

                @Override
                public void onMoveMode(boolean active) { }
            });
        }

        public void applyMenu() { refreshMenu(); }
    }

    /** The context menu of a row: its menu resource plus the standard items added. */
    public static class ItemMenu extends ContextMenuBuilder {
        /**
         * Each constant serves as the menu item id, its order, and its index into TITLES and
         * extra.
         */
        private static final int OPEN = 1, MOVE = 2, DELETE = 3, PROPERTIES = 4;
        private static final int[] TITLES = {0, R.string.app_menuOpen, R.string.app_menuMove,
                R.string.app_menuDelete, R.string.app_menuProperties};
        private final ListItem row;
        /**
         * Indexed by item id from 1 to 4, so slot 0 is never used. A slot is set by
         * ItemMenuBuilder.add.
         */
        private final boolean[] extra = new boolean[5];

        ItemMenu(ListItem row, int menuRes) {
            // The menu is anchored to the row's inner view, not to the ListItem container.
            super(row.rowView, menuRes);
            this.row = row;
        }

        @Override
        protected boolean prepare(DialogManager.MenuContext ctx) {
            // The menu acts on the node that the row shows at the moment it opens. A row without a
            // node reports false.
            ctx.target = row.node;
            return row.node != null;
        }

        @Override
        protected void onMenuShown(ContextMenu menu, DialogManager.MenuContext ctx) {
            // An item is added only when its builder enabled it and the menu resource has no item
            // with that id, so the same entry never appears twice.
            for (int i = 1; i < extra.length; i++)
                if (extra[i] && menu.findItem(i) == null)
                    menu.add(0, i, i, TITLES[i]);
        }

        public static class ItemMenuBuilder {
            public ItemMenu itemMenu;
            private ListItem row;
            private int menuRes;

            public ItemMenuBuilder(View rowView, int menuRes) {
                // rowView must be the direct child of a ListItem, which is how the ListItem
                // constructor adds it. This constructor inflates the menu and registers it in one
                // step.
                row = (ListItem) rowView.getParent();
                this.menuRes = menuRes;
                inflateMenu();
                finishBuild();
            }

            public ItemMenuBuilder(ActivityMailList activity, int menuRes) {
                // Valid only while a ListItem constructor is running, since newRow is null at any
                // other time. The caller then has to call inflateMenu, the bind methods and
                // finishBuild itself.
                row = activity.newRow;
                this.menuRes = menuRes;
            }

            public void inflateMenu() { itemMenu = new ItemMenu(row, menuRes); }

            /** A click selects the row. */
            public void bindClicks() {
                row.rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (row.activity.itemSelector != null)
                            row.activity.itemSelector.select(row.node);
                    }
                });
            }

            public void bindMenuItems() {
                addOpen();
                addMove();
                addDelete();
                addProperties();
            }

            /**
             * Without this call the menu is never registered with the activity's menu handler.
             */
            public void finishBuild() { row.activity.menuHandler.register(itemMenu); }

            private void add(int id, MenuClickListener l) {
                // Setting the flag makes onMenuShown add the standard item, and setHandler ties
                // the click to the listener.
                itemMenu.extra[id] = true;
                itemMenu.setHandler(id, l);
            }

            public void addOpen() {
                add(OPEN, new MenuClickListener() {
                    @Override
                    public boolean onClick(MenuItem item) {
                        row.activity.openMail(row.node);
                        return true;
                    }
                });
            }

            /** The node moves under the node chosen in the classic view. */
            public void addMove() {
                add(MOVE, new MenuClickListener() {
                    @Override
                    public boolean onClick(MenuItem item) {
                        // The node is captured when the item is clicked, so the move still targets
                        // that node even if the row shows another node when the child activity
                        // finishes.
                        final Knoten node = row.node;
                        row.activity.startTask(ActivityClassic.class, new LinkTask() {
                            @Override
                            protected void onFinished(boolean chosen) {
                                // Nothing moves if the child returned without choosing or set no
                                // link.
                                if (!chosen || link == null)
                                    return;
                                node.moveTo(link);
                                row.activity.reloadModel();
                            }
                        });
                        return true;
                    }
                });
            }

            public void addDelete() {
                add(DELETE, new MenuClickListener() {
                    @Override
                    public boolean onClick(MenuItem item) {
                        Knoten node = row.node;
                        node.delete();
                        // The subclass is told after the delete and may finish the activity, and
                        // the list is rebuilt only if it has not.
                        row.activity.onNodeDeleted(node);
                        if (!row.activity.isFinishing())
                            row.activity.reloadModel();
                        return true;
                    }
                });
            }

            /** A mail folder opens its settings, any other node its roles. */
            public void addProperties() {
                add(PROPERTIES, new MenuClickListener() {
                    @Override
                    public boolean onClick(MenuItem item) {
                        // Properties of a mail folder open its settings, and those of any other
                        // node open its roles.
                        row.activity.openActivity(row.node.isMailFolder() ? ActivityMailFolder.class
                                : ActivityRollen.class, row.node);
                        return true;
                    }
                });
            }
        }
    }

    /** A row showing one node: title, info, level indicator and expand mark. */
    public class ListItem extends SelfScrollableContainer {
        protected Knoten node;
        protected final View rowView;
        protected final ActivityMailList activity = ActivityMailList.this;
        protected EbeneIndikator indicator;
        protected View expandView;

        public ListItem(ActivityMailList owner, int layoutRes) {
            super(owner);
            rowView = getLayoutInflater().inflate(layoutRes, this, false);
            addView(rowView);
            indicator = (EbeneIndikator) findViewById(R.id.cz_ebene);
            expandView = findViewById(R.id.cz_expand);
            // newRow points at this row only during onFinishInflate, so an ItemMenuBuilder created
            // there finds it, and it is cleared right after.
            newRow = this;
            onFinishInflate();
            newRow = null;
        }

        public Knoten getKnoten() { return node; }

        public void setKnoten(Knoten k) {
            node = k;
            refreshRow();
        }

        @Override
        public void setLazySelected(boolean selected) {
            // The lazy selection is mirrored into the inner view's selected state, which the row's
            // drawables can show.
            super.setLazySelected(selected);
            setHighlighted(selected);
        }

        public void setHighlighted(boolean highlight) { rowView.setSelected(highlight); }

        /** The indicator shows how deep the node lies below the list's node. */
        public void applyHighlight() {
            if (indicator != null && node != null)
                indicator.setEbene(Math.max(0, node.depthOf(knoten)));
        }

        protected void refreshRow() {
            TextView name = (TextView) findViewById(R.id.cz_name);
            TextView info = (TextView) findViewById(R.id.cz_info);
            if (name != null)
                name.setText(node == null ? null : node.getTitle());
            if (info != null)
                info.setText(node == null ? null : node.isRead() ? null : getString(R.string.app_unread));
        }
    }
}
