/*
 * Shows a dialog with one address field for a message. On OK the trimmed text is turned into an
 * identity by the message's account and added as a receiver, and onFinished runs only when
 * addReceiver returns true.
 */
package com.JalnoVo.Parole.Android.Classic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.JalnoVo.Parole.MailMessage;
import com.JalnoVo.TreeData.R;

/** Addresses a message: the address typed becomes one more receiver. */
public class ClassicAction
{
	private final MailMessage message;
	private final View view;

	public ClassicAction( MailMessage _message, View _view )
		{
		message = _message;
		view = _view;
		}

	/** After a receiver was added. */
	protected void onFinished()
		{
		}

	public void start()
		{
		final EditText address = new EditText( view.getContext() );
		address.setHint( R.string.app_mailboxHint );
		new AlertDialog.Builder( view.getContext() ).setTitle( R.string.app_receiverTitle ).setView( address )
			.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface d, int which )
					{
					String a = address.getText().toString().trim();
					// A blank entry, or a message without an account, closes the dialog with no
					// change and no call to onFinished.
					if (a.isEmpty() || message.getAccount() == null) return;
					if (message.addReceiver( message.getAccount().getIdentity( a ) ))
						onFinished();
					}
			} ).setNegativeButton( android.R.string.cancel, null ).show();
		}
	}
