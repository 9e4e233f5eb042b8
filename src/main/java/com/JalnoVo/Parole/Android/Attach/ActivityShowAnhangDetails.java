/*
 * Shows the NodePair's attachment info as plain text: name, formatted size, and the details on a
 * third line only when present.
 */
package com.JalnoVo.Parole.Android.Attach;

import android.os.Bundle;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.AttachmentInfo;

import core.tools.text.SizeFormat;

/** Details of an attachment: name, size and details of the NodePair handed in. */
public class ActivityShowAnhangDetails extends ParoleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object d = getData("data");
        // Any data other than a NodePair, or an item without info, leaves the text view empty.
        AttachmentInfo i = d instanceof NodePair ? ((NodePair) d).item.getAttachmentInfo() : null;
        TextView t = new TextView(this);
        if (i != null)
            t.setText(i.getName() + "\n" + SizeFormat.format(i.getSize()) + (i.getDetails() == null ? "" : "\n" + i.getDetails()));
        setContentView(t);
    }
}
