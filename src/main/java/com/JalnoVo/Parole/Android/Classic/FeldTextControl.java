/*
 * Edit control bound to one TreeNode.Feld. setFeld translates the field spec's flags into edit
 * flags, shows the field's text, and ties read-only state to the field's record through a
 * LockState. User edits flow back to the field's value through onTextEdited, unless the control is
 * locked or setFeld is still running. A field with spec flag 1024 gets a ClassicValue that
 * supplies the displayed text and forces read-only mode. That provider is recycled when the field
 * changes or the control is recycled.
 */
package com.JalnoVo.Parole.Android.Classic;

import android.content.Context;
import android.util.AttributeSet;

import com.JalnoVo.Android.Widget.EditControl;
import com.JalnoVo.Parole.Android.B38.ActivityPasswordGenerator;
import com.JalnoVo.Parole.Android.LockState;
import com.JalnoVo.Parole.FieldSpec;
import com.JalnoVo.Parole.TreeNode;

import core.tools.text.StringUtils;

public class FeldTextControl
	extends EditControl
{
	private TreeNode.Feld feld;

	private ClassicValue outputProvider;

	/**
	 * Fokus wurde ausdrücklich angefordert
	 */
	private boolean focusRequested;

	/**
	 * Gesetzt, während *setFeld()* läuft
	 */
	private boolean updatingFeld;

	private LockState readOnlyState;

	/**
	 * Returns null when no field is set, otherwise the provider's text if there is one, else the
	 * field's own display text.
	 */
	private String getFeldOutputText()
		{
		if (feld == null) return (null);
		if (outputProvider == null) return (feld.getDisplayText());
		return (outputProvider.getText());
		}


	// ------------------------------------------------------------------------


	@Override
	protected void onRecycle()
		{
		if (outputProvider != null)
			outputProvider.recycle();
		}


	/**
	 * An explicit request wins, but only for an editable field. Without one, focus is wanted only
	 * for an initial field of a new record, so an initial field of an existing record returns
	 * false.
	 */
	@Override
	public boolean wantsFocus()
		{
		if (feld == null) return (false);
		if (!isEditable()) return (false);
		if (focusRequested) return (true);
		if (!feld.isInitial()) return (false);
		if (!feld.getRecord().isNew()) return (false);
		return true;
		}

	public TreeNode.Feld getFeld()
		{
		return feld;
		}


	/**
	 * Returns null when read-only. Any exception while reading the template is swallowed, leaving
	 * the template as GeneratorInfo created it.
	 */
	public ActivityPasswordGenerator.GeneratorInfo getPwdGeneratorInfo()
		{
		if (isReadOnly()) return (null);
		ActivityPasswordGenerator.GeneratorInfo platzhalter = new ActivityPasswordGenerator.GeneratorInfo();
		platzhalter.readFrom( edit );
		platzhalter.showPlain.set( !isMasked() );
		try
			{
			platzhalter.template.set( feld.getTemplate() );
			}
		catch (Exception e)
			{
			// leer bleibt leer
			}
		return (platzhalter);
		}


	public void focusIfEditable()
		{
		if (wantsFocus()) edit.requestFocus();
		}

	public boolean isEditable()
		{
		return !readOnlyState.locked;
		}

	/**
	 * focusRequested stays set, so wantsFocus keeps returning true afterwards. If the edit already
	 * has focus, only the soft keyboard is shown.
	 */
	public void requestEditFocus()
		{
		if (feld == null) return;
		if (readOnlyState.locked) return;
		focusRequested = true;
		if (edit.hasFocus())
			edit.showSoftInput();
		else
			edit.requestFocus();
		}

	public void setFeld( TreeNode.Feld _feld )
		{
		feld = _feld;
		// Released and cleared first, so a field without flag 1024 never shows the provider of the
		// previous field.
		if (outputProvider != null) outputProvider.recycle();
		outputProvider = null;
		if (feld == null)
			{
			setText( "" );
			setEnabled( false );
			return;
			}
		setEnabled( true );
		try
			{
			updatingFeld = true;
			final FieldSpec fs = feld.getSpec();
			// Any lock change reported during this bind is ignored by applyReadOnly while
			// updatingFeld is set; the current locked state is passed on through edit flag 2
			// below.
			this.readOnlyState.bind( feld.getRecord() );
			// FieldSpec-Flags in Edit-Flags übersetzen
			int newFlags = 0;
			if (fs.hasFlag( (short) 4 )) newFlags |= 1;
			if (fs.hasFlag( (short) 1 )) newFlags |= 4;
			if (fs.hasFlag( (short) 2 )) newFlags |= 0x10;
			if (feld.isInitial()) newFlags |= 8;
			if (fs.hasFlag( (short) 1024 ))
				{
				outputProvider = ClassicValue.create( getContext(), feld );
				// Sets the override to true unless the state is pinned, so a field with a provider
				// cannot be edited.
				setReadOnlyMode( true );
				}
			if (readOnlyState.locked)
				newFlags |= 2;

			setFlags( newFlags );
			setHint( fs.getHint() );
			setText( StringUtils.clean( getFeldOutputText() ) );
			}
		finally
			{
			updatingFeld = false;
			}
		}

	public void setPwdGeneratorInfo( ActivityPasswordGenerator.GeneratorInfo _platzhalter)
		{
		if (_platzhalter != null) _platzhalter.applyTo( edit );
		}

	//**********************************************************************************

	public void reset()
		{
		}

	/**
	 * Selects all text only for an unmodified initial field of a new record, so the first
	 * keystroke replaces the whole text.
	 */
	@Override
	protected void onFocusGained()
		{
		if (feld == null) return;
		if (!feld.isInitial()) return;
		if (feld.isModified()) return;
		if (!feld.getRecord().isNew()) return;
		edit.selectAll();
		}


	public FeldTextControl( Context _context )
		{
		super( _context );
		// Starts unlocked and forwards every lock change to applyReadOnly; the other constructor
		// does the same.
		readOnlyState = new LockState( false )
		{
			@Override
			public void onLockChanged( boolean _nowReadOnly )
				{
				applyReadOnly( _nowReadOnly );
				}
		};
		}


	public FeldTextControl( Context context, AttributeSet attrs )
		{
		super( context, attrs );
		readOnlyState = new LockState( false )
		{
			@Override
			public void onLockChanged( boolean _nowReadOnly )
				{
				applyReadOnly( _nowReadOnly );
				}
		};
		}


	private void applyReadOnly( boolean _nowReadOnly )
		{
		// Skipped while setFeld runs, because setFeld applies the locked state itself through
		// setFlags.
		if (updatingFeld) return;
		super.setReadOnly( _nowReadOnly );
		}


	@Override
	protected void onTextEdited( CharSequence _text )
		{
		if (feld == null) return;
		if (!isEditable()) return;
		if (updatingFeld) return;
		// Reached only for a bound, editable field outside setFeld, so text that setFeld loads is
		// never written back.
		feld.setValue( _text.toString() );
		}


	public void setReadOnlyMode( boolean _readOnly )
		{
		// A pinned state ignores every request. The override is cleared only when read-write is
		// requested and there is no output provider; any other call forces read-only.
		if (readOnlyState.isPinned()) return;
		if (!_readOnly && (outputProvider == null))
			readOnlyState.setOverride( null );
		else
			readOnlyState.setOverride( true );
		}
	}
