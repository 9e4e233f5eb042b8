package com.JalnoVo.Parole.Android.Modern;

/** A node edited in the easy view. */
public class ActivityEasyKnotenEdit extends ActivityEasyKnoten {
}
