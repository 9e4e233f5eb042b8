/*
 * Plays the file behind a NodePair's item in a VideoView with media controls and starts playback
 * right away.
 */
package com.JalnoVo.Parole.Android.Attach;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.JalnoVo.Parole.Android.ParoleActivity;

import core.tools.data.messages.ParamMessage;

import java.io.File;
import java.io.IOException;

/**
 * Plays the attachment of the NodePair handed in. Without its data the activity closes at once
 * and gives no NodePair back.
 */
public class ActivityShowAnhang extends ParoleActivity {

    public static class ShowAttachmentRequest extends ParamMessage {
        public final BoolParam selected = new BoolParam("selected", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object d = getData("data");
        File f = null;
        try {
            // Any other kind of data, or a failing getDocument(), leaves f null.
            if (d instanceof NodePair)
                f = ((NodePair) d).item.getDocument().file;
        } catch (IOException e) {
            // no data
        }
        if (f == null) {
            // The result, if there is one, is emptied before the screen closes.
            if (getResult() != null)
                getResult().data = null;
            finish();
            return;
        }
        VideoView v = new VideoView(this);
        v.setMediaController(new MediaController(this));
        v.setVideoURI(Uri.fromFile(f));
        setContentView(v);
        v.start();
    }
}
