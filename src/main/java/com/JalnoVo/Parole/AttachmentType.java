/*
 * Kinds an attachment can be: image, video or anything else.
 */
package com.JalnoVo.Parole;

public enum AttachmentType {
    Image, Video, Other
}
