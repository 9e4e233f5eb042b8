package com.JalnoVo.Parole.Android.Attach;

import com.JalnoVo.Parole.Android.ParoleActivity;

/** Details of an attachment. */
public class ActivityShowAnhangDetails extends ParoleActivity {
}
