package com.JalnoVo.Parole.Android.Classic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Android.KnotenIconBinder;
import com.JalnoVo.Parole.Android.LinkEvents;
import com.JalnoVo.Parole.Android.LinkInfo;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.Knoten;

/**
 * A role row: the role's title and the node holding it. A click raises the link to that node: to
 * the easy view with the easy-mode setting, else to the classic view. With canChange the status
 * indicator shows whether the container node holds the role, and a click on it gives the role to
 * the container or takes it away. A long click picks the row up to move it.
 */
public class KnotenZeileRolle
	extends KnotenLineBase
{
	public boolean canChange;
	public Knoten container;
	private ClassicItem item;

	public KnotenZeileRolle( Context _context, AttributeSet _attrs )
		{
		super( _context, _attrs );
		expander.setVisibility( GONE );
		setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
				{
				if (item != null)
					(Prefs.AppSettings.easyModeSetting.get() ? LinkEvents.defaultLink : LinkEvents.classicLink)
						.raise( KnotenZeileRolle.this, new LinkInfo( item.titleRes, item.account.getRole( item.roleId ) ) );
				}
		} );
		setOnLongClickListener( new OnLongClickListener()
		{
			@Override
			public boolean onLongClick( View v )
				{
				return (LazyListView.longClickHandler.onItemSelected( KnotenZeileRolle.this, item ));
				}
		} );
		statusIndicator.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
				{
				if (item == null || !canChange || container == null) return;
				boolean holds = item.account.getRole( item.roleId ) == container;
				item.account.setRole( item.roleId, holds ? null : container );
				setKnotenInRolle( item );
				}
		} );
		}

	public ClassicItem getKnotenInRolle()
		{
		return (item);
		}

	public void setKnotenInRolle( ClassicItem _item )
		{
		item = _item;
		Knoten k = _item == null ? null : _item.account.getRole( _item.roleId );
		textView.setText( _item == null ? null : k == null ? getResources().getString( _item.titleRes )
			: getResources().getString( _item.titleRes ) + ": " + k.getTitle() );
		hasIcon = KnotenIconBinder.bind( k, iconView );
		iconView.setVisibility( hasIcon ? VISIBLE : INVISIBLE );
		statusIndicator.setVisibility( canChange && container != null ? VISIBLE : GONE );
		statusIndicator.setStatusLevel( k != null && k == container ? 1 : 0 );
		}
	}
