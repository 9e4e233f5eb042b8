package com.JalnoVo.Android.Widget;

/** A LazyListView row that follows the list's move mode. */
public interface MoveAware {
    /** Move mode ended; changed tells whether items were moved. */
    default void onMoved(boolean changed) {
    }

    default void setMoveMode(boolean moveMode) {
    }
}
