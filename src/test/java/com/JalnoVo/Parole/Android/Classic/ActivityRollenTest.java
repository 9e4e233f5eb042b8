/*
 * Tests the roles screen: which role rows it lists, in what order, how that order is saved, and
 * what tapping a row does. Before each test a temporary document is written with node Alpha
 * (holding a child Beta) in role 14, then opened in ParoleActivity.session. Each test starts
 * ActivityRollen with Alpha's id as the "knoten" extra and reads the rows as KnotenZeileRolle
 * views. Several static flags in ParoleActivity, Prefs and SetupSettings.instance change which
 * role groups appear; resetFlags restores them after each test so later tests see the default set.
 */
package com.JalnoVo.Parole.Android.Classic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.ActivityClassic;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.Android.Modern.ActivityEasyKnoten;
import com.JalnoVo.Parole.Android.Setup.SetupSettings;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.TreeData.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The roles screen, started for a node of a document file the test writes. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRollenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File file;
    private Knoten alpha;

    @Before
    public void writeDocument() throws Exception {
        // Prefs must be initialised before the document is opened and before any test reads or
        // sets AppSettings.
        Prefs.init(RuntimeEnvironment.getApplication());
        file = tmp.newFile("doc.treedata");
        Account acc = new Account(file);
        alpha = new Knoten(acc.getRoot());
        alpha.setName("Alpha");
        new Knoten(alpha).setName("Beta");
        acc.setRole(14, alpha);
        acc.save();
        ParoleActivity.session.open(file.getPath(), null, 0, false, true);
    }

    @After
    public void resetFlags() {
        // These flags are static and outlive a single test, so a test that sets one would
        // otherwise change the row list of the next test.
        ParoleActivity.access.setGranted(false);
        Prefs.AppSettings.easyModeSetting.set(false);
        SetupSettings.instance.useCache = true;
    }

    private ActivityController<ActivityRollen> start() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityRollen.class).putExtra("knoten", alpha.getId());
        return Robolectric.buildActivity(ActivityRollen.class, i).setup();
    }

    private static ViewGroup rows(ActivityRollen a) {
        // The rows sit inside the list view's first child, not directly in the list view.
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.ar_knotenLinkList)).getChildAt(0);
    }

    private static List<Integer> roleIds(ActivityRollen a) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rows(a).getChildCount(); i++)
            ids.add(((KnotenZeileRolle) rows(a).getChildAt(i)).getKnotenInRolle().roleId);
        return ids;
    }

    @Test
    public void rowsInRegistrationOrderAndALinkOpensTheClassicView() {
        ActivityRollen a = start().get();
        // mail not set up, no access, no browser bookmarks on this platform: groups 1-3 hidden
        assertEquals(Arrays.asList(14, 9, 8, 36, 1, 2, 3, 4, 5, 6, 41), roleIds(a));
        KnotenZeileRolle quickAdd = (KnotenZeileRolle) rows(a).getChildAt(0);
        assertEquals("Quick add: Alpha", quickAdd.textView.getText().toString());

        // With easy mode off, tapping the row opens ActivityClassic. With easy mode on, it opens
        // ActivityEasyKnoten and passes Alpha's id as "knoten".
        quickAdd.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityClassic.class.getName(), next.getComponent().getClassName());

        Prefs.AppSettings.easyModeSetting.set(true);
        quickAdd.performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityEasyKnoten.class.getName(), next.getComponent().getClassName());
        assertEquals(alpha.getId(), next.getIntExtra("knoten", 0));
    }

    @Test
    public void eachGroupFollowsItsFlag() {
        ParoleActivity.account.mailbox.setAddress("me@example.org");
        ParoleActivity.access.setGranted(true);
        SetupSettings.instance.useCache = false;
        // Setting a mail address, granting access and turning off the cache each add role groups,
        // so the list grows to 24 rows in a different order.
        assertEquals(Arrays.asList(14, 36, 30, 31, 23, 24, 42, 43, 25, 26, 27, 32, 33, 29, 34, 39, 5, 6, 11, 40, 41, 22, 21, 7),
                roleIds(start().get()));
    }

    @Test
    public void aSavedOrderComesFirstAndTheShownOrderIsStoredOnStop() {
        // The saved order is reduced to roles that can be shown, in order, without repeats. Role 5
        // goes first. Role 30 is dropped because its group is hidden under the default flags, 99
        // because no such role exists, and the second 5 as a duplicate. Role 14 follows, and the
        // remaining roles keep their registration order, without 5.
        Prefs.AppSettings.roleOrder.set(new int[] {5, 30, 99, 14, 5});
        ActivityController<ActivityRollen> c = start();
        List<Integer> shown = Arrays.asList(5, 14, 9, 8, 36, 1, 2, 3, 4, 6, 41);
        assertEquals(shown, roleIds(c.get()));
        // The order is stored only when the activity stops. It is the full shown list, not the
        // saved input.
        c.pause().stop();
        int[] stored = Prefs.AppSettings.roleOrder.get();
        assertEquals(shown.toString(), Arrays.toString(stored));
    }

    @Test
    public void aLongPressedRowDraggedDownIsStoredInItsNewPlace() {
        ActivityController<ActivityRollen> c = start();
        ViewGroup list = c.get().findViewById(R.id.ar_knotenLinkList);
        // A long press on the first row (role 14) starts a drag.
        assertTrue(rows(c.get()).getChildAt(0).performLongClick());
        // The move and release land in the middle of the fourth row (role 36), so 14 takes index
        // 3. The rows that were before it each shift up by one.
        int y = (rows(c.get()).getChildAt(3).getTop() + rows(c.get()).getChildAt(3).getBottom()) / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        List<Integer> moved = Arrays.asList(9, 8, 36, 14, 1, 2, 3, 4, 5, 6, 41);
        assertEquals(moved, roleIds(c.get()));
        c.pause().stop();
        assertEquals(moved.toString(), Arrays.toString(Prefs.AppSettings.roleOrder.get()));
    }

    @Test
    public void withAccessARowGivesTheRoleToTheScreensNode() throws Exception {
        ActivityRollen a = start().get();
        KnotenZeileRolle standardType = (KnotenZeileRolle) rows(a).getChildAt(roleIds(a).indexOf(5));
        // Without access, a tap on the status indicator assigns nothing.
        standardType.statusIndicator.performClick();
        assertNull("no access, no change", ParoleActivity.account.getRole(5));

        ParoleActivity.access.setGranted(true);
        ActivityController<ActivityRollen> c = start();
        a = c.get();
        standardType = (KnotenZeileRolle) rows(a).getChildAt(roleIds(a).indexOf(5));
        standardType.statusIndicator.performClick();
        assertEquals("Standard type: Alpha", standardType.textView.getText().toString());
        // With access, the tap changes the row label at once, but the document file is written
        // only on pause.
        c.pause();
        assertEquals(alpha.getId(), Account.load(file).getRole(5).getId());

        // A second tap clears the role again. The resume-then-pause cycle writes that removal to
        // the file.
        standardType.statusIndicator.performClick();
        c.resume().pause();
        assertNull(Account.load(file).getRole(5));
    }
}
