/*
 * Handles link events by opening the easy node screen of the roles activity for the link's node,
 * and reports every link as handled.
 */
package com.JalnoVo.Parole.Android.Classic;

import android.view.View;

import com.JalnoVo.Android.Tools.Event;
import com.JalnoVo.Parole.Android.LinkInfo;
import com.JalnoVo.Parole.Android.Modern.ActivityEasyKnoten;

/** Opens the easy view for a link raised in the roles list. */
class DefaultLinkHolder
	extends Event<LinkInfo>.Handler
{
	final ActivityRollen activity;

	DefaultLinkHolder( ActivityRollen _instance, Event<LinkInfo> _linkProp, View _view )
		{
		// A qualified super call is needed because the handler is an inner class of Event; the
		// given link event becomes its enclosing instance.
		_linkProp.super( _view );
		activity = _instance;
		}

	@Override
	public boolean handle( LinkInfo _link )
		{
		activity.openActivity( ActivityEasyKnoten.class, _link.knoten );
		return (true);
		}
	}
