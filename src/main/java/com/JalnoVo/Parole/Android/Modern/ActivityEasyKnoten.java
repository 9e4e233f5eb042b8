package com.JalnoVo.Parole.Android.Modern;

import android.os.Bundle;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Knoten;

/** A node in the easy view: the node handed in, by its title. */
public class ActivityEasyKnoten extends ParoleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Knoten k = readKnoten(savedInstanceState);
        TextView v = new TextView(this);
        v.setText(k == null ? null : k.getTitle());
        setContentView(v);
        setTitle(v.getText());
    }
}
