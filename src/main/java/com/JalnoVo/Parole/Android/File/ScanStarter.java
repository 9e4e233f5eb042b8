package com.JalnoVo.Parole.Android.File;

import android.content.Intent;
import android.provider.MediaStore;

/**
 * Opens the camera, which reads the QR code and opens its link; the link comes to ActivityScanQR
 * as a VIEW intent.
 */
public class ScanStarter {
    public ScanStarter(ActivityScanQR activity) {
        try {
            activity.startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        } catch (RuntimeException e) {
            activity.finish();
        }
    }
}
