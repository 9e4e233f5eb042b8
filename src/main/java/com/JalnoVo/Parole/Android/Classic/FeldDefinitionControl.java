/*
 * Fragment that edits one FeldBinding's definition: label, hint, priority, usage, and bit flags
 * that each belong to a checkbox. Every widget listener writes directly into the bound field, but
 * does nothing while suppressEvents is set or when no field is bound. bindField sets
 * suppressEvents, copies the field's values into the widgets, and clears the flag in finally. That
 * way loading values is never echoed back as edits. onCreateView must run before bindField,
 * because bindField uses the widgets it creates.
 */
package com.JalnoVo.Parole.Android.Classic;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.JalnoVo.Android.Widget.ValueSelector;
import com.JalnoVo.Parole.FeldBinding;
import com.JalnoVo.TreeData.R;

import java.util.ArrayList;

public class FeldDefinitionControl
	extends Fragment
{
	private FeldBinding          boundField;
	private View                 rootView;
	private EditText             labelEdit;
	private EditText             hintEdit;
	private ValueSelector        priorityPicker;
	private ArrayList<FlagCheckBox> flagBoxes     = new ArrayList<>();
	/**
	 * True only while bindField is copying values into the widgets; every listener checks it
	 * first.
	 */
	private boolean                 suppressEvents;
	private Spinner                 usageSpinner;

	/**
	 * Links one checkbox to one flag bit. Construction reads rootView, so it must happen after
	 * inflation.
	 */
	private class FlagCheckBox
	{
		CheckBox checkBox;
		short    flag;

		public FlagCheckBox( int _resId, short _flag )
			{
			checkBox =
				(CheckBox) rootView.findViewById(
					_resId );
			flag = _flag;

			checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
					{
					// Checking sets the bit and unchecking clears it. For example, ticking
					// fdc_wrap sets bit 1 on the bound field.
					if (suppressEvents) return;
					if (boundField == null) return;
					if (isChecked)
						boundField.setFlag( flag );
					else
						boundField.clearFlag( flag );
					}

			} );
			}

		/**
		 * Needs a bound field; bindField only calls this after its null check.
		 */
		public void refresh()
			{
			checkBox.setChecked( boundField.hasFlag( flag ) );
			}
	}

	@Override
	public View onCreateView( LayoutInflater _inflater, ViewGroup _container,
							  Bundle _savedInstanceState )
		{

		rootView = _inflater.inflate( R.layout.felddefinitioncontrol, _container, false );
		labelEdit = (EditText) rootView.findViewById( R.id.fdc_label);
		hintEdit = (EditText) rootView.findViewById( R.id.fdc_hint);
		priorityPicker =
			(ValueSelector) rootView.findViewById(R.id.fdc_priority );

		usageSpinner =
			(Spinner) rootView.findViewById(R.id.fdc_Usage );

		// The values 4, 1, 2, 16, 64, 256 and 512 are distinct single bits, so each box toggles
		// only its own bit.
		flagBoxes.add( new FlagCheckBox(R.id.fdc_multiLine , (short) 4 ) );
		flagBoxes.add( new FlagCheckBox(R.id.fdc_wrap, (short) 1 ) );
		flagBoxes.add( new FlagCheckBox(R.id.fdc_parse, (short) 2 ) );
		flagBoxes.add( new FlagCheckBox(R.id.fdc_zeigeLeer, (short) 16 ) );
		flagBoxes.add( new FlagCheckBox(R.id.fdc_zusatz, (short) 64 ) );
		flagBoxes.add( new FlagCheckBox(R.id.fdc_suche, (short) 256 ) );
		flagBoxes.add( new FlagCheckBox(R.id.fdc_web, (short) 512 ) );


		labelEdit.addTextChangedListener( new TextWatcher()
		{
			public void afterTextChanged( Editable s )
				{
				if (suppressEvents) return;
				if (boundField != null) boundField.setLabel( s.toString() );
				}

			public void beforeTextChanged( CharSequence s, int start, int count, int after )
				{
				}

			public void onTextChanged( CharSequence s, int start, int before, int count )
				{
				}
		} );

		hintEdit.addTextChangedListener( new TextWatcher()
		{
			public void afterTextChanged( Editable s )
				{
				if (suppressEvents) return;
				if (boundField != null) boundField.setHint( s.toString() );
				}

			public void beforeTextChanged( CharSequence s, int start, int count, int after )
				{
				}

			public void onTextChanged( CharSequence s, int start, int before, int count )
				{
				}
		} );

		priorityPicker.setOnValueSelectorChangeListener( new ValueSelector.OnValueSelectorChangeListener()
		{
			@Override
			public void onValueChanged( ValueSelector _selector, float _value, boolean _changed,
										boolean _isDragging )
				{
				if (suppressEvents) return;
				// Writes only when the value really changed and dragging has ended, so one drag
				// gives one update. The float is truncated to a byte, for example 3.7 becomes 3.
				if (!_changed) return;
				if (_isDragging) return;
				if (boundField != null) boundField.setPriority( (byte) _value );
				}
		} );

		ArrayAdapter<CharSequence> adapter =
			ArrayAdapter.createFromResource( getActivity(), R.array.fdc_usages, android.R.layout.simple_spinner_item );
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

		usageSpinner.setAdapter( adapter );
		usageSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
				{
				if (boundField == null) return;
				if (suppressEvents) return;
				// The spinner position itself is stored as the usage, so the entry order of
				// fdc_usages defines the stored values.
				boundField.setUsage( (byte) position );
				}

			@Override
			public void onNothingSelected( AdapterView<?> parent )
				{
				}
		} );

		return (rootView);
		}

	/**
	 * With null, only label and hint are cleared, and the return inside try still runs finally.
	 * Priority, flags and usage keep showing the previous field's values.
	 */
	public void bindField( FeldBinding _feldBinding )
		{
		boundField = _feldBinding;

		try
			{
			suppressEvents = true;
			if (boundField == null)
				{
				labelEdit.setText( "" );
				hintEdit.setText( "" );
				return;
				}
			labelEdit.setText( boundField.getLabel() );
			hintEdit.setText( boundField.getHint() );

			priorityPicker.setValue(boundField.getPriority()  );
			for (FlagCheckBox fb: flagBoxes)
				{
				fb.refresh();
				}
			// The stored usage is used directly as the spinner index, which mirrors how
			// onItemSelected writes it.
			usageSpinner.setSelection( boundField.getUsage() );
			}
		finally
			{
			suppressEvents = false;
			}


		}

	/**
	 * Before the view is created, getView is null and the call does nothing.
	 */
	public void setFieldVisible( boolean _visible )
		{
		View view = getView();
		if (view != null)
			getView().setVisibility( _visible ? View.VISIBLE : View.GONE );
		}
}
