package com.JalnoVo.Parole.Android.Modern;

import com.JalnoVo.Parole.Android.ParoleActivity;

/** A node in the easy view. */
public class ActivityEasyKnoten extends ParoleActivity {
}
