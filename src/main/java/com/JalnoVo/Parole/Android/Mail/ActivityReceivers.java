package com.JalnoVo.Parole.Android.Mail;

import com.JalnoVo.Parole.Android.ParoleActivity;

/** The receivers of a message. */
public class ActivityReceivers extends ParoleActivity {
}
