package com.JalnoVo.Parole.Android.File;

import android.content.Context;

import java.io.File;

/** A folder holding document files. */
public class FileLocation {
    private static String appRoot;
    public final String path;

    public FileLocation(String path) { this.path = path; }

    /** Remembers the app's own folder, which paths are shown relative to. */
    public static void init(Context ctx) { appRoot = ctx.getFilesDir().getPath(); }
    public static FileLocation empty() { return new FileLocation("/"); }

    /** path, or "~/..." below the app's folder. */
    public String getDisplayPath() {
        return appRoot != null && path.startsWith(appRoot) ? "~" + path.substring(appRoot.length()) : path;
    }

    static FileLocation of(String filePath) {
        String p = new File(filePath).getParent();
        return p == null ? empty() : new FileLocation(p);
    }
}
