/*
 * Tests ActivityChangeFile, the list of known document files, and the actions on them. The file
 * list is filled by starting the activity with LaunchData intents, each of which adds a path and
 * finishes at once. Each row shows indicators and a name colour for the state of its document.
 * Tapping a row opens the document into the static ParoleActivity.account and session, or binds it
 * to a widget when the activity was started for widget configuration. Long-pressing a row opens a
 * menu with delete and rename. The "Add" and search menu items run through ActivitySetup1 and
 * ActivityFileSelect by activity result. reset() clears the static account and session path, so no
 * test sees a document left open by another.
 */
package com.JalnoVo.Parole.Android.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.Android.Setup.ActivitySetup1;
import com.JalnoVo.Parole.Android.widget.WidgetFiles;
import com.JalnoVo.Parole.Android.widget.WidgetUpdater;
import com.JalnoVo.Parole.storage.files.FileRequests.LaunchData;
import com.JalnoVo.TreeData.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ActivityChangeFileTest {
    /**
     * The application context. The file list, the documents and the widget store all use its files
     * directory.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        ParoleActivity.account = null;
        ParoleActivity.session.currentPath = null;
    }

    /** A document file; listed through a LaunchData start, which saves and closes. */
    private File listed(String name, boolean attached, String mailbox, boolean server) throws Exception {
        // An optional mailbox address and an optional server replica give the row the state that
        // its indicators should show.
        Account a = new Account(new File(ctx.getFilesDir(), name + ".treedata"));
        if (mailbox != null)
            a.mailbox.setAddress(mailbox);
        if (server)
            a.addReplik("srv", "server", 3);
        a.save();
        // Adding the file ends up in the persistent file list. This is why later list() calls show
        // it as a row.
        add(a.getFile().getPath(), attached);
        return a.getFile();
    }

    private void add(String path, boolean attached) {
        LaunchData rq = new LaunchData();
        rq.path.set(path);
        rq.attached.set(attached);
        // With done set, the activity only records the path and finishes without showing the list.
        // add() asserts this.
        rq.done.set(true);
        Intent i = new Intent(ctx, ActivityChangeFile.class);
        rq.writeIntent(i);
        assertTrue(Robolectric.buildActivity(ActivityChangeFile.class, i).setup().get().isFinishing());
    }

    private static ActivityController<ActivityChangeFile> list(Intent i) {
        return Robolectric.buildActivity(ActivityChangeFile.class, i).setup();
    }

    static View row(Activity a, String name) {
        // Rows are matched by their name text. A name can appear in the list more than once, and
        // only the first match is returned; null means no row has that name.
        ViewGroup rows = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tpr_list)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.fl_name)).getText().toString()))
                return rows.getChildAt(i);
        return null;
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listShowsStateOfEachDocument() throws Exception {
        listed("mailed", true, "me@x.org", false);
        listed("online", false, null, true);
        File broken = new File(ctx.getFilesDir(), "broken.treedata");
        Files.write(broken.toPath(), "no document".getBytes());
        // A file holding plain text, which is not a document, is listed like any other path.
        add(broken.getPath(), false);
        // A path that is never written is listed as well, to test the row for a missing file.
        add(new File(ctx.getFilesDir(), "gone.treedata").getPath(), false);
        Activity a = list(new Intent()).get();

        View mailed = row(a, "mailed"), online = row(a, "online"), bad = row(a, "broken"), gone = row(a, "gone");
        // The mailed document shows mail and quick-attach indicators, and no server or fl_wegdamit
        // indicator.
        assertTrue(shown(mailed, R.id.fl_isMail) && shown(mailed, R.id.fl_isQuickAttach));
        assertFalse(shown(mailed, R.id.fl_isOnServer) || shown(mailed, R.id.fl_wegdamit));
        assertTrue(shown(online, R.id.fl_isOnServer));
        assertFalse(shown(online, R.id.fl_isMail) || shown(online, R.id.fl_isQuickAttach));
        // The broken and missing rows both show fl_wegdamit. They differ in the error indicator
        // and in the name colour, which comes from two separate colour state lists.
        assertTrue(shown(bad, R.id.fl_error) && shown(bad, R.id.fl_wegdamit));
        TextView badName = bad.findViewById(R.id.fl_name), goneName = gone.findViewById(R.id.fl_name);
        assertEquals(a.getColorStateList(R.color.parole_file_line_name_textcolor_error), badName.getTextColors());
        assertEquals(a.getColorStateList(R.color.parole_file_line_name_textcolor_missing), goneName.getTextColors());
        assertTrue(shown(gone, R.id.fl_wegdamit));
    }

    /** A document made the way "Add" makes it (request 1218, a name typed into the setup screen), opened by the list. */
    static Account made(String name) {
        ActivityController<ActivityChangeFile> c = list(new Intent());
        // The add menu item starts ActivitySetup1 for a result. Its request intent starts the
        // setup screen, and that screen's result intent is handed back to the list.
        assertTrue(shadowOf(c.get()).clickMenuItem(R.id.menuItem_add));
        Intent rq = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        Activity setup = Robolectric.buildActivity(ActivitySetup1.class, rq).setup().get();
        ViewGroup form = (ViewGroup) content(setup);
        ((TextView) form.getChildAt(0)).setText(name);
        ((ViewGroup) form.getChildAt(1)).getChildAt(0).performClick();
        shadowOf(c.get()).receiveResult(rq, Activity.RESULT_OK, shadowOf(setup).getResultIntent());
        // The new document is read from ParoleActivity.account only after the list pauses.
        c.pause();
        return ParoleActivity.account;
    }

    /** The screen's own view, below its title bar. */
    static View content(Activity a) {
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // The title bar comes first under the content root, and the screen's own view is its last
        // child.
        return root.getChildAt(root.getChildCount() - 1);
    }

    @Test
    public void addedDocumentIsARowWhenTheListOpensAgain() throws Exception {
        assertEquals("Household", made("Household").getRoot().getName());
        TextView folder = row(list(new Intent()).get(), "Household").findViewById(R.id.fl_path);
        // The folder line must be at least one line high in the laid-out row, or the path would be
        // cut off.
        assertTrue("the folder line fits", folder.getHeight() >= folder.getLineHeight());
    }

    @Test
    public void tapOpensDocument() throws Exception {
        File f = listed("tapped", false, null, false);
        Activity a = list(new Intent()).get();
        row(a, "tapped").findViewById(R.id.fl_name).performClick();
        assertEquals(f.getPath(), ParoleActivity.account.getFile().getPath());
        // Opening a document from the list sets the fileChanged preference and closes the list.
        assertTrue(Prefs.AppSettings.fileChanged.get());
        assertTrue(a.isFinishing());
    }

    /** A document outside the app folder asks for storage once; granted, the list stays open. */
    @Test
    public void storagePermissionAskedOnlyWhileMissing() throws Exception {
        // A document in the external files directory lies outside the app's own files directory.
        Account out = new Account(new File(ctx.getExternalFilesDir(null), "out.treedata"));
        out.save();
        ParoleActivity.session.open(out.getFile().getPath(), null, 0, false, true);
        Activity a = list(new Intent()).get();
        // The first list asks for WRITE_EXTERNAL_STORAGE because the open document lies outside
        // the app folder. After the grant, a new list asks nothing and stays open.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a = list(new Intent()).get();
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertFalse(a.isFinishing());
    }

    @Test
    public void markedFileIsDeletedOnBack() throws Exception {
        listed("kept", false, null, false);
        File f = listed("doomed", false, null, false);
        ActivityController<ActivityChangeFile> c = list(new Intent());
        Activity a = c.get();
        // The delete menu item only marks the file. The file is removed and the toast appears
        // after back and pause.
        menuItem(a, "doomed", R.id.menuItemFile_delete);
        a.onBackPressed();
        c.pause();
        assertFalse(f.exists());
        assertEquals("1 file deleted", ShadowToast.getTextOfLatestToast());
        // The reloaded file list holds only the kept document, so the deleted entry is also gone
        // from the stored list.
        FileList saved = FileList.load(ctx);
        assertEquals(1, saved.size());
        assertEquals("kept", saved.get(0).getName());
    }

    private static void menuItem(Activity a, String row, int id) {
        assertTrue(row(a, row).findViewById(R.id.fl_name).performLongClick());
        // The long press opens an AlertDialog whose list holds the menu items. The item whose id
        // matches is clicked, and the looper is then idled so the click is handled.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int p = 0; p < menu.getCount(); p++)
            if (((MenuItem) menu.getItemAtPosition(p)).getItemId() == id)
                menu.performItemClick(null, p, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Renaming the open document moves the session to the new file; pausing saves no copy under the old name. */
    @Test
    public void renamingOpenDocumentMovesTheSession() throws Exception {
        File f = listed("before", false, null, false);
        ParoleActivity.session.open(f.getPath(), null, 0, false, true);
        ActivityController<ActivityChangeFile> c = list(new Intent());
        menuItem(c.get(), "before", R.id.menuItemFile_rename);
        // The rename form's first child takes the new name, and the first child of its second
        // child confirms it.
        ViewGroup form = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText("after");
        ((ViewGroup) form.getChildAt(1)).getChildAt(0).performClick();
        // A change made after the rename must reach the renamed file when the list pauses, and no
        // copy under the old name may be written.
        ParoleActivity.account.getRoot().setName("changed");
        c.pause();
        File renamed = new File(f.getParentFile(), "after.treedata");
        assertEquals(renamed.getPath(), ParoleActivity.session.currentPath);
        assertFalse(f.exists());
        assertEquals("changed", Account.load(renamed).getRoot().getName());
    }

    @Test
    public void fileFoundBySearchJoinsListAndOpens() throws Exception {
        // The file sits in the cache directory and has never been listed, so it can only join the
        // list through the search result.
        Account found = new Account(new File(ctx.getCacheDir(), "found.treedata"));
        found.save();
        ActivityController<ActivityChangeFile> c = list(new Intent());
        Activity a = c.get();
        assertTrue(shadowOf(a).clickMenuItem(R.id.menuItem_search));
        Intent rq = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ActivityFileSelect.class.getName(), rq.getComponent().getClassName());
        ActivityFileSelect.SelectionResult rs = new ActivityFileSelect.SelectionResult();
        rs.selectedPaths.set(new String[] {found.getFile().getPath()});
        Intent data = new Intent();
        rs.writeIntent(data);
        shadowOf(a).receiveResult(rq, Activity.RESULT_OK, data);
        // The search result opens the found document, by id, and closes the list. After the pause,
        // the document is first in the stored file list.
        assertEquals(found.getId(), ParoleActivity.account.getId());
        assertTrue(a.isFinishing());
        c.pause();
        assertEquals(found.getFile().getPath(), FileList.load(ctx).get(0).getPath());
    }

    @Test
    public void widgetConfigurationBindsTappedFile() throws Exception {
        File f = listed("widget", false, null, false);
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        int id = shadowOf(mgr).createWidget(WidgetUpdater.class, R.layout.widget_file);
        // A configure intent with a widget id makes a tap bind the file to that widget instead of
        // opening it.
        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity a = list(i).get();
        row(a, "widget").findViewById(R.id.fl_name).performClick();
        // The tap stores the file for the widget, writes the document name into the widget view,
        // and returns RESULT_OK with the same widget id.
        assertEquals(f.getPath(), WidgetFiles.get(ctx).get(id).getPath());
        assertEquals("widget", ((TextView) shadowOf(mgr).getViewFor(id).findViewById(R.id.widget_name)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(a.isFinishing());
    }
}
