/*
 * Row view for one tour sample item: setFakeKnoten binds the item and refresh redraws icon,
 * status, expander and check state from it. Tapping the text toggles selection, tapping the icon
 * cycles it, and the expander and status indicator change state kept by the row itself. A context
 * menu offers duplicate and move, both forwarded to the item's methods in ActivityTourBase.
 */
package com.JalnoVo.Parole.Android.Setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.JalnoVo.Android.Tools.ContextMenuBuilder;
import com.JalnoVo.Android.Tools.DialogManager;
import com.JalnoVo.Android.Tools.MenuClickListener;
import com.JalnoVo.Parole.Android.Classic.KnotenLineBase;
import com.JalnoVo.Parole.Android.KnotenIconBinder;
import com.JalnoVo.TreeData.R;

public class KnotenZeileTour extends KnotenLineBase{
    /**
     * Expanded and status state belong to this row, not to the bound item, so binding another item
     * keeps them.
     */
    private boolean expanded=false;
    private int statusLevel = 0;
    private ActivityTourBase.FakeKnoten fakeKnoten;

    public KnotenZeileTour(final Context context) {
        this(context, null);
    }

    public KnotenZeileTour(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * register the ContextMenu of this line with the DialogManager
     */
    private void setupContextMenu() {
        // Without a DialogManager for this context the row gets no context menu.
        DialogManager dialogs = DialogManager.from(getContext());
        if (dialogs == null) return;
            ContextMenuBuilder menuBuilder =
                    new ContextMenuBuilder(textView,
                            R.menu.knoten_menu_tour) {
                        @Override protected boolean prepare(
                                final DialogManager.MenuContext ctx) {
                            // The bound item becomes the menu's target, and the menu only opens
                            // when an item is bound.
                            ctx.target = fakeKnoten;
                            return (fakeKnoten != null);
                        }

                        /**
                         * Just before the Context Menu is shown
                         * enable the menu items if there is a fakeKnoten
                         *
                         * @param menu    Navi Context Menu
                         * @param menuCtx context
                         */
                        @Override protected void onMenuShown(final ContextMenu menu
                                , final DialogManager.MenuContext menuCtx) {
                            menuEnabled = (fakeKnoten != null);
                        }
                    };
            // Both handlers report themselves enabled from menuEnabled, which is set each time the
            // menu is shown.
            menuBuilder.setHandler(R.id.menuItemKnoten_duplicate,
                    new MenuClickListener() {
                        @Override
                        public boolean isEnabled(final MenuItem item) {
                            return menuEnabled;
                        }

                        @Override
                        public boolean onClick(final MenuItem item) {
                            if (fakeKnoten != null) {
                                // The activity's onKnotenDuplicated is called once the copy is made.
                                fakeKnoten.duplicate();
                                fakeKnoten.notifyChanged();
                            }
                            return true;
                        }
                    });
            menuBuilder.setHandler(R.id.menuItemKnoten_move,
                    new MenuClickListener() {
                        {
                            // Set in an instance initializer because an anonymous listener cannot
                            // declare a constructor.
                            closeMenu = true;
                        }

                        @Override
                        public boolean isEnabled(final MenuItem item) {
                            return menuEnabled;
                        }

                        @Override
                        public boolean onClick(
                                final MenuItem item) {

                            if (fakeKnoten != null) {
                                fakeKnoten.startMove();
                            }
                            return true;
                        }
                    });
            dialogs.register(menuBuilder);
    }

    // ################################### data
    private void cycleFakeIcon() {
        if (fakeKnoten != null) {
            fakeKnoten.cycleIcon();
        }
        // Redrawn even with no item, which gives the image for icon id 0.
        updateIcon();
    }

    private void updateExpander() {
        if (expander != null) {
            expander.setLevel(expanded ? 1 : 0);
        }
    }

    private void updateChecked() {
        // Unbound rows show as unchecked.
        boolean check = (fakeKnoten == null) ?
                false : fakeKnoten.selected;
        setChecked(check);

        // mark the content view as selected
        textView.setSelectedKnoten(check);
    }

    private void updateStatusIndicator() {
        if (statusIndicator != null) {
            statusIndicator.setStatusLevel(statusLevel);
        }
    }

    /****************** Bridge to ListAdapter **************/
    public ActivityTourBase.FakeKnoten getFakeKnoten() {
        return fakeKnoten;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Draws the unbound state before any item is set and before the listeners below are
        // attached.
        refresh();

        if (expander != null) {
            expander.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    expanded = !expanded;
                    updateExpander();
                }
            });
        }
        // Tapping the text toggles the item's selection and then updates this row's check mark.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fakeKnoten != null) {
                    fakeKnoten.toggleSelected();
                }
                // Other lines pick up the change through knoten.refresh() in toggleSelected.
                updateChecked();
            }
        });
        iconView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                cycleFakeIcon();
            }
        });

        if (statusIndicator != null) {
            statusIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Cycles through 0, 1, 2, 3 and back, e.g. 3 becomes (3+1)%4 = 0.
                    statusLevel = (statusLevel + 1) % 4;
                    updateStatusIndicator();
                }
            });
        }

        setupContextMenu();
    }

    public void updateIcon() {
        int iconId = (fakeKnoten == null) ? 0 : fakeKnoten.iconResId;
        // Only positive ids count as an icon, yet the binder is still asked for id 0 so the view
        // always gets an image.
        hasIcon = (iconId > 0);
        if (iconView != null) {
            KnotenIconBinder binder =
                    KnotenIconBinder.forIcon(iconId);
            iconView.setImageResource(binder.imageRes);
        }
    }

    public void setFakeKnoten(ActivityTourBase.FakeKnoten knot) {
        fakeKnoten = knot;
        // Binding null clears the text and redraws the row as empty.
        String txt = (fakeKnoten == null) ? null : fakeKnoten.text;
        textView.setText(txt);
        refresh();
    }

    /**************** UnitResizer ******************/
    void setLineHeight(int height) {
        // Needs layout parameters, so the row must already be in a parent; the new height takes
        // effect through requestLayout.
        getLayoutParams().height = height;
        requestLayout();
    }

    /**************************** Data **************/
    @Override
    public void refresh() {
        updateIcon();
        updateStatusIndicator();
        updateExpander();
        updateChecked();
    }
}
