/*
 * Holds one document in memory as lists and maps keyed by node id, and moves it to and from one
 * JSON object. read() parses the file, clears every collection and rebuilds them, while save()
 * serialises them into a temporary file that is then renamed over the document. Most mutators,
 * including those of the inner Mailbox, Entry and B38Store classes, set the shared changed flag,
 * and read() and save() clear it. refresh() uses that flag and the file's modification stamp to
 * decide whether a re-read is allowed.
 */
package com.JalnoVo.Parole;

import common.lib.model.ItemCollection;
import common.task.TaskHandle;
import common.task.TaskResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * One open document: the node tree (roots 0 and 1), identities, repliks, mailbox, settings and
 * password entries, stored as one JSON file. save() writes it, load(File) reads it.
 */
public class Account implements TaskHandle {
    public final Mailbox mailbox = new Mailbox();
    /** The mail setup is the mailbox's state. */
    public final Mailbox mailSetup = mailbox;
    public final Settings settings = new Settings();
    /**
     * Node id to node, looked up by getNode, getCurrent and getRole; read() clears it before the
     * roots are rebuilt.
     */
    final HashMap<Integer, Knoten> nodes = new HashMap<>();
    /**
     * The constructor puts two roots here, but read() replaces them with as many as the file
     * lists, so callers loop over getRoot(i) until it returns null.
     */
    final ArrayList<Knoten> roots = new ArrayList<>();
    final ArrayList<Identity> identities = new ArrayList<>();
    final ArrayList<Replik> repliks = new ArrayList<>();
    final HashMap<String, Entry> entries = new HashMap<>();
    /** Role id to the id of the node holding that role. */
    final HashMap<Integer, Integer> roles = new HashMap<>();
    private final B38Store b38 = new B38Store();
    private final File file;
    /**
     * A new object gets a random id, and read() overwrites it with the stored one, so a loaded
     * document keeps the id that match() compares with a target's documentId.
     */
    private String id = UUID.randomUUID().toString();
    private ParoleTarget target;
    /**
     * nextId is the next node id to hand out; a new document used 1 and 2 for its roots, so it
     * continues at 3. current is the current node's id, and 0 is what setCurrent(null) stores.
     */
    int nextId = 1, current;
    boolean changed, open;
    /**
     * File modification time as of the last read or save; refresh() re-reads only when the file's
     * time differs from it.
     */
    private long stamp;

    /** A new, empty document that will be saved to file. */
    public Account(File file) {
        this.file = file;
        roots.add(new Knoten(this, nextId++));
        roots.add(new Knoten(this, nextId++));
        // A new document counts as changed, so the first save writes it even if nothing else was
        // set.
        open = changed = true;
    }

    public static Account load(File file) throws IOException {
        // The constructor's two default roots are discarded because read() clears the roots and
        // restores nextId from the file.
        Account a = new Account(file);
        a.read();
        return a;
    }

    public File getFile() { return file; }
    public String getId() { return id; }
    public boolean isOpen() { return open; }
    public void close() { open = false; }
    public boolean isChanged() { return changed; }
    /** No task keeps a result on a document. */
    public TaskResult getResult() { return null; }
    public Knoten getRoot() { return getRoot(0); }
    public Knoten getRoot(int i) { return i < roots.size() ? roots.get(i) : null; }
    public Knoten getNode(int nodeId) { return nodes.get(nodeId); }
    public Knoten getCurrent() { return nodes.get(current); }
    public void setCurrent(Knoten k) { current = k == null ? 0 : k.id; changed = true; }
    public B38Store getB38Store() { return b38; }
    /** The node holding the role, or null. */
    public Knoten getRole(int role) { return roles.containsKey(role) ? nodes.get(roles.get(role)) : null; }

    public void setRole(int role, Knoten k) {
        // A null node removes the role, so getRole then returns null.
        if (k == null) roles.remove(role);
        else roles.put(role, k.id);
        changed = true;
    }
    public boolean hasB38() { return b38.data != null; }
    /**
     * Both views iterate the live lists rather than copies, so later additions show up on the next
     * iteration.
     */
    public ItemCollection<Replik> getRepliks() { return repliks::iterator; }
    public ItemCollection<Identity> getIdentities() { return identities::iterator; }
    public ParoleTarget getTarget() { return target; }
    public void setTarget(ParoleTarget t) { target = t; changed = true; }

    /** Online: the document has an active server replik to talk to. */
    public boolean isOnline() {
        // A server replik counts unless its status is 2, and one such replik is enough to make the
        // document online.
        for (Replik r : repliks) if (r.isServer() && r.getStatus() != 2) return true;
        return false;
    }

    public Replik getLocalReplik() {
        for (Replik r : repliks) if (r.isLocal()) return r;
        return null;
    }

    public Replik addReplik(String replikId, String name, int kind) {
        Replik r = new Replik(this, replikId, name, kind);
        repliks.add(r);
        changed = true;
        return r;
    }

    public Entry getEntry(String entryId) {
        Entry e = entries.get(entryId);
        // A missing entry is created and kept without setting changed; it only reaches the file
        // with the next save that writes anything.
        if (e == null) entries.put(entryId, e = new Entry());
        return e;
    }

    /** The identity with that address; an unknown address is added. */
    public Identity getIdentity(String address) {
        for (Identity i : identities) if (i.mail.equals(address)) return i;
        Identity i = new Identity(address, false, false);
        identities.add(i);
        changed = true;
        return i;
    }

    /** The identity mails are sent from: the first own one, else one for the mailbox address. */
    public Identity getOwnIdentity() {
        for (Identity i : identities) if (i.own) return i;
        // The new identity is marked own, so later calls find it in the loop above instead of
        // adding another.
        Identity i = new Identity(mailbox.address == null ? "" : mailbox.address, true, false);
        identities.add(i);
        changed = true;
        return i;
    }

    public ParoleMatch getMatch() { return target == null ? null : match(target); }

    public ParoleMatch match(ParoleTarget t) {
        // The second value is the target's age: a target stamped 5000 ms ago gives 5000.
        return new ParoleMatch(id.equals(t.documentId), System.currentTimeMillis() - t.time);
    }

    /** Re-reads the file when someone else wrote it since it was read or saved here. */
    public void refresh() {
        // Unsaved edits here take precedence, so there is no re-read while changed is set, when
        // the file is missing, or when its time still equals stamp.
        if (changed || !file.isFile() || file.lastModified() == stamp) return;
        try {
            read();
        } catch (IOException e) {
            android.util.Log.w("Account", "refresh", e);
        }
    }

    private void read() throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        try {
            // Parsing comes before any collection is cleared, so text that is not JSON leaves the
            // current state untouched.
            JSONObject o = new JSONObject(text);
            nodes.clear();
            roots.clear();
            identities.clear();
            repliks.clear();
            entries.clear();
            roles.clear();
            // id and roots are required (getString and getJSONArray throw when they are absent);
            // the other keys are optional and have defaults.
            id = o.getString("id");
            JSONArray a = o.optJSONArray("identities");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject x = a.getJSONObject(i);
                identities.add(new Identity(x.getString("mail"), x.optBoolean("own"), x.optBoolean("ph")));
            }
            a = o.getJSONArray("roots");
            for (int i = 0; i < a.length(); i++) roots.add(Knoten.read(this, a.getJSONObject(i), null));
            // A missing next gives 1 and a missing current gives 0.
            nextId = o.optInt("next", 1);
            current = o.optInt("current");
            a = o.optJSONArray("repliks");
            for (int i = 0; a != null && i < a.length(); i++) repliks.add(Replik.read(this, a.getJSONObject(i)));
            mailbox.address = o.optString("mailbox", null);
            JSONObject s = o.optJSONObject("settings");
            // A missing settings object or a missing key both give true, matching the Settings
            // defaults.
            settings.listMode = s == null || s.optBoolean("list", true);
            settings.editable = s == null || s.optBoolean("edit", true);
            b38.data = o.optString("b38", null);
            JSONObject e = o.optJSONObject("entries");
            for (Iterator<String> k = e == null ? null : e.keys(); k != null && k.hasNext(); ) {
                String key = k.next();
                // Each key goes through getEntry, which creates the entry before its password is
                // set.
                getEntry(key).password = e.getString(key);
            }
            JSONObject r = o.optJSONObject("roles");
            for (Iterator<String> k = r == null ? null : r.keys(); k != null && k.hasNext(); ) {
                String key = k.next();
                // JSON keys are strings, so role ids are turned back into integers: "3": 7 means
                // role 3 is held by node 7.
                roles.put(Integer.valueOf(key), r.getInt(key));
            }
            JSONObject t = o.optJSONObject("target");
            target = t == null ? null : new ParoleTarget(t.getString("doc"), t.getLong("time"));
        } catch (JSONException e) {
            // Only one exception type reaches callers; stamp, changed and open keep their old
            // values.
            throw new IOException("not a document: " + file, e);
        }
        // The stamp is taken after the read so that refresh() does not read the same content
        // again.
        stamp = file.lastModified();
        changed = false;
        open = true;
    }

    public synchronized void save() throws IOException {
        String text;
        try {
            // org.json drops a key whose value is null, so a null mailbox address or b38 value is
            // left out, and read() brings it back as null through optString(..., null).
            JSONObject o = new JSONObject().put("id", id).put("next", nextId).put("current", current)
                    .put("mailbox", mailbox.address).put("b38", b38.data)
                    .put("settings", new JSONObject().put("list", settings.listMode).put("edit", settings.editable));
            JSONArray a = new JSONArray();
            for (Identity i : identities) a.put(new JSONObject().put("mail", i.mail).put("own", i.own).put("ph", i.placeholder));
            o.put("identities", a);
            a = new JSONArray();
            for (Knoten k : roots) a.put(k.toJson());
            o.put("roots", a);
            a = new JSONArray();
            for (Replik r : repliks) a.put(r.toJson());
            o.put("repliks", a);
            JSONObject e = new JSONObject();
            // An entry whose password is null is dropped in the same way and is not written.
            for (String key : entries.keySet()) e.put(key, entries.get(key).password);
            o.put("entries", e);
            JSONObject r = new JSONObject();
            for (Integer role : roles.keySet()) r.put(role.toString(), roles.get(role));
            o.put("roles", r);
            // With no target the key is absent, and read() then restores null.
            if (target != null) o.put("target", new JSONObject().put("doc", target.documentId).put("time", target.time));
            text = o.toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // The text goes to a sibling .tmp file first and is only then renamed over the document,
        // so a failed write leaves the previous file in place.
        File tmp = new File(file.getPath() + ".tmp");
        Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
        if (!tmp.renameTo(file)) throw new IOException("cannot write " + file);
        // Taking the new stamp here stops refresh() from re-reading this object's own write.
        stamp = file.lastModified();
        changed = false;
    }

    /**
     * An inner class, so that setAddress can mark the enclosing document changed; an address
     * counts as both existing and active.
     */
    public class Mailbox {
        String address;

        public boolean exists() { return address != null; }
        public boolean isActive() { return exists(); }
        public void setAddress(String a) { address = a; changed = true; }
    }

    public static class Settings {
        boolean listMode = true, editable = true;

        public boolean isListMode() { return listMode; }
        public boolean isEditable() { return editable; }
    }

    /** A password kept for another account or replik id. */
    public class Entry {
        String password;

        public void setPassword(String pw) { password = pw; changed = true; }
        public String getPassword() { return password; }
    }

    /**
     * Also an inner class so that set() marks the document changed; hasB38() tests data for null.
     */
    public class B38Store {
        String data;

        public void set(String d) { data = d; changed = true; }
    }
}
