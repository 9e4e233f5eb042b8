/*
 * Handles link events from the role list by opening ActivityClassic with the link in the owning
 * ActivityRollen, and always reports the event as handled.
 */
package com.JalnoVo.Parole.Android.Classic;

import android.view.View;

import com.JalnoVo.Android.Tools.Event;
import com.JalnoVo.Parole.Android.ActivityClassic;
import com.JalnoVo.Parole.Android.LinkInfo;

class ClassicLinkHolder
	extends Event<LinkInfo>.Handler
{
	final ActivityRollen activity;

	ClassicLinkHolder( ActivityRollen _instance, Event<LinkInfo> _linkProp, View _view )
		{
		_linkProp.super( _view );
		activity = _instance;
		}

	@Override
	public boolean handle( LinkInfo _link )
		{
		activity.openActivity( ActivityClassic.class, _link );
		return (true);
		}
	}
