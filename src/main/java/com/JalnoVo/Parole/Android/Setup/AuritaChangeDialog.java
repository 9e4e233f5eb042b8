/*
 * Dialog showing the dialog_change2aurita layout under the c2a_title string; its OK button only
 * dismisses it, and ContextHelper.prepare runs on the dialog's context once the button is wired.
 */
package com.JalnoVo.Parole.Android.Setup;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.JalnoVo.Android.Tools.DialogManager;
import com.JalnoVo.Parole.Android.Tools.ContextHelper;
import com.JalnoVo.TreeData.R;

public final class AuritaChangeDialog extends Dialog {
    public AuritaChangeDialog(DialogManager dialogs) {
        super(dialogs.getContext());
        setContentView(R.layout.dialog_change2aurita);
        setTitle(R.string.c2a_title);
        Button button = (Button) findViewById(R.id.c2a_btnOk);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });
        ContextHelper.prepare(getContext());
    }
}
