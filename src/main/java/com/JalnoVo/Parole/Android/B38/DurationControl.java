/*
 * Links a ValueSelector to a duration in seconds, converting between slider position and value
 * through a UnitConverter built from the standard time units and their localized labels. The
 * constructor installs a hint callback that labels any position through the same converter, then
 * restores the stored duration. getMillis, getSeconds and saveValue all read the current position
 * back through that converter. bindSource gives the selector a live marker from a match's elapsed
 * time.
 */
package com.JalnoVo.Parole.Android.B38;

import com.JalnoVo.Android.Widget.ValueSelector;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.ParoleMatch;
import com.JalnoVo.Parole.TimeUnits;
import com.JalnoVo.TreeData.R;

import core.base.format.UnitConverter;

public class DurationControl
{
	private ValueSelector valueSelector;
	private UnitConverter units;

	public DurationControl( ValueSelector _valueSelector )
		{
		valueSelector = _valueSelector;
		units = new UnitConverter( TimeUnits.standard,
								   valueSelector.getContext().getResources()
												.getStringArray( R.array.unitsZeit )
		);
		valueSelector.setHintProvider( new ValueSelector.HintProvider()
			{
			@Override
			public String getHint( float _value )
				{
				return (units.fromPosition( _value ).toString());
				}
			} );
		float duration = Prefs.AppSettings.duration.get();
		// A stored duration of zero or below counts as unset, so the selector starts at the
		// default instead.
		if (duration <= 0) duration = Prefs.defaultDuration;
		valueSelector.setValue( units.fromValue( duration ).position );
		}

	public int getMillis()
		{
		UnitConverter.UnitValue up = units.fromPosition( valueSelector.getValue() );
		// The cast truncates toward zero, so 1.9996 seconds yields 1999 rather than 2000.
		return ((int) (1000.0f * up.value));
		}

	public float getSeconds()
		{
		UnitConverter.UnitValue up = units.fromPosition( valueSelector.getValue() );
		return (up.value);
		}

	public void bindSource( final ParoleMatch _match )
		{
		// Without a match the marker gets a fixed zero instead of a provider that is asked again
		// later.
		if (_match == null)
			valueSelector.setIstValue( 0.0f );
		else
			valueSelector.setIstValueProvider( new ValueSelector.IstValueProvider()
				{
				@Override
				public ValueSelector.IstValue getIstValue()
					{
					float duration = _match.getElapsedMillis() / 1000f;
					if (duration <= 0)
						return (new ValueSelector.IstValue( 0, 0, false ));
					UnitConverter.UnitValue um = units.fromValue( duration );
					// A positive position is returned with 1000 as the second argument. A position
					// of zero or below goes on to the fractional branch, clamped at 0, which uses
					// 150 only when that result is above 0 and otherwise 0.
					if (um.position > 0)
						return (new ValueSelector.IstValue( um.position, 1000, false ));
					float otherValue = Math.max( 0, DurationControl.this.units.fractionalPosition( um.position ) );
					return (new ValueSelector.IstValue( otherValue,
														otherValue > 0 ? 150 : 0,
														true
					));
					}
				} );
		}

	public void saveValue()
		{
		UnitConverter.UnitValue up = units.fromPosition( valueSelector.getValue() );
		Prefs.AppSettings.duration.set( up.value );
		}

	public void applyVisibility( int _visibility )
		{
		valueSelector.setVisibility( _visibility );
		}
	}
