package com.JalnoVo.Parole.Android.B38;

import com.JalnoVo.Parole.Android.ParoleActivity;

/** Makes a master copy of the document. */
public class ActivityB38Master extends ParoleActivity {
}
