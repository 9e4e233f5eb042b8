package com.JalnoVo.Parole.Android;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.File.FileList;
import com.JalnoVo.Parole.ParoleTarget;
import com.JalnoVo.Parole.files.local.ParoleFiles;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

/**
 * The open document (ParoleActivity.account) and its parole: a document opened with a parole
 * time locks (closes) when the app was paused longer than that. Documents are found by path or
 * by id; the ids of documents seen are kept in SharedPreferences.
 */
public class AppSession {
    public static final AppSession current = new AppSession();

    public ParoleTarget target;
    public String documentId;
    public String currentPath;
    public boolean storageRequired;
    public boolean permissionAsked;
    public boolean editable = true;
    /** Set when the parole ran out and the document was closed. */
    public boolean locked;

    private Context context;
    private String selectedPath;
    private boolean selectedReadOnly;
    private int selectedParole;
    private int paroleMs;
    private long pausedAt;

    void init(Context ctx) { context = ctx.getApplicationContext(); }
    public Context context() { return context; }

    private SharedPreferences index() {
        return context.getSharedPreferences("documents", Context.MODE_PRIVATE);
    }

    /** Opens the document file at path; then it is ParoleActivity.account. */
    public void open(String path, String password, int paroleMs, boolean readOnly, boolean remember) {
        try {
            use(Account.load(new File(path)), paroleMs, readOnly);
        } catch (IOException e) {
            Log.w("AppSession", "open " + path, e);
        }
    }

    /** Makes account the open document; it joins the document list. */
    public void use(Account account, int paroleMs, boolean readOnly) {
        Account old = ParoleActivity.account;
        if (old != null && old != account)
            save();
        ParoleActivity.account = account;
        currentPath = account.getFile().getPath();
        documentId = account.getId();
        editable = !readOnly && (!account.getFile().exists() || account.getFile().canWrite());
        storageRequired = needsStorage();
        this.paroleMs = paroleMs;
        locked = false;
        remember(account);
        if (context != null)
            FileList.store(context, currentPath, false);
    }

    /** A document outside the app's own folder needs the storage permission, until it is granted. */
    private boolean needsStorage() {
        return context != null && currentPath != null && !currentPath.startsWith(context.getFilesDir().getParent())
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /** Records where the document with that id lives. */
    public void remember(Account account) {
        if (context != null)
            index().edit().putString(account.getId(), account.getFile().getPath()).apply();
    }

    /** The file of the document with that id, or null. */
    public String pathOf(String id) {
        if (id == null || context == null)
            return null;
        String p = index().getString(id, null);
        if (p != null && new File(p).isFile())
            return p;
        File[] files = context.getFilesDir().listFiles(ParoleFiles.documentFilter);
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                Account a = Account.load(files[i]);
                remember(a);
                if (id.equals(a.getId()))
                    return files[i].getPath();
            } catch (IOException e) {
                // not a document
            }
        }
        return null;
    }

    /** Chooses the document to switch to; apply() switches. */
    public void select(String documentId, String password, int paroleMs, boolean readOnly, boolean remember) {
        selectedPath = pathOf(documentId);
        selectedParole = paroleMs;
        selectedReadOnly = readOnly;
    }

    public void apply() {
        String p = selectedPath;
        selectedPath = null;
        if (p == null)
            return;
        if (ParoleActivity.account != null && p.equals(currentPath))
            use(ParoleActivity.account, selectedParole, selectedReadOnly);
        else
            open(p, null, selectedParole, selectedReadOnly, true);
    }

    /** Starts a parole for the document systemId and opens it. */
    public void start(String systemId, String secret, int paroleMs, boolean readOnly, boolean remember) {
        target = new ParoleTarget(systemId, System.currentTimeMillis());
        select(systemId, secret, paroleMs, readOnly, remember);
        apply();
    }

    public boolean isActive() {
        return ParoleActivity.account != null && ParoleActivity.account.isOpen();
    }

    /** Writes the open document if it changed. */
    public void save() {
        Account a = ParoleActivity.account;
        if (a == null || !a.isChanged() || !editable)
            return;
        try {
            a.save();
        } catch (IOException e) {
            Log.e("AppSession", "save", e);
        }
    }

    public void onActivityPaused() {
        save();
        pausedAt = System.currentTimeMillis();
    }

    /** Locks the document when the parole ran out while the app was paused. */
    public void onActivityResumed() {
        storageRequired = needsStorage();
        if (paroleMs <= 0 || pausedAt == 0 || System.currentTimeMillis() - pausedAt <= paroleMs || !isActive())
            return;
        save();
        ParoleActivity.account.close();
        ParoleActivity.account = null;
        locked = true;
    }
}
