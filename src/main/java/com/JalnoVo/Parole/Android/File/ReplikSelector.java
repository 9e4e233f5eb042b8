package com.JalnoVo.Parole.Android.File;

import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Replik;

/** Selecting a replik row makes it the replik whose nick name is edited. */
public class ReplikSelector extends LazyListView.ItemSelector {
    private final ActivityReplikList activity;

    public ReplikSelector(ActivityReplikList activity, LazyListView list) {
        list.super();
        this.activity = activity;
    }

    @Override
    public void select(Object item) {
        super.select(item);
        activity.setSelectedReplik(item instanceof Replik ? (Replik) item : null);
    }
}
