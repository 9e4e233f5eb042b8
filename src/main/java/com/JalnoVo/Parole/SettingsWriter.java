package com.JalnoVo.Parole;

import android.content.SharedPreferences;

/** Writes settings to the app's preferences: clear() empties them, flush() commits. */
public class SettingsWriter {
    private final SharedPreferences.Editor editor;

    public SettingsWriter(SharedPreferences prefs) { editor = prefs.edit(); }

    public void clear() { editor.clear(); }
    public void flush() { editor.commit(); }
}
