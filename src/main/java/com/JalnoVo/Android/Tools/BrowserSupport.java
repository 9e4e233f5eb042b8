package com.JalnoVo.Android.Tools;

/** Whether the platform offers the browser's bookmarks (android.provider.Browser, before API 23). */
public class BrowserSupport {
    public static boolean isAvailable() {
        try {
            android.provider.Browser.class.getField("BOOKMARKS_URI");
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }
}
