package com.JalnoVo.Parole.Android.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.ActivityClassic;
import com.JalnoVo.Parole.Android.B38.ActivityB38Create;
import com.JalnoVo.Parole.Android.B38.ActivityB38Master;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.TreeData.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ActivityScanQRTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Without this reset, an account opened by one test would still be open in the next.
        ParoleActivity.account = null;
    }

    private Account open(String name) throws Exception {
        Account a = new Account(new File(ctx.getFilesDir(), name + ".treedata"));
        a.getRoot().setName(name);
        a.save();
        // Sets the open account directly, without going through the session.
        ParoleActivity.account = a;
        return a;
    }

    private ActivityController<ActivityScanQR> scan(String code) {
        // setup() runs the whole start-up, so the scan has already acted on its code when the
        // controller is returned.
        return Robolectric.buildActivity(ActivityScanQR.class, new Intent(Intent.ACTION_VIEW, Uri.parse(code))).setup();
    }

    private Account shared() throws Exception {
        // Kept in the cache directory so that the imported copy, expected in the files directory,
        // can be told apart from the source.
        Account doc = new Account(new File(ctx.getCacheDir(), "shared.treedata"));
        doc.getRoot().setName("Shared");
        doc.save();
        return doc;
    }

    private static String code(Account doc) throws Exception {
        // The document's bytes travel in d as URL-safe Base64 without line breaks, so no '+', '/'
        // or newline has to be escaped in the query.
        return "treedata://qr?t=1&d=" + Base64.encodeToString(Files.readAllBytes(doc.getFile().toPath()), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Test
    public void documentCodeImportsAndOpensTheDocument() throws Exception {
        Account doc = shared();
        ActivityScanQR a = scan(code(doc)).get();

        Account opened = ParoleActivity.account;
        // The import keeps the document id, lists the copy first in FileList, places it in the
        // files directory and goes on to ActivityClassic.
        assertEquals(doc.getId(), opened.getId());
        assertEquals("listed", opened.getFile().getPath(), FileList.load(ctx).get(0).getPath());
        assertEquals("Shared", opened.getRoot().getName());
        assertEquals(ctx.getFilesDir(), opened.getFile().getParentFile());
        assertEquals(ActivityClassic.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** A code with a password imports only after the user typed that password; cancel imports nothing. */
    @Test
    public void documentCodeWithPasswordAsksForIt() throws Exception {
        Account doc = shared();
        ActivityScanQR a = scan(code(doc) + "&p=s3cret").get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the password question finishes the scan with nothing opened.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertNull(ParoleActivity.account);

        a = scan(code(doc) + "&p=s3cret").get();
        // A wrong password is expected to bring the question up again, which the next round picks
        // up as the latest dialog; only the right password imports.
        for (String typed : new String[] {"wrong", "s3cret"}) {
            ask = ShadowAlertDialog.getLatestAlertDialog();
            assertNull("no import before the password", ParoleActivity.account);
            ((EditText) shadowOf(ask).getView()).setText(typed);
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(doc.getId(), ParoleActivity.account.getId());
        assertTrue(a.isFinishing());
    }

    /** The master step lists a master copy, which the list in the background shows and the next m=1 code finds. */
    @Test
    public void identityCodeAddsToOpenAccountAfterMasterStep() throws Exception {
        Account acc = open("idents");
        // Built and then paused so it sits in the background and, when resumed later, lists the
        // master copy the scan creates.
        ActivityController<ActivityChangeFile> files = Robolectric.buildActivity(ActivityChangeFile.class).setup().pause();
        String code = "treedata://qr?t=2&m=1&d=ann@x.org,bob@y.org";
        ActivityController<ActivityScanQR> c = scan(code);
        ActivityScanQR a = c.get();
        // With m=1 and no master yet, the scan first starts ActivityB38Master.
        Intent master = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityB38Master.class.getName(), master.getComponent().getClassName());
        ActivityB38Master m = Robolectric.buildActivity(ActivityB38Master.class, master).setup().get();
        ActivityChangeFileTest.content(m).performClick();
        // Feeds the master activity's result code back to the scan, and the pause and resume on
        // the next line let the scan continue to adding the identities.
        shadowOf(a).receiveResult(master, shadowOf(m).getResultCode(), null);
        c.pause().resume();
        assertTrue(new ParoleActivity.DocumentFinder().hasMaster());
        View row = ActivityChangeFileTest.row(files.resume().get(), "master-idents");
        assertEquals(View.VISIBLE, row.findViewById(R.id.fl_isMaster).getVisibility());

        // After adding, the scan shows a toast and moves on to ActivityChangeFile.
        assertEquals(a.getString(R.string.asq_identAdded), ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityChangeFile.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Pausing saves the account.
        c.pause();
        Account saved = Account.load(acc.getFile());
        saved.getIdentity("ann@x.org");
        saved.getIdentity("bob@y.org");
        // Looking both identities up leaves isChanged false, which the test takes as proof that
        // both were already in the saved file.
        assertFalse("identities were saved", saved.isChanged());
        // A second scan of the same code, with a master now present, goes straight to
        // ActivityChangeFile.
        assertEquals(ActivityChangeFile.class.getName(), shadowOf(scan(code).get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncCodeSendsAnswerToPeer() throws Exception {
        // The sync server comes from the sync.server system property, with a local default;
        // whatever listens there must hold the answers per channel.
        String server = System.getProperty("sync.server", "127.0.0.1:8731");
        Prefs.init(ctx);
        Prefs.AppSettings.syncServer.set(server);
        Account acc = ActivityChangeFileTest.made("synced");
        // A random channel keeps separate runs from reading each other's answers.
        String channel = UUID.randomUUID().toString();
        ActivityController<ActivityScanQR> c = scan("treedata://qr?t=11&d=1:" + channel);
        ActivityScanQR a = c.get();
        // no B38 store yet: it is created first (as ActivityB38Create does), then the scan goes on
        Intent create = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityB38Create.class.getName(), create.getComponent().getClassName());
        acc.getB38Store().set("key");
        // With the store key now set, RESULT_OK plus the pause and resume below let the scan go on
        // to send its answer.
        shadowOf(a).receiveResult(create, Activity.RESULT_OK, null);
        c.pause().resume();
        assertTrue(a.isFinishing());

        // The expected answer is the document file's bytes followed by the UTF-8 document id and
        // the local replica id, joined with no separator.
        byte[] expected = concat(Files.readAllBytes(acc.getFile().toPath()), acc.getId().getBytes("UTF-8"), acc.getLocalReplik().getId().getBytes("UTF-8"));
        byte[] got = null;
        // Polls up to 100 times, sleeping 100 ms after each reply that is not 200, about ten
        // seconds in all; if no 200 ever comes, got stays null and the assertion fails.
        for (int i = 0; i < 100 && got == null; i++) {
            HttpURLConnection h = (HttpURLConnection) new URL("http://" + server + "/sync/" + channel).openConnection();
            if (h.getResponseCode() == 200)
                try (InputStream in = h.getInputStream()) {
                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    in.transferTo(o);
                    got = o.toByteArray();
                }
            else
                Thread.sleep(100);
        }
        assertArrayEquals("answer held by the sync stub at " + server, expected, got);
    }

    @Test
    public void syncCodeEndsWhenB38CreationIsCancelled() throws Exception {
        ActivityChangeFileTest.made("unsynced");
        ActivityController<ActivityScanQR> c = scan("treedata://qr?t=11&d=1:x");
        ActivityScanQR a = c.get();
        Intent create = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityB38Create.class.getName(), create.getComponent().getClassName());
        // Clearing the queue of started activities lets the null check below show that the cancel
        // starts nothing new.
        shadowOf(a).clearNextStartedActivities();
        // A cancelled creation ends the scan instead of asking again.
        shadowOf(a).receiveResult(create, Activity.RESULT_CANCELED, null);
        c.pause().resume();
        assertNull("not asked again", shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    private static byte[] concat(byte[] a, byte[] b, byte[] c) {
        // ByteArrayOutputStream.write(byte[], int, int) throws no IOException, so no handling is
        // needed.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(a, 0, a.length);
        o.write(b, 0, b.length);
        o.write(c, 0, c.length);
        return o.toByteArray();
    }

    @Test
    public void garbledCodesShowInvalidAndClose() throws Exception {
        // With a store key present, a sync code is not sent to ActivityB38Create first and reaches
        // parsing.
        open("any").getB38Store().set("key");
        // One sync payload that cannot be parsed, and one unknown code type.
        for (String code : new String[] {"treedata://qr?t=11&d=garbage", "treedata://qr?t=7&d=x"}) {
            // Cleared each round so the toast that is read belongs to this scan.
            ShadowToast.reset();
            ActivityScanQR a = scan(code).get();
            assertEquals(code, a.getString(R.string.asq_invalid), ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
        }
    }
}
