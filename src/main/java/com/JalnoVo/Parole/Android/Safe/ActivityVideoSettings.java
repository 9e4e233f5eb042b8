package com.JalnoVo.Parole.Android.Safe;

import com.JalnoVo.Parole.Android.ParoleActivity;

/** Settings of the video list. */
public class ActivityVideoSettings extends ParoleActivity {
}
