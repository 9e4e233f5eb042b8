package com.JalnoVo.Parole.Android;

import android.app.Application;

/** The app's process: preferences, session and paths are ready before any screen starts. */
public class ParoleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.init(this);
        AppSession.current.init(this);
        ParoleActivity.appPaths = new AppPaths(this);
    }
}
