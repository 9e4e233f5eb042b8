/*
 * Tests FeldTextControl, which shows one field of a record in an EditText. Typing edits the field
 * only when the record is unlocked and the value is not computed. show() hosts the control in a
 * ParoleActivity and binds a field of a record opened from the FELDER JSON; the host controller is
 * kept so tests can pause it, which saves. type() sends a key at the end of the text. The tests
 * cover editing and saving, locked records, computed values, the password-generator round trip,
 * and which field of a new record takes focus.
 */
package com.JalnoVo.Parole.Android.Classic;

import static org.junit.Assert.*;

import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.JalnoVo.Parole.Android.B38.ActivityPasswordGenerator;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.TestDoc;
import com.JalnoVo.Parole.Felder;
import com.JalnoVo.Parole.FieldSpec;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.TreeNode;

import lib.base.collections.ItemList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeldTextControlTest {
    private static final String FELDER = "{\"name\":\"User\",\"hint\":\"login\",\"flags\":4,\"value\":\"anna\"},"
            + "{\"name\":\"Mail\",\"flags\":1024,\"value\":\"{User}@example.org\"}";

    private ActivityController<ParoleActivity> host;

    private FeldTextControl show(Knoten rec, int index) {
        host = Robolectric.buildActivity(ParoleActivity.class).setup();
        FeldTextControl c = new FeldTextControl(host.get());
        host.get().setContentView(c);
        // The record must be loaded before its fields can be fetched and bound.
        rec.ensureLoaded();
        c.setFeld(rec.getContent().getFeld(index));
        return c;
    }

    private static void type(EditText edit, int keyCode) {
        edit.requestFocus();
        // The caret goes to the end so a typed key appends to the text. "anna" plus x gives
        // "annax".
        edit.setSelection(edit.length());
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void typingChangesTheFieldAndIsSaved() throws Exception {
        FeldTextControl c = show(TestDoc.open(FELDER, "", false), 0);
        EditText edit = (EditText) c.getChildAt(0);
        assertEquals("anna", edit.getText().toString());
        assertEquals("login", edit.getHint().toString());
        assertTrue(c.isEditable());
        // bound to no field, then to the field again: editable again
        TreeNode.Feld feld = c.getFeld();
        // Binding null disables the editor. Rebinding the same field must enable it again, so the
        // disabled state does not stick.
        c.setFeld(null);
        assertFalse(edit.isEnabled());
        c.setFeld(feld);
        assertTrue(edit.isEnabled());
        assertTrue((edit.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        type(edit, KeyEvent.KEYCODE_X);
        assertEquals("annax", c.getFeld().getValue());
        // Pausing the host writes the typed change, which the reload then reads from the file.
        host.pause();
        assertEquals("annax", TestDoc.reload().getContent().getFeld(0).getValue());
    }

    @Test
    public void lockedRecordIsReadOnly() throws Exception {
        // The third argument true opens the record locked. The key press changes neither the shown
        // text nor the field.
        FeldTextControl c = show(TestDoc.open(FELDER, "", true), 0);
        EditText edit = (EditText) c.getChildAt(0);
        assertFalse(c.isEditable());
        assertTrue(c.isReadOnly());
        type(edit, KeyEvent.KEYCODE_X);
        assertEquals("anna", edit.getText().toString());
        assertEquals("anna", c.getFeld().getValue());
        assertNull(c.getPwdGeneratorInfo());
    }

    @Test
    public void computedFieldShowsItsTextReadOnly() throws Exception {
        FeldTextControl c = show(TestDoc.open(FELDER, "", false), 1);
        EditText edit = (EditText) c.getChildAt(0);
        assertEquals("anna@example.org", edit.getText().toString());
        assertTrue(c.isReadOnly());
        assertFalse(c.isEditable());
        // Typing into the computed field leaves its stored template unchanged.
        type(edit, KeyEvent.KEYCODE_X);
        assertEquals("{User}@example.org", c.getFeld().getValue());
    }

    @Test
    public void passwordGeneratorGetsTheTextAndGivesItBack() throws Exception {
        FeldTextControl c = show(TestDoc.open(FELDER, "", false), 0);
        ActivityPasswordGenerator.GeneratorInfo info = c.getPwdGeneratorInfo();
        // The generator gets the current value both as text and as template. Setting the text and
        // handing the info back writes it into the field.
        assertEquals("anna", info.text.get());
        assertEquals("anna", info.template.get());
        info.text.set("Xy7!pq");
        c.setPwdGeneratorInfo(info);
        assertEquals("Xy7!pq", c.getFeld().getValue());
    }

    @Test
    public void onlyTheInitialFieldOfANewRecordTakesFocusAllSelected() throws Exception {
        Knoten rec = TestDoc.open(FELDER, "", false);
        // The new record is a child of rec and is given its own two fields, so the test does not
        // depend on any default content.
        Knoten neu = new Knoten(rec);
        ItemList<Felder> felder = new ItemList<>();
        felder.add(new Felder(new FieldSpec("Title", null, (short) 0), "New entry"));
        felder.add(new Felder(new FieldSpec("Note", null, (short) 0), "none"));
        neu.getContent().setFelder(felder);
        FeldTextControl stored = show(rec, 0);
        // A field of a stored record does not ask for focus, and neither does a new record's
        // second field.
        assertFalse(stored.wantsFocus());
        FeldTextControl second = new FeldTextControl(host.get());
        second.setFeld(neu.getContent().getFeld(1));
        assertFalse(second.wantsFocus());
        FeldTextControl c = new FeldTextControl(host.get());
        c.setFeld(neu.getContent().getFeld(0));
        // Only after the control is shown does the first field of the new record get focus, with
        // all of "New entry" selected.
        host.get().setContentView(c);
        EditText edit = (EditText) c.getChildAt(0);
        assertTrue(edit.hasFocus());
        assertEquals(0, edit.getSelectionStart());
        assertEquals("New entry".length(), edit.getSelectionEnd());
        // requestEditFocus makes even a stored record's field ask for focus.
        stored.requestEditFocus();
        assertTrue(stored.wantsFocus());
    }
}
