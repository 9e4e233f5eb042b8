package com.JalnoVo.Parole.Android.B38;

import com.JalnoVo.Parole.Android.ParoleActivity;

/** Creates the document's B38 store. */
public class ActivityB38Create extends ParoleActivity {
}
