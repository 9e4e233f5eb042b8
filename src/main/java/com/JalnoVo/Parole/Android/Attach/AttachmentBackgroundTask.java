package com.JalnoVo.Parole.Android.Attach;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.JalnoVo.Android.Tools.DialogManager;
import com.JalnoVo.Parole.AttachmentInfo;
import com.JalnoVo.Parole.AttachmentType;
import com.JalnoVo.Parole.Knoten;

import common.base.android.tasks.BackgroundTask;
import common.task.TaskResult;
import common.work.progress.ProgressCounter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/** Attaches files to the node getNode() gives, copying them into the app's attachment store. */
public abstract class AttachmentBackgroundTask extends BackgroundTask {
    protected final ProgressCounter progress = new ProgressCounter();
    private final File store;

    public AttachmentBackgroundTask(DialogManager host, int titleRes) {
        super(host, titleRes);
        store = new File(host.getContext().getFilesDir(), "attachments");
    }

    protected abstract Knoten getNode();

    /** The result of the node's last task, or null. */
    protected TaskResult currentResult() { return null; }

    /**
     * Copies file and adds it as an item of getNode(); withThumbnail stores a thumbnail of an
     * image or video in its description. False when there is no node or no file.
     */
    protected boolean attach(File file, boolean deleteSource, boolean withThumbnail) throws IOException {
        Knoten node = getNode();
        if (node == null || !file.isFile())
            return false;
        store.mkdirs();
        String name = file.getName();
        File copy = new File(store, UUID.randomUUID() + name.substring(Math.max(0, name.lastIndexOf('.'))));
        progress.setTotal(file.length(), (byte) 0);
        progress.setLabel(name);
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; progress.advance(n))
                out.write(buf, 0, n);
        }
        byte[] thumb = null;
        if (withThumbnail) {
            AttachmentType t = AttachmentTypeDetector.detect(file);
            Bitmap b = t == AttachmentType.Image ? ImageThumbnails.load(file.getPath())
                    : t == AttachmentType.Video ? ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND) : null;
            if (b != null) {
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
                thumb = o.toByteArray();
            }
        }
        node.addItem(copy.getPath(), new AttachmentInfo(name, null, file.length(), thumb));
        if (deleteSource)
            file.delete();
        return true;
    }
}
