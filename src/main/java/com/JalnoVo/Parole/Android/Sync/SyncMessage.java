package com.JalnoVo.Parole.Android.Sync;

import android.util.Log;

import com.JalnoVo.Parole.Account;

import java.io.IOException;
import java.nio.file.Files;

/**
 * A sync request scanned from a peer, "VERSION:CHANNEL": the document is sent to the sync server
 * under that channel, where the peer fetches it.
 */
public class SyncMessage {
    public int version;
    private String channel;

    public SyncMessage(String data) {
        String[] p = data == null ? new String[0] : data.split(":", 2);
        try {
            version = Integer.parseInt(p[0]);
            channel = p[1];
        } catch (RuntimeException e) {
            version = 0;
        }
    }

    /** The document as stored. */
    public byte[] createPayload(Account account) {
        try {
            if (account.isChanged() || !account.getFile().isFile())
                account.save();
            return Files.readAllBytes(account.getFile().toPath());
        } catch (IOException e) {
            Log.e("SyncMessage", "payload", e);
            return new byte[0];
        }
    }

    /** Puts data to the channel, in the background. */
    public void send(Account account, byte[] data) {
        SyncService.instance.put("sync/" + channel, data);
    }
}
