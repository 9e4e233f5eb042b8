package com.JalnoVo.Android.Tools;

import android.view.View;

/** Hands a selected item to the Handler that the source view's activity registered. */
public class ItemHandler<T> {
    /** Registers itself with (and is kept by) the activity. */
    public abstract class Handler {
        public Handler(DialogActivity activity) {
            activity.handlers.put(ItemHandler.this, this);
        }

        /** @return true if handled */
        public abstract boolean onItemSelected(T item);
    }

    /** @return the handler's result, false if the source's activity has none */
    @SuppressWarnings("unchecked")
    public boolean onItemSelected(View source, T item) {
        DialogActivity activity = DialogManager.activityOf(source.getContext());
        Object h = activity == null ? null : activity.handlers.get(this);
        return h != null && ((Handler) h).onItemSelected(item);
    }
}
