/*
 * Keeps a password field's state as named parameters of a ParamMessage and moves the text between
 * it and an EditText: readFrom copies the field's current text in, and applyTo writes it back and
 * sets masked or plain input.
 */
package com.JalnoVo.Parole.Android.B38;

import android.text.InputType;
import android.widget.EditText;

import com.JalnoVo.Parole.Android.ParoleActivity;

import core.tools.data.messages.ParamMessage;

/** Generates passwords for a field. */
public class ActivityPasswordGenerator
	extends ParoleActivity
{

	/** The password field's text, whether it shows in plain, and the field's template. */
	public static class GeneratorInfo
		extends ParamMessage
		{
		public final StringParam text = new StringParam( "text", "" );
		public final BoolParam showPlain = new BoolParam( "showPlain", false );
		public final StringParam template = new StringParam( "template", null );

		public void readFrom( EditText _edit )
			{
			text.set( _edit.getText().toString() );
			}

		public void applyTo( EditText _edit )
			{
			_edit.setText( text.get() );
			// Uses the text class with the visible-password variation when showPlain is set, else
			// with the masked password variation.
			_edit.setInputType( InputType.TYPE_CLASS_TEXT | (showPlain.get()
				? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD) );
			}
		}
	}
