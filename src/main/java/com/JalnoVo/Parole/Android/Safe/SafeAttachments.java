package com.JalnoVo.Parole.Android.Safe;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Knoten;

import common.base.jobs.Job;
import common.work.progress.ProgressCounter;

import core.tools.text.SizeFormat;

import lib.base.collections.ItemList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The videos of the safe, each in a document of its own, in the user's order. Kept as JSON in the
 * app's files; entries deleted in the list lose their document and its data when the list is saved.
 */
public class SafeAttachments extends ItemList<SafeAttachments.SafeEntry> {
  private final File file;
  private final HashSet<String> played = new HashSet<>();

  private SafeAttachments(File file) { this.file = file; }

  public static SafeAttachments open(Context ctx) {
    SafeAttachments s = new SafeAttachments(new File(ctx.getFilesDir(), "safe.json"));
    try {
      if (s.file.isFile()) {
        JSONObject o =
            new JSONObject(new String(Files.readAllBytes(s.file.toPath()), StandardCharsets.UTF_8));
        JSONArray a = o.getJSONArray("entries");
        for (int i = 0; i < a.length(); i++) {
          JSONObject e = a.getJSONObject(i);
          SafeEntry x = new SafeEntry(new File(e.getString("file")));
          x.documentId = e.optString("doc", null);
          x.title = e.optString("title", null);
          x.size = e.optLong("size");
          x.checked = e.optBoolean("checked");
          s.add(x);
        }
        a = o.getJSONArray("played");
        for (int i = 0; i < a.length(); i++)
          s.played.add(a.getString(i));
      }
    } catch (IOException | JSONException e) {
      Log.w("SafeAttachments", "open", e);
    }
    for (SafeEntry x : s)
      x.marked = s.played.contains(x.documentId);
    return s;
  }

  public void close() {
    save();
    clear();
  }

  /** Takes over the order of list. */
  public void setOrder(ItemList<SafeEntry> list) {
    ArrayList<SafeEntry> order = new ArrayList<>(list);
    clear();
    addAll(order);
  }

  public void save() {
    try {
      JSONArray a = new JSONArray();
      for (SafeEntry x : new ArrayList<>(this)) {
        if (x.deleted) {
          remove(x);
          String p = ParoleActivity.session.pathOf(x.documentId);
          if (p != null)
            deleteDocument(new File(p));
          continue;
        }
        a.put(
            new JSONObject()
                .put("file", x.file.getPath())
                .put("doc", x.documentId)
                .put("title", x.title)
                .put("size", x.size)
                .put("checked", x.checked));
      }
      JSONObject o = new JSONObject().put("entries", a).put("played", new JSONArray(played));
      Files.write(file.toPath(), o.toString().getBytes(StandardCharsets.UTF_8));
    } catch (IOException | JSONException e) {
      Log.e("SafeAttachments", "save", e);
    }
  }

  /** Deletes the document and the video data it holds. */
  private static void deleteDocument(File doc) {
    try {
      for (Knoten k : Account.load(doc).getRoot(1).getChildren())
        for (Knoten.NodeItem i : k.getItems())
          i.getDocument().file.delete();
    } catch (IOException e) {
      Log.w("SafeAttachments", "delete", e);
    }
    doc.delete();
  }

  /** Marks the entry of that document as played. */
  public void setPlayed(String documentId, int hash) {
    played.add(documentId);
    for (SafeEntry x : this)
      if (documentId != null && documentId.equals(x.documentId))
        x.marked = true;
  }

  /** A new entry for file; it becomes ready once its document exists. */
  public SafeEntry addFile(File f) {
    SafeEntry x = new SafeEntry(f);
    x.owner = this;
    add(x);
    return x;
  }

  public static class SafeEntry {
    private final File file;
    private SafeAttachments owner;
    String documentId;
    private String title, details;
    private long size;
    private boolean checked, marked, invalid;
    public Bitmap thumbnail;
    public boolean deleted;
    public Job job;
    public ProgressCounter progress;

    SafeEntry(File file) {
      this.file = file;
    }

    public String getDocumentId() { return documentId; }

    /** Called once the entry's document has been written; its row is bound anew and loads it. */
    public void setDocumentId(String id) {
      documentId = id;
      if (owner != null)
        owner.refresh();
    }
    public File getFile() { return file; }
    public String getName() { return title != null ? title : file.getName(); }
    public boolean isReady() { return documentId != null && !invalid; }
    public boolean needsSize() { return size <= 0; }
    public boolean isMarked() { return marked; }
    public void markInvalid() { invalid = true; }
    public void setTitle(String t) { title = t; }
    public void setDetails(String d) { details = d; }
    public void setSize(long s) { size = s; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean c) { checked = c; }
    public void setProgress(ProgressCounter p) { progress = p; }

    /** Marked for removal; the list drops it (and its document) when saved. */
    public void delete() { deleted = true; }

    /** Takes the entry back; done runs on the view's thread once its document is checked again. */
    public void restore(final View view, final Runnable done) {
      deleted = false;
      job = new Job() {
        private boolean started;

        public synchronized void start() {
          if (started)
            return;
          started = true;
          new Thread(() -> {
            invalid = ParoleActivity.session.pathOf(documentId) == null;
            view.post(done);
          }).start();
        }

        public void cancel() {}
      };
      job.start();
    }

    /** Size and details, for the row. */
    public String getInfo() {
      String s = size > 0 ? SizeFormat.format(size) : "";
      return details == null ? s : s.isEmpty() ? details : s + "  " + details;
    }
  }
}
