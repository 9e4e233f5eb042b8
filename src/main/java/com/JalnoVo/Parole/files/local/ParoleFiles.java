package com.JalnoVo.Parole.files.local;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;

/** Where documents live outside the app, and how their files are named. */
public class ParoleFiles {
    public static final String EXTENSION = ".treedata";

    public static final FileFilter documentFilter = f -> f.isFile() && f.getName().endsWith(EXTENSION);

    /** The shared external storage, or null while it is not mounted. */
    public static File getExternalDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return null;
        return Environment.getExternalStorageDirectory();
    }
}
