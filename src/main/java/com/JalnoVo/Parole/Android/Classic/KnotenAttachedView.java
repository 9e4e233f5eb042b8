/*
 * Fragment that shows a node's attachments in a grid, with an attach button and an empty
 * placeholder that both open ActivityAttach for the node. A LockState bound to the node hides the
 * button and locks the adapter while locked. updateEmptyView shows the placeholder only when the
 * list is empty and unlocked, and copies "has attachments" to an optional Checkable. onCreateView
 * must run before setKnoten or any lock change, because both use the views and adapter it creates.
 * onResume reloads the list whenever a node is set.
 */
package com.JalnoVo.Parole.Android.Classic;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.JalnoVo.Android.Widget.BarButton;
import com.JalnoVo.Android.Widget.GridPanel;
import com.JalnoVo.Parole.Android.Attach.ActivityAttach;
import com.JalnoVo.Parole.Android.LockState;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.TreeData.R;

public class KnotenAttachedView
	extends Fragment
{


	private BarButton attachButton;
	private GridPanel attachGrid;
	private Knoten knoten;

	private LockState lockState;
	private AttachmentAdapter attachAdapter;
	private View emptyView;
	private Checkable checkable;

	private View rootView;


	public KnotenAttachedView()
		{
		// This callback uses attachAdapter and attachButton, so it relies on onCreateView having
		// run before any lock change.
		lockState = new LockState( false )
		{
			@Override
			public void onLockChanged( boolean _locked )
				{
				attachAdapter.setLocked( _locked );
				attachButton.setVisibility( _locked ? View.GONE : View.VISIBLE );
				updateEmptyView();
				}
		};
		}

	@Override
	public View onCreateView( LayoutInflater _inflater, ViewGroup _container,
							  Bundle _savedInstanceState )
		{
		rootView = _inflater.inflate( R.layout.knoten_attached_view, _container, false );
		attachButton = (BarButton) rootView.findViewById( R.id.kav_btnAttach );
		attachButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
				{
				openAttachments();
				}
		} );

		attachGrid =
			(GridPanel) rootView.findViewById( R.id.kav_attachList );
		attachAdapter = new AttachmentAdapter( attachGrid, _inflater );

		emptyView = rootView.findViewById( R.id.kav_noAttachment );
		emptyView.setVisibility( View.GONE );
		emptyView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
				{
				openAttachments();
				}
		} );
		return (rootView);
		}

	private void updateEmptyView()
		{
		// When the list is empty and unlocked the placeholder shows; when it is empty but locked
		// it is hidden, matching the hidden attach button.
		emptyView.setVisibility( attachAdapter.isEmpty() && !lockState.locked ? View.VISIBLE : View.GONE );
		if (checkable != null) checkable.setChecked( !attachAdapter.isEmpty() );
		}

	private void openAttachments()
		{
		// Without a node there is nothing to attach to, so both click paths do nothing.
		if (knoten == null) return;
		ParoleActivity.start( attachButton.getContext(), ActivityAttach.class, knoten );
		}

	public void setKnoten( Knoten _knoten )
		{
		knoten = _knoten;
		lockState.bind( _knoten );
		attachAdapter.setKnoten( _knoten );
		updateEmptyView();
		}

	@Override
	public void onResume()
		{
		super.onResume();
		// Back from ActivityAttach: show what was attached meanwhile.
		if (knoten != null) refresh();
		}

	public void refresh()
		{
		attachAdapter.refresh();
		updateEmptyView();
		}

	public void setCheckable( Checkable _checkable )
		{
		// Only stored here; its checked state is set on the next updateEmptyView call.
		checkable = _checkable;
		}
	}
