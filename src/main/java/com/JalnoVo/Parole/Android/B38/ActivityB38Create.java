package com.JalnoVo.Parole.Android.B38;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.JalnoVo.Parole.Android.ParoleActivity;

import java.util.UUID;

/** Creates the document's B38 store: OK gives it a new key and saves the document; back cancels. */
public class ActivityB38Create extends ParoleActivity
{
	@Override
	protected void onCreate( Bundle _savedInstanceState )
		{
		super.onCreate( _savedInstanceState );
		Button ok = new Button( this );
		ok.setText( android.R.string.ok );
		ok.setOnClickListener( new View.OnClickListener()
			{
			@Override
			public void onClick( View _view )
				{
				confirm();
				finish();
				}
			} );
		setContentView( ok );
		}

	/** What OK does before the screen closes. */
	protected void confirm()
		{
		account.getB38Store().set( UUID.randomUUID().toString() );
		session.save();
		}
	}
