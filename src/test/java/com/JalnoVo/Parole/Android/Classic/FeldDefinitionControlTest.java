/*
 * Tests the field-definition fragment: binding a field fills its widgets, and user edits change
 * the definition. ParoleActivity hosts the fragment inside a FrameLayout. The fragment is added
 * with commitNow and the main looper is drained so its views exist before bindField. The test then
 * reads the label, hint, priority selector, usage spinner and seven check boxes. It drags the
 * priority, edits text, toggles boxes and changes usage, pauses the host, and reloads the document
 * from disk to check what was saved. Finally it binds a second field to check that the widgets
 * switch over and the first field keeps its edits.
 */
package com.JalnoVo.Parole.Android.Classic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.JalnoVo.Android.Widget.ValueSelector;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.TestDoc;
import com.JalnoVo.Parole.FeldBinding;
import com.JalnoVo.Parole.FieldSpec;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.TreeData.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeldDefinitionControlTest {
    @Test
    public void bindingFillsTheWidgetsAndEditsGoToTheDefinition() throws Exception {
        // TestDoc.open takes the field JSON, an empty attachment list, and false for an unlocked
        // record. The first field carries flags, priority and usage, while the second uses
        // defaults.
        Knoten rec = TestDoc.open("{\"name\":\"User\",\"hint\":\"login\",\"flags\":260,\"prio\":3,\"usage\":2,\"value\":\"anna\"},"
                + "{\"name\":\"Note\",\"value\":\"x\"}", "", false);
        ActivityController<ParoleActivity> host = Robolectric.buildActivity(ParoleActivity.class).setup();
        FrameLayout frame = new FrameLayout(host.get());
        frame.setId(android.view.View.generateViewId());
        host.get().setContentView(frame);
        FeldDefinitionControl fdc = new FeldDefinitionControl();
        host.get().getFragmentManager().beginTransaction().add(frame.getId(), fdc).commitNow();
        // Idling the main looper lets the fragment finish creating its views before a field is
        // bound.
        shadowOf(Looper.getMainLooper()).idle();
        // rec's content must be loaded before getFeld can return the fields.
        rec.ensureLoaded();
        fdc.bindField(new FeldBinding(rec.getContent().getFeld(0)));
        shadowOf(Looper.getMainLooper()).idle();
        // Filling the widgets from the field must not leave the account changed, so binding alone
        // never triggers a save.
        assertFalse("binding writes nothing back", ParoleActivity.account.isChanged());

        EditText label = frame.findViewById(R.id.fdc_label), hint = frame.findViewById(R.id.fdc_hint);
        Spinner usage = frame.findViewById(R.id.fdc_Usage);
        assertEquals("User", label.getText().toString());
        assertEquals("login", hint.getText().toString());
        assertEquals(3f, ((ValueSelector) frame.findViewById(R.id.fdc_priority)).getValue(), 0f);
        assertEquals(2, usage.getSelectedItemPosition());
        int[] ids = {R.id.fdc_multiLine, R.id.fdc_wrap, R.id.fdc_parse, R.id.fdc_zeigeLeer, R.id.fdc_zusatz,
                R.id.fdc_suche, R.id.fdc_web};
        // These are the expected states for the first field's flags, one per box in ids order.
        boolean[] checked = {true, false, false, false, false, true, false};
        for (int i = 0; i < ids.length; i++)
            assertEquals("box " + i, checked[i], ((CheckBox) frame.findViewById(ids[i])).isChecked());
        // The spec is captured now so the last block can confirm that it still holds the edits
        // after another field is bound.
        FieldSpec spec = rec.getContent().getFeld(0).getSpec();

        // the priority released at 5.8 is stored as 5, and the hint shows 5
        ValueSelector prio = frame.findViewById(R.id.fdc_priority);
        // The x follows the selector's layout: 16 dp margins and a 0 to 10 scale. 0.58 of the
        // scale width is position 5.8.
        float dp = prio.getResources().getDisplayMetrics().density, x = 16 * dp + 0.58f * (prio.getWidth() - 32 * dp);
        prio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        prio.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, x, 10, 0));
        final String[] shown = new String[1];
        // This Canvas keeps the last text the selector draws, which is the value hint shown for
        // the released position.
        prio.draw(new Canvas(Bitmap.createBitmap(prio.getWidth(), prio.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float tx, float ty, Paint p) { shown[0] = text; }
        });
        // The stored priority is 5 rather than 6, so the released 5.8 is cut down, not rounded.
        // The drawn hint agrees.
        assertEquals(5, new FeldBinding(rec.getContent().getFeld(0)).getPriority());
        assertEquals("5", shown[0]);

        label.setText("Login");
        hint.setText("your name");
        frame.findViewById(R.id.fdc_web).performClick();
        frame.findViewById(R.id.fdc_multiLine).performClick();
        usage.setSelection(4);
        // Idling delivers the spinner's selection callback before the host pauses.
        shadowOf(Looper.getMainLooper()).idle();
        // Edits reach the file only when the host pauses, so the reload after this reads them from
        // disk.
        host.pause();
        FieldSpec saved = TestDoc.reload().getContent().getFeld(0).getSpec();
        assertEquals("Login", saved.getName());
        assertEquals("your name", saved.getHint());
        assertTrue(saved.hasFlag((short) (512 | 256)));
        assertFalse(saved.hasFlag((short) 4));
        assertEquals(4, new FeldBinding(TestDoc.reload().getContent().getFeld(0)).getUsage());

        // binding another field shows it and leaves the first one as it is
        fdc.bindField(new FeldBinding(rec.getContent().getFeld(1)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Note", label.getText().toString());
        assertFalse(((CheckBox) frame.findViewById(R.id.fdc_web)).isChecked());
        assertEquals(0, usage.getSelectedItemPosition());
        assertEquals("Login", spec.getName());
        assertEquals(4, new FeldBinding(rec.getContent().getFeld(0)).getUsage());
        assertEquals(0, new FeldBinding(rec.getContent().getFeld(1)).getUsage());
    }
}
