package com.JalnoVo.Parole.Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.JalnoVo.Android.Tools.AsyncLoader;
import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Android.Tools.DialogManager;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.Attach.ActivityAttachBrowser;
import com.JalnoVo.Parole.Android.File.ActivityChangeFile;
import com.JalnoVo.Parole.Android.File.ActivityFileSelect;
import com.JalnoVo.Parole.Android.File.ActivityUseKontoToken;
import com.JalnoVo.Parole.Android.File.FileItem;
import com.JalnoVo.Parole.Android.File.FileList;
import com.JalnoVo.Parole.Android.Mail.ActivityMailThread;
import com.JalnoVo.Parole.Android.Modern.ActivityEasyKnoten;
import com.JalnoVo.Parole.Android.Setup.ActivitySetup1;
import com.JalnoVo.Parole.Android.Setup.SetupSettings;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.ParoleMatch;
import com.JalnoVo.TreeData.R;

import core.tools.data.messages.ParamMessage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Base of the app's screens: the open document (account) and its session, children started with
 * data (nodes go by id, other objects by key) and their results, and the app's navigation.
 */
public class ParoleActivity extends DialogActivity {
    public static Account account;
    public static AppSession session = AppSession.current;
    public static final Access access = new Access();
    /** The activity in the foreground. */
    public static ParoleActivity current;
    /** A task handed to a child that has not finished yet. */
    public static Object pending;
    static AppPaths appPaths;
    private static final HashMap<String, Object> handed = new HashMap<>();
    private static int nextKey;
    private static final int REQUEST_CHILD = 7001;

    public final DialogManager taskHost = menuHandler;
    public final DisplayOptions displayOptions = new DisplayOptions();
    public final AppState appState = new AppState();
    /** Non-null when this activity was started for a result (openActivity). */
    protected ActivityResult resultRequest;
    private ActivityResult childResult;
    private LazyListView attachedList;
    private Account seenAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object r = getData("result");
        resultRequest = r instanceof ActivityResult ? (ActivityResult) r : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
        if (needsLockCheck())
            session.onActivityResumed();
        // A screen showing the document closes while there is none (never opened, or locked).
        if (account == null && isAccountRequired() && needsDatabase() && needsPassword()) {
            finish();
            return;
        }
        updateTitle();
        onBaumChanged(seenAccount != account);
        seenAccount = account;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (current == this)
            current = null;
        session.onActivityPaused();
        if (isFinishing())
            onClosing();
    }

    public static AppPaths getAppPaths() { return appPaths; }

    public static ParoleActivity from(Activity a) {
        return a instanceof ParoleActivity ? (ParoleActivity) a : null;
    }

    /** Starts cls with data; from a ParoleActivity its result comes back to handleResult. */
    public static void start(Context ctx, Class<?> cls, Object data) {
        if (ctx instanceof ParoleActivity) {
            ((ParoleActivity) ctx).openActivity(cls, data);
            return;
        }
        Intent i = intentFor(ctx, cls, data);
        if (!(ctx instanceof Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    private static Intent intentFor(Context ctx, Class<?> cls, Object data) {
        Intent i = new Intent(ctx, cls);
        if (data instanceof Knoten)
            i.putExtra("knoten", ((Knoten) data).getId());
        else if (data != null)
            i.putExtra("data", hand(data));
        return i;
    }

    private static synchronized String hand(Object o) {
        String key = "h" + nextKey++;
        handed.put(key, o);
        return key;
    }

    /** The object handed to this activity under extra name ("data" or "result"), or null. */
    protected Object getData(String name) {
        String key = getIntent() == null ? null : getIntent().getStringExtra(name);
        synchronized (ParoleActivity.class) {
            return key == null ? null : handed.get(key);
        }
    }

    public Account getAccount() { return account; }

    /** The node handed to this activity (saved state first, then the intent). */
    public Knoten readKnoten(Bundle b) {
        int id = b != null && b.containsKey("knoten") ? b.getInt("knoten")
                : getIntent() == null ? 0 : getIntent().getIntExtra("knoten", 0);
        return account == null || id == 0 ? null : account.getNode(id);
    }

    public void openActivity(Class<?> cls, Object data) {
        openActivityWithOptions(cls, data, null);
    }

    /** Starts a child; options go into its intent; its result comes to handleResult. */
    public void openActivityWithOptions(Class<?> cls, Object data, ParamMessage options) {
        Intent i = intentFor(this, cls, data);
        if (options != null)
            options.writeIntent(i);
        childResult = new ActivityResult();
        childResult.activityClass = cls;
        childResult.data = data;
        i.putExtra("result", hand(childResult));
        startActivityForResult(i, REQUEST_CHILD);
    }

    /** Starts a child that ends the task through LinkTask.onFinished. */
    public void startTask(Class<?> cls, LinkTask task) {
        pending = task;
        openActivity(cls, task);
    }

    /** Starts the activity registered for the request code; the result goes to onActivityResult. */
    public void startRequest(int requestCode, ParamMessage request) {
        Class<?> cls = requestCode == 1211 ? ActivityFileSelect.class
                : requestCode == 1218 ? ActivitySetup1.class : ActivityUseKontoToken.class;
        Intent i = new Intent(this, cls);
        if (request != null)
            request.writeIntent(i);
        startActivityForResult(i, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHILD || childResult == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        ActivityResult r = childResult;
        childResult = null;
        r.resultCode = resultCode;
        handleResult(r);
    }

    /** A child started with openActivity returned. */
    protected void handleResult(ActivityResult result) { }

    /** The result this activity gives back to its starter, or null. */
    public ActivityResult getResult() { return resultRequest; }

    /** The list is redrawn when the document changed. */
    public void attachList(LazyListView list) { attachedList = list; }

    protected void onBaumChanged(boolean changed) {
        if (changed && attachedList != null)
            attachedList.refresh();
    }

    /** The activity is finishing. */
    protected void onClosing() { }
    protected void updateTitle() { }
    protected boolean needsPassword() { return true; }
    protected boolean needsDatabase() { return true; }
    protected boolean needsLockCheck() { return true; }
    protected boolean isAccountRequired() { return true; }
    public boolean isClassicEditingAllowed() { return session.editable; }
    public boolean isActionAllowed() { return account != null && !SetupSettings.instance.readOnly; }
    public void goBack() { super.onBackPressed(); }
    public void setupActionBar() { new ActionBarSetup().apply(); }

    /** The app's navigation. */
    final ActionTarget navigation = new ActionTarget() {
        public void showStart() {
            startActivity(new Intent(ParoleActivity.this, ActivityChangeFile.class));
        }

        public void showUnlocked() {
            if (account != null)
                openActivity(Prefs.AppSettings.easyModeSetting.get() ? ActivityEasyKnoten.class
                        : ActivityClassic.class, account.getRoot());
        }

        public void showList() {
            if (account != null)
                openActivity(ActivityMailThread.class,
                        account.getCurrent() != null ? account.getCurrent() : account.getRoot());
        }
    };

    public interface ActionTarget {
        void showStart();

        void showUnlocked();

        void showList();
    }

    /** An action on the navigation of the activity in the foreground, run as it is made. */
    public abstract static class ItemAction {
        public ItemAction() {
            if (current != null)
                run(current.navigation);
        }

        protected abstract void run(ActionTarget target);
    }

    public static class ActivityResult {
        public Class<?> activityClass;
        public Object data;
        public int resultCode;
    }

    /** Licence check: not granted unless a test grants it. */
    public static class Access {
        private boolean granted;

        public boolean isGranted() { return granted; }
        public void setGranted(boolean granted) { this.granted = granted; }
    }

    public class DisplayOptions {
        public boolean showIds() { return SetupSettings.instance.debugMode; }
    }

    public class AppState {
        private boolean started;

        /** Tells the setup's listeners once that a context is ready. */
        public void ensureStarted() {
            if (!started)
                SetupSettings.instance.notifyListeners(ParoleActivity.this);
            started = true;
        }

        /** False for the task's first screen: there is nothing to go home to. */
        public boolean canGoHome() { return !isTaskRoot(); }
    }

    public class ActionBarSetup {
        private boolean back = usesBackButton();

        public void enableBack() { back = true; }
        public void enableDefaults() { back = usesBackButton(); }
        public void enableSearch() { }

        public void apply() {
            applyTitle();
            applyHome();
        }

        public void applyTitle() { updateTitle(); }

        public void applyHome() {
            if (getMenuTitleBar() != null)
                getMenuTitleBar().setHomeVisible(back);
        }
    }

    /** The master copy among the listed documents, and matches against its parole target. */
    public static class DocumentFinder {
        private Account master() {
            for (FileItem f : FileList.load(session.context()))
                if (f.isMasterFile() && f.isAvailable())
                    try {
                        return Account.load(new File(f.getPath()));
                    } catch (IOException e) {
                        // not readable
                    }
            return null;
        }

        public boolean hasMaster() { return master() != null; }

        public ParoleMatch find(Account acc) {
            Account m = master();
            return m == null || m.getTarget() == null ? null : acc.match(m.getTarget());
        }
    }

    /** Runs accept on the document with that id (null when it is not found) without switching the session. */
    public abstract static class DocumentFilter {
        private final String documentId;

        public DocumentFilter(String documentId, boolean unused) { this.documentId = documentId; }

        protected abstract boolean accept(Account acc);

        public boolean execute() {
            Account a = account != null && account.getId().equals(documentId) ? account : null;
            String p = a != null ? null : session.pathOf(documentId);
            try {
                return accept(p != null ? Account.load(new File(p)) : a);
            } catch (IOException e) {
                return accept(null);
            }
        }
    }

    /** The dialog that sets up the document's mailbox address. */
    public class SendDialogTask extends AsyncLoader<Dialog> implements Runnable {
        private EditText address;

        public SendDialogTask() { super(menuHandler); }

        public void prepare() {
            address = new EditText(ParoleActivity.this);
            address.setHint(R.string.app_mailboxHint);
        }

        /** Shows the dialog later, as a task. */
        public void start() { execute(); }

        /** Shows the dialog now. */
        public void run() {
            prepare();
            create().show();
        }

        @Override
        public Dialog create() {
            return new AlertDialog.Builder(ParoleActivity.this).setTitle(R.string.app_mailboxTitle).setView(address)
                    .setPositiveButton(android.R.string.ok, (d, which) -> {
                        String a = address.getText().toString().trim();
                        if (account != null && !a.isEmpty())
                            account.mailbox.setAddress(a);
                    }).setNegativeButton(android.R.string.cancel, null).create();
        }

        @Override
        public void onLoaded(Dialog d) { }
    }

    /** Opens the attachment browser; the chosen file comes back as a selection (request 1211). */
    public class AttachBrowserStarter {
        public void start(Object from, ActivityAttachBrowser.BrowseRequest request, Object to) {
            Intent i = new Intent(ParoleActivity.this, ActivityAttachBrowser.class);
            request.writeIntent(i);
            startActivityForResult(i, 1211);
        }
    }
}
