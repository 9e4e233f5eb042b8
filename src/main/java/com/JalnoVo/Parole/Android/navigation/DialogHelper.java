package com.JalnoVo.Parole.Android.navigation;

import android.view.View;

import com.JalnoVo.Parole.Android.Mail.ActivityMailThread;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.MailMessage;

public class DialogHelper {
    /** Opens the message's thread from a view of some screen. */
    public static void open(View from, MailMessage message) {
        ParoleActivity.start(from.getContext(), ActivityMailThread.class, message);
    }
}
