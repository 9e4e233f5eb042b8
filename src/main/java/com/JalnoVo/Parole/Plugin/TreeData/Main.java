package com.JalnoVo.Parole.Plugin.TreeData;

import android.app.Activity;
import android.os.Bundle;

public class Main extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        // Activity requires this call; skipping it throws SuperNotCalledException.
        super.onCreate(icicle);
    }
}
