package com.JalnoVo.Parole.Android.Attach;

import android.util.Log;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Safe.SafeAttachments;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.ParoleTarget;
import com.JalnoVo.Parole.files.local.ParoleFiles;

import common.work.BackgroundQueue;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * A new document holding one video for the safe: the video is the first item of the first child
 * of root 1. The document is its own parole target, so it opens without another one.
 */
public class AttachmentTask {
    private final BackgroundQueue queue;
    private final Account account;
    private final Knoten node;

    public AttachmentTask(BackgroundQueue queue) {
        this.queue = queue;
        File dir = new File(ParoleActivity.session.context().getFilesDir(), "safe");
        dir.mkdirs();
        account = new Account(new File(dir, UUID.randomUUID() + ParoleFiles.EXTENSION));
        node = new Knoten(account.getRoot(1));
    }

    public Knoten getNode() { return node; }

    /** Writes the document and hands it to the entry, which becomes ready. */
    public void complete(SafeAttachments.SafeEntry entry) {
        node.setName(entry.getName());
        account.setTarget(new ParoleTarget(account.getId(), System.currentTimeMillis()));
        synchronized (queue) {
            try {
                account.save();
            } catch (IOException e) {
                Log.e("AttachmentTask", "save", e);
                abort();
                return;
            }
            ParoleActivity.session.remember(account);
            entry.setDocumentId(account.getId());
        }
    }

    /** Drops the document and the data copied for it. */
    public void abort() {
        for (Knoten.NodeItem i : node.getItems())
            try {
                i.getDocument().file.delete();
            } catch (IOException e) {
                // nothing copied
            }
        account.getFile().delete();
    }
}
