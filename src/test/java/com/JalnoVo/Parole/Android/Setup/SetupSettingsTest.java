/*
 * Robolectric tests for the Aurita notice dialog and for SetupSettings. They check that the
 * dialog's OK button closes it, that listeners registered on the shared SetupSettings.instance
 * hear from a started activity once, and that applySettings empties the "parole" preferences both
 * in memory and in the file on disk.
 */
package com.JalnoVo.Parole.Android.Setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Android.Tools.DialogManager;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.SettingsWriter;
import com.JalnoVo.TreeData.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The Aurita notice dialog and the setup settings: listeners, applying to preferences. */
@RunWith(RobolectricTestRunner.class)
public class SetupSettingsTest {
    @Test
    public void noticeDialogShowsTitleAndTextAndOkClosesIt() {
        // DialogActivity hosts the dialog, and DialogManager.from wraps it for the dialog's
        // constructor.
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
        AuritaChangeDialog dialog = new AuritaChangeDialog(DialogManager.from(activity));
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.c2a_title), shadowOf(dialog).getTitle().toString());
        TextView text = dialog.findViewById(R.id.c2a_text);
        assertEquals(activity.getString(R.string.c2a_text), text.getText().toString());
        assertTrue(text.isShown());
        // performClick returns true only when a click listener ran, and that listener must close
        // the dialog.
        assertTrue(dialog.findViewById(R.id.c2a_btnOk).performClick());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startedActivityTellsTheListenersOnce() {
        final ArrayList<Context> told = new ArrayList<>();
        // The listener goes on the static instance, so it is shared with anything else that uses
        // SetupSettings.instance.
        SetupSettings.instance.addListener(new SetupSettings.ContextListener() {
            @Override
            public void onContextReady(Context ctx) {
                told.add(ctx);
            }
        });
        ActivitySetup1 activity = Robolectric.buildActivity(ActivitySetup1.class).setup().get();
        // Calling ensureStarted twice must notify only once, and the Context passed on is the
        // activity itself.
        activity.appState.ensureStarted();
        activity.appState.ensureStarted();
        assertEquals(1, told.size());
        assertSame(activity, told.get(0));
    }

    @Test
    public void applySettingsEmptiesAndCommitsThePreferences() throws Exception {
        ActivitySetup1 activity = Robolectric.buildActivity(ActivitySetup1.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("parole", Context.MODE_PRIVATE);
        // A stored duration and an unrelated key give applySettings values to clear.
        Prefs.AppSettings.duration.set(90f);
        prefs.edit().putString("x", "y").commit();
        SetupSettings.instance.applySettings(new SettingsWriter(prefs));
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(0f, Prefs.AppSettings.duration.get(), 0f);
        // Reading the XML file shows the clearing was committed to disk, not only held in memory.
        File file = new File(activity.getDataDir(), "shared_prefs/parole.xml");
        String written = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertFalse(written, written.contains("duration") || written.contains("\"x\""));
    }
}
