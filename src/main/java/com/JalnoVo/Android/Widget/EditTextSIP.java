package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** An edit field that can show and hide the soft keyboard (soft input panel). */
public class EditTextSIP extends EditText {
    public EditTextSIP(Context context) {
        super(context);
    }

    public void showSoftInput() {
        inputManager().showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    /** force also hides a keyboard the user opened explicitly. */
    public void hideKeyboard(boolean force) {
        inputManager().hideSoftInputFromWindow(getWindowToken(), force ? 0 : InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private InputMethodManager inputManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
