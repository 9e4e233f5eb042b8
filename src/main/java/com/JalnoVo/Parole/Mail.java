/*
 * One sender-to-receiver row of a message, with flag bits, sent and unread state and an optional
 * delivery status holding a code and a time. MailMessage makes and changes these objects, and
 * toJson and read store them by sender and receiver address.
 */
package com.JalnoVo.Parole;

import core.base.time.TimeStamp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One send row of a message: sender to receiver. Flag bits: 2 private, 4 no forwarding, 8 no
 * feedback. A mail stays changeable until it is on its way (status code 3 or above).
 */
public class Mail {
    final Identity sender, receiver;
    int flags;
    boolean sent, unread;
    MailStatus status;

    Mail(Identity sender, Identity receiver) {
        this.sender = sender;
        this.receiver = receiver;
    }

    public Identity getSender() { return sender; }
    public Identity getReceiver() { return receiver; }
    public int getFlags() { return flags; }
    public MailStatus getStatus() { return status; }
    public boolean isSent() { return sent; }
    public boolean isUnread() { return unread; }
    /**
     * No status counts as changeable; e.g. code 2 (denied) still allows changes, code 3 (pending)
     * does not.
     */
    public boolean isChangeable() { return status == null || status.code < 3; }
    public boolean canUnsend() { return sent && isChangeable(); }

    void send() {
        sent = true;
        // Every send, first or repeated, resets the status to code 1 with the current time.
        status = new MailStatus(1, TimeStamp.of(System.currentTimeMillis()));
    }

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject().put("from", sender.mail).put("to", receiver.mail).put("flags", flags)
                .put("sent", sent).put("unread", unread);
        // A missing time is stored as 0, which read turns back into null.
        if (status != null) o.put("code", status.code).put("time", status.time == null ? 0 : status.time.getValue());
        return o;
    }

    static Mail read(Account a, JSONObject o) throws JSONException {
        Mail m = new Mail(a.getIdentity(o.getString("from")), a.getIdentity(o.getString("to")));
        m.flags = o.optInt("flags");
        m.sent = o.optBoolean("sent");
        m.unread = o.optBoolean("unread");
        long t = o.optLong("time");
        // A status is rebuilt only when a code was stored.
        if (o.has("code")) m.status = new MailStatus(o.getInt("code"), t > 0 ? TimeStamp.of(t) : null);
        return m;
    }

    /** code: 1 sent, 2 denied, 3 pending, 4 delivered to the server, 5 received, 6 read. */
    public static class MailStatus {
        public final int code;
        public final TimeStamp time;

        public MailStatus(int code, TimeStamp time) {
            this.code = code;
            this.time = time;
        }
    }
}
