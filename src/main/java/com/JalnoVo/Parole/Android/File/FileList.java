package com.JalnoVo.Parole.Android.File;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.JalnoVo.Parole.Android.ParoleActivity;

import lib.base.collections.ItemList;

import org.json.JSONArray;
import org.json.JSONException;

/** The document files the user knows, kept in SharedPreferences. */
public class FileList extends ItemList<FileItem> {
    private final SharedPreferences store;
    private String committed;

    private FileList(SharedPreferences store) { this.store = store; }

    public static FileList load(Context ctx) {
        FileList l = new FileList(ctx.getSharedPreferences("files", Context.MODE_PRIVATE));
        l.readStored();
        return l;
    }

    /** Adds the stored entries this list lacks, such as those another screen stored since it was read. */
    public void readStored() {
        try {
            JSONArray a = new JSONArray(store.getString("list", "[]"));
            for (int i = 0; i < a.length(); i++) {
                FileItem f = FileItem.fromJson(a.getJSONObject(i));
                if (find(f.getPath()) == null)
                    add(f);
            }
        } catch (JSONException e) {
            Log.w("FileList", "load", e);
        }
    }

    /** Stores the document at path in the list, marked as the master copy when master is set. */
    public static void store(Context ctx, String path, boolean master) {
        FileList l = load(ctx);
        l.add(false, path);
        if (master)
            l.find(path).markMaster();
        l.commit();
        l.save();
    }

    private FileItem find(String path) {
        for (FileItem f : this)
            if (f.getPath().equals(path))
                return f;
        return null;
    }

    /** The entry of the open document, or null. */
    public FileItem getCurrent() {
        return ParoleActivity.session.currentPath == null ? null : find(ParoleActivity.session.currentPath);
    }

    public void addEntry(String path, String label, boolean attached) {
        if (path == null)
            return;
        FileItem f = find(path);
        if (f == null)
            add(f = new FileItem(attached, path));
        if (label != null)
            f.setLabel(label);
    }

    public void add(boolean attached, String path) { addEntry(path, null, attached); }

    /** Reads every entry's file again, then redraws. */
    @Override
    public void refresh() {
        for (FileItem f : this)
            f.check();
        super.refresh();
    }

    /** Takes the entries as they are now for the next save. */
    public void commit() {
        JSONArray a = new JSONArray();
        try {
            for (FileItem f : this)
                a.put(f.toJson());
        } catch (JSONException e) {
            Log.e("FileList", "commit", e);
        }
        committed = a.toString();
    }

    public void save() {
        if (committed != null)
            store.edit().putString("list", committed).apply();
    }
}
