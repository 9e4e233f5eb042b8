/*
 * When usesToolbar() is true, each setContentView wraps the content in a vertical LinearLayout
 * with a MenuTitleBar above it; otherwise content goes in unchanged and there is no bar. Bar items
 * (TitleIcon, ActionButton, TitleSearch) add themselves to barItems when built and are attached to
 * whatever bar exists, or by installBar later, so they may be built before or after the content.
 * Options and context menu callbacks are all passed to menuHandler. DialogBuilder and DialogView
 * supply dialogs, and DialogView removes the fragments in its content when it stops.
 */
package com.JalnoVo.Android.Tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.JalnoVo.Android.Widget.EditTextSIP;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity with a title bar of its own (home button, screen icon, title, search field, action
 * buttons, navigation button) above the content, and with its menus run by menuHandler.
 */
public class DialogActivity extends Activity {
    /**
     * Created while this activity's fields initialise; DialogManager.from reaches it by unwrapping
     * a context down to this activity.
     */
    protected DialogManager menuHandler = new DialogManager(this);

    /**
     * Keeps every item ever added, in order, so that a bar built by a later setContentView can
     * attach them all again.
     */
    private final ArrayList<BarItem> barItems = new ArrayList<>();
    /**
     * A plain DialogBuilder whose createDialog returns null, so openNavigation falls back to the
     * options menu unless openNavigation is overridden; its visible flag is what
     * MenuTitleBar.update reads for the navigation button.
     */
    private final DialogBuilder naviProvider = new DialogBuilder();
    private final DialogOptions dialogOptions = new DialogOptions();
    /**
     * Stays null until setContentView runs with the toolbar on; onTitleChanged, BarItem.add and
     * DialogBuilder.setVisible all check for null before using it.
     */
    private MenuTitleBar titleBar;
    /** Handlers this activity registered on ItemHandlers and Events, kept as long as it lives. */
    final HashMap<Object, Object> handlers = new HashMap<>();

    /**
     * requestWindowFeature only works before any content is added, so it comes before
     * super.onCreate and before any setContentView of a subclass.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The own bar replaces the window's title.
        if (usesToolbar()) requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    /**
     * Read in onCreate and in both setContentView overloads; false keeps the platform title and
     * passes content straight to Activity.
     */
    protected boolean usesToolbar() {
        return true;
    }

    /**
     * False hides the navigation button whatever naviProvider.visible says.
     */
    protected boolean usesDrawer() {
        return true;
    }

    /**
     * False hides the home button whatever setHomeVisible says.
     */
    protected boolean usesBackButton() {
        return true;
    }

    /** Hook for the user's request to lock; true when it was handled. */
    protected boolean onLockRequested() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Without the toolbar no bar is built, so titleBar stays null.
        if (!usesToolbar()) {
            super.setContentView(layoutResID);
            return;
        }
        // The root is passed only so the layout's attributes are read as LinearLayout params;
        // installBar replaces them with its own full-width, weighted params.
        LinearLayout root = new LinearLayout(this);
        installBar(root, getLayoutInflater().inflate(layoutResID, root, false));
    }

    @Override
    public void setContentView(View view) {
        if (!usesToolbar()) {
            super.setContentView(view);
            return;
        }
        installBar(new LinearLayout(this), view);
    }

    /**
     * Builds a new MenuTitleBar on each call, so a second setContentView gets a fresh bar; attach
     * takes each item's existing view off its old parent first.
     */
    private void installBar(LinearLayout root, View content) {
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new MenuTitleBar();
        root.addView(titleBar.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height 0 with weight 1 lets the content fill whatever height the bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
        // Bar items made before the content (even in the constructor) are attached now.
        for (BarItem item : barItems) titleBar.attach(item);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the bar's text in step with setTitle; before the bar exists there is nothing to
        // update, and the MenuTitleBar constructor reads getTitle() instead.
        if (titleBar != null) titleBar.title.setText(title);
    }

    public void loadMenu(int menuRes) {
        // 0 means DialogManager.onCreateOptionsMenu inflates nothing; invalidateOptionsMenu makes
        // the menu get created again with the new resource.
        menuHandler.menuRes = menuRes;
        invalidateOptionsMenu();
    }

    /**
     * DialogManager calls this after a click whose listener has changesData set, so the options
     * menu is prepared again.
     */
    public void refreshMenu() {
        invalidateOptionsMenu();
    }

    /**
     * DialogManager.getContext returns this, so AsyncLoader builds its dialogs on the context a
     * subclass returns here.
     */
    public Context getDialogContext() {
        return this;
    }

    public DialogBuilder getNaviProvider() {
        return naviProvider;
    }

    /** The title bar, or null while there is none (no content yet, or no toolbar). */
    public MenuTitleBar getMenuTitleBar() {
        return titleBar;
    }

    public DialogOptions getDialogOptions() {
        return dialogOptions;
    }

    /** The navigation button's action. */
    protected void openNavigation() {
        // createDialog runs on each open, so the dialog is built fresh every time.
        DialogView d = naviProvider.createDialog();
        if (d != null) d.show();
        else openOptionsMenu();
    }

    /**
     * A builder that returns null shows nothing.
     */
    protected void openDialog(DialogBuilder b) {
        DialogView d = b.createDialog();
        if (d != null) d.show();
    }

    // ---- menus, all run by menuHandler

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return menuHandler.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return menuHandler.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menuHandler returns false when it has no listener for the item, when its recheck finds
        // the item disabled or hidden, or when onClick declines without consumeEvent; Activity
        // then gets the item.
        return menuHandler.onItemSelected(item, false) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Listeners hear of the menu before the platform handles the opening.
        menuHandler.onMenuOpened(featureId, menu);
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // menuHandler inflates the registered builder's menu into the same menu the platform has
        // already filled.
        super.onCreateContextMenu(menu, v, menuInfo);
        menuHandler.onCreateContextMenu(menu, v);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // With true, menuHandler looks up the item in the handlers of the builder whose context
        // menu was created last.
        return menuHandler.onItemSelected(item, true) || super.onContextItemSelected(item);
    }

    private int px(int dp) {
        // Rounds dp to the nearest pixel, e.g. 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- the title bar

    public class MenuTitleBar {
        /**
         * Children start as home, title, navi; attach counts on home being first and navi last
         * when it picks an insertion index.
         */
        final LinearLayout view = new LinearLayout(DialogActivity.this);
        final TextView title = new TextView(DialogActivity.this);
        private final ImageButton home = new ImageButton(DialogActivity.this);
        private final ImageButton navi = new ImageButton(DialogActivity.this);
        /**
         * Combined with usesBackButton() in update.
         */
        private boolean homeVisible = true;

        MenuTitleBar() {
            view.setGravity(android.view.Gravity.CENTER_VERTICAL);
            view.setMinimumHeight(px(48));
            home.setImageResource(android.R.drawable.ic_menu_revert);
            home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The home button acts like the Back key.
                    onBackPressed();
                }
            });
            navi.setImageResource(android.R.drawable.ic_menu_more);
            // The navigation dialog, or the options menu where there is no such dialog.
            navi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNavigation();
                }
            });
            // The starting title; later changes arrive through onTitleChanged.
            title.setText(getTitle());
            title.setTextSize(18);
            title.setSingleLine(true);
            title.setPadding(px(8), 0, px(8), 0);
            // Both buttons are 48 dp squares, and the title takes the width left between them.
            view.addView(home, px(48), px(48));
            view.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            view.addView(navi, px(48), px(48));
            // Applies the visibility rules at once, so a hidden button never shows.
            update();
        }

        /**
         * Runs again from setHomeVisible and from DialogBuilder.setVisible, so both flags take
         * effect without rebuilding the bar.
         */
        void update() {
            home.setVisibility(usesBackButton() && homeVisible ? View.VISIBLE : View.GONE);
            navi.setVisibility(usesDrawer() && naviProvider.visible ? View.VISIBLE : View.GONE);
        }

        void attach(BarItem item) {
            // The view is created once per item; on a new bar it is taken off the old one, since a
            // view can have only one parent.
            if (item.view == null) item.view = item.create();
            else if (item.view.getParent() != null) ((ViewGroup) item.view.getParent()).removeView(item.view);
            // The search field stretches with weight 1 and the rest are 48 dp squares; e.g. with
            // home, title, navi (3 children), an icon goes in at 1 and an action button at 3 - 1 =
            // 2, just before navi.
            LinearLayout.LayoutParams lp = item instanceof TitleSearch
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(px(48), px(48));
            // Screen icons go after the home button, everything else before the navigation button.
            view.addView(item.view, item.leading() ? 1 : view.getChildCount() - 1, lp);
            // Applies visibility, icon and listener that may have been set before the view
            // existed.
            item.update();
        }

        public void setTitle(int stringRes) {
            // Goes through the activity so that onTitleChanged updates the bar's text.
            DialogActivity.this.setTitle(stringRes);
        }

        public void setHomeVisible(boolean visible) {
            homeVisible = visible;
            update();
        }
    }

    /** A part of the title bar; its view is made once the bar exists. */
    abstract class BarItem {
        /**
         * Null until the item is attached to a bar.
         */
        View view;
        boolean visible = true;

        /**
         * Called only by attach, once per item.
         */
        abstract View create();

        boolean leading() {
            return false;
        }

        /**
         * Runs from the subclass constructors; with no bar yet, installBar attaches the item
         * later.
         */
        void add() {
            barItems.add(this);
            if (titleBar != null) titleBar.attach(this);
        }

        void update() {
            // The flag is kept when there is no view yet and applied by the next update.
            if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
            update();
        }
    }

    /** The screen's icon in the title bar. */
    public class TitleIcon extends BarItem {
        /**
         * 0 means no icon was set, and update then leaves the image alone.
         */
        int icon;

        public TitleIcon() {
            add();
        }

        @Override
        View create() {
            ImageView v = new ImageView(DialogActivity.this);
            v.setPadding(px(4), px(4), px(4), px(4));
            return v;
        }

        @Override
        boolean leading() {
            return true;
        }

        @Override
        void update() {
            super.update();
            // ImageButton is an ImageView too, so ActionButton gets its icon the same way.
            if (view != null && icon != 0) ((ImageView) view).setImageResource(icon);
        }

        public void setIcon(int drawableRes) {
            icon = drawableRes;
            update();
        }
    }

    /** A button in the title bar. */
    public class ActionButton extends TitleIcon {
        /**
         * May be null, which update passes on to clear the click listener.
         */
        private View.OnClickListener listener;

        @Override
        View create() {
            return new ImageButton(DialogActivity.this);
        }

        @Override
        boolean leading() {
            // Not leading, so attach places it before the navigation button.
            return false;
        }

        @Override
        void update() {
            super.update();
            // Set again on each update, so a listener set before the view existed is applied once
            // it does.
            if (view != null) view.setOnClickListener(listener);
        }

        public void setOnClickListener(View.OnClickListener l) {
            listener = l;
            update();
        }
    }

    /** A search field in the title bar. */
    public class TitleSearch extends BarItem {
        /**
         * Built in the constructor, so getEditText works before the bar exists.
         */
        private final EditTextSIP edit = new EditTextSIP(DialogActivity.this);
        private final ImageView icon = new ImageView(DialogActivity.this);

        public TitleSearch() {
            edit.setSingleLine(true);
            icon.setImageResource(android.R.drawable.ic_menu_search);
            // Hidden until setShowIcon asks for it.
            icon.setVisibility(View.GONE);
            // add() comes last because create() uses edit and icon, and runs at once when the bar
            // already exists.
            add();
        }

        @Override
        View create() {
            LinearLayout v = new LinearLayout(DialogActivity.this);
            v.setGravity(android.view.Gravity.CENTER_VERTICAL);
            v.addView(icon, px(32), px(32));
            v.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            return v;
        }

        public void setShowIcon(int boolResId) {
            // Taking the answer from a boolean resource lets it differ by configuration.
            icon.setVisibility(getResources().getBoolean(boolResId) ? View.VISIBLE : View.GONE);
        }

        public EditTextSIP getEditText() {
            return edit;
        }

        public void setImeAction(int editorInfoAction) {
            edit.setImeOptions(editorInfoAction);
        }
    }

    // ---- dialogs

    /** Builds a dialog anew on each open; also the navigation dialog behind the bar's button. */
    public class DialogBuilder {
        /**
         * Only naviProvider's flag is read, by MenuTitleBar.update; for other builders it is only
         * stored.
         */
        boolean visible = true;

        protected DialogView createDialog() {
            // Null means openDialog shows nothing and openNavigation opens the options menu.
            return null;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
            // Refreshes the bar so the navigation button shows or hides at once.
            if (titleBar != null) titleBar.update();
        }
    }

    /** A dialog of this activity showing the given view. */
    public class DialogView extends Dialog {
        private final View content;

        public DialogView(View content) {
            super(DialogActivity.this);
            this.content = content;
            // The title feature has to be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(content);
        }

        /** Fragments inflated into the content belong to the activity: they go with the dialog. */
        @Override
        protected void onStop() {
            super.onStop();
            // commitAllowingStateLoss is used because the dialog may stop after the activity has
            // saved its state, where a plain commit throws.
            FragmentTransaction t = getFragmentManager().beginTransaction();
            removeFragments(content, t);
            t.commitAllowingStateLoss();
            // Runs the removals now rather than later on the main looper, so they are done by the
            // time onStop returns.
            getFragmentManager().executePendingTransactions();
        }

        private void removeFragments(View v, FragmentTransaction t) {
            // A view without an id cannot be looked up; the check that the fragment's own view is
            // v keeps another view with the same id from matching, and a fragment found here is
            // removed whole, without searching its children.
            Fragment f = v.getId() == View.NO_ID ? null : getFragmentManager().findFragmentById(v.getId());
            if (f != null && f.getView() == v) t.remove(f);
            else if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) removeFragments(((ViewGroup) v).getChildAt(i), t);
        }
    }

    /** How the activity behaves when shown as a dialog. */
    public class DialogOptions {
        /** False: a touch outside does not close the activity. */
        public void setCancelable(boolean cancelable) {
            // Only has an effect while the activity is shown as a dialog.
            setFinishOnTouchOutside(cancelable);
        }
    }
}
