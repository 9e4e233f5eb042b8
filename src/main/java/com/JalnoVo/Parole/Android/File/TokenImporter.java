package com.JalnoVo.Parole.Android.File;

import android.content.Context;
import android.util.Base64;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.files.local.ParoleFiles;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Imports a scanned document token "DOCUMENT[:ERSATZ]": DOCUMENT is the document file in URL-safe
 * Base64; it is written to dirPath as ID.treedata and becomes known by its id (ERSATZ only goes
 * to onToken). With a password the open document keeps it for the imported one (copySettings).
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
        File tmp = new File(dir, "import.tmp");
        Account src;
        try {
            Files.write(tmp.toPath(), Base64.decode(token, Base64.URL_SAFE));
            File f = new File(dir, Account.load(tmp).getId().replaceAll("[^\\w.-]", "_") + ParoleFiles.EXTENSION);
            if (!tmp.renameTo(f))
                throw new IOException("cannot write " + f);
            src = Account.load(f);
            ParoleActivity.session.remember(src);
            if (needsPassword()) {
                copySettings(ParoleActivity.account, src);
                ParoleActivity.session.save();
            }
        } catch (IOException | IllegalArgumentException e) {
            tmp.delete();
            onCancel();
            return;
        }
        systemId = src.getId();
        onImported();
        onFinished(false);
    }
}
