/*
 * Writes a document holding one message with two receivers plus a plain node, opens it as the app
 * does and shows a node in a MailControl fragment, then drives its send list through clicks,
 * context menus and child screens. writeDocument runs before each test and fills file, messageId
 * and plainId; open must come before rows, status, menu, child and saved, since it sets controller
 * and control. Results are checked on the file itself, written through a pause and loaded again.
 * close clears the static account and read-only setting so one test cannot leak into the next.
 */
package com.JalnoVo.Parole.Android.Mail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Setup.SetupSettings;
import com.JalnoVo.Parole.FolderNode;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.Mail;
import com.JalnoVo.Parole.MailMessage;
import com.JalnoVo.TreeData.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The send list of a message with two receivers, in a document file the test writes. */
@RunWith(RobolectricTestRunner.class)
public class MailControlTest {
    /**
     * Each test gets a new folder, so the document file never carries over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File file;
    private int messageId, plainId;
    private ActivityController<ParoleActivity> controller;
    private MailControl control;

    @Before
    public void writeDocument() throws Exception {
        file = tmp.newFile("mail.treedata");
        Account acc = new Account(file);
        // The message sits in a folder node under the root; its two receivers become the two rows,
        // bob first and cleo second.
        MailMessage m = MailMessage.create(new FolderNode(acc.getRoot()), false);
        m.addReceiver(acc.getIdentity("bob@example.org"));
        m.addReceiver(acc.getIdentity("cleo@example.org"));
        messageId = m.getId();
        // A node with no message, used for the no-mail hint.
        plainId = new Knoten(acc.getRoot()).getId();
        acc.save();
    }

    @After
    public void close() {
        // Both are static and would otherwise carry over to the next test.
        ParoleActivity.account = null;
        SetupSettings.instance.readOnly = false;
    }

    /** Opens the file as the app does and shows the node in a MailControl on a ParoleActivity. */
    private void open(int nodeId) {
        // The session sets ParoleActivity.account, which the node lookup below reads.
        ParoleActivity.session.open(file.getPath(), null, 0, false, false);
        controller = Robolectric.buildActivity(ParoleActivity.class).setup();
        control = new MailControl();
        // commitNow makes the fragment's view exist before setNode fills it.
        controller.get().getFragmentManager().beginTransaction().add(android.R.id.content, control).commitNow();
        control.setNode(ParoleActivity.account.getNode(nodeId));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (bounded) for the background send and its posted reload. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each wait, runs posted main-thread work between checks 10 ms
        // apart, and fails with timed out once 5000 ms have passed.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private ViewGroup rows() {
        // Rows are the children of the list view's first child.
        return (ViewGroup) control.listView.getChildAt(0);
    }

    private String status(int row) {
        // The first text line of a row, such as Not sent, or text starting with Sent once the mail
        // went out.
        return ((TextView) rows().getChildAt(row).findViewById(R.id.vz_zeile1)).getText().toString();
    }

    /** Long-presses the row and picks the item with that title from its context menu. */
    private void menu(int row, String title) {
        // The long press must be handled; the latest dialog is taken as its menu, whose adapter
        // items are MenuItems. The matching item must be enabled, and a title with no match fails
        // the test.
        assertTrue(rows().getChildAt(row).findViewById(R.id.vz_texte).performLongClick());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Adapter a = shadowOf(d).getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            MenuItem item = (MenuItem) a.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                assertTrue(title, item.isEnabled());
                shadowOf(d).clickOnItem(i);
                idle();
                return;
            }
        }
        fail(title);
    }

    /** The screen the host started, running in its place. */
    private <T extends Activity> ActivityController<T> child(Class<T> cls) {
        // Consumes the next started intent, checks its target class, pauses the host as a real
        // switch would and starts that screen with the same intent.
        Intent i = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        controller.pause();
        return Robolectric.buildActivity(cls, i).setup();
    }

    /** A finger's tap at the view's middle, through the window. */
    private static void tap(View v) {
        // Works out the view's centre in window coordinates, e.g. a view at (20, 40) sized 100 by
        // 30 gives (70, 55), and sends the touch to the root so it reaches whatever view lies on
        // top at that point.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private MailMessage saved() throws Exception {
        // Pausing the host first and then loading the file anew means the checks see what was
        // written rather than the objects in memory.
        controller.pause();
        return (MailMessage) Account.load(file).getNode(messageId);
    }

    @Test
    public void sendAllMarksBothSent() throws Exception {
        open(messageId);
        // One row per receiver, both unsent at the start.
        assertEquals(2, rows().getChildCount());
        assertEquals("Not sent", status(0));
        View sendAll = control.getView().findViewById(R.id.mc_sendAll);
        assertEquals(View.VISIBLE, sendAll.getVisibility());
        sendAll.performClick();
        // Sending finishes later, so the test polls until both rows report Sent; by then the Send
        // all button is hidden and a Sent toast was shown.
        waitFor(() -> status(0).startsWith("Sent ") && status(1).startsWith("Sent "));
        assertEquals(View.GONE, sendAll.getVisibility());
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        for (Mail m : saved().getMails()) assertTrue(m.isSent());
    }

    @Test
    public void sendUnsendAndRemoveActOnOneRow() throws Exception {
        open(messageId);
        // Send and Take back touch only row 0, and row 1 stays unsent throughout; Take back and
        // Remove update the rows without waiting.
        menu(0, "Send");
        waitFor(() -> status(0).startsWith("Sent "));
        assertEquals("Not sent", status(1));
        menu(0, "Take back");
        assertEquals("Not sent", status(0));
        menu(1, "Remove");
        assertEquals(1, rows().getChildCount());
        // Only bob remains, unsent, since cleo's row was removed and bob's send was taken back.
        Mail[] mails = saved().getMails();
        assertEquals(1, mails.length);
        assertEquals("bob@example.org", mails[0].getReceiver().getMail());
        assertFalse(mails[0].isSent());
    }

    @Test
    @Config(qualifiers = "w600dp")
    public void flagToggleChangesTheMailsFlags() throws Exception {
        open(messageId);
        ImageView forward = rows().getChildAt(0).findViewById(R.id.vz_flag_forward);
        assertSame(rows().getChildAt(0).findViewById(R.id.vz_flags_edit), forward.getParent());
        // Forward is toggled twice with private set in between; the first mail's stored flags end
        // at 2 and the second mail keeps 0.
        forward.performClick();
        rows().getChildAt(0).findViewById(R.id.vz_flag_private).performClick();
        // After private was set, the forward icon shows the no-change image.
        assertEquals(R.drawable.img_mail_forward_no_change, shadowOf(forward.getDrawable()).getCreatedFromResId());
        forward.performClick();
        Mail[] mails = saved().getMails();
        assertEquals(2, mails[0].getFlags());
        assertEquals(0, mails[1].getFlags());
    }

    @Test
    public void rowOpensItsMailWhereAFlagIsSet() throws Exception {
        open(messageId);
        // A click on the row's texts opens ActivityVersand for that mail.
        rows().getChildAt(0).findViewById(R.id.vz_texte).performClick();
        ActivityController<ActivityVersand> versand = child(ActivityVersand.class);
        ViewGroup row = (ViewGroup) versand.get().findViewById(R.id.vz_texte).getParent();
        TextView receiver = row.findViewById(R.id.vz_zeile3);
        // The receiver line's rectangle is moved into the row's coordinates to check that it is at
        // least one text line tall and ends inside the row.
        Rect line = new Rect(0, 0, receiver.getWidth(), receiver.getHeight());
        row.offsetDescendantRectToMyCoords(receiver, line);
        assertTrue(line.height() >= receiver.getLineHeight() && line.bottom <= row.getHeight());
        // Setting forward on that screen and pausing it writes 4 into the first mail's flags,
        // leaving the second at 0.
        versand.get().findViewById(R.id.vz_flag_forward).performClick();
        versand.pause();
        Mail[] mails = ((MailMessage) Account.load(file).getNode(messageId)).getMails();
        assertEquals(4, mails[0].getFlags());
        assertEquals(0, mails[1].getFlags());
    }

    @Test
    public void emptyHintShowsWithoutRowsAndAChosenIdentityBecomesARow() throws Exception {
        open(messageId);
        View hint = control.getView().findViewById(R.id.mc_leer);
        // The hint stays hidden while rows exist.
        assertEquals(View.GONE, hint.getVisibility());
        // Removing row 0 twice clears both receivers, since cleo moves up to row 0 after bob goes.
        menu(0, "Remove");
        menu(0, "Remove");
        assertEquals(View.VISIBLE, hint.getVisibility());
        // A real touch on the hint opens the receiver dialog, recognised by its title.
        tap(hint);
        assertEquals(controller.get().getString(R.string.app_receiverTitle),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        control.getView().findViewById(R.id.mc_btnSelectReceivers).performClick();
        ActivityController<ActivityReceivers> receivers = child(ActivityReceivers.class);
        ListView list = receivers.get().findViewById(R.id.ar_list);
        // The receiver screen lists two entries; picking the second and pressing OK makes cleo the
        // only row once the host resumes.
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        receivers.get().findViewById(R.id.ar_ok).performClick();
        receivers.pause();
        controller.resume();
        assertEquals(1, rows().getChildCount());
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals("cleo@example.org", saved().getMails()[0].getReceiver().getMail());
    }

    @Test
    public void nodeWithoutMessageShowsTheNoMailHint() throws Exception {
        open(plainId);
        TextView hint = control.getView().findViewById(R.id.mc_msgNoMail);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.GONE, control.listView.getVisibility());
        assertEquals(controller.get().getString(R.string.mc_noMailbox), hint.getText().toString());
        // With read-only on, a click on the hint opens no dialog.
        SetupSettings.instance.readOnly = true;
        hint.performClick();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        SetupSettings.instance.readOnly = false;
        hint.performClick();
        idle();
        // The dialog's view is a single text field for the mailbox address; confirming it creates
        // the mailbox, after which the hint offers to create a mail.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(d).getView()).setText("me@example.org");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        control.updateNoMailText();
        assertEquals(controller.get().getString(R.string.mc_createMail), hint.getText().toString());
        controller.pause();
        // The mailbox is checked in the file loaded after the pause.
        assertTrue(Account.load(file).mailbox.exists());
    }
}
