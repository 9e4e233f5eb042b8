/*
 * Keeps the document chosen for each home-screen widget in a private preferences file, with the
 * widget id as key and the document path as value. Each get builds a fresh map from the stored
 * entries and remembers it, and save writes that last map back.
 */
package com.JalnoVo.Parole.Android.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.JalnoVo.Parole.Android.File.FileItem;

import java.util.HashMap;
import java.util.Map;

/** The document each home-screen widget shows, by widget id. */
public class WidgetFiles extends HashMap<Integer, FileItem> {
    private static WidgetFiles loaded;
    private final SharedPreferences store;

    private WidgetFiles(SharedPreferences store) {
        this.store = store;
        for (Map.Entry<String, ?> e : store.getAll().entrySet())
            put(Integer.valueOf(e.getKey()), new FileItem(false, (String) e.getValue()));
    }

    /** The widgets' documents as stored; save() writes back the map last got. */
    public static synchronized WidgetFiles get(Context ctx) {
        return loaded = new WidgetFiles(ctx.getApplicationContext().getSharedPreferences("widgets", Context.MODE_PRIVATE));
    }

    public static synchronized void save() {
        if (loaded == null)
            return;
        // Clearing first drops ids that were removed from the map; apply writes in the background.
        SharedPreferences.Editor e = loaded.store.edit().clear();
        for (Map.Entry<Integer, FileItem> x : loaded.entrySet())
            e.putString(x.getKey().toString(), x.getValue().getPath());
        e.apply();
    }
}
