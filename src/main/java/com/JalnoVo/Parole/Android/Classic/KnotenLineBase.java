/*
 * Builds in code a vertically centred row of four views: an expander arrow, an icon, a text taking
 * the remaining width, and a status image. Subclasses hide the parts they don't use and fill in
 * the rest. Each nested view wraps one display rule: bold text for a selected node, an up or down
 * arrow for the expander level, and an image level for the status.
 */
package com.JalnoVo.Parole.Android.Classic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.JalnoVo.TreeData.R;

/** A node's line: expander, icon, text and status indicator, built in code. */
public class KnotenLineBase
	extends LinearLayout
{
	protected final Expander expander;
	protected final ImageView iconView;
	protected final KnotenText textView;
	protected final StatusIndicator statusIndicator;
	protected boolean hasIcon;
	protected boolean menuEnabled;

	public KnotenLineBase( Context _context, AttributeSet _attrs )
		{
		super( _context, _attrs );
		setGravity( Gravity.CENTER_VERTICAL );
		// u is 32dp in pixels. At a density of 2 it is 64, so the expander and the status get
		// 32-pixel squares and the icon gets a 64-pixel square.
		int u = (int) (32 * getResources().getDisplayMetrics().density);
		addView( expander = new Expander( _context ), u / 2, u / 2 );
		addView( iconView = new ImageView( _context ), u, u );
		// A width of 0 with weight 1 lets the text take all the space left by the fixed-size
		// views.
		addView( textView = new KnotenText( _context ), new LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1f ) );
		addView( statusIndicator = new StatusIndicator( _context ), u / 2, u / 2 );
		}

	public void setChecked( boolean _checked )
		{
		setActivated( _checked );
		}

	/** Shows the line's data again. */
	public void refresh()
		{
		}

	public static class KnotenText
		extends TextView
		{
		KnotenText( Context _context )
			{
			super( _context );
			setSingleLine( true );
			setTextSize( 18 );
			}

		public void setSelectedKnoten( boolean _selected )
			{
			setSelected( _selected );
			setTypeface( null, _selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL );
			}
		}

	/** Level 1 expanded, 0 collapsed. */
	public static class Expander
		extends ImageView
		{
		Expander( Context _context )
			{
			super( _context );
			setLevel( 0 );
			}

		/**
		 * Any level other than 1 shows the down arrow.
		 */
		public void setLevel( int _level )
			{
			setImageResource( _level == 1 ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float );
			}
		}

	public static class StatusIndicator
		extends ImageView
		{
		StatusIndicator( Context _context )
			{
			super( _context );
			setImageResource( R.drawable.level_master_relation );
			}

		public void setStatusLevel( int _level )
			{
			setImageLevel( _level );
			}
		}
	}
