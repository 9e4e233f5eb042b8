/*
 * Sends documents to the sync server by HTTP PUT, each on its own thread. An activity must call
 * attach before start. start does nothing without the stored application context or when the sync
 * mode setting is not 1. Otherwise it puts each listed document that is marked for sync and
 * available under files/ and its account id, and SyncMessage uses put for its channel.
 */
package com.JalnoVo.Parole.Android.Sync;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.File.FileItem;
import com.JalnoVo.Parole.Android.File.FileList;
import com.JalnoVo.Parole.Android.Prefs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Talks to the sync server (Prefs syncServer): in sync mode 1 each document marked for sync is put
 * there under its id.
 */
public class SyncService {
    public static final SyncService instance = new SyncService();
    public final Prefs.AppSettings<Integer> mode = Prefs.AppSettings.syncMode;
    private Context context;

    /**
     * Keeps the application context rather than the activity, so the singleton does not hold on to
     * a screen.
     */
    public void attach(Activity a) { context = a.getApplicationContext(); }

    public void start() {
        if (context == null || mode.get() != 1)
            return;
        for (FileItem f : FileList.load(context))
            if (f.isSyncIncluded() && f.isAvailable())
                try {
                    // The document is read twice: once as an Account to get its id, and once as
                    // raw bytes, which are what gets sent.
                    put("files/" + Account.load(new File(f.getPath())).getId(), Files.readAllBytes(new File(f.getPath()).toPath()));
                } catch (IOException e) {
                    Log.w("SyncService", f.getPath(), e);
                }
    }

    /** HTTP PUT of data to path on the sync server, in the background. */
    void put(final String path, final byte[] data) {
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://" + Prefs.AppSettings.syncServer.get() + "/" + path).openConnection();
                c.setRequestMethod("PUT");
                c.setDoOutput(true);
                try (OutputStream o = c.getOutputStream()) {
                    o.write(data);
                }
                // Any status outside 200 to 299 is only logged; the caller never learns that a put
                // failed.
                if (c.getResponseCode() / 100 != 2)
                    Log.w("SyncService", path + ": " + c.getResponseCode());
                c.disconnect();
            } catch (IOException e) {
                Log.w("SyncService", path, e);
            }
        }).start();
    }
}
