/*
 * A mail folder node whose entries each wrap one Mail. Its type code 2 lets Knoten.read rebuild it
 * as a FolderNode, and writeExtra and readExtra keep the entries as an array of mail JSON objects
 * beside the common node data.
 */
package com.JalnoVo.Parole;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A mail folder node; its entries are the mails filed in it. */
public class FolderNode extends Knoten {
    final ArrayList<FolderEntry> entries = new ArrayList<>();

    public FolderNode(Knoten parent) { super(parent); }

    FolderNode(Account a, int id) { super(a, id); }

    public List getEntries() { return entries; }

    @Override
    int type() { return 2; }

    @Override
    void writeExtra(JSONObject o) throws JSONException {
        JSONArray a = new JSONArray();
        for (FolderEntry e : entries) a.put(e.mail.toJson());
        o.put("entries", a);
    }

    @Override
    void readExtra(JSONObject o) throws JSONException {
        JSONArray a = o.optJSONArray("entries");
        // A missing entries array leaves the folder empty; each mail is read against this node's
        // account.
        for (int i = 0; a != null && i < a.length(); i++) entries.add(new FolderEntry(Mail.read(account, a.getJSONObject(i))));
    }

    public static class FolderEntry {
        final Mail mail;

        public FolderEntry(Mail mail) { this.mail = mail; }

        public Mail getMail() { return mail; }
    }
}
