/*
 * Robolectric tests that drive the tour activity through its six help pages and exercise its
 * sample lines. The helpers all read the field a, so each test must set it before calling them.
 * expectPage checks which page the web view loaded and returns the step button's text. navi, line
 * and contextMenu reach views by their position in the hierarchy, then idle the main looper so
 * that posted work runs before the next assertion.
 */
package com.JalnoVo.Parole.Android.Setup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import com.JalnoVo.Parole.Android.Hilfe.ActivityHelp;
import com.JalnoVo.TreeData.R;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivityTourKeypaTest {
    /**
     * The activity under test. Each test assigns it first, because every helper reads it.
     */
    private ActivityTourKeypa a;

    /** The page the step shows ships at its URL; returns the button's text. */
    private String expectPage(int n) throws Exception {
        // Runs work posted to the main looper, such as the load of the step's page, before the
        // loaded URL is read.
        ShadowLooper.idleMainLooper();
        String url = shadowOf((WebView) a.findViewById(R.id.html)).getLastLoadedUrl();
        // The URL's ending carries the step number, for example help_take_a_tour_3.asp for step 3.
        // On failure the URL itself is the assertion message.
        assertTrue(url, url.endsWith("/res/raw/help_take_a_tour_" + n + ".asp"));
        try (InputStream in = new URL(url).openStream()) {
            // The "\A" delimiter makes the Scanner return the whole stream as one token, so the
            // title is searched in the full page.
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("<title>Tour " + n + "/6"));
        }
        // The tests compare this text with "Skip", "Next" or "Done" to tell which state the step
        // button is in.
        return ((Button) a.findViewById(R.id.att_btnSkip)).getText().toString();
    }

    /** The title bar's navigation button, then a line of the dialog (0 = only open it). */
    private void navi(int button) {
        // The button is found by position: the first child of the content frame, then that child's
        // first child, whose last child is the navigation button. Any change to the title bar's
        // layout breaks this path.
        ViewGroup bar = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        bar = (ViewGroup) bar.getChildAt(0);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
        // With 0 the dialog is only dismissed. Any other value is the id of a fragment in the
        // dialog, and a click on its view picks that entry.
        if (button == 0) ShadowDialog.getLatestDialog().dismiss();
        else a.getFragmentManager().findFragmentById(button).getView().performClick();
        ShadowLooper.idleMainLooper();
    }

    private View line(int i, int part) {
        // The first child of knotenList holds one row per line. Inside a row the tests use part 1
        // for the icon and part 2 for the text.
        return ((ViewGroup) ((ViewGroup) a.knotenList.getChildAt(0)).getChildAt(i)).getChildAt(part);
    }

    /** Long press on a line's text, then the context menu's item. */
    private void contextMenu(int i, int item) {
        // The assertion checks that the long click was handled, which it must be for a menu to
        // open.
        assertTrue(line(i, 2).performLongClick());
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void stepsDoneByTheUserLeadToTheEnd() throws Exception {
        // setup() creates, starts and resumes the activity. The controller is kept so the test can
        // later run the activity through the lifecycle.
        ActivityController<ActivityTourKeypa> c = Robolectric.buildActivity(ActivityTourKeypa.class).setup();
        a = c.get();
        assertEquals("Skip", expectPage(1));
        // Opening the navigation dialog and dismissing it completes step 1.
        navi(0);
        assertEquals("Skip", expectPage(2));
        a.onBackPressed();
        // Going back to step 1 after completing it shows "Next" in place of "Skip".
        assertEquals("Next", expectPage(1));
        a.findViewById(R.id.att_btnSkip).performClick();
        expectPage(2);
        // Opening the options menu completes step 2.
        a.openOptionsMenu();
        expectPage(3);
        // opening the line's menu and leaving it duplicates nothing
        assertTrue(line(0, 2).performLongClick());
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        expectPage(3);
        contextMenu(0, 0);
        assertEquals("Skip", expectPage(4));
        assertEquals(6, a.knoten.size());
        assertEquals("Shopping list", a.knoten.get(1).text);
        assertEquals(a.knoten.get(0).iconResId, a.knoten.get(1).iconResId);
        // The row views must match the model's size, which shows the list was redrawn after the
        // copy.
        assertEquals(6, ((ViewGroup) a.knotenList.getChildAt(0)).getChildCount());
        a.findViewById(R.id.att_btnSkip).performClick();
        expectPage(5);
        // Leaving the app and coming back completes step 5, as Lock & exit does.
        c.pause().stop().restart().start().resume();
        expectPage(6);
        a.onBackPressed();
        expectPage(5);
        // Lock & exit completes step 5, and the last step shows "Done".
        navi(R.id.an_btn_lockAndExit);
        assertEquals("Done", expectPage(6));
        // Help on the last step finishes the tour, starts ActivityHelp and stores tourCompleted in
        // the "parole" preferences.
        navi(R.id.an_btn_help);
        assertTrue(a.isFinishing());
        assertEquals(ActivityHelp.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.getSharedPreferences("parole", Context.MODE_PRIVATE).getBoolean("tourCompleted", false));
    }

    @Test
    public void sampleLinesSelectCycleAndMove() throws Exception {
        // visible() attaches the window so layout gives the rows real positions, which the touch
        // events below depend on.
        a = Robolectric.buildActivity(ActivityTourKeypa.class).setup().visible().get();
        // Clicking a line's text selects it and clears the selection of the other lines. A second
        // click on a selected line clears it.
        line(0, 2).performClick();
        line(1, 2).performClick();
        assertFalse(a.knoten.get(0).selected);
        assertTrue(a.knoten.get(1).selected);
        assertTrue(line(1, 2).isSelected());
        assertFalse(line(0, 2).isSelected());
        line(1, 2).performClick();
        assertFalse(a.knoten.get(1).selected);

        // The icon cycles through the table and wraps around.
        int[] icons = a.getResources().getIntArray(R.array.att_knoten_icon);
        // The first click gives the table's entry 0 and the second gives entry 1.
        line(4, 1).performClick();
        assertEquals(icons[0], a.knoten.get(4).iconResId);
        line(4, 1).performClick();
        assertEquals(icons[1], a.knoten.get(4).iconResId);
        assertNotNull(((ImageView) line(4, 1)).getDrawable());

        // Move: the selected line follows the finger; the list's order changes.
        Object first = a.knoten.get(0);
        contextMenu(0, 1);
        ShadowLooper.idleMainLooper();
        View list = a.knotenList;
        // A y one pixel above the bottom of row 3, in list coordinates: the row's bottom within
        // its parent plus that parent's top. Down at y 5 (row 0), move to y, then up there.
        int y = line(3, 2).getBottom() + ((View) line(3, 2).getParent()).getTop() - 1;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 99, MotionEvent.ACTION_UP, 10, y, 0));
        ShadowLooper.idleMainLooper();
        // The same model object now sits at index 3, and the row at 3 shows its text.
        assertSame(first, a.knoten.get(3));
        assertEquals("Shopping list", ((android.widget.TextView) line(3, 2)).getText().toString());
    }
}
