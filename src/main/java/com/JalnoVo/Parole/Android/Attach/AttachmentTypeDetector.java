/*
 * Maps a file to Image, Video or Other by the text after the last dot of its name, ignoring case.
 * Of the two filters, one accepts any regular file and the other accepts only files whose type is
 * not Other.
 */
package com.JalnoVo.Parole.Android.Attach;

import com.JalnoVo.Parole.AttachmentType;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/** The attachment type of a file, from its extension. */
public class AttachmentTypeDetector {
    public static final FileFilter attachmentFilter = f -> f.isFile();
    public static final FileFilter mediaFilter = f -> detect(f) != AttachmentType.Other;

    public static AttachmentType fromExtension(String ext) {
        if (ext == null)
            return AttachmentType.Other;
        switch (ext.toLowerCase(Locale.ROOT)) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return AttachmentType.Image;
            case "mp4": case "3gp": case "mkv": case "webm": case "avi": case "mov":
                return AttachmentType.Video;
            default:
                return AttachmentType.Other;
        }
    }

    public static AttachmentType detect(File f) {
        String n = f.getName();
        // A name with no dot gives null and so Other. For "clip.MP4" the extension "MP4" is
        // lowercased to "mp4", which gives Video. A name ending in a dot gives an empty extension,
        // which is also Other.
        int p = n.lastIndexOf('.');
        return fromExtension(p < 0 ? null : n.substring(p + 1));
    }
}
