package com.JalnoVo.Parole.Android.Attach;

import com.JalnoVo.Parole.Android.ParoleActivity;

/** The attachments of a node. */
public class ActivityAttach extends ParoleActivity {
}
