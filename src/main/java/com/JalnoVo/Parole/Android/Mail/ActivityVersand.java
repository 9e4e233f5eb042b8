package com.JalnoVo.Parole.Android.Mail;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Mail;
import com.JalnoVo.Parole.MailMessage;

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
}
