/*
 * Puts two video files in the app's files folder, opens a new home document through the session
 * and starts ActivityVideoList, then checks how rows are attached, played, deleted, moved and
 * stored. Answers from other screens are given with receiveResult on the intents the list
 * launched. Rows fill in only after further posted work, so waitFor idles the main looper until
 * the expected state shows. finishAndReopen closes the screen and reads the stored list with
 * SafeAttachments.open; start may then build a new screen, replacing ctl and a.
 */
package com.JalnoVo.Parole.Android.Safe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.Attach.ActivityShowAnhang;
import com.JalnoVo.Parole.Android.File.ActivityFileSelect;
import com.JalnoVo.Parole.Android.File.FileList;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.TreeData.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ActivityVideoListTest {
    private File files, videos;
    private ActivityController<ActivityVideoList> ctl;
    private ActivityVideoList a;

    @Before
    public void openListWithTwoVideoFiles() throws Exception {
        // one.mp4 has 1000 bytes and two.mp4 2500, which set the sizes shown in the rows.
        files = RuntimeEnvironment.getApplication().getFilesDir();
        videos = new File(files, "videos");
        write(new File(videos, "one.mp4"), 1000);
        write(new File(videos, "two.mp4"), 2500);
        Account home = new Account(new File(files, "home.treedata"));
        home.save();
        // The static account is cleared before the session takes the home document.
        ParoleActivity.account = null;
        ParoleActivity.session.use(home, 0, false);
        start();
    }

    private void start() {
        // visible attaches the window so rows get real positions for the touch events of the move
        // test.
        ctl = Robolectric.buildActivity(ActivityVideoList.class).setup().visible();
        a = ctl.get();
    }

    private static void write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
    }

    /** The file chooser (1211) answers with both video files; their rows load from their documents. */
    private void attachTwo() throws InterruptedException {
        shadowOf(a).clickMenuItem(R.id.menuItem_selectFile);
        ShadowActivity.IntentForResult rq = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ActivityFileSelect.class.getName(), rq.intent.getComponent().getClassName());
        assertEquals(1211, rq.requestCode);
        // The chooser's answer names both files and the folder they came from; the folder is later
        // found in the video folder setting.
        ActivityFileSelect.SelectionResult r = new ActivityFileSelect.SelectionResult();
        r.selectedPaths.set(new String[] {new File(videos, "one.mp4").getPath(), new File(videos, "two.mp4").getPath()});
        r.lastPath.set(videos.getPath());
        Intent data = new Intent();
        r.writeIntent(data);
        shadowOf(a).receiveResult(rq.intent, Activity.RESULT_OK, data);
        // 2500 bytes show as 2.4 KB (2500 / 1024 is about 2.44) while 1000, below 1024, shows in
        // bytes.
        assertRows("one.mp4|1000 B", "two.mp4|2.4 KB");
    }

    private ViewGroup rows() {
        return (ViewGroup) a.videoList.getChildAt(0);
    }

    private void tap(int row) {
        rows().getChildAt(row).findViewById(R.id.asvll_name).performClick();
    }

    /** Each row as name|info. */
    private List<String> shown() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows().getChildCount(); i++)
            out.add(((TextView) rows().getChildAt(i).findViewById(R.id.asvll_name)).getText() + "|"
                    + ((TextView) rows().getChildAt(i).findViewById(R.id.asvll_info)).getText());
        return out;
    }

    /** Runs posted work until done holds (at most 5 s). */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idle and a 10 ms sleep, about 5 s; returns false rather than
        // failing, so callers choose how to report it.
        for (int t = 0; t < 500; t++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return true;
            Thread.sleep(10);
        }
        return false;
    }

    private void assertRows(String... expected) throws InterruptedException {
        List<String> e = Arrays.asList(expected);
        // The wait result is ignored; the assertion that follows reports the actual rows when they
        // never match.
        waitFor(() -> shown().equals(e));
        assertEquals(e, shown());
    }

    /** Long press on the row's name, then the item at that place of its context menu. */
    private void rowMenu(int row, int item) {
        // Items are picked by position: in these tests 0 deletes, 1 restores and 2 starts a move.
        rows().getChildAt(row).findViewById(R.id.asvll_name).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    private int icon(int row) {
        return shadowOf(((ImageView) rows().getChildAt(row).findViewById(R.id.asvll_icon)).getDrawable()).getCreatedFromResId();
    }

    private SafeAttachments finishAndReopen() {
        // Back and the full pause, stop, destroy sequence run before the stored list is read.
        a.onBackPressed();
        ctl.pause().stop().destroy();
        return SafeAttachments.open(RuntimeEnvironment.getApplication());
    }

    @Test
    public void fileChooserResultAddsRowsLoadedFromTheirDocuments_tapPlaysAndMarksPlayed() throws Exception {
        attachTwo();
        assertEquals(videos.getPath(), Prefs.AppSettings.videoFolder.get());

        tap(1);
        ShadowActivity.IntentForResult play = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ActivityShowAnhang.class.getName(), play.intent.getComponent().getClassName());
        // The tapped row's attachment is reached through root 1 of the account now open, and it
        // must be two.mp4.
        Knoten.NodeItem video = ParoleActivity.account.getRoot(1).getChildren().get(0).getItems().get(0);
        assertEquals("two.mp4", video.getAttachmentInfo().getName());
        // After the player answers OK, only row 1 is stored as marked.
        shadowOf(a).receiveResult(play.intent, Activity.RESULT_OK, null);
        SafeAttachments safe = finishAndReopen();
        assertFalse(safe.get(0).isMarked());
        assertTrue(safe.get(1).isMarked());
    }

    @Test
    public void deletedRowShowsTheDeletedIconUntilRestored_savedWithoutTheDeletedOne() throws Exception {
        attachTwo();
        // Deleting row 0 swaps its icon to the deleted image and restoring brings the video icon
        // back; deleting row 1 then drops it from the stored list.
        rowMenu(0, 0);
        assertEquals(R.drawable.mist_v0, icon(0));
        rowMenu(0, 1);
        assertEquals(R.drawable.img_attachment_video, icon(0));
        rowMenu(1, 0);
        SafeAttachments safe = finishAndReopen();
        assertEquals(1, safe.size());
        assertEquals("one.mp4", safe.get(0).getName());
        // Only one file remains in each of the safe and attachments folders.
        assertEquals(1, new File(files, "safe").listFiles().length);
        assertEquals(1, new File(files, "attachments").listFiles().length);
    }

    @Test
    public void movedRowKeepsItsPlaceAfterFinishing() throws Exception {
        attachTwo();
        // The drag goes down at y 1 inside row 0 and ends one pixel above row 1's bottom, so the
        // two rows swap.
        rowMenu(0, 2);
        float y = rows().getChildAt(1).getBottom() - 1;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            a.videoList.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 1 : y, 0));
        assertRows("two.mp4|2.4 KB", "one.mp4|1000 B");
        SafeAttachments safe = finishAndReopen();
        assertEquals("two.mp4", safe.get(0).getName());
        assertEquals("one.mp4", safe.get(1).getName());
    }

    @Test
    public void settingsChooseTheDocumentTheListReopens() throws Exception {
        Account other = new Account(new File(files, "other.treedata"));
        other.save();
        // Both documents are put in the file list so the settings screen offers them; choosing
        // item 1 stores the other document's id.
        FileList l = FileList.load(a);
        l.add(false, ParoleActivity.account.getFile().getPath());
        l.add(false, other.getFile().getPath());
        l.commit();
        l.save();
        shadowOf(a).clickMenuItem(R.id.menuItem_settings);
        ActivityVideoSettings s = Robolectric.buildActivity(ActivityVideoSettings.class, shadowOf(a).getNextStartedActivity()).setup().get();
        shadowOf((ListView) s.findViewById(android.R.id.list)).performItemClick(1);
        assertEquals(other.getId(), Prefs.AppSettings.videoDocumentId.get());
    }

    @Test
    public void cameraResultAttachesTheTempFile() throws Exception {
        shadowOf(a).clickMenuItem(R.id.menuItem_record);
        ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, cam.intent.getAction());
        // The camera is asked to write to a content Uri under the app's authority; the test writes
        // 3000 bytes at the matching name in the external cache, shown as 2.9 KB, and waits for
        // that file to be removed.
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.JalnoVo.TreeData", out.getAuthority());
        File temp = new File(a.getExternalCacheDir(), out.getLastPathSegment());
        write(temp, 3000);
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
        assertRows(temp.getName() + "|2.9 KB");
        assertTrue("the recorded temp file is removed", waitFor(() -> !temp.exists()));
    }

    @Test
    public void galleryAnswerWithoutARowAttachesNothing() throws Exception {
        shadowOf(a).clickMenuItem(R.id.menuItem_gallery);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // A content Uri with no media row behind it adds no row.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/none/7")));
        assertRows();
    }

    @Test
    public void rowWhoseDocumentIsGoneIsMarkedInvalid_notFilledFromTheOpenDocument() throws Exception {
        attachTwo();
        tap(0);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // After row 0 was played, the loop keeps the file of ParoleActivity.account and deletes
        // every other file in the safe folder.
        for (File f : new File(files, "safe").listFiles())
            if (!f.equals(ParoleActivity.account.getFile()))
                assertTrue(f.delete());
        finishAndReopen();
        start();
        // The reopened list is refreshed until row 1 shows its progress view, the state this test
        // takes as invalid.
        assertTrue(waitFor(() -> {
            a.videoList.refresh();
            return rows().getChildCount() == 2 && rows().getChildAt(1).findViewById(R.id.asvll_progress).getVisibility() == View.VISIBLE;
        }));
        // Both names and sizes still show, yet a tap on row 1 starts nothing.
        assertEquals(Arrays.asList("one.mp4|1000 B", "two.mp4|2.4 KB"), shown());
        tap(1);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
