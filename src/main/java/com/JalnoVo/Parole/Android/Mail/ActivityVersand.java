package com.JalnoVo.Parole.Android.Mail;

import android.os.Bundle;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Mail;
import com.JalnoVo.Parole.MailMessage;
import com.JalnoVo.TreeData.R;

/** The sending of one mail of a message. */
public class ActivityVersand extends ParoleActivity {

    public static class Request {
        public final MailMessage message;
        public final Mail mail;

        public Request(MailMessage message, Mail mail) {
            this.message = message;
            this.mail = mail;
        }
    }

    /**
     * The mail's row of the send list, drawn as on wide screens: its receiver, its state and the
     * flags to set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object data = getData("data");
        if (!(data instanceof Request)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_versand);
        MailControl control = (MailControl) getFragmentManager().findFragmentById(R.id.av_control);
        control.setShowActions(false);
        control.setMail(((Request) data).message, ((Request) data).mail);
    }
}
