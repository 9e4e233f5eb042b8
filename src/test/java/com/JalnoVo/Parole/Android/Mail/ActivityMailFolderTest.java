/*
 * Tests the mail-folder editor on a document whose JSON the test writes and then opens through
 * ParoleActivity.session. Node 3 is a mail folder and node 4 a plain node. The first test edits
 * the name, the quick flag and the icon, picks the icon through ActivitySelectKnotenByIcon, saves
 * with the tick and reloads the file to check what was stored. The second test checks that the
 * editor finishes during create for a node that is no mail folder, for a node that does not exist,
 * and for a document not open for editing.
 */
package com.JalnoVo.Parole.Android.Mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.ActivitySelectKnotenByIcon;
import com.JalnoVo.Parole.Android.KnotenIconBinder;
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

import java.io.File;
import java.nio.file.Files;

/** The mail-folder editor on a document file the test writes: node 3 is a mail folder, 4 a plain node. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMailFolderTest {
    /**
     * The same icon numbers go into the document and, through KnotenIconBinder.forIcon, are used
     * to find the drawable each one should show.
     */
    private static final int FOLDER_ICON = 2, STAR_ICON = 4;
    private final Context app = RuntimeEnvironment.getApplication();
    private final File file = new File(app.getFilesDir(), "mail.treedata");

    /** Writes the document and opens it the way the app does. */
    private void open(boolean editable) throws Exception {
        // Written with single quotes for readability, which are turned into JSON double quotes
        // before saving; settings.edit decides whether the document may be edited.
        String doc = "{'id':'d1','next':5,'settings':{'edit':" + editable + "},'roots':[{'id':1,'name':'Root','children':["
                + "{'id':3,'t':2,'name':'Inbox','flags':34,'icon':" + FOLDER_ICON + "},"
                + "{'id':4,'name':'Star','icon':" + STAR_ICON + "}]},{'id':2}]}";
        Files.write(file.toPath(), doc.replace('\'', '"').getBytes("UTF-8"));
        ParoleActivity.session.open(file.getPath(), null, 0, false, true);
    }

    private static ActivityController<ActivityMailFolder> build(int node) {
        // The "knoten" extra carries the id of the node to edit.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityMailFolder.class).putExtra("knoten", node);
        return Robolectric.buildActivity(ActivityMailFolder.class, i);
    }

    @Test
    public void editsNameFlagAndIconOfTheFolder() throws Exception {
        open(true);
        ActivityController<ActivityMailFolder> c = build(3).setup();
        ActivityMailFolder a = c.get();
        EditText name = a.findViewById(R.id.amf_name);
        CheckBox quick = a.findViewById(R.id.amf_chkQuick);
        ImageView icon = a.findViewById(R.id.amf_icon);
        assertEquals("Inbox", name.getText().toString());
        // Flag 34 on the folder shows as the quick box ticked.
        assertTrue(quick.isChecked());
        assertEquals(KnotenIconBinder.forIcon(FOLDER_ICON).imageRes, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // the icon opens the picker, which opens at the folder's icon; picking "Star" gives its icon
        assertTrue(icon.performClick());
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        // The editor is paused while the picker runs in front of it, as it would be on a device.
        c.pause();
        ActivitySelectKnotenByIcon picker = Robolectric.buildActivity(ActivitySelectKnotenByIcon.class, started).setup().get();
        ListView list = TestDoc.views(picker.getWindow().getDecorView(), ListView.class).get(0);
        // The picker's checked row is node 3, the folder being edited.
        assertEquals(3, ((Knoten) list.getItemAtPosition(list.getCheckedItemPosition())).getId());
        assertTrue(shadowOf(list).performItemClick(2));
        assertTrue(picker.isFinishing());
        // The result carries no data intent; after the resume the editor shows the star icon.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, null);
        c.resume();
        assertEquals(KnotenIconBinder.forIcon(STAR_ICON).imageRes, shadowOf(icon.getDrawable()).getCreatedFromResId());

        name.setText("Archive");
        quick.performClick();
        assertFalse(quick.isChecked());
        // The tick returns true when it was handled; it saves and finishes the editor.
        assertTrue(TestDoc.tick(a));
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();

        Knoten saved = Account.load(file).getNode(3);
        assertEquals("Archive", saved.getName());
        // Unticking quick cleared flag 34, and the icon picked from node 4 is stored on node 3
        // while node 4 keeps its own.
        assertFalse(saved.hasFlag(34));
        assertEquals(STAR_ICON, saved.getIcon());
        assertEquals(STAR_ICON, Account.load(file).getNode(4).getIcon());
    }

    @Test
    public void closesAtOnceWithoutAnEditableMailFolder() throws Exception {
        open(true);
        // a node that is no mail folder, and a node that is not there
        assertTrue(build(4).create().get().isFinishing());
        assertTrue(build(9).create().get().isFinishing());
        // Rewrites the document with editing off, so even the mail folder is refused.
        open(false);
        assertTrue(build(3).create().get().isFinishing());
    }
}
