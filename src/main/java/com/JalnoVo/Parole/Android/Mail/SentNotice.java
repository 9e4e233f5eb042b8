package com.JalnoVo.Parole.Android.Mail;

import android.widget.Toast;

import com.JalnoVo.Android.Tools.DialogManager;
import com.JalnoVo.TreeData.R;

/** Tells the user that mails were sent. */
public class SentNotice {
    public SentNotice(DialogManager host) {
        Toast.makeText(host.getContext(), R.string.app_sent, Toast.LENGTH_SHORT).show();
    }
}
