/*
 * Represents one known document file by its path. Most of its state is read live from the file
 * system and the rest is cached. check loads the document to learn its status, error, mail and
 * server flags, while toJson and fromJson persist the fields the user sets.
 */
package com.JalnoVo.Parole.Android.File;

import com.JalnoVo.Parole.Account;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * An entry of the document list. Type 3: the file is there; type 2: it is not (not downloaded).
 * Status is 0 until check() has read the file, then its type, or 1 for an unreadable file.
 */
public class FileItem {
    private String path;
    private String label;
    private final boolean quickAttach;
    private boolean deleted, master, syncIncluded, mailChecked = true;
    private byte relation, status;
    private String error;
    private boolean mail, onServer;
    public boolean editable = true;

    public FileItem(boolean quickAttach, String path) {
        this.quickAttach = quickAttach;
        this.path = path;
    }

    /** Reads the document: its error, and whether it has mail or a server. */
    void check() {
        // The status takes the type first. A missing file leaves status 2 and is not opened. A
        // present file gets 3, unless loading it throws, which sets 1 and keeps the exception
        // message.
        status = (byte) getType();
        error = null;
        if (status != 3)
            return;
        try {
            Account a = Account.load(new File(path));
            // mail and onServer are updated only for a file that loads. For a missing or failing
            // file they keep the values from an earlier check.
            mail = a.mailbox.exists();
            onServer = a.isOnline();
        } catch (IOException e) {
            status = 1;
            error = e.getMessage();
        }
    }

    public int getType() { return new File(path).isFile() ? 3 : 2; }
    public byte getStatus() { return status; }
    public String getError() { return error; }
    public String getInfo() { return isReadOnly() && getType() == 3 ? "read-only" : null; }
    public String getPath() { return path; }

    public String getName() {
        if (label != null)
            return label;
        String n = new File(path).getName();
        int p = n.lastIndexOf('.');
        // A set label takes precedence. Otherwise the extension is cut only at a dot after the
        // first character: "notes.pw" gives "notes", while ".pw" stays ".pw".
        return p > 0 ? n.substring(0, p) : n;
    }

    void setLabel(String label) { this.label = label; }

    /** Renames the file in its folder; false if that failed. */
    boolean rename(String name) {
        File f = new File(path);
        // The old extension is kept, dot included: renaming "a.pw" to "b" targets "b.pw" in the
        // same folder.
        String ext = f.getName().contains(".") ? f.getName().substring(f.getName().lastIndexOf('.')) : "";
        File to = new File(f.getParentFile(), name + ext);
        // An existing target is never overwritten. On success the path moves to the new file and
        // any label is dropped, so the name then comes from the new file.
        if (to.exists() || !f.renameTo(to))
            return false;
        path = to.getPath();
        label = null;
        return true;
    }

    public String getDisplayPath() { return getLocation().getDisplayPath(); }

    public void reset() {
        status = 0;
        error = null;
    }

    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean d) { deleted = d; }
    public FileLocation getLocation() { return FileLocation.of(path); }
    public long getTime() { return new File(path).lastModified(); }
    public byte getRelation() { return relation; }
    public void setRelation(byte r) { relation = r; }
    public boolean isAvailable() { return new File(path).canRead(); }
    public boolean isMasterFile() { return master; }
    void markMaster() { master = true; }
    public boolean isReadOnly() { return !new File(path).canWrite(); }
    public boolean isMail() { return mail; }
    public boolean isMailChecked() { return mailChecked; }
    public boolean isOnServer() { return onServer; }
    public boolean isQuickAttach() { return quickAttach; }
    public boolean isSyncIncluded() { return syncIncluded; }
    public void setSyncIncluded(boolean s) { syncIncluded = s; }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("path", path).put("label", label).put("attached", quickAttach).put("master", master)
                .put("sync", syncIncluded).put("mailChecked", mailChecked).put("relation", relation);
    }

    /**
     * Missing keys give defaults: not attached, no label, not master, not synced, mail checked and
     * relation 0. status, error, mail, onServer and editable are not stored, so they keep their
     * initial values until set again.
     */
    static FileItem fromJson(JSONObject o) {
        FileItem f = new FileItem(o.optBoolean("attached"), o.optString("path"));
        f.label = o.optString("label", null);
        f.master = o.optBoolean("master");
        f.syncIncluded = o.optBoolean("sync");
        f.mailChecked = o.optBoolean("mailChecked", true);
        f.relation = (byte) o.optInt("relation");
        return f;
    }
}
