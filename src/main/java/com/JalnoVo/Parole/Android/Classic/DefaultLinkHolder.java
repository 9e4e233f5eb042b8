package com.JalnoVo.Parole.Android.Classic;

import android.view.View;

import com.JalnoVo.Android.Tools.Event;
import com.JalnoVo.Parole.Android.LinkInfo;
import com.JalnoVo.Parole.Android.Modern.ActivityEasyKnoten;

/** Opens the easy view for a link raised in the roles list. */
class DefaultLinkHolder extends Event<LinkInfo>.Handler {
    final ActivityRollen activity;

    DefaultLinkHolder(ActivityRollen instance, Event<LinkInfo> linkProp, View view) {
        linkProp.super(view);
        activity = instance;
    }

    @Override
    public boolean handle(LinkInfo link) {
        activity.openActivity(ActivityEasyKnoten.class, link.knoten);
        return true;
    }
}
