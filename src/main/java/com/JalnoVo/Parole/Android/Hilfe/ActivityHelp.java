package com.JalnoVo.Parole.Android.Hilfe;

import com.JalnoVo.Parole.Android.ParoleActivity;

/** The help pages. */
public class ActivityHelp extends ParoleActivity {
    @Override
    protected boolean isAccountRequired() { return false; }
}
