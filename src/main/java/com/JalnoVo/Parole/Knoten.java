/*
 * A node in an account's tree, holding a name, icon, flag bits, children, attachments and a lazily
 * parsed field list. Each node registers itself in the account's node map under its id when built,
 * and each method that changes a node sets the account's changed flag. read rebuilds a whole
 * subtree from JSON, choosing the subclass by type code, and toJson writes it back. Field entries
 * stay raw JSON until ensureLoaded parses them.
 */
package com.JalnoVo.Parole;

import common.task.TaskHandle;
import common.task.TaskResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * One node of an account's tree. Ids are stable within the account; every mutator marks the
 * document changed.
 */
public class Knoten implements TaskHandle {
    final Account account;
    final int id;
    /**
     * Stays null until read, the parent constructor or moveTo sets it; delete sets it back to
     * null.
     */
    Knoten parent;
    final ArrayList<Knoten> children = new ArrayList<>();
    final NodeList items = new NodeList();
    String name = "";
    int icon, flags;
    boolean expanded, read;
    /**
     * True only for nodes built with the parent constructor, not for ones read from JSON.
     */
    private boolean created;
    private FelderList content;
    /** Fields not yet parsed; ensureLoaded reads them. */
    private JSONArray pending;

    Knoten(Account account, int id) {
        this.account = account;
        this.id = id;
        account.nodes.put(id, this);
    }

    /** A new node, appended to parent's children. */
    public Knoten(Knoten parent) {
        // Postincrement: the node takes the account's current nextId and the counter moves on,
        // e.g. nextId 7 gives id 7 and leaves 8.
        this(parent.account, parent.account.nextId++);
        created = true;
        this.parent = parent;
        parent.children.add(this);
        markChanged(1);
    }

    public int getId() { return id; }
    public Account getAccount() { return account; }
    public Knoten getParent() { return parent; }
    public List<Knoten> getChildren() { return children; }
    public boolean hasChildren() { return !children.isEmpty(); }
    public NodeList getItems() { return items; }
    public String getTitle() { return name; }
    public String getName() { return name; }
    public int getIcon() { return icon; }
    public boolean isExpanded() { return expanded; }
    public boolean isRead() { return read; }
    public boolean isNew() { return created; }
    public boolean isMailFolder() { return this instanceof FolderNode; }
    /** Without a parent there is nothing to step back to. */
    public boolean isNavigable() { return parent != null; }
    public Account.Mailbox getMailbox() { return account == null ? null : account.mailbox; }
    /** No task keeps a result on a node. */
    public TaskResult getResult() { return null; }

    /**
     * Only sets the account's changed flag; the code value does not alter what happens here.
     */
    public void markChanged(int code) {
        if (account != null) account.changed = true;
    }

    public void setName(String s) { name = s == null ? "" : s; markChanged(0); }
    public void copyIcon(Knoten k) { icon = k.icon; markChanged(3); }
    public void setExpanded(boolean b) { expanded = b; markChanged(0); }
    public void markRead() { read = true; markChanged(0); }
    /**
     * True only when every bit of mask is set: flags 5 with mask 5 is true, with mask 3 false.
     */
    public boolean hasFlag(int mask) { return (flags & mask) == mask; }
    /**
     * E.g. flags 5 with mask 2 on gives 7; flags 7 with mask 3 off gives 4.
     */
    public void setFlag(int mask, boolean on) {
        flags = on ? flags | mask : flags & ~mask;
        markChanged(0);
    }

    /** This node if it is a message, else its first message child. */
    public MailMessage getMailMessage() {
        if (this instanceof MailMessage) return (MailMessage) this;
        for (Knoten k : children) if (k instanceof MailMessage) return (MailMessage) k;
        return null;
    }

    public boolean hasMail() { return getMailMessage() != null; }

    /**
     * Created empty on first call and does not parse pending fields, so callers that need the
     * stored fields call ensureLoaded first.
     */
    public FelderList getContent() {
        if (content == null) content = new FelderList(this);
        return content;
    }

    public void ensureLoaded() {
        if (pending == null) return;
        JSONArray p = pending;
        // Cleared before parsing, so fields are parsed at most once; if parsing fails, pending
        // stays null and the fields read so far stay in the list.
        pending = null;
        try {
            for (int i = 0; i < p.length(); i++) getContent().list.add(Felder.read(p.getJSONObject(i), this));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public NodeItem addItem(String path, AttachmentInfo info) {
        NodeItem item = new NodeItem(path, info);
        items.add(item);
        markChanged(5);
        return item;
    }

    /** Reparents this node; a move under itself or its own subtree is refused. */
    public void moveTo(Knoten newParent) {
        // Refused when newParent is this node or lies below it, which would form a cycle; a null
        // target is ignored too, and nothing is marked changed.
        if (newParent == null || newParent.isInSubtree(this)) return;
        if (parent != null) parent.children.remove(this);
        parent = newParent;
        newParent.children.add(this);
        markChanged(2);
    }

    public void delete() {
        if (parent == null) return;
        parent.children.remove(this);
        parent = null;
        ArrayList<Knoten> gone = new ArrayList<>();
        gone.add(this);
        collect(gone);
        // The whole subtree leaves the account's node map, so lookups there no longer find these
        // ids.
        for (Knoten k : gone) account.nodes.remove(k.id);
        markChanged(4);
    }

    /** Appends every node below this one, in tree order. */
    void collect(List<Knoten> out) {
        // Pre-order, without the node itself: A with children B (which has child C) and D gives B,
        // C, D.
        for (Knoten k : children) {
            out.add(k);
            k.collect(out);
        }
    }

    public boolean isAncestorOf(Knoten n) {
        // Starts at n's parent, so a node is not its own ancestor, and a null n gives false.
        for (Knoten p = n == null ? null : n.parent; p != null; p = p.parent) if (p == this) return true;
        return false;
    }

    public boolean isInSubtree(Knoten r) { return this == r || (r != null && r.isAncestorOf(this)); }

    /** Parent steps from this node up to a, or -1 if a is neither this node nor an ancestor. */
    public int depthOf(Knoten a) {
        int d = 0;
        // E.g. for C under B under A, C.depthOf(A) is 2 and C.depthOf(C) is 0.
        for (Knoten p = this; p != null; p = p.parent, d++) if (p == a) return d;
        return -1;
    }

    public Knoten commonAncestor(Knoten n) {
        // Walks up from this node to the first one whose subtree holds n: for siblings under A it
        // gives A; for a null n, or one in another tree, it gives null.
        for (Knoten a = this; a != null; a = a.parent) if (n != null && n.isInSubtree(a)) return a;
        return null;
    }

    int type() { return 0; }

    void writeExtra(JSONObject o) throws JSONException { }

    void readExtra(JSONObject o) throws JSONException { }

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject().put("id", id).put("t", type()).put("name", name)
                .put("icon", icon).put("flags", flags).put("exp", expanded).put("read", read);
        // Unparsed fields are written back exactly as read, so a node whose fields were never
        // opened saves them unchanged.
        JSONArray f = pending;
        if (f == null && content != null) {
            f = new JSONArray();
            for (Felder x : content.list) f.put(x.toJson());
        }
        if (f != null) o.put("felder", f);
        JSONArray a = new JSONArray();
        for (NodeItem i : items) a.put(i.toJson());
        o.put("items", a);
        JSONArray c = new JSONArray();
        for (Knoten k : children) c.put(k.toJson());
        o.put("children", c);
        writeExtra(o);
        return o;
    }

    static Knoten read(Account a, JSONObject o, Knoten parent) throws JSONException {
        // A missing type reads as 0 and gives a plain node; a missing id throws.
        int t = o.optInt("t"), id = o.getInt("id");
        // Each constructor registers the node in the account's node map under the stored id.
        Knoten k = t == 1 ? new MailMessage(a, id) : t == 2 ? new FolderNode(a, id) : new Knoten(a, id);
        k.parent = parent;
        k.name = o.optString("name");
        k.icon = o.optInt("icon");
        k.flags = o.optInt("flags");
        k.expanded = o.optBoolean("exp");
        k.read = o.optBoolean("read");
        k.pending = o.optJSONArray("felder");
        JSONArray items = o.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) k.items.add(NodeItem.read(items.getJSONObject(i)));
        JSONArray c = o.optJSONArray("children");
        for (int i = 0; c != null && i < c.length(); i++) k.children.add(read(a, c.getJSONObject(i), k));
        k.readExtra(o);
        return k;
    }

    public static class NodeList extends ArrayList<NodeItem> {
    }

    /** An attachment: its description and the file holding its data. */
    public static class NodeItem {
        final String path;
        final AttachmentInfo info;

        public NodeItem(String path, AttachmentInfo info) {
            this.path = path;
            this.info = info;
        }

        public AttachmentInfo getAttachmentInfo() { return info; }

        /**
         * Throws when the stored path does not name an existing regular file.
         */
        public Document getDocument() throws FileNotFoundException {
            File f = new File(path);
            if (!f.isFile()) throw new FileNotFoundException(path);
            return new Document(f);
        }

        JSONObject toJson() throws JSONException {
            JSONObject o = new JSONObject().put("path", path);
            // Without info only the path is stored; the thumbnail goes as Base64 text, and a null
            // value leaves its key out.
            if (info != null) o.put("name", info.name).put("details", info.details).put("size", info.size)
                    .put("thumb", info.thumbnail == null ? null : Base64.getEncoder().encodeToString(info.thumbnail));
            return o;
        }

        static NodeItem read(JSONObject o) {
            String thumb = o.optString("thumb", null);
            // A stored name decides whether there is any info; a missing thumb reads as null.
            AttachmentInfo info = !o.has("name") ? null : new AttachmentInfo(o.optString("name"),
                    o.optString("details", null), o.optLong("size"), thumb == null ? null : Base64.getDecoder().decode(thumb));
            return new NodeItem(o.optString("path"), info);
        }
    }

    /** The stored data of an attachment. */
    public static class Document {
        public final File file;

        Document(File file) { this.file = file; }

        /**
         * Reads the length from the file system on each call, 0 if the file is gone.
         */
        public long getSize() { return file.length(); }
    }
}
