package com.JalnoVo.Parole.Android;

import android.content.Context;

/** Where the app's packaged files are reached by URL. */
public class AppPaths {
    private final String root;

    AppPaths(Context ctx) {
        root = "jar:file:" + ctx.getPackageCodePath() + "!";
    }

    /** URL of the package root; the raw resources lie under root + "/res/raw/". */
    public String getRoot() { return root; }
}
