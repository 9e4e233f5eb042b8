/*
 * A message node holding one Mail per receiver, plus the id of the message it refers to, kept as
 * text. Receivers are matched by mail address. addReceiver refuses an address already present and
 * gives each new Mail the account's own identity as sender. sendTo and resendTo add the receiver
 * if needed and then mark the mail sent, and unsend takes the sending back. Type code 1 lets
 * Knoten.read rebuild it, and writeExtra and readExtra keep the reference, the editable flag and
 * the mails.
 */
package com.JalnoVo.Parole;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A message node: its reference (Bezug) and one Mail per receiver. */
public class MailMessage extends Knoten {
    String bezugId = "";
    boolean editable;
    final ArrayList<Mail> mails = new ArrayList<>();

    public MailMessage(Knoten parent) { super(parent); }

    MailMessage(Account a, int id) { super(a, id); }

    /** A new message in folder; editable opens it in the editor. */
    public static MailMessage create(Knoten folder, boolean editable) {
        MailMessage m = new MailMessage(folder);
        m.editable = editable;
        return m;
    }

    public boolean isEditable() { return editable; }
    public boolean isTop() { return bezugId.isEmpty(); }
    public String getBezugId() { return bezugId; }

    public MailMessage getBezug() {
        try {
            // An empty reference means a top message; a reference that is not a number, or that
            // names no message node, gives null.
            Knoten k = isTop() ? null : account.getNode(Integer.parseInt(bezugId));
            return k instanceof MailMessage ? (MailMessage) k : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Mail[] getMails() { return mails.toArray(new Mail[0]); }

    public Identity[] getReceivers() {
        Identity[] r = new Identity[mails.size()];
        for (int i = 0; i < r.length; i++) r[i] = mails.get(i).receiver;
        return r;
    }

    private Mail mailTo(Identity id) {
        for (Mail m : mails) if (m.receiver.equals(id)) return m;
        return null;
    }

    public boolean addReceiver(Identity id) {
        // A null identity, or one whose address already has a Mail, is refused and nothing
        // changes.
        if (id == null || mailTo(id) != null) return false;
        mails.add(new Mail(account.getOwnIdentity(), id));
        markChanged(0);
        return true;
    }

    public void removeReceiver(Identity id) {
        // An unknown identity finds no Mail, so nothing is removed or marked.
        if (mails.remove(mailTo(id))) markChanged(0);
    }

    public boolean hasSentTo(Identity id) {
        Mail m = mailTo(id);
        return m != null && m.sent;
    }

    public boolean sendTo(Identity id) {
        addReceiver(id);
        Mail m = mailTo(id);
        // False for a null identity or a mail already sent, so repeated calls never reset the
        // status.
        if (m == null || m.sent) return false;
        m.send();
        markChanged(0);
        return true;
    }

    /** Sends again, even a mail that is already on its way. */
    public boolean resendTo(Identity id) {
        addReceiver(id);
        Mail m = mailTo(id);
        if (m == null) return false;
        m.send();
        markChanged(0);
        return true;
    }

    public void unsend(Identity id) {
        Mail m = mailTo(id);
        if (m == null) return;
        // Clears sent and status; with no status the mail counts as changeable again.
        m.sent = false;
        m.status = null;
        markChanged(0);
    }

    public boolean setFlag(Mail m, int bit, boolean on) {
        // Refuses a mail of another message, and one at code 3 (pending) or above.
        if (!mails.contains(m) || !m.isChangeable()) return false;
        m.flags = on ? m.flags | bit : m.flags & ~bit;
        markChanged(0);
        return true;
    }

    public boolean hasUnsent() {
        for (Mail m : mails) if (!m.sent) return true;
        return false;
    }

    /** Adds the other parties of the referenced message; true if any receiver was added. */
    public boolean hasNewReceivers() {
        MailMessage b = getBezug();
        if (b == null) return false;
        boolean added = false;
        for (Mail m : b.mails)
            for (Identity i : new Identity[]{m.sender, m.receiver})
                if (!i.own && !i.placeholder && addReceiver(i)) added = true;
        return added;
    }

    @Override
    public void markRead() {
        // Each mail is marked read before the node itself.
        for (Mail m : mails) m.unread = false;
        super.markRead();
    }

    @Override
    int type() { return 1; }

    @Override
    void writeExtra(JSONObject o) throws JSONException {
        JSONArray a = new JSONArray();
        for (Mail m : mails) a.put(m.toJson());
        o.put("bezug", bezugId).put("editable", editable).put("mails", a);
    }

    @Override
    void readExtra(JSONObject o) throws JSONException {
        // A missing reference reads as empty, so the message counts as top.
        bezugId = o.optString("bezug");
        editable = o.optBoolean("editable");
        JSONArray a = o.optJSONArray("mails");
        for (int i = 0; a != null && i < a.length(); i++) mails.add(Mail.read(account, a.getJSONObject(i)));
    }
}
