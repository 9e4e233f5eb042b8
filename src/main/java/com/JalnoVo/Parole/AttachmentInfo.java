/*
 * Holds the name, details, size and optional encoded thumbnail of an attachment, each set once;
 * Knoten.NodeItem writes these fields to JSON and reads them back.
 */
package com.JalnoVo.Parole;

/** Description of an attachment; thumbnail is an encoded image or null. */
public class AttachmentInfo {
    final String name, details;
    final long size;
    final byte[] thumbnail;

    public AttachmentInfo(String name, String details, long size, byte[] thumbnail) {
        this.name = name;
        this.details = details;
        this.size = size;
        this.thumbnail = thumbnail;
    }

    public String getName() { return name; }
    public String getDetails() { return details; }
    public long getSize() { return size; }
    public byte[] getThumbnail() { return thumbnail; }
}
