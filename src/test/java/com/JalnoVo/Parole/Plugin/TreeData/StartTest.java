/*
 * A Robolectric test that resolves an activity through the manifest, starts it as the system would
 * and writes a PNG of its window. System properties choose the target. With none set it resolves
 * the launcher intent; otherwise start.activity names the class, with start.action and start.data
 * as options.
 */
package com.JalnoVo.Parole.Plugin.TreeData;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts an activity the way Android does and saves a screenshot of its window to
 * target/screen.png. Without properties it starts the launcher; -Dstart.activity=CLASS with
 * optional -Dstart.action and -Dstart.data starts any declared activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startsActivityFromManifest() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        // With no class given, ACTION_MAIN plus CATEGORY_LAUNCHER selects the launcher activity.
        // With a class, the intent is explicit and uses the given action or ACTION_MAIN.
        Intent intent = name.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(System.getProperty("start.action", Intent.ACTION_MAIN)).setClassName(context, name);
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        // Limiting the intent to this package makes resolution look only at this app's manifest.
        intent.setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("not declared: " + intent, info);
        // The resolved name is written back into the intent, so the built activity receives the
        // same intent the manifest matched.
        intent.setClassName(context, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
        Activity activity = controller.get();
        // An activity that finishes during startup has no window worth drawing, so the test stops
        // there after printing a note.
        if (activity.isFinishing()) {
            System.out.println("start: " + info.activityInfo.name + " finished at once");
            return;
        }
        assertTrue(activity.getWindow().getDecorView().isShown());
        View view = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, which an unlaid view reports, so
        // each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory is created relative to the working directory if it is missing.
        new java.io.File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: " + info.activityInfo.name + " resumed, screen in target/screen.png");
    }
}
