package com.JalnoVo.Parole.Android.File;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.util.Base64;
import android.widget.EditText;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.files.local.ParoleFiles;
import com.JalnoVo.TreeData.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Imports a scanned document token "DOCUMENT[:ERSATZ]": DOCUMENT is the document file in URL-safe
 * Base64; it is written to dirPath as ID.treedata and becomes known by its id (ERSATZ only goes
 * to onToken). A code with a password is imported only after the user typed it; the open document
 * keeps it for the imported one (copySettings).
 */
public abstract class TokenImporter {
    private final Context ctx;
    private final File dir;
    private String systemId;

    public TokenImporter(Context ctx, String dirPath) {
        this.ctx = ctx;
        dir = new File(dirPath);
    }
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
            src = Account.load(tmp);
        } catch (IOException | IllegalArgumentException e) {
            cancel(tmp);
            return;
        }
        if (needsPassword())
            askPassword(tmp, src);
        else
            store(tmp, src.getId());
    }

    private void cancel(File tmp) {
        tmp.delete();
        onCancel();
    }

    /** The import goes on only when the user types the code's password (as copySettings hands it on). */
    private void askPassword(final File tmp, final Account src) {
        Account probe = new Account(new File(dir, "probe"));
        copySettings(probe, src);
        final String expected = probe.getEntry(src.getId()).getPassword();
        final EditText field = new EditText(ctx);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(ctx).setTitle(R.string.asq_password).setView(field)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (field.getText().toString().equals(expected))
                        store(tmp, src.getId());
                    else
                        askPassword(tmp, src);
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> cancel(tmp))
                .setOnCancelListener(d -> cancel(tmp)).show();
    }

    private void store(File tmp, String id) {
        Account src;
        try {
            File f = new File(dir, id.replaceAll("[^\\w.-]", "_") + ParoleFiles.EXTENSION);
            if (!tmp.renameTo(f))
                throw new IOException("cannot write " + f);
            src = Account.load(f);
            ParoleActivity.session.remember(src);
            if (needsPassword()) {
                copySettings(ParoleActivity.account, src);
                ParoleActivity.session.save();
            }
        } catch (IOException e) {
            cancel(tmp);
            return;
        }
        systemId = src.getId();
        onImported();
        onFinished(false);
    }
}
