/*
 * Keeps the app's settings in one private SharedPreferences store, which init opens and ParoleApp
 * sets up before any screen starts. Each setting is a typed key with a default. get returns the
 * stored value, or the default when the key is absent. set writes a value by its runtime type and
 * removes the key for null. Int arrays such as roleOrder are stored as comma-joined strings and
 * split back on reading.
 */
package com.JalnoVo.Parole.Android;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's preferences, kept in SharedPreferences. */
public class Prefs {
    /** Seconds, used while no duration is stored. */
    public static float defaultDuration = 30f;

    private static SharedPreferences store;

    public static void init(Context ctx) {
        // The application context is used rather than the caller's. get and set both read this
        // field, so init must run first.
        store = ctx.getApplicationContext().getSharedPreferences("parole", Context.MODE_PRIVATE);
    }

    public static class AppSettings<T> {
        public static final AppSettings<Float> duration = new AppSettings<>("duration", 0f);
        public static final AppSettings<Integer> unitSize = new AppSettings<>("unitSize", 40);
        public static final AppSettings<int[]> roleOrder = new AppSettings<>("roleOrder", null);
        public static final AppSettings<Boolean> tourCompleted = new AppSettings<>("tourCompleted", false);
        public static final AppSettings<Boolean> lightTheme = new AppSettings<>("lightTheme", false);
        public static final AppSettings<Integer> itemSize = new AppSettings<>("itemSize", 50);
        public static final AppSettings<Boolean> fileChanged = new AppSettings<>("fileChanged", false);
        public static final AppSettings<Integer> fileListUnit = new AppSettings<>("fileListUnit", 40);
        public static final AppSettings<Integer> mailListUnit = new AppSettings<>("mailListUnit", 40);
        public static final AppSettings<Boolean> mailDateLong = new AppSettings<>("mailDateLong", false);
        public static final AppSettings<Integer> felderUnitSize = new AppSettings<>("felderUnitSize", 40);
        public static final AppSettings<Integer> replikUnitSize = new AppSettings<>("replikUnitSize", 40);
        /** Seconds a parole keeps a document unlocked. */
        public static final AppSettings<Float> paroleTime = new AppSettings<>("paroleTime", 300f);
        public static final AppSettings<String> videoDocumentId = new AppSettings<>("videoDocumentId", null);
        public static final AppSettings<String> videoFolder = new AppSettings<>("videoFolder", "/");
        public static final AppSettings<Integer> videoUnitSize = new AppSettings<>("videoUnitSize", 50);
        public static final AppSettings<Integer> lastScreen = new AppSettings<>("lastScreen", 0);
        public static final AppSettings<Boolean> easyModeSetting = new AppSettings<>("easyMode", false);
        public static final AppSettings<Boolean> fileCleanup = new AppSettings<>("fileCleanup", true);
        public static final AppSettings<Boolean> qrEnabled = new AppSettings<>("qrEnabled", true);
        /** 1: documents marked for sync go to the sync server. */
        public static final AppSettings<Integer> syncMode = new AppSettings<>("syncMode", 0);
        /** host:port of the sync server. */
        public static final AppSettings<String> syncServer = new AppSettings<>("syncServer", "127.0.0.1:8731");

        private final String key;
        private final T def;

        /**
         * Package-private, so the settings are exactly the ones declared above. key is the
         * SharedPreferences key, and def is what get returns while that key is absent.
         */
        AppSettings(String key, T def) {
            this.key = key;
            this.def = def;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            // Reading through getAll gives null for a missing key instead of a typed default,
            // which lets def be null or of any type.
            Object v = store.getAll().get(key);
            if (v == null)
                return def;
            // Only roleOrder is parsed back: "3,1,2" becomes {3, 1, 2}, and an empty string
            // becomes an empty array, because splitting "" yields one empty part that parseInt
            // rejects.
            if (this == roleOrder && v instanceof String) {
                String[] p = ((String) v).isEmpty() ? new String[0] : ((String) v).split(",");
                int[] r = new int[p.length];
                for (int i = 0; i < p.length; i++)
                    r[i] = Integer.parseInt(p[i]);
                return (T) r;
            }
            // The cast is unchecked, so a stored type that does not match T fails where the caller
            // uses the result.
            return (T) v;
        }

        public void set(T v) {
            SharedPreferences.Editor e = store.edit();
            // Removing the key makes the next get return the default again.
            if (v == null)
                e.remove(key);
            else if (v instanceof Integer)
                e.putInt(key, (Integer) v);
            else if (v instanceof Float)
                e.putFloat(key, (Float) v);
            else if (v instanceof Boolean)
                e.putBoolean(key, (Boolean) v);
            else if (v instanceof int[]) {
                // Joins the ints with commas and no trailing separator, e.g. {3, 1, 2} gives
                // "3,1,2", the form get splits back.
                StringBuilder b = new StringBuilder();
                for (int i : (int[]) v)
                    b.append(b.length() > 0 ? "," : "").append(i);
                e.putString(key, b.toString());
            } else
                e.putString(key, v.toString());
            // apply writes to disk in the background, but the in-memory store already holds the
            // value, so a following get sees it.
            e.apply();
        }
    }
}
