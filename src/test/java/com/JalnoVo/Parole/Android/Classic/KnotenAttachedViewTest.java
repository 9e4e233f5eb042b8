/*
 * Tests the attachments panel of a node. It lists attachments as cells in a grid, shows a hint
 * when there are none, and opens ActivityAttach to add files. Its check box mirrors whether any
 * attachment exists. show() hosts a KnotenAttachedView fragment in a ParoleActivity, sets the
 * mirror box before the node, and keeps the fragment's root view for visibility checks. attach()
 * plays the whole ActivityAttach round trip: file chooser request, answer or cancel, finish, then
 * the host's pause and resume. After that the panel and the reloaded document show the result.
 * Locked nodes hide both ways to add files.
 */
package com.JalnoVo.Parole.Android.Classic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.Attach.ActivityAttach;
import com.JalnoVo.Parole.Android.File.ActivityFileSelect;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.TestDoc;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.TreeData.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class KnotenAttachedViewTest {
    /**
     * Two attachment entries for TestDoc.open's second argument, with the name shown on each cell.
     */
    private static final String TWO = "{\"path\":\"/a/photo.jpg\",\"name\":\"photo.jpg\",\"size\":10},"
            + "{\"path\":\"/a/notes.txt\",\"name\":\"notes.txt\",\"size\":20}";

    private ActivityController<ParoleActivity> host;
    private ParoleActivity activity;
    private View root;

    private KnotenAttachedView show(Knoten k, CheckBox mirror) {
        host = Robolectric.buildActivity(ParoleActivity.class).setup();
        activity = host.get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(View.generateViewId());
        activity.setContentView(frame);
        KnotenAttachedView kav = new KnotenAttachedView();
        activity.getFragmentManager().beginTransaction().add(frame.getId(), kav).commitNow();
        // The mirror box is set before the node, so binding the node updates it. A null box is
        // also accepted, as the locked test shows.
        kav.setCheckable(mirror);
        kav.setKnoten(k);
        root = kav.getView();
        return kav;
    }

    private int visibility(int id) {
        return root.findViewById(id).getVisibility();
    }

    /** ActivityAttach from started gets the chooser's answer (no paths: cancelled), finishes, pauses; the panel's host resumes. */
    private void attach(Intent started, String... paths) throws Exception {
        // ActivityAttach must at once ask ActivityFileSelect for a result. The assert checks that
        // request before it is answered.
        ActivityController<ActivityAttach> ctl = Robolectric.buildActivity(ActivityAttach.class, started).setup();
        ShadowActivity.IntentForResult rq = shadowOf(ctl.get()).getNextStartedActivityForResult();
        assertEquals(ActivityFileSelect.class.getName(), rq.intent.getComponent().getClassName());
        ActivityFileSelect.SelectionResult r = new ActivityFileSelect.SelectionResult();
        r.selectedPaths.set(paths);
        Intent data = new Intent();
        r.writeIntent(data);
        // With paths, the answer is RESULT_OK with the selection. With no paths, it is
        // RESULT_CANCELED with no data.
        shadowOf(ctl.get()).receiveResult(rq.intent, paths.length > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                paths.length > 0 ? data : null);
        // The loop polls up to 500 times with 10 ms sleeps, so about five seconds, running
        // main-looper tasks until ActivityAttach finishes. If it never finishes, the assert below
        // fails.
        for (int t = 0; t < 500 && !ctl.get().isFinishing(); t++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(ctl.get().isFinishing());
        ctl.pause();
        // Pausing and resuming the host is what makes the panel show the new attachments, as the
        // later grid checks depend on it.
        host.pause().resume();
    }

    @Test
    public void attachmentsShowAsCellsAndTheButtonOpensActivityAttach() throws Exception {
        Knoten k = TestDoc.open("", TWO, false);
        CheckBox mirror = new CheckBox(RuntimeEnvironment.getApplication());
        show(k, mirror);
        ViewGroup grid = root.findViewById(R.id.kav_attachList);
        assertEquals(2, grid.getChildCount());
        assertEquals("photo.jpg", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals("notes.txt", ((TextView) grid.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, visibility(R.id.kav_noAttachment));
        assertEquals(View.VISIBLE, visibility(R.id.kav_btnAttach));
        // Having attachments checks the mirror box, which started unchecked.
        assertTrue(mirror.isChecked());

        root.findViewById(R.id.kav_btnAttach).performClick();
        assertEquals(ActivityAttach.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyNodesHintOpensActivityAttach_chosenFilesAreAttachedSavedAndShown_cancelAddsNone() throws Exception {
        Knoten k = TestDoc.open("", "", false);
        CheckBox mirror = new CheckBox(RuntimeEnvironment.getApplication());
        // The box starts checked so the test can see that an empty node unchecks it.
        mirror.setChecked(true);
        show(k, mirror);
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.kav_attachList)).getChildCount());
        assertEquals(View.VISIBLE, visibility(R.id.kav_noAttachment));
        assertFalse(mirror.isChecked());
        // The "no attachment" hint also opens ActivityAttach, the same screen as the button.
        root.findViewById(R.id.kav_noAttachment).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAttach.class.getName(), started.getComponent().getClassName());

        File a = new File(activity.getFilesDir(), "a.txt"), b = new File(activity.getFilesDir(), "b.pdf");
        // The two files have 3 and 5 bytes. The reload checks the 5-byte size on the stored
        // document of the second item.
        Files.write(a.toPath(), new byte[3]);
        Files.write(b.toPath(), new byte[5]);
        attach(started, a.getPath(), b.getPath());
        Knoten saved = TestDoc.reload();
        assertEquals(2, saved.getItems().size());
        assertEquals("a.txt", saved.getItems().get(0).getAttachmentInfo().getName());
        assertEquals("b.pdf", saved.getItems().get(1).getAttachmentInfo().getName());
        assertEquals(5, saved.getItems().get(1).getDocument().file.length());
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.kav_attachList)).getChildCount());
        assertEquals(View.GONE, visibility(R.id.kav_noAttachment));
        assertTrue(mirror.isChecked());

        // A cancelled chooser adds nothing, so the count stays at two.
        attach(started);
        assertEquals(2, TestDoc.reload().getItems().size());
    }

    @Test
    public void lockedNodeHidesButtonAndHintAndDisablesCells() throws Exception {
        // A locked node still lists its attachments but shows them disabled, with no button and no
        // hint.
        show(TestDoc.open("", TWO, true), null);
        assertEquals(View.GONE, visibility(R.id.kav_btnAttach));
        assertEquals(View.GONE, visibility(R.id.kav_noAttachment));
        ViewGroup grid = root.findViewById(R.id.kav_attachList);
        assertEquals(2, grid.getChildCount());
        assertFalse(grid.getChildAt(0).isEnabled());

        // A locked empty node shows no hint either, so there is nothing to tap to add files.
        show(TestDoc.open("", "", true), null);
        assertEquals(View.GONE, visibility(R.id.kav_noAttachment));
    }
}
