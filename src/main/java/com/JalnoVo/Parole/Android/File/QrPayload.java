package com.JalnoVo.Parole.Android.File;

import android.net.Uri;

/**
 * A scanned code: treedata://qr?t=TYPE&d=DATA[&p=PASSWORD][&m=1]. Types: 1 token, 2 identity,
 * 3 account token, 11 sync; m=1 asks for a master copy first.
 */
public class QrPayload {
    private byte type;
    private String data, password;
    private boolean master;

    public QrPayload(Uri uri) {
        if (uri == null || !"treedata".equals(uri.getScheme()) || uri.isOpaque())
            return;
        try {
            type = Byte.parseByte(uri.getQueryParameter("t"));
        } catch (NumberFormatException e) {
            return;
        }
        data = uri.getQueryParameter("d");
        password = uri.getQueryParameter("p");
        master = "1".equals(uri.getQueryParameter("m"));
    }

    public byte getType() { return type; }

    /** A code of this app with a type and data; its type may still be unknown to the handlers. */
    public boolean isValid() {
        return type != 0 && data != null && !data.isEmpty();
    }

    public String getData() { return data; }
    public String getPassword() { return password; }
    public boolean needsMaster() { return master; }
}
