package com.JalnoVo.Parole.Android;

import com.JalnoVo.Android.Tools.Event;

/** A link opened in the classic view, or in the default (easy) view. */
public class LinkEvents {
    public static Event<LinkInfo> classicLink = new Event<>();
    public static Event<LinkInfo> defaultLink = new Event<>();
}
