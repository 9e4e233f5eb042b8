package com.JalnoVo.Parole.Android.storage;

import android.content.Context;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.TreeData.R;

import java.io.File;
import java.util.ArrayList;

/** The storages holding an app folder: the device's own first, then the external ones. */
public class StorageRoots {

    public static class StorageRoot {
        /** The folder that holds the app's "files" folder. */
        public final String path;
        public final String label;

        StorageRoot(String path, String label) {
            this.path = path;
            this.label = label;
        }
    }

    public static ArrayList<StorageRoot> getRoots() {
        ArrayList<StorageRoot> roots = new ArrayList<>();
        Context c = ParoleActivity.session.context();
        if (c == null)
            return roots;
        roots.add(new StorageRoot(c.getFilesDir().getParent(), c.getString(R.string.afs_prefixInternal)));
        File[] ext = c.getExternalFilesDirs(null);
        for (int i = 0; i < ext.length; i++)
            if (ext[i] != null)
                roots.add(new StorageRoot(ext[i].getParent(), "SD" + (i + 1)));
        return roots;
    }
}
