/*
 * Keeps one row per adapter item inside rows, the ScrollView's only child: fillGrid matches rows
 * to items by identity, pools the rest by view type and binds every row. showState pushes the
 * selection, move mode and a text scale from unit and unitFactor into each row. Touches go first
 * to a pinch detector that steps the unit through a UnitResizer; in move mode the list keeps the
 * drag and reorders the adapter's ItemList.
 */
package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import lib.base.collections.ItemList;

/**
 * A vertical list showing the rows of an ItemAdapter. A row is made when an item needs one, kept
 * for the item it shows and otherwise recycled within its view type. Pinching changes the unit,
 * which scales the rows' AutoSizeText; in move mode a drag moves the selected item within the
 * adapter's ItemList.
 */
public class LazyListView extends ScrollView {

    /** Selects a row in its list; as long-click handler it also starts moving the row. */
    public static final RowHandler selection = new RowHandler(), longClickHandler = selection;

    /** The unit at which AutoSizeText shows its layout text size. */
    private static final float BASE_UNIT = 40f;

    final LinearLayout rows;
    /**
     * Free rows by view type, reused by obtain; rowTypes records each row's type so a removed row
     * returns to the right pool. Both are emptied when the adapter changes.
     */
    private final SparseArray<ArrayList<View>> pool = new SparseArray<>();
    private final Map<View, Integer> rowTypes = new IdentityHashMap<>();
    private final ScaleGestureDetector zoom;
    private ItemAdapter<?, ?> adapter;
    private UnitResizer resizer;
    private ItemSelector selector;
    private MoveModeInformer informer;
    /**
     * The text scale is unit * unitFactor / BASE_UNIT, so at 40 and 1 the text shows at its layout
     * size.
     */
    private int unit = (int) BASE_UNIT;
    private float unitFactor = 1f;
    private Object selected;
    private boolean moveMode, moved;

    public LazyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        zoom = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private float scale;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                scale = 1f;
                return resizer != null;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                scale *= d.getScaleFactor();
                // With the default step 1.1 a step fires once the pinch grows past 1.1 or shrinks
                // below about 0.91 since the last step, so one long pinch can cause several steps.
                if (scale > resizer.step || scale < 1 / resizer.step) {
                    resizer.zoom(scale > 1);
                    scale = 1f;
                }
                return true;
            }
        });
    }

    public interface MoveModeInformer {
        boolean canMove(boolean active);

        void onMoveMode(boolean active);
    }

    /** Keeps the unit of its list between min and max; the user changes it by pinching. */
    public class UnitResizer {
        private final float min, max;
        private float step = 1.1f;

        public UnitResizer(float min, float max, boolean flag) {
            this.min = min;
            this.max = max;
        }

        /** Called after the user changed the unit; getUnit() already returns it. */
        public void onUnitChanged(int newUnit) {
        }

        /** Called when the unit is set from code (setUnitSize). */
        public void applyUnit(int newUnit) {
        }

        public int getUnit() {
            return unit;
        }

        public void setUnitSize(int size) {
            // Unlike zoom this reports through applyUnit, so a subclass can tell a unit set from
            // code from one the user pinched.
            unit = bound(size);
            refresh(false);
            applyUnit(unit);
        }

        public void setUnitFactor(float factor) {
            unitFactor = factor;
            refresh(false);
        }

        /** The factor of one zoom step. */
        public void setZoomStep(float factor) {
            step = factor;
        }

        void zoom(boolean up) {
            // Rounding alone may not move a small unit: at 3 going up, 3 * 1.1 rounds back to 3,
            // so the step falls back to one and gives 4; at 40 it gives 44. A unit already at a
            // bound stays and nothing is reported.
            int u = Math.round(up ? unit * step : unit / step);
            if (u == unit)
                u += up ? 1 : -1;
            u = bound(u);
            if (u == unit)
                return;
            unit = u;
            refresh(false);
            onUnitChanged(u);
        }

        private int bound(int u) {
            return (int) Math.max(min, Math.min(max, u));
        }
    }

    /** Decides which items may be selected and selects them. */
    public class ItemSelector {
        public boolean canSelect(Object item) {
            return true;
        }

        public void select(Object item) {
            // A null item always passes and clears the selection; other items must pass canSelect.
            if (item == null || canSelect(item))
                mark(item);
        }

        public Object getSelected() {
            return selected;
        }
    }

    public static class RowHandler {
        public boolean select(View row, Object item) {
            return pick(row, false);
        }

        public boolean onItemSelected(View row, Object item) {
            return pick(row, true);
        }
    }

    /** Selects the row holding v (and starts move mode); false if v is in no list's row. */
    private static boolean pick(View v, boolean move) {
        // Walks up from v; when p is the rows layout of a LazyListView, v is the row itself, since
        // rows holds the rows as direct children.
        for (ViewParent p = v.getParent(); p instanceof View; v = (View) p, p = p.getParent()) {
            if (!(p.getParent() instanceof LazyListView) || ((LazyListView) p.getParent()).rows != p)
                continue;
            LazyListView list = (LazyListView) p.getParent();
            Object item = list.adapter.itemOf(v);
            if (list.selector != null)
                list.selector.select(item);
            else
                list.mark(item);
            // The selector may refuse the item, in which case selected is unchanged and the tap is
            // not taken.
            if (list.selected != item || item == null)
                return false;
            // setMoveMode can still be refused by the informer, so the result reads moveMode
            // afterwards.
            if (move)
                list.setMoveMode(true);
            return !move || list.moveMode;
        }
        return false;
    }

    public void setItems(ItemAdapter<?, ?> items) {
        // Current and pooled rows belong to the old adapter's layouts and types, so a new adapter
        // starts empty; setting the same adapter again keeps them.
        if (adapter != items) {
            if (adapter != null)
                adapter.view = null;
            rows.removeAllViews();
            pool.clear();
            rowTypes.clear();
        }
        adapter = items;
        items.view = this;
        fillGrid();
    }

    public void setUnitResizer(UnitResizer r) {
        resizer = r;
    }

    public void setSelector(ItemSelector s) {
        selector = s;
    }

    public void setMoveModeInformer(MoveModeInformer i) {
        informer = i;
    }

    /** Builds the rows for the adapter's items now, reusing each item's row where it has one. */
    public void fillGrid() {
        if (adapter == null)
            return;
        Object[] items = adapter.items();
        // Identity sets and maps: two equal but distinct items each get their own row.
        Set<Object> wanted = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        Collections.addAll(wanted, items);
        Map<Object, View> shown = new IdentityHashMap<>();
        // Going backwards keeps removeViewAt from shifting rows not yet visited. One row per item
        // is kept, and the rest go to their pool; rows A, B, C with items C, A keep C and A and
        // pool B.
        for (int i = rows.getChildCount() - 1; i >= 0; i--) {
            View row = rows.getChildAt(i);
            Object item = adapter.itemOf(row);
            if (item != null && wanted.contains(item) && !shown.containsKey(item)) {
                shown.put(item, row);
                continue;
            }
            rows.removeViewAt(i);
            pool.get(rowTypes.get(row)).add(row);
        }
        // Positions before i are already final, so a row is moved only if it is not at i; in the
        // example C moves to 0 and A then already sits at 1. Each row is rebound, so a reused row
        // shows its new item.
        for (int i = 0; i < items.length; i++) {
            View row = shown.remove(items[i]);
            if (row == null)
                row = obtain(items[i]);
            if (rows.getChildAt(i) != row) {
                if (row.getParent() == rows)
                    rows.removeView(row);
                if (row.getLayoutParams() == null)
                    row.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rows.addView(row, i);
            }
            adapter.bind(row, items[i]);
            showState(row, items[i]);
        }
    }

    private View obtain(Object item) {
        int type = adapter.type(item);
        ArrayList<View> free = pool.get(type);
        if (free == null)
            pool.put(type, free = new ArrayList<>());
        if (!free.isEmpty())
            return free.remove(free.size() - 1);
        View row = adapter.create(item);
        rowTypes.put(row, type);
        return row;
    }

    private void showState(View row, Object item) {
        // For example unit 60 with factor 1 scales the text by 1.5.
        scale(row, unit * unitFactor / BASE_UNIT);
        boolean on = item != null && item == selected;
        if (row.isSelected() != on) {
            if (row instanceof SelfScrollableContainer)
                ((SelfScrollableContainer) row).setLazySelected(on);
            else
                row.setSelected(on);
        }
        if (row instanceof MoveAware)
            ((MoveAware) row).setMoveMode(moveMode);
    }

    private static void scale(View v, float factor) {
        // An AutoSizeText is scaled as a whole; any other group passes the factor to each child.
        if (v instanceof AutoSizeText)
            ((AutoSizeText) v).scale(factor);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                scale(((ViewGroup) v).getChildAt(i), factor);
    }

    public void refresh() {
        refresh(true);
    }

    /** Applies the unit to every row; with all, the rows are also drawn again from their items. */
    public void refresh(boolean all) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            Object item = adapter.itemOf(row);
            // SelectionAware rows always handle the refresh themselves; with all, Updatable rows
            // update and the others are bound again. Scale, selection and move mode are reapplied
            // to every row.
            if (row instanceof SelectionAware)
                ((SelectionAware) row).refresh(all);
            else if (all && row instanceof Updatable)
                ((Updatable) row).update();
            else if (all)
                adapter.bind(row, item);
            showState(row, item);
        }
        requestLayout();
        invalidate();
    }

    /** Ends move mode, drops the selection and scrolls to the top. */
    public void reset() {
        setMoveMode(false);
        mark(null);
        scrollTo(0, 0);
    }

    public void setItemSize(int size) {
        unit = size;
        refresh(false);
    }

    public float getScaleItemSize() {
        return unit * unitFactor * getResources().getDisplayMetrics().density;
    }

    public RectF getScrollPadding() {
        return new RectF(rows.getPaddingLeft(), rows.getPaddingTop(), rows.getPaddingRight(),
                rows.getPaddingBottom());
    }

    public void setScrollPadding(RectF r) {
        rows.setPadding(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    private void mark(Object item) {
        selected = item;
        if (adapter != null)
            for (int i = 0; i < rows.getChildCount(); i++)
                showState(rows.getChildAt(i), adapter.itemOf(rows.getChildAt(i)));
    }

    /** In move mode a drag moves the selected item; lifting the finger ends move mode. */
    public void setMoveMode(boolean on) {
        // Turning move mode on needs a selection, and the informer may veto either direction.
        if (on == moveMode || (on && selected == null))
            return;
        if (informer != null && !informer.canMove(on))
            return;
        moveMode = on;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (!(rows.getChildAt(i) instanceof MoveAware))
                continue;
            MoveAware row = (MoveAware) rows.getChildAt(i);
            row.setMoveMode(on);
            // Only on leaving do rows learn whether any item moved; moved restarts at false for
            // the next move mode.
            if (!on)
                row.onMoved(moved);
        }
        moved = false;
        if (informer != null)
            informer.onMoveMode(on);
    }

    @SuppressWarnings("unchecked")
    private void moveTo(float y) {
        ItemList<Object> list = (ItemList<Object>) adapter.getList();
        // to is the first row whose bottom reaches y, or the last row; with bottoms 50, 100 and
        // 150, y = 120 gives 2.
        int n = rows.getChildCount();
        int to = 0;
        while (to < n - 1 && rows.getChildAt(to).getBottom() < y)
            to++;
        int from = list.indexOf(selected);
        // Nothing happens when the item is not in the list, is already at the target or the target
        // is past the list's end.
        if (from < 0 || from == to || to >= list.size())
            return;
        // Removing then inserting at to puts the item at the target index, and moved records that
        // the order changed.
        list.remove(from);
        list.add(to, selected);
        moved = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The detector sees every event before the children do, so a pinch that starts on a row
        // still zooms.
        if (resizer != null)
            zoom.onTouchEvent(e);
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return moveMode || zoom.isInProgress() || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!moveMode)
            return zoom.isInProgress() || super.onTouchEvent(e);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE)
            moveTo(e.getY() + getScrollY() - rows.getTop());
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            setMoveMode(false);
        return true;
    }
}
