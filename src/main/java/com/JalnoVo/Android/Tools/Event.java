package com.JalnoVo.Android.Tools;

import android.view.View;

import java.util.HashMap;

/** An event raised from a view; it goes to the handler registered for that view or a parent. */
public class Event<T> {
    @SuppressWarnings("unchecked")
    private HashMap<View, Handler> handlersOf(View view, boolean create) {
        DialogActivity a = DialogManager.activityOf(view.getContext());
        HashMap<View, Handler> m = a == null ? null : (HashMap<View, Handler>) a.handlers.get(this);
        if (m == null && create) a.handlers.put(this, m = new HashMap<>());
        return m;
    }

    /** Registers itself for scope, kept by scope's activity. */
    public abstract class Handler {
        public Handler(View scope) {
            handlersOf(scope, true).put(scope, this);
        }

        /** @return true if handled */
        public abstract boolean handle(T value);
    }

    /** Innermost handler first, until one handles value; false if none did. */
    public boolean raise(View source, T value) {
        HashMap<View, Handler> m = handlersOf(source, false);
        for (Object v = source; m != null && v instanceof View; v = ((View) v).getParent()) {
            Handler h = m.get(v);
            if (h != null && h.handle(value)) return true;
        }
        return false;
    }
}
