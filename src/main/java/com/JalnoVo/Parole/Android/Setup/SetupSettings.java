/*
 * Holds setup options as public fields with defaults and keeps the most recently constructed
 * object in the static instance. Context listeners are called in the order they were added.
 */
package com.JalnoVo.Parole.Android.Setup;

import android.content.Context;

import lib.base.events.Callback;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.SettingsWriter;

import java.util.ArrayList;

public class SetupSettings {
    public Class<?> firstActivity = ActivitySetup1.class;
    public boolean enabled = true;
    public boolean autoStart = true;
    public Class<?> fallbackActivity = null;
    public Callback<ParoleActivity.ActionTarget> listener = null;
    public String dataFolderName = "Data";
    public String defaultName = null;
    public int maxEntries = 19;
    public int pageSize = 10;
    public boolean debugMode = false;
    public boolean readOnly = false;
    public boolean showTitle = true;
    public boolean enableSync = true;
    public boolean hideMenu = false;

    public boolean allowBack = true;
    public boolean showHelp = true;
    public boolean useCache = true;
    public Class<?> tourActivity = ActivityTourKeypa.class;

    public interface ContextListener {
        void onContextReady(Context ctx);
    }

    private ArrayList<SetupSettings.ContextListener> listeners = new ArrayList<SetupSettings.ContextListener>();

    static {
        // Loading the class builds one default object, so instance is set before any caller
        // constructs its own.
        new SetupSettings();
    }

    public SetupSettings() {
        // Every new object replaces the shared instance.
        SetupSettings.instance = this;
    }

    public void addListener(ContextListener l) {
        listeners.add(l);
    }

    public void notifyListeners(Context ctx) {
        // A listener added twice is called twice.
        for (ContextListener l: listeners) {
            l.onContextReady(ctx);
        }
    }

    public void applySettings(SettingsWriter out) {
        // Clears the writer and flushes it without writing any of these fields.
        out.clear();
        out.flush();
    }

    public static SetupSettings instance;
}
