package com.JalnoVo.Parole.Android.File;

import com.JalnoVo.Parole.Android.ParoleActivity;

/** Base of the screens handling scanned codes. */
public class ActivityQR extends ParoleActivity {
    /** Reads the document again, with the B38 store someone else may have written. */
    public void reloadB38() {
        if (account != null)
            account.refresh();
    }
}
