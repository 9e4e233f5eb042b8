package core.tools.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewUtils {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
