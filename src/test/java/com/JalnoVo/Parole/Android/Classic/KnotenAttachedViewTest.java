package com.JalnoVo.Parole.Android.Classic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.Attach.ActivityAttach;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.TestDoc;
import com.JalnoVo.Parole.AttachmentInfo;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.TreeData.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KnotenAttachedViewTest {
    private static final String TWO = "{\"path\":\"/a/photo.jpg\",\"name\":\"photo.jpg\",\"size\":10},"
            + "{\"path\":\"/a/notes.txt\",\"name\":\"notes.txt\",\"size\":20}";

    private ParoleActivity activity;
    private View root;

    private KnotenAttachedView show(Knoten k, CheckBox mirror) {
        activity = Robolectric.buildActivity(ParoleActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(View.generateViewId());
        activity.setContentView(frame);
        KnotenAttachedView kav = new KnotenAttachedView();
        activity.getFragmentManager().beginTransaction().add(frame.getId(), kav).commitNow();
        kav.setCheckable(mirror);
        kav.setKnoten(k);
        root = kav.getView();
        return kav;
    }

    private int visibility(int id) {
        return root.findViewById(id).getVisibility();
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
        assertTrue(mirror.isChecked());

        root.findViewById(R.id.kav_btnAttach).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAttach.class.getName(), started.getComponent().getClassName());
        ActivityAttach attach = Robolectric.buildActivity(ActivityAttach.class, started).setup().get();
        assertSame(k, attach.readKnoten(null));
    }

    @Test
    public void emptyNodeShowsTheHintWhichOpensActivityAttach() throws Exception {
        Knoten k = TestDoc.open("", "", false);
        CheckBox mirror = new CheckBox(RuntimeEnvironment.getApplication());
        mirror.setChecked(true);
        KnotenAttachedView kav = show(k, mirror);
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.kav_attachList)).getChildCount());
        assertEquals(View.VISIBLE, visibility(R.id.kav_noAttachment));
        assertFalse(mirror.isChecked());
        root.findViewById(R.id.kav_noAttachment).performClick();
        assertEquals(ActivityAttach.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // an attachment added meanwhile shows after refresh()
        k.addItem("/a/clip.mp4", new AttachmentInfo("clip.mp4", null, 5, null));
        kav.refresh();
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.kav_attachList)).getChildCount());
        assertEquals(View.GONE, visibility(R.id.kav_noAttachment));
        assertTrue(mirror.isChecked());
    }

    @Test
    public void lockedNodeHidesButtonAndHintAndDisablesCells() throws Exception {
        show(TestDoc.open("", TWO, true), null);
        assertEquals(View.GONE, visibility(R.id.kav_btnAttach));
        assertEquals(View.GONE, visibility(R.id.kav_noAttachment));
        ViewGroup grid = root.findViewById(R.id.kav_attachList);
        assertEquals(2, grid.getChildCount());
        assertFalse(grid.getChildAt(0).isEnabled());

        show(TestDoc.open("", "", true), null);
        assertEquals(View.GONE, visibility(R.id.kav_noAttachment));
    }
}
