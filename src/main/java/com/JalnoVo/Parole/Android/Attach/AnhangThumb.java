package com.JalnoVo.Parole.Android.Attach;

import com.JalnoVo.Parole.AttachmentType;
import com.JalnoVo.TreeData.R;

public class AnhangThumb {
    /** The icon shown for an attachment of that type. */
    public static int getIconRes(AttachmentType t) {
        if (t == AttachmentType.Video)
            return R.drawable.img_attachment_video;
        return t == AttachmentType.Image ? android.R.drawable.ic_menu_gallery : android.R.drawable.ic_menu_agenda;
    }
}
