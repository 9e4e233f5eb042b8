package com.JalnoVo.Parole.Android.Attach;

import com.JalnoVo.Parole.AttachmentInfo;
import com.JalnoVo.Parole.Knoten;

import java.io.FileNotFoundException;

public class AttachmentIndex {
    /** Identifies an attachment by its name and size, else by its data file. */
    public static int hashOf(Knoten.NodeItem item) throws FileNotFoundException {
        AttachmentInfo i = item.getAttachmentInfo();
        return i != null ? (i.getName() + ":" + i.getSize()).hashCode() : item.getDocument().file.getPath().hashCode();
    }
}
