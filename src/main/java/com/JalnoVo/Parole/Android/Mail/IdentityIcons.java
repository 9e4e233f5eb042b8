/*
 * An ImageView that shows whether an identity is an own one or a remote one.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.JalnoVo.Parole.Identity;
import com.JalnoVo.TreeData.R;

/** Shows whether an identity is an own one. */
public class IdentityIcons extends ImageView {
    public IdentityIcons(Context context, AttributeSet attrs) { super(context, attrs); }

    void show(Identity id) {
        // A null identity clears the image.
        if (id == null)
            setImageDrawable(null);
        else
            setImageResource(id.isOwn() ? R.drawable.img_replarten_local : R.drawable.img_replarten_remote);
    }
}
