package com.JalnoVo.Android.Widget;

/** A LazyListView row that redraws itself from its item when the list is refreshed. */
public interface Updatable {
    void update();
}
