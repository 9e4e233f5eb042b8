/*
 * Writes a document of mail threads as JSON, opens it through the session and checks the mail
 * screens, the local list, the thread and the search, by the row titles they show. The tree is
 * Post(3) holding Hallo(4), which holds Re(5) holding ReRe(6), then Termin(7), Archiv(8) and Notiz
 * carol(9). openDocument opens it in list mode before each test, open(false) reopens it from a
 * second file, and acc holds the account the session set. Screens get the node id in the knoten
 * extra, and assertStarted pops each intent a screen launched.
 */
package com.JalnoVo.Parole.Android.Mail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.JalnoVo.Android.Widget.EbeneIndikator;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.Modern.ActivityEasyKnoten;
import com.JalnoVo.Parole.Android.Modern.ActivityEasyKnotenEdit;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.TestDoc;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.MailMessage;
import com.JalnoVo.TreeData.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The mail lists on a document with a few threads, mails and a folder. */
@RunWith(RobolectricTestRunner.class)
public class MailListsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Account acc;

    /**
     * Single quotes become double quotes when the file is written, so values here must not contain
     * a quote of their own.
     */
    private static String mail(String from, String to, boolean unread) {
        return "{'from':'" + from + "','to':'" + to + "','unread':" + unread + "}";
    }

    /**
     * Builds one node object; extra is spliced in as raw JSON before the children, which are node
     * strings joined by commas.
     */
    private static String node(int id, int t, String name, String extra, String... children) {
        return "{'id':" + id + ",'t':" + t + ",'name':'" + name + "'," + extra + ",'children':["
                + String.join(",", children) + "]}";
    }

    /** Post(3): Hallo(4, expanded; unread) > Re(5) > ReRe(6); Termin(7); folder Archiv(8); Notiz(9). */
    @Before
    public void openDocument() throws Exception {
        open(true);
    }

    private void open(boolean listMode) throws Exception {
        String post = node(3, 0, "Post", "'exp':true",
                node(4, 1, "Hallo", "'exp':true,'mails':[" + mail("me@x.org", "bob@x.org", true) + "]",
                        node(5, 1, "Re", "'read':true,'mails':[" + mail("bob@x.org", "me@x.org", false) + "]",
                                node(6, 1, "ReRe", "'read':true,'mails':[" + mail("me@x.org", "bob@x.org", false) + "]"))),
                node(7, 1, "Termin", "'read':true,'mails':[" + mail("me@x.org", "carol@x.org", false) + "]"),
                node(8, 2, "Archiv", "'entries':[" + mail("carol@x.org", "me@x.org", false) + "]"),
                node(9, 0, "Notiz carol", "'read':true"));
        // Root 1 is expanded and holds Post, root 2 is collapsed and empty; next is 10, above the
        // highest id 9, and the list setting carries the mode.
        String doc = "{'id':'d1','next':10,'identities':[{'mail':'me@x.org','own':true}],'roots':["
                + node(1, 0, "", "'exp':true", post) + "," + node(2, 0, "", "'exp':false") + "],'settings':{'list':" + listMode + "}}";
        // The mode is part of the name, e.g. posttrue.treedata, so open(false) writes a separate
        // file.
        File f = new File(tmp.getRoot(), "post" + listMode + ".treedata");
        Files.write(f.toPath(), doc.replace('\'', '"').getBytes("UTF-8"));
        ParoleActivity.session.open(f.getPath(), null, 0, false, false);
        acc = ParoleActivity.account;
    }

    private static <T extends Activity> ActivityController<T> build(Class<T> cls, int nodeId) {
        return Robolectric.buildActivity(cls, new Intent().putExtra("knoten", nodeId)).setup();
    }

    private static <T extends Activity> T start(Class<T> cls, int nodeId) {
        return build(cls, nodeId).get();
    }

    /** The row views of the activity's list, in order. */
    private static List<ViewGroup> rows(Activity a) {
        // Row views are the children of the list's first child.
        ViewGroup list = (ViewGroup) ((LazyListView) a.findViewById(R.id.ml_list)).getChildAt(0);
        List<ViewGroup> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add((ViewGroup) list.getChildAt(i));
        return out;
    }

    /**
     * Each name followed by a semicolon, e.g. Hallo;Re;.
     */
    private static String titles(Activity a) {
        StringBuilder b = new StringBuilder();
        for (ViewGroup r : rows(a))
            b.append(((TextView) r.findViewById(R.id.cz_name)).getText()).append(';');
        return b.toString();
    }

    @Test
    public void localListShowsTheMailsAndAClickMarksOneRead() {
        ActivityController<ActivityMailLocal> c = build(ActivityMailLocal.class, 3);
        ActivityMailLocal a = c.get();
        // The local list holds the nodes with mails under Post, ReRe included though Re is not
        // expanded; Archiv and Notiz carol are absent.
        assertEquals("Hallo;Re;ReRe;Termin;", titles(a));
        c.pause();
        // A message created under Archiv while the screen is paused appears at the end after
        // resume.
        MailMessage.create(acc.getNode(8), false).setName("Neu");
        c.resume();
        assertEquals("Hallo;Re;ReRe;Termin;Neu;", titles(a));
        Knoten hallo = acc.getNode(4);
        assertFalse(hallo.isRead());
        // Hallo starts unread; a click on its row marks it read and opens its thread.
        rows(a).get(0).getChildAt(0).performClick();
        assertTrue(hallo.isRead());
        assertStarted(a, ActivityMailThread.class, 4);
    }

    @Test
    public void localListOutsideListModeAndEmptyLeadToTheList() throws Exception {
        open(false);
        // Outside list mode the local list shows a toast and starts the thread screen at root 1;
        // its visible empty text does the same on a click.
        ActivityMailLocal a = start(ActivityMailLocal.class, 9);
        assertEquals(a.getString(R.string.aml_msgChangeToList), ShadowToast.getTextOfLatestToast());
        assertStarted(a, ActivityMailThread.class, 1);
        TextView empty = (TextView) a.findViewById(R.id.ml_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertStarted(a, ActivityMailThread.class, 1);
    }

    @Test
    public void searchKeepsThreadsAndFoldersWithAMailFromOrToTheAddress() {
        // Search starts from the thread menu; its screen is built from the intent the thread
        // launched, and the first text field found is the query.
        ActivityMailThread t = start(ActivityMailThread.class, 3);
        shadowOf(t).clickMenuItem(R.id.menuItem_search);
        Intent i = shadowOf(t).getNextStartedActivity();
        ActivityMailSuche s = Robolectric.buildActivity(ActivityMailSuche.class, i).setup().get();
        EditText field = TestDoc.views(s.getWindow().getDecorView(), EditText.class).get(0);
        // carol matches Termin, sent to carol, and Archiv, whose entry came from carol; bob
        // matches the three mails of the Hallo thread.
        field.setText("carol");
        assertEquals("Termin;Archiv;", titles(s));
        assertFalse("searching reads no mail", acc.getNode(4).isRead());
        field.setText("bob");
        assertEquals("Hallo;Re;ReRe;", titles(s));
        // After Enter the list holds all six nodes under Post.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Hallo;Re;ReRe;Termin;Archiv;Notiz carol;", titles(s));
        // back hands the selected mail back and opens it
        rows(s).get(3).getChildAt(0).performClick();
        s.onBackPressed();
        assertTrue(s.isFinishing());
        assertStarted(s, ActivityMailThread.class, 7);
        shadowOf(t).receiveResult(i, Activity.RESULT_CANCELED, null);
        assertSame(acc.getNode(7), t.parentNode);
    }

    @Test
    public void threadIndentsByDepthAndCollapsingHidesTheChildren() {
        ActivityMailThread a = start(ActivityMailThread.class, 3);
        // Re is not expanded, so ReRe is hidden; Hallo is at level 1 and Re at level 2.
        assertEquals("Hallo;Re;Termin;Archiv;Notiz carol;", titles(a));
        assertEquals(1, ebene(a, 0));
        assertEquals(2, ebene(a, 1));
        rows(a).get(0).getChildAt(0).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first menu item on an expanded node is collapse; choosing it clears the node's
        // expanded state and hides Re.
        assertEquals(a.getString(R.string.menu_knoten_collapse), menu.getAdapter().getItem(0).toString());
        shadowOf(menu).performItemClick(0);
        assertFalse(acc.getNode(4).isExpanded());
        assertEquals("Hallo;Termin;Archiv;Notiz carol;", titles(a));
    }

    @Test
    public void threadPassesALeafOnAndTakesTheNodeBack() {
        // A thread screen on a leaf passes it on to ActivityEasyKnoten and finishes on the result
        // code it gets back.
        ActivityMailThread leaf = start(ActivityMailThread.class, 6);
        Intent i = assertStarted(leaf, ActivityEasyKnoten.class, 6);
        shadowOf(leaf).receiveResult(i, 345, null);
        assertTrue(leaf.isFinishing());

        ActivityMailThread a = start(ActivityMailThread.class, 3);
        // Add opens the editor on root 1, and after its result the list also shows Post as a row.
        shadowOf(a).clickMenuItem(R.id.menuItem_add);
        i = assertStarted(a, ActivityEasyKnotenEdit.class, 1);
        shadowOf(a).receiveResult(i, 348, null);
        assertEquals("Post;Hallo;Re;Termin;Archiv;Notiz carol;", titles(a));
    }

    private static Intent assertStarted(Activity a, Class<?> cls, int nodeId) {
        // getNextStartedActivity removes the intent it returns, so repeated calls check successive
        // launches; a missing knoten extra reads as 0.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        assertEquals(nodeId, next.getIntExtra("knoten", 0));
        return next;
    }

    private static int ebene(Activity a, int row) {
        // The depth level shown by the row's indicator.
        return ((EbeneIndikator) rows(a).get(row).findViewById(R.id.cz_ebene)).getEbene();
    }
}
