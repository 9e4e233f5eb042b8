/*
 * Expands a template by replacing each {name} with the value of the record's field of that name.
 * An instance is built from a field (its record and its value) or from a record and a field entry.
 * recycle drops both references, after which getText returns null.
 */
package com.JalnoVo.Parole.Android.Classic;

import android.content.Context;

import com.JalnoVo.Parole.Felder;
import com.JalnoVo.Parole.FelderList;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.TreeNode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text of a computed field (flag 1024): its value is a template in which each {name} stands
 * for the value of the record's field of that name.
 */
public class ClassicValue
{
	private static final Pattern REF = Pattern.compile( "\\{([^}]*)\\}" );
	private Knoten record;
	private String template;

	private ClassicValue( Knoten _record, String _template )
		{
		record = _record;
		template = _template;
		}

	public static ClassicValue create( Context _ctx, TreeNode.Feld _feld )
		{
		return (new ClassicValue( _feld.getRecord(), _feld.getValue() ));
		}

	public static ClassicValue create( Context _ctx, Knoten _record, Felder _felder )
		{
		return (new ClassicValue( _record, _felder.getValue() ));
		}

	public String getText()
		{
		if (template == null) return (null);
		Matcher m = REF.matcher( template );
		StringBuffer b = new StringBuffer();
		// quoteReplacement keeps any $ or \ in a field value literal. For the template "{a}-{b}",
		// with field a = "x" and no field b, the text is "x-".
		while (m.find())
			m.appendReplacement( b, Matcher.quoteReplacement( valueOf( m.group( 1 ) ) ) );
		return (m.appendTail( b ).toString());
		}

	private String valueOf( String _name )
		{
		if (record == null) return ("");
		record.ensureLoaded();
		FelderList l = record.getContent();
		for (int i = 0; i < l.size(); i++)
			{
			Felder f = l.getFeld( i );
			// Fields carrying flag 1024 are passed over, so a reference to a computed field yields
			// an empty string. Among the other fields the first with a matching name wins, and a
			// null value gives an empty string.
			if (_name.equals( f.getSpec().getName() ) && !f.getSpec().hasFlag( (short) 1024 ))
				return (f.getValue() == null ? "" : f.getValue());
			}
		return ("");
		}

	public void recycle()
		{
		record = null;
		template = null;
		}
	}
