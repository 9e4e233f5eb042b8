/*
 * Holds one copy's record of a document: its id, names, kind, status and the node it is linked to,
 * read from and written to JSON along with the account. Each setter sets the account's changed
 * flag, and getLink resolves the stored node id through the account on every call.
 */
package com.JalnoVo.Parole;

import core.base.time.TimeStamp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A copy of the document on some device or server. kind: 0 remote, 1 local, 2 own, 3 server,
 * 4 pre-active. status: 0 active, 1 inactive, 2 deactivated (locked).
 */
public class Replik {
    private final Account account;
    final String id;
    String name, identifier, nickName, localName;
    /**
     * link stores a node id, with 0 meaning no node, the value setLink writes for null.
     */
    int kind, status, link;
    boolean lockProtected;
    TimeStamp lastSync;

    Replik(Account account, String id, String name, int kind) {
        this.account = account;
        this.id = id;
        this.name = name;
        this.kind = kind;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getIdentifier() { return identifier; }
    public String getNickName() { return nickName; }
    public String getLocalName() { return localName; }
    public int getStatus() { return status; }
    public boolean isLockProtected() { return lockProtected; }
    public boolean isLocal() { return kind == 1; }
    public boolean isOwn() { return kind == 2; }
    public boolean isServer() { return kind == 3; }
    public boolean isPreActive() { return kind == 4; }
    public TimeStamp getLastSync() { return lastSync; }
    public Knoten getLink() { return account.getNode(link); }

    public void setNickName(String s) { nickName = s; account.changed = true; }
    public void setLocalName(String s) { localName = s; account.changed = true; }
    /**
     * unlock sets status 0 from any state, so an inactive copy (status 1) also becomes active.
     */
    public void lock() { status = 2; account.changed = true; }
    public void unlock() { status = 0; account.changed = true; }
    public void setLink(Knoten k) { link = k == null ? 0 : k.id; account.changed = true; }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("ident", identifier).put("nick", nickName)
                .put("local", localName).put("kind", kind).put("status", status).put("link", link)
                .put("protected", lockProtected).put("sync", lastSync == null ? 0 : lastSync.getValue());
    }

    static Replik read(Account a, JSONObject o) throws JSONException {
        // Missing fields fall back to the org.json defaults: name becomes "", while kind 0
        // (remote) and status 0 (active) become the values.
        Replik r = new Replik(a, o.getString("id"), o.optString("name"), o.optInt("kind"));
        r.identifier = o.optString("ident", null);
        r.nickName = o.optString("nick", null);
        r.localName = o.optString("local", null);
        r.status = o.optInt("status");
        r.link = o.optInt("link");
        r.lockProtected = o.optBoolean("protected");
        // A null lastSync is written as 0, and 0 or a missing "sync" reads back as null, so a null
        // value survives a round trip.
        long t = o.optLong("sync");
        r.lastSync = t > 0 ? TimeStamp.of(t) : null;
        return r;
    }
}
