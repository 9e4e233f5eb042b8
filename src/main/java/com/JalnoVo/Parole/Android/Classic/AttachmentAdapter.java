/*
 * Rebuilds the grid's cells from the current node's items whenever the node or the locked flag is
 * set. Each item becomes an inflated text cell showing its attachment name, with an icon chosen
 * from that name's extension; the cells are disabled while locked.
 */
package com.JalnoVo.Parole.Android.Classic;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.JalnoVo.Android.Widget.GridPanel;
import com.JalnoVo.Parole.Android.Attach.AnhangThumb;
import com.JalnoVo.Parole.Android.Attach.AttachmentTypeDetector;
import com.JalnoVo.Parole.Knoten;

import java.io.File;

/** A node's attachments as cells of a grid (icon and name); locked, the cells show disabled. */
public class AttachmentAdapter
{
	private final GridPanel grid;
	private final LayoutInflater inflater;
	private Knoten knoten;
	private boolean locked;

	public AttachmentAdapter( GridPanel _grid, LayoutInflater _inflater )
		{
		grid = _grid;
		inflater = _inflater;
		}

	public void setLocked( boolean _locked )
		{
		locked = _locked;
		refresh();
		}

	public boolean isEmpty()
		{
		return (knoten == null || knoten.getItems().isEmpty());
		}

	public void setKnoten( Knoten _knoten )
		{
		knoten = _knoten;
		refresh();
		}

	public void refresh()
		{
		grid.removeAllViews();
		// With no node set, the null check in the loop condition stops the loop at once, so the
		// grid is left empty.
		for (int i = 0; knoten != null && i < knoten.getItems().size(); i++)
			{
			Knoten.NodeItem item = knoten.getItems().get( i );
			// An item without attachment info shows "?", which has no dot, so its icon is the one
			// for type Other.
			String name = item.getAttachmentInfo() != null ? item.getAttachmentInfo().getName() : "?";
			TextView cell = (TextView) inflater.inflate( android.R.layout.simple_list_item_1, grid, false );
			cell.setText( name );
			cell.setCompoundDrawablesWithIntrinsicBounds( 0, AnhangThumb.getIconRes( AttachmentTypeDetector.detect( new File( name ) ) ), 0, 0 );
			cell.setEnabled( !locked );
			grid.addView( cell );
			}
		}
	}
