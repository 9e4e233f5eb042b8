package com.JalnoVo.Android.Widget;

/** A LazyListView row that redraws itself when the list is refreshed. */
public interface SelectionAware {
    void refresh(boolean allFields);
}
