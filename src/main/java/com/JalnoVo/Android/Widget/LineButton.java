/*
 * A fragment whose view is a single Button labeled with the fragment's tag. Clicks go to the
 * listener held at click time, so setClickListener works before or after the view is created, and
 * a click with none set does nothing.
 */
package com.JalnoVo.Android.Widget;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/** A button line placed with a fragment tag; its label is the fragment's android:tag. */
public class LineButton extends Fragment {
    private View.OnClickListener clickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(inflater.getContext());
        button.setText(getTag());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(v);
            }
        });
        return button;
    }

    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }
}
