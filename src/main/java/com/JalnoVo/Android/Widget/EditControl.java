/*
 * Wraps an EditTextSIP in a FrameLayout and maps a flag word and a read-only switch onto it in
 * apply(), which every setter calls again. Read-only takes away the key listener saved at
 * construction, and bits 1 and 4 pick several lines and wrapping. Subclasses get hooks for text
 * changes, focus gain, focus on attach and detach from the window.
 */
package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds an edit field. Flags: 1 several lines, 4 wrap long lines, 2 read-only; 8 (initial field)
 * and 0x10 (parse) are kept for the subclass.
 */
public class EditControl extends FrameLayout {
    protected EditTextSIP edit;
    /**
     * The field's own listener, saved so that leaving read-only can restore input after apply set
     * it to null.
     */
    private final KeyListener keys;
    private int flags;
    private boolean readOnly;

    public EditControl(Context context) {
        this(context, null);
    }

    public EditControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        edit = new EditTextSIP(context);
        keys = edit.getKeyListener();
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged also fires for setText, which is why onTextEdited hears both.
                onTextEdited(s);
            }
        });
        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is reported; losing it is ignored.
                if (hasFocus)
                    onFocusGained();
            }
        });
        // With flags 0, the field starts editable and on a single line.
        apply();
    }

    public void setText(CharSequence text) {
        edit.setText(text);
    }

    public void setHint(CharSequence hint) {
        edit.setHint(hint);
    }

    public void setFlags(int newFlags) {
        flags = newFlags;
        // Bit 2 sets readOnly, overriding any earlier setReadOnly.
        readOnly = (newFlags & 2) != 0;
        apply();
    }

    public void setReadOnly(boolean on) {
        readOnly = on;
        apply();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isMasked() {
        return edit.getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        edit.setEnabled(enabled);
    }

    private void apply() {
        // Masking is read before the changes because setInputType and setSingleLine replace the
        // transformation method; it is put back at the end.
        boolean masked = isMasked(), multi = (flags & 1) != 0;
        edit.setKeyListener(readOnly ? null : keys);
        // setInputType installs a key listener of its own, so it is skipped while read-only to
        // keep the null listener.
        if (!readOnly)
            edit.setInputType(InputType.TYPE_CLASS_TEXT | (multi ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
        edit.setSingleLine(!multi);
        if (multi)
            edit.setHorizontallyScrolling((flags & 4) == 0);
        if (masked)
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /** The control goes out of use (it left the window). */
    protected void onRecycle() {
    }

    public boolean wantsFocus() {
        return false;
    }

    protected void onFocusGained() {
    }

    /** The text changed, by the user or by setText. */
    protected void onTextEdited(CharSequence text) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asked on each attach, so a reattached control can take focus again.
        if (wantsFocus())
            edit.requestFocus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching from the window counts as the control going out of use.
        onRecycle();
    }
}
