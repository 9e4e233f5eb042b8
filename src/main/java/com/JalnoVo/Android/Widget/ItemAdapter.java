package com.JalnoVo.Android.Widget;

import android.view.LayoutInflater;
import android.view.View;

import lib.base.collections.ItemList;

/**
 * Binds the items of an ItemList to rows of a LazyListView. Every change of the list shows in the
 * list view at once.
 */
public abstract class ItemAdapter<T, V extends View> {
    LazyListView view;
    private ItemList<T> list;
    private final ItemList.Listener listener = new ItemList.Listener() {
        @Override
        public void onListChanged() {
            if (view != null)
                view.fillGrid();
        }
    };

    /** The item a row shows. */
    protected abstract T getItem(V row);

    /** Shows the item in a row, which may have shown another item before. */
    protected abstract void bindView(V row, T item);

    /** The default inflates getLayoutId(item). */
    @SuppressWarnings("unchecked")
    protected V createView(T item) {
        return (V) LayoutInflater.from(view.getContext()).inflate(getLayoutId(item), view.rows, false);
    }

    protected int getLayoutId(T item) {
        return 0;
    }

    /** Rows are reused only for items of the same type. */
    protected int getViewType(T item) {
        return 0;
    }

    public void setList(ItemList<T> items) {
        if (list != null)
            list.removeListener(listener);
        list = items;
        if (items != null)
            items.addListener(listener);
        listener.onListChanged();
    }

    public ItemList<T> getList() {
        return list;
    }

    Object[] items() {
        return list == null ? new Object[0] : list.toArray(new Object[0]);
    }

    @SuppressWarnings("unchecked")
    Object itemOf(View row) {
        return getItem((V) row);
    }

    @SuppressWarnings("unchecked")
    int type(Object item) {
        return getViewType((T) item);
    }

    @SuppressWarnings("unchecked")
    View create(Object item) {
        return createView((T) item);
    }

    @SuppressWarnings("unchecked")
    void bind(View row, Object item) {
        bindView((V) row, (T) item);
    }
}
