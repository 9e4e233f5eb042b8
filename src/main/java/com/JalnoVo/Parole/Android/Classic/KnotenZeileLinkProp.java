/*
 * Shows one node as a line with only an icon and a title; the expander and status are hidden. When
 * the binder reports no icon, the icon is made invisible rather than gone, so the text keeps its
 * position.
 */
package com.JalnoVo.Parole.Android.Classic;

import android.content.Context;
import android.util.AttributeSet;

import com.JalnoVo.Parole.Android.KnotenIconBinder;
import com.JalnoVo.Parole.Knoten;

/** The node whose links are shown: its icon and title. */
public class KnotenZeileLinkProp
	extends KnotenLineBase
{
	public KnotenZeileLinkProp( Context _context, AttributeSet _attrs )
		{
		super( _context, _attrs );
		expander.setVisibility( GONE );
		statusIndicator.setVisibility( GONE );
		}

	public void setKnoten( Knoten _k )
		{
		textView.setText( _k == null ? null : _k.getTitle() );
		hasIcon = KnotenIconBinder.bind( _k, iconView );
		iconView.setVisibility( hasIcon ? VISIBLE : INVISIBLE );
		}
	}
