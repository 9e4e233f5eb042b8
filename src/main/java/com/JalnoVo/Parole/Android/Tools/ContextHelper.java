package com.JalnoVo.Parole.Android.Tools;

import android.content.Context;

/** Keeps the application context of the last prepared context for code that has none. */
public class ContextHelper {
    public static Context appContext;

    public static void prepare(Context ctx) {
        if (ctx != null) appContext = ctx.getApplicationContext();
    }
}
