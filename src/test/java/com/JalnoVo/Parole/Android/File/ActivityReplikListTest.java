/*
 * Runs the replica list activity on a document the test writes with three replicas. It then
 * patches the saved JSON so the second replica is lock-protected and was synced five minutes ago.
 * The file is opened through ParoleActivity.session, and the replik() helper reads the open
 * document ParoleActivity.account, so the test shares static state with the activity. Rows are
 * addressed by index in the order getRepliks yields them. Each row's menu is the AlertDialog that
 * a long press on its name brings up. Pausing the controller writes edits back to the file, which
 * the tests then reload with Account.load.
 */
package com.JalnoVo.Parole.Android.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.ActivityClassic;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.TestDoc;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.Replik;
import com.JalnoVo.TreeData.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

/** The replica list on a document file with three replicas that the test writes. */
@RunWith(RobolectricTestRunner.class)
public class ActivityReplikListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File file;
    private ActivityController<ActivityReplikList> controller;
    private ActivityReplikList activity;

    @Before
    public void writeDocumentAndStart() throws Exception {
        file = tmp.newFile("doc.treedata");
        Account acc = new Account(file);
        new Knoten(acc.getRoot()).setName("Alpha");
        // The rows expect the local, server and remote status icons for these three replicas, in
        // this order.
        acc.addReplik("1", "Phone", 1);
        acc.addReplik("2", "Server", 3);
        acc.addReplik("3", "Tablet", 0);
        acc.save();
        // the server replica is lock-protected and synced five minutes ago
        JSONObject doc = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The flags are written straight into the saved JSON; index 1 of "repliks" is the Server
        // replica, added second.
        doc.getJSONArray("repliks").getJSONObject(1).put("protected", true)
                .put("sync", System.currentTimeMillis() - 5 * 60000 - 1000);
        Files.write(file.toPath(), doc.toString().getBytes("UTF-8"));
        // The patched file has to be written before it is opened here, or the activity would see
        // the document as Account saved it.
        ParoleActivity.session.open(file.getPath(), null, 0, false, true);
        controller = Robolectric.buildActivity(ActivityReplikList.class).setup();
        activity = controller.get();
    }

    private ViewGroup rows() {
        // The list's first child holds one view per replica.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sd_replikList)).getChildAt(0);
    }

    private TextView rowText(int row, int id) {
        return (TextView) rows().getChildAt(row).findViewById(id);
    }

    private static Replik replik(int i) {
        // Reads the session's open document, so it sees what the activity changed in memory.
        return replikOf(ParoleActivity.account, i);
    }

    /** Opens the row's menu with a long press on its name; the items as shown. */
    private AlertDialog rowMenu(int row) {
        // performLongClick returns true only when a listener handled the press, which shows that
        // the row has a menu.
        assertTrue(rowText(row, R.id.sd_replik_name).performLongClick());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String item(AlertDialog menu, int i) {
        return menu.getListView().getAdapter().getItem(i).toString();
    }

    private int statusIcon(int row) {
        // The id of the resource each status drawable was created from is what tells the icons
        // apart.
        return shadowOf(((ImageView) rows().getChildAt(row).findViewById(R.id.sd_replik_status)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void rowsShowTheReplicasAndTheMenuLocksAndUnlocks() {
        assertEquals(3, rows().getChildCount());
        assertEquals("Tablet", rowText(2, R.id.sd_replik_name).getText().toString());
        assertEquals(R.drawable.img_replarten_local, statusIcon(0));
        assertEquals(R.drawable.img_replarten_server, statusIcon(1));
        assertEquals(R.drawable.img_replarten_remote, statusIcon(2));
        assertEquals("5 min", rowText(1, R.id.sd_replik_synced).getText().toString());
        // A replica that was never synced shows an empty time in its row.
        assertEquals("never synced", "", rowText(2, R.id.sd_replik_synced).getText().toString());

        AlertDialog menu = rowMenu(2);
        assertEquals("Lock", item(menu, 0));
        // Locking sets status 2 and switches the icon to the inactive one; unlocking brings back
        // status 0.
        shadowOf(menu).clickOnItem(0);
        assertEquals(2, replik(2).getStatus());
        assertEquals(R.drawable.img_replarten_deaktiv, statusIcon(2));
        menu = rowMenu(2);
        assertEquals("Unlock", item(menu, 0));
        shadowOf(menu).clickOnItem(0);
        assertEquals(0, replik(2).getStatus());

        // a lock-protected replica offers neither
        assertFalse(((MenuItem) rowMenu(1).getListView().getAdapter().getItem(0)).isEnabled());

        // Item 2 opens the details dialog, which spells out that no sync has happened.
        shadowOf(rowMenu(0)).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Phone", ((TextView) details.findViewById(R.id.rdd_name)).getText().toString());
        assertEquals("Never synchronised", ((TextView) details.findViewById(R.id.rdd_synced)).getText().toString());
    }

    @Test
    public void theNamesTypedLandInTheDocumentAndAChangedDocumentIsReloaded() throws Exception {
        EditText local = (EditText) activity.findViewById(R.id.sd_localName);
        EditText nick = (EditText) activity.findViewById(R.id.sd_nickName);
        // The local name is editable without a selection, but the nickname only for a selected
        // replica, which a plain tap on a row sets.
        local.setText("My phone");
        assertFalse("no replica selected", nick.isEnabled());
        rowText(2, R.id.sd_replik_name).performClick();
        assertTrue(nick.isEnabled());
        nick.setText("Tab");
        // Pausing saves, and the reloaded file carries both names.
        controller.pause();
        Account saved = Account.load(file);
        assertEquals("My phone", saved.getLocalReplik().getLocalName());
        assertEquals("Tab", replikOf(saved, 2).getNickName());

        // Changes the file behind the activity's back and reopens it in the session; resuming then
        // shows the fourth row.
        saved.addReplik("4", "Laptop", 0);
        saved.save();
        ParoleActivity.session.open(file.getPath(), null, 0, false, true);
        controller.resume();
        assertEquals(4, rows().getChildCount());
    }

    private static Replik replikOf(Account a, int i) {
        int n = 0;
        // The post-increment compares before counting, so i = 0 returns the first replica; an
        // index past the end gives null.
        for (Replik r : a.getRepliks())
            if (n++ == i) return r;
        return null;
    }

    @Test
    public void aNodePickedThroughTheLinkTaskBecomesTheLink() throws Exception {
        // Item 1 starts ActivityClassic as the node picker for the link.
        shadowOf(rowMenu(2)).clickOnItem(1);
        Intent task = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityClassic.class.getName(), task.getComponent().getClassName());
        // the row is rebound to another replica (as by scrolling) before the node is picked
        Method bind = rows().getChildAt(2).getClass().getDeclaredMethod("setReplik", Replik.class);
        bind.setAccessible(true);
        bind.invoke(rows().getChildAt(2), replik(0));
        ActivityClassic classic = Robolectric.buildActivity(ActivityClassic.class, task).setup().get();
        assertEquals("Choose the linked node", classic.getTitle().toString());
        ListView nodes = TestDoc.views(classic.getWindow().getDecorView(), ListView.class).get(0);
        shadowOf(nodes).performItemClick(1);
        assertTrue(classic.isFinishing());
        assertEquals("Alpha", replik(2).getLink().getName());
        assertNull(replik(0).getLink());
        // Pausing writes the link to the file.
        controller.pause();
        assertEquals("Alpha", replikOf(Account.load(file), 2).getLink().getName());
    }
}
