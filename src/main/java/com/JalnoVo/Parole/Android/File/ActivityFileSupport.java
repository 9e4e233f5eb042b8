package com.JalnoVo.Parole.Android.File;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Prefs;

import java.io.File;

/** Base of the screens that pick or create document files; they work without an open document. */
public class ActivityFileSupport extends ParoleActivity {
    public final Storage storage = new Storage();
    public final FilePrefs prefs = new FilePrefs();

    @Override
    protected boolean isAccountRequired() { return false; }

    /** Opens the document file in the session. */
    public void openFile(String path, String type) { session.open(path, null, 0, false, true); }

    public class Storage {
        /** Where the app keeps its document files. */
        public File getDirectory() { return getFilesDir(); }
    }

    public static class FilePrefs {
        public boolean isFileCleanupEnabled() { return Prefs.AppSettings.fileCleanup.get(); }
        public boolean isQrEnabled() { return Prefs.AppSettings.qrEnabled.get(); }
    }

    /** A text field with OK and Cancel; ok gets the trimmed text when it is not empty. */
    protected LinearLayout textForm(final EditText field, final View.OnClickListener ok, final View.OnClickListener cancel) {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(field);
        LinearLayout buttons = new LinearLayout(this);
        Button b = new Button(this);
        b.setText(android.R.string.ok);
        b.setOnClickListener(v -> {
            if (!field.getText().toString().trim().isEmpty())
                ok.onClick(v);
        });
        buttons.addView(b);
        b = new Button(this);
        b.setText(android.R.string.cancel);
        b.setOnClickListener(cancel);
        buttons.addView(b);
        form.addView(buttons);
        return form;
    }

    /** Renames a listed document file. */
    public class RenameDialog extends Dialog {
        public RenameDialog(final FileItem file) {
            super(ActivityFileSupport.this);
            final EditText name = new EditText(getContext());
            name.setText(file.getName());
            setContentView(textForm(name, v -> {
                // The open document is saved first and then reopened under its new name.
                boolean open = file.getPath().equals(session.currentPath);
                if (open)
                    session.save();
                if (file.rename(name.getText().toString().trim()) && open)
                    session.open(file.getPath(), null, 0, !session.editable, true);
                dismiss();
            }, v -> dismiss()));
        }
    }
}
