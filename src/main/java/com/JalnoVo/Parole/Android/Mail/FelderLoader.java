/*
 * A dialog with name and value fields and OK, Cancel and, for an existing field, Delete buttons.
 * OK builds a new Felder from the fields into result, Delete sets deleted, and every button
 * dismisses the dialog. Callers read getResult and deleted once it has closed.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.JalnoVo.Android.Tools.DialogManager;
import com.JalnoVo.Parole.Felder;
import com.JalnoVo.Parole.FieldSpec;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.TreeData.R;

/** Edits a field's name and value, or makes a new field; getResult() is null when cancelled. */
public class FelderLoader extends Dialog {
    /**
     * Set on each button click, true only for Delete; Cancel and OK leave it false.
     */
    public boolean deleted;
    private final Felder felder;
    /**
     * Used only when no field is being edited, where it becomes the new FieldSpec's flags.
     */
    private final short flags;
    private final EditText name, value;
    private Felder result;

    /** Edits felder; it may also be deleted. */
    public FelderLoader(DialogManager host, Felder felder) { this(host, felder, (short) 0, true); }

    /** A new field with the given flags for the node. */
    public FelderLoader(DialogManager host, Knoten node, short flags) {
        this(host, null, flags, true);
    }

    private FelderLoader(DialogManager host, Felder felder, short flags, boolean unused) {
        super(host.getContext());
        this.felder = felder;
        this.flags = flags;
        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(name = new EditText(getContext()));
        form.addView(value = new EditText(getContext()));
        name.setHint(R.string.app_fieldName);
        value.setHint(R.string.app_fieldValue);
        if (felder != null) {
            name.setText(felder.getSpec().getName());
            value.setText(felder.getValue());
        }
        LinearLayout buttons = new LinearLayout(getContext());
        // Action codes: 1 is OK, 0 is Cancel and 2 is Delete.
        button(buttons, android.R.string.ok, 1);
        button(buttons, android.R.string.cancel, 0);
        if (felder != null)
            button(buttons, R.string.app_menuDelete, 2);
        form.addView(buttons);
        setContentView(form);
    }

    private void button(LinearLayout buttons, int text, final int action) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(v -> {
            // Only OK builds a result, so after Cancel or Delete getResult stays null.
            if (action == 1)
                result = make();
            deleted = action == 2;
            dismiss();
        });
        buttons.addView(b);
    }

    private Felder make() {
        // The name is trimmed but the value is kept as typed.
        String n = name.getText().toString().trim();
        // A new field gets a fresh spec. An edited field keeps its spec when the trimmed name is
        // unchanged and otherwise gets a renamed copy. For example, " Tel " typed over "Tel" keeps
        // the same spec.
        FieldSpec spec = felder == null ? new FieldSpec(n, null, flags)
                : n.equals(felder.getSpec().getName()) ? felder.getSpec() : felder.getSpec().renamed(n);
        return new Felder(spec, value.getText().toString());
    }

    public Felder getResult() { return result; }
}
