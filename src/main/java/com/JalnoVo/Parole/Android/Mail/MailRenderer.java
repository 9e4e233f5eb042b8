/*
 * Fills a mail row's sender and receiver: each identity shows its own-or-remote icon and hands its
 * address to a TextSink. Unread mails mark the row as activated.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.app.Activity;

import com.JalnoVo.Android.Widget.SelfScrollableContainer;
import com.JalnoVo.Parole.Identity;
import com.JalnoVo.Parole.Mail;
import com.JalnoVo.Parole.MailMessage;

/** Fills a mail row: sender and receiver, and the unread mark. */
public class MailRenderer {
    public MailRenderer(Activity activity) { }
    public RowBinder bind(MailMessage message, Mail mail) { return new RowBinder(mail); }

    public class RowBinder {
        private final Mail mail;

        RowBinder(Mail mail) {
            this.mail = mail;
        }

        public void bindSender(IdentityIcons icons, TextSink sink) {
            bind(mail.getSender(), icons, sink);
        }

        public void bindReceiver(IdentityIcons icons, TextSink sink) {
            bind(mail.getReceiver(), icons, sink);
        }

        /**
         * A missing identity clears the icon and passes empty text, so the row never keeps a stale
         * address.
         */
        private void bind(Identity id, IdentityIcons icons, TextSink sink) {
            icons.show(id);
            sink.onText(id == null ? "" : id.getMail());
        }

        /** Unread mails show activated. */
        public void applyTo(SelfScrollableContainer area) { area.setActivated(mail.isUnread()); }
    }

    /**
     * The receiver of an identity's address text, supplied by each caller.
     */
    public abstract static class TextSink {
        protected abstract void onText(CharSequence text);
    }
}
