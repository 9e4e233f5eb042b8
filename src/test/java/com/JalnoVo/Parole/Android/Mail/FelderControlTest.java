/*
 * Drives a FelderControl fragment under Robolectric to check how it lists, edits, reorders and
 * sizes a node's fields. show builds the activity, attaches the fragment, selects the node and
 * stores the list view in the list field, so row, rows and pinch work only after show has run, and
 * each call to show replaces both host and list. Context menus and FelderLoader dialogs are taken
 * as the latest dialog shown and driven through their views. The main looper is idled after each
 * step so posted work finishes before the next assertion, and saved results are checked by
 * reloading the document through TestDoc.
 */
package com.JalnoVo.Parole.Android.Mail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.TestDoc;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.FeldBinding;
import com.JalnoVo.Parole.Felder;
import com.JalnoVo.Parole.FelderList;
import com.JalnoVo.Parole.FieldSpec;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.TreeData.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import lib.base.collections.ItemList;

@RunWith(RobolectricTestRunner.class)
public class FelderControlTest {
    /**
     * Three fields as JSON objects: A carries a usage of 3, which the edit test expects to survive
     * a rename, and C's value refers to A and B, which the rows show as 1+2.
     */
    private static final String THREE = "{\"name\":\"A\",\"usage\":3,\"value\":\"1\"},{\"name\":\"B\",\"value\":\"2\"},"
            + "{\"name\":\"C\",\"flags\":1024,\"value\":\"{A}+{B}\"}";

    private ActivityController<ParoleActivity> host;
    private LazyListView list;

    /**
     * Adds the fragment to a fresh frame with a generated id and commits it at once, so getView
     * exists before setSelection; the idle then lets the rows be built before the list is looked
     * up.
     */
    private FelderControl show(Knoten k) {
        host = Robolectric.buildActivity(ParoleActivity.class).setup();
        FrameLayout frame = new FrameLayout(host.get());
        frame.setId(View.generateViewId());
        host.get().setContentView(frame);
        FelderControl fc = new FelderControl();
        host.get().getFragmentManager().beginTransaction().add(frame.getId(), fc).commitNow();
        fc.setSelection(k);
        idle();
        list = fc.getView().findViewById(R.id.fc_felderList);
        return fc;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rows are children of the list's first child, so row i is that container's child i, in the
     * order the control shows them.
     */
    private ViewGroup row(int i) {
        return (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(i);
    }

    /**
     * Joins each row as label=content, separated by spaces, e.g. A=1 B=2 C=1+2 for THREE.
     */
    private String rows() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) list.getChildAt(0)).getChildCount(); i++)
            b.append(((TextView) row(i).findViewById(R.id.fz_label)).getText()).append('=')
                    .append(((TextView) row(i).findViewById(R.id.fz_content)).getText()).append(' ');
        return b.toString().trim();
    }

    /**
     * Concatenates the field names in list order, e.g. ABC, so a reorder or rename shows as a
     * different string.
     */
    private static String names(FelderList l) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.size(); i++)
            b.append(l.getFeld(i).getSpec().getName());
        return b.toString();
    }

    /** Long-presses the view and picks the item with that title from the context menu shown. */
    private void menu(View v, String title) {
        // The long press must be consumed for a context menu to appear; the latest dialog is then
        // taken to be that menu. If no item text equals title, nothing is clicked.
        assertTrue(v.performLongClick());
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < d.getListView().getCount(); i++)
            if (d.getListView().getAdapter().getItem(i).toString().equals(title))
                shadowOf(d.getListView()).performItemClick(i);
        idle();
    }

    /** Fills the open FelderLoader (name, value, buttons) and presses the button with that text. */
    private void dialog(String name, String value, String button) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof FelderLoader);
        // Relies on the loader's layout: the content view's first child is the form, whose
        // children 0 and 1 are the name and value fields and 2 holds the buttons. A null name or
        // value leaves that field as it was.
        ViewGroup form = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        if (name != null) ((EditText) form.getChildAt(0)).setText(name);
        if (value != null) ((EditText) form.getChildAt(1)).setText(value);
        ViewGroup buttons = (ViewGroup) form.getChildAt(2);
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(button))
                buttons.getChildAt(i).performClick();
        idle();
    }

    @Test
    public void deleteMoveAddThenStoreWritesTheNewOrder() throws Exception {
        Knoten k = TestDoc.open(THREE, "", false);
        FelderControl fc = show(k);
        assertEquals("A=1 B=2 C=1+2", rows());

        // Deleting B changes only what the control shows; k's own list is checked as still ABC
        // further down.
        menu(row(1).findViewById(R.id.fz_content), "Delete");
        assertEquals("A=1 C=1+2", rows());

        // Move starts a drag: the finger goes down inside row 0 and is released just above the
        // bottom of row 1, so A lands after C.
        menu(row(0).findViewById(R.id.fz_label), "Move");
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row(0).getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, row(1).getBottom() - 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, row(1).getBottom() - 5, 0));
        assertEquals("C=1+2 A=1", rows());

        fc.addFeld();
        idle();
        dialog("D", "4", "OK");
        assertEquals("C=1+2 A=1 D=4", rows());
        // Until storeItems runs, the node still holds its original three fields.
        assertEquals("ABC", names(k.getContent()));

        // After storeItems and pausing the host, the reloaded document must show the new order CAD
        // with D's value 4 at index 2.
        fc.storeItems();
        host.pause();
        assertEquals("CAD", names(TestDoc.reload().getContent()));
        assertEquals("4", TestDoc.reload().getContent().getFeld(2).getValue());
    }

    @Test
    public void editButtonReplacesOrDeletesAndCancelKeeps() throws Exception {
        Knoten k = TestDoc.open(THREE, "", false);
        FelderControl fc = show(k);
        // The edit button opens the loader on its row: OK renames A to A2 with value 7, Delete
        // removes B, after which C is row 1, and Cancel on C discards the X and 0 typed into it.
        row(0).findViewById(R.id.fz_edit).performClick();
        idle();
        dialog("A2", "7", "OK");
        row(1).findViewById(R.id.fz_edit).performClick();
        idle();
        dialog(null, null, "Delete");
        row(1).findViewById(R.id.fz_edit).performClick();
        idle();
        dialog("X", "0", "Cancel");
        assertEquals("A2=7 C=1+2", rows());
        assertEquals("ABC", names(k.getContent()));
        fc.storeItems();
        host.pause();
        FelderList saved = TestDoc.reload().getContent();
        assertEquals("A2C", names(saved));
        // The renamed field keeps the usage of 3 that A had in THREE.
        assertEquals(3, new FeldBinding(saved.getFeld(0)).getUsage());
    }

    @Test
    public void anotherNodeDropsUnsavedChangesTheSameNodeKeepsThem() throws Exception {
        Knoten k = TestDoc.open(THREE, "", false);
        // A second node whose content is replaced by a single field Z with value 26.
        Knoten other = new Knoten(k);
        ItemList<Felder> one = new ItemList<>();
        one.add(new Felder(new FieldSpec("Z", null, (short) 0), "26"));
        other.getContent().setFelder(one);
        FelderControl fc = show(k);
        menu(row(0).findViewById(R.id.fz_content), "Delete");
        // Selecting the node already shown keeps the pending deletion of A.
        fc.setSelection(k);
        assertEquals("B=2 C=1+2", rows());
        fc.setSelection(other);
        assertEquals("Z=26", rows());
        // After another node was shown, selecting k again shows its stored fields, so the deletion
        // is gone.
        fc.setSelection(k);
        assertEquals("A=1 B=2 C=1+2", rows());
    }

    @Test
    public void rowHeightIsStoredAndRestored() throws Exception {
        Knoten k = TestDoc.open(THREE, "", false);
        // Each show builds a new host and control, so the second call reads the unit size restored
        // from the settings rather than one changed in place.
        int before = show(k).resizer.getUnit();
        float text = ((TextView) row(0).findViewById(R.id.fz_content)).getTextSize();
        // Two fingers 100 apart, at x 100 and 200, spread to 0 and 400, which are 400 apart,
        // growing the row unit.
        pinch(100, 200, 0, 400);
        int grown = show(k).resizer.getUnit();
        assertTrue(grown > before && grown <= 90);
        assertEquals(grown, (int) Prefs.AppSettings.felderUnitSize.get());
        // Text in the new control scales by the same ratio as the unit, within one pixel.
        assertEquals(text * grown / before, ((TextView) row(0).findViewById(R.id.fz_content)).getTextSize(), 1f);
    }

    /**
     * Pointer 0 keeps the default id and pointer 1 gets id 1. The first finger goes down alone,
     * then the second joins with pointer index 1 shifted into the action.
     */
    private void pinch(float x1, float x2, float to1, float to2) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, p, x1));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, p, x1, x2));
        // Four moves bring both fingers linearly to their targets: x2 goes 250, 300, 350, 400 and
        // x1 goes 75, 50, 25, 0.
        for (int i = 1; i <= 4; i++)
            list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, p, x1 + (to1 - x1) * i / 4, x2 + (to2 - x2) * i / 4));
    }

    /**
     * Builds an event with one pointer per x, all at y 100, using the first xs.length pointer
     * properties; precision is 1 and the other state values are 0.
     */
    private static MotionEvent touch(int action, MotionEvent.PointerProperties[] p, float... xs) {
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xs[i];
            c[i].y = 100;
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, xs.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
