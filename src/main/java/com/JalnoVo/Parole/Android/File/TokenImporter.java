package com.JalnoVo.Parole.Android.File;

import android.content.Context;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.files.local.ParoleFiles;

import java.io.File;
import java.io.IOException;

/**
 * Imports a scanned token "TOKEN[:ERSATZ]": the document for TOKEN (made in dirPath when new,
 * with a remote replik named ERSATZ) is written and becomes known by its id. With a password the
 * open document keeps it for the imported one (copySettings).
 */
public abstract class TokenImporter {
    private final File dir;
    private String systemId;

    public TokenImporter(Context ctx, String dirPath) { dir = new File(dirPath); }
    protected void copySettings(Account dst, Account src) { }
    protected void onCancel() { }
    protected boolean needsPassword() { return false; }
    protected void onImported() { }
    protected void onFinished(boolean stop) { }
    protected void onToken(String token, String ersatz) { }

    /** The id of the imported document, null before the import. */
    public String getSystemId() { return systemId; }

    public void start(String data, Object unused) {
        String[] p = data == null ? new String[] {""} : data.split(":", 2);
        String token = p[0].trim(), ersatz = p.length > 1 ? p[1] : null;
        if (token.isEmpty()) {
            onCancel();
            return;
        }
        onToken(token, ersatz);
        File f = new File(dir, token.replaceAll("[^\\w.-]", "_") + ParoleFiles.EXTENSION);
        Account src;
        try {
            if (f.isFile())
                src = Account.load(f);
            else {
                src = new Account(f);
                src.getRoot().setName(token);
                src.addReplik(token, ersatz != null ? ersatz : token, 0);
            }
            src.save();
            ParoleActivity.session.remember(src);
            if (needsPassword()) {
                copySettings(ParoleActivity.account, src);
                ParoleActivity.session.save();
            }
        } catch (IOException e) {
            onCancel();
            return;
        }
        systemId = src.getId();
        onImported();
        onFinished(false);
    }
}
