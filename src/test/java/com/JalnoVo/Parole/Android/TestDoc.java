package com.JalnoVo.Parole.Android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.TreeData.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Writes a document file with one node (id 3) under the first root and opens it as the app does; finds a screen's views. */
public final class TestDoc {
    /** felder and items are the JSON array bodies of the node's fields and attachments. */
    public static Knoten open(String felder, String items, boolean readOnly) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "doc.treedata");
        String json = "{\"id\":\"doc-1\",\"next\":4,\"roots\":[{\"id\":1,\"children\":[{\"id\":3,\"name\":\"Rec\","
                + "\"felder\":[" + felder + "],\"items\":[" + items + "]}]},{\"id\":2}]}";
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        AppSession.current.open(f.getPath(), null, 0, readOnly, false);
        return ParoleActivity.account.getNode(3);
    }

    /** Node 3 with its fields, as the app reads the document file now. */
    public static Knoten reload() throws Exception {
        Knoten k = Account.load(ParoleActivity.account.getFile()).getNode(3);
        k.ensureLoaded();
        return k;
    }

    /** The views of the type under v (v included), depth first. */
    public static <T> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v))
            out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /** Clicks the activity's tick (the action button showing img_btn_tick); false without one. */
    public static boolean tick(Activity a) {
        for (ImageButton b : views(a.getWindow().getDecorView(), ImageButton.class))
            if (shadowOf(b.getDrawable()).getCreatedFromResId() == R.drawable.img_btn_tick)
                return b.performClick();
        return false;
    }
}
