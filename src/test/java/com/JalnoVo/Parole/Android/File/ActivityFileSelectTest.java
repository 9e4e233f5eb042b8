/*
 * Exercises the file picker activity under Robolectric on a small directory tree that is rebuilt
 * under the app's files directory before each test. Each test starts the activity through start()
 * with a SelectRequest aimed at that tree. It waits for the background listing with names(),
 * clicks rows by index, and reads the SelectionResult from the finished activity. The expected
 * listings fix the order: the parent row first, then folders, then files without their ".txt".
 * Digit runs are compared by value, so b9 comes before b10, and A1, a2, a10 stay in numeric order
 * across the change of case. The parent row names the folder above: "files" at the tree's top and
 * "tree" one level down.
 */
package com.JalnoVo.Parole.Android.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.TestDoc;
import com.JalnoVo.TreeData.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityFileSelectTest {
    private File tree;

    @Before
    public void makeTree() throws Exception {
        tree = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tree");
        // The mix of upper and lower case and of one- and two-digit numbers is what lets the
        // expected listings test the sort order.
        for (String f : new String[] {"b10/v1.txt", "b10/v2.txt", "b10/v3.txt", "b9/x.txt", "a10.txt", "a2.txt", "A1.txt"}) {
            // createNewFile makes no parent folders, so each file's folder is made first; mkdirs
            // on a folder that already exists only returns false.
            new File(tree, f).getParentFile().mkdirs();
            // createNewFile returns false for a file that is already present, so the assertion
            // fails unless every file is newly made.
            assertTrue(new File(tree, f).createNewFile());
        }
    }

    private ActivityFileSelect start(ActivityFileSelect.SelectRequest r) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityFileSelect.class);
        // The request is changed in place, so it always starts at the tree whatever path the
        // caller put in it.
        r.startPath.set(tree.getPath());
        r.writeIntent(i);
        // setup() runs create, start and resume, so the activity is already listing its folder
        // when it is returned.
        return Robolectric.buildActivity(ActivityFileSelect.class, i).setup().get();
    }

    /** The rows' names once the background loader has shown the expected ones (bounded wait). */
    private static List<String> names(ActivityFileSelect a, String... expected) throws InterruptedException {
        List<String> out = new ArrayList<>();
        // Polls up to 500 times at 10 ms each, about five seconds, idling the main looper so that
        // what the loader posted gets applied. When the wait runs out, the last list seen is
        // returned, so the caller's assertion reports the actual rows. Callers that ignore the
        // result use this only as a wait.
        for (int t = 0; t < 500 && !out.equals(Arrays.asList(expected)); t++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            out.clear();
            for (View row : rows(a))
                out.add(((TextView) row.findViewById(R.id.ddf_name)).getText().toString());
        }
        return out;
    }

    private static List<View> rows(ActivityFileSelect a) {
        // The rows sit inside the list's first child, and index 0 is always the parent row.
        ViewGroup g = (ViewGroup) a.fileList.getChildAt(0);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++)
            out.add(g.getChildAt(i));
        return out;
    }

    private static ActivityFileSelect.SelectionResult result(Activity a) {
        // Checking the finish and RESULT_OK first makes a cancelled or still open picker fail
        // here, rather than later with an empty result.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ActivityFileSelect.SelectionResult r = new ActivityFileSelect.SelectionResult();
        r.read(shadowOf(a).getResultIntent());
        return r;
    }

    @Test
    public void opensFolderChecksTwoFilesAndTickReturnsThem() throws Exception {
        ActivityFileSelect a = start(new ActivityFileSelect.SelectRequest());
        assertEquals(Arrays.asList(".. (files)", "b9", "b10", "A1", "a2", "a10"), names(a, ".. (files)", "b9", "b10", "A1", "a2", "a10"));
        // Index 2 is b10, after the parent row and b9.
        rows(a).get(2).performClick();
        assertEquals(Arrays.asList(".. (tree)", "v1", "v2", "v3"), names(a, ".. (tree)", "v1", "v2", "v3"));
        // In multi-select mode, taps check v1 and v3 instead of finishing. The tick confirms, the
        // paths come back in list order, and lastPath is the folder open at that moment.
        rows(a).get(1).performClick();
        rows(a).get(3).performClick();
        TestDoc.tick(a);
        ActivityFileSelect.SelectionResult r = result(a);
        File b10 = new File(tree, "b10");
        assertArrayEquals(new String[] {new File(b10, "v1.txt").getPath(), new File(b10, "v3.txt").getPath()}, r.selectedPaths.get());
        assertEquals(b10.getPath(), r.lastPath.get());
    }

    @Test
    public void saveModeMarksAnExistingTargetAndReturnsTheTypedName() throws Exception {
        ActivityFileSelect.SelectRequest rq = new ActivityFileSelect.SelectRequest();
        rq.saveName.set("new.txt");
        ActivityFileSelect a = start(rq);
        EditText name = a.findViewById(R.id.dds_name);
        assertEquals("new.txt", name.getText().toString());
        // a2.txt exists in the tree, so the field takes the file-exists background; c.txt does not
        // exist, so the background changes away again.
        name.setText("a2.txt");
        assertEquals(R.drawable.file_exists_background, shadowOf(name.getBackground()).getCreatedFromResId());
        name.setText("c.txt");
        assertNotEquals(R.drawable.file_exists_background, shadowOf(name.getBackground()).getCreatedFromResId());
        shadowOf(a).clickMenuItem(R.id.menuItem_save);
        ActivityFileSelect.SelectionResult r = result(a);
        // The returned path joins the current folder with the typed name.
        assertArrayEquals(new String[] {new File(tree, "c.txt").getPath()}, r.selectedPaths.get());
        assertEquals(tree.getPath(), r.lastPath.get());
    }

    @Test
    public void createFolderRefusesBadNamesThenMakesAndOpensIt() throws Exception {
        ActivityFileSelect a = start(new ActivityFileSelect.SelectRequest());
        shadowOf(a).clickMenuItem(R.id.menuItem_createFolder);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.dcf_name);
        View ok = d.findViewById(R.id.dcf_btnOk);
        // b9 is an existing folder and x/y holds a path separator, so both names keep OK disabled.
        name.setText("b9");
        assertFalse(ok.isEnabled());
        name.setText("x/y");
        assertFalse(ok.isEnabled());
        name.setText("neu");
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertTrue(new File(tree, "neu").isDirectory());
        assertFalse(d.isShowing());
        // The new folder is opened at once, so only its parent row is listed.
        assertEquals(Arrays.asList(".. (tree)"), names(a, ".. (tree)"));
    }

    @Test
    public void backClimbsToTheRootThenCloses_singleSelectFinishesOnTap() throws Exception {
        ActivityFileSelect a = start(new ActivityFileSelect.SelectRequest());
        names(a, ".. (files)", "b9", "b10", "A1", "a2", "a10");
        // Row 1 is b9, which holds x.txt.
        rows(a).get(1).performClick();
        names(a, ".. (tree)", "x");
        // The first back climbs to the start folder and the activity stays open; the second back,
        // at the start folder, closes it with RESULT_CANCELED.
        a.onBackPressed();
        assertEquals(6, names(a, ".. (files)", "b9", "b10", "A1", "a2", "a10").size());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        ActivityFileSelect.SelectRequest rq = new ActivityFileSelect.SelectRequest();
        // With single select, a tap on a file finishes at once; row 4 is a2, after the parent row,
        // b9, b10 and A1.
        rq.multiSelect.set(false);
        a = start(rq);
        names(a, ".. (files)", "b9", "b10", "A1", "a2", "a10");
        rows(a).get(4).performClick();
        assertArrayEquals(new String[] {new File(tree, "a2.txt").getPath()}, result(a).selectedPaths.get());
    }
}
