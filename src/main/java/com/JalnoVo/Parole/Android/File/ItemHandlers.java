/*
 * Holds three shared static handlers, one each for file selections, file deletions and folders to
 * open.
 */
package com.JalnoVo.Parole.Android.File;

import android.view.View;

import com.JalnoVo.Android.Tools.ItemHandler;
import com.JalnoVo.Parole.Android.ParoleActivity;

/** Where the file list hands its selections. */
public class ItemHandlers {
    public static final ItemHandler<FileItem> selectHandler = new ItemHandler<>();
    public static final ItemHandler<FileItem> deleteHandler = new ItemHandler<>();
    /** Without a handler of its own, a folder opens in the file selection (request 1211). */
    public static final ItemHandler<FileLocation> openHandler = new ItemHandler<FileLocation>() {
        @Override
        public boolean onItemSelected(View source, FileLocation location) {
            // When the base handling returns true, the folder counts as handled. Otherwise the
            // current activity starts a single-selection file request at that folder with filter
            // 1. The result is false when there is no current activity or no folder.
            if (super.onItemSelected(source, location))
                return true;
            ParoleActivity a = ParoleActivity.current;
            if (a == null || location == null)
                return false;
            ActivityFileSelect.SelectRequest rq = new ActivityFileSelect.SelectRequest();
            rq.startPath.set(location.path);
            rq.filterNr.set(1);
            rq.multiSelect.set(Boolean.FALSE);
            a.startRequest(1211, rq);
            return true;
        }
    };
}
