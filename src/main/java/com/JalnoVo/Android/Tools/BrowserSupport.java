package com.JalnoVo.Android.Tools;

/** Whether the platform offers the browser's bookmarks (android.provider.Browser, before API 23). */
public class BrowserSupport {
    public static boolean isAvailable() {
        return android.os.Build.VERSION.SDK_INT < 23;
    }
}
