/*
 * Runs a step-by-step guided tour. Subclasses register TourStep objects in onCreate, and
 * onPostCreate then wires the next button, the help web view and a list of sample lines before
 * showing the first step. Moving forward goes through goToNextStep, which shows each step's page,
 * passes over steps already marked done and, past the last one, records the tour as completed and
 * calls onTourFinished; the back key walks backwards through goToPreviousStep. Steps are completed
 * from outside by calling done(), usually from protected hooks such as onMenuOpening, prepareMenu
 * or onKnotenDuplicated that subclasses override.
 */
package com.JalnoVo.Parole.Android.Setup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import lib.base.collections.ItemList;
import core.tools.text.StringUtils;

import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Android.Tools.MenuListener;
import com.JalnoVo.Android.Tools.ResumeTask;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Android.Widget.LineButton;
import com.JalnoVo.Parole.Android.AppPaths;
import com.JalnoVo.Parole.Android.AppSession;
import com.JalnoVo.Parole.Android.Hilfe.ActivityHelp;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.TreeData.R;

import java.io.File;
import java.util.ArrayList;

public class ActivityTourBase extends DialogActivity {
    /**
     * List view for the sample lines; null when the layout has no att_knotenList view, and every
     * user of it checks for that.
     */
    protected LazyListView knotenList;

    /**
     * Button that advances the tour; updateNextButton sets its label to next, skip or done.
     */
    protected Button nextButton;
    private WebView webView;
    /**
     * Sample items shown in knotenList; loadKnotenItems fills it and the FakeKnoten methods
     * (duplicate, toggleSelected) change it in place.
     */
    protected ItemList<FakeKnoten> knoten = new ItemList<>();
    private KnotenAdapter adapter;
    private LazyListView.ItemSelector selector;

    /**
     * The tour order is the order of addStep calls; positions are found with indexOf, so a step
     * added twice is only found at its first position.
     */
    protected ArrayList<TourStep> steps = new ArrayList<>();
    /**
     * Icon resource ids from att_knoten_icon, kept so FakeKnoten.cycleIcon can step through them;
     * null until loadKnotenItems runs.
     */
    private int[] iconResIds;
    protected AppPaths appPaths;
    /**
     * Step currently on screen; null before the first goToNextStep and when no steps were added,
     * in which case onResume finishes the activity.
     */
    protected TourStep currentStep;
    /**
     * Activity started after the last step; when null, completing the tour only calls
     * onTourFinished.
     */
    private Class<?> nextActivity;

    /**
     * Read from preferences in setupKnotenList and reapplied to the resizer on every resume.
     */
    int unitSize;
    boolean resumed;
    private ResumeTask resumeTask;

    /**
     * Keeps links with the app scheme out of the web view and copies each loaded page's title into
     * the activity title.
     */
    private class TourWebViewClient extends WebViewClient {

        /**
         * @param url
         * @return true, if url must not be loaded
         */
        private boolean shouldOpenInApp(String url) {
            // Null or empty URLs and URLs that do not parse are left to load normally.
            if (StringUtils.isNullOrEmpty(url)) return false;
            Uri uri = Uri.parse(url);
            if (uri == null) return false;

            String scheme = uri.getScheme();

            if (StringUtils.isEqual("app", scheme)) {
                // links with the app scheme are not loaded in the web view
                return true;
            }
            return false;
        }

        /**
         * Returning true cancels the load, so app-scheme links are never navigated to; any other
         * URL loads inside this web view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOpenInApp(url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * shows the title of the loaded page as title of the activity
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            if (!StringUtils.isNullOrEmpty(title)) {
                setTitle(title);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w("TakeATour", "failed " + errorCode + " : " + failingUrl);
            // Every failure is logged, but the default error handling is skipped for app-scheme
            // URLs, which are never loaded anyway.
            if (shouldOpenInApp(failingUrl)) {
                return;
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    } // end TourWebViewClient

    /**
     * use UnitResizer to make the knoten lines fit nicely
     */
    private LazyListView.UnitResizer unitResizer;

    /**
     * One tour stage tied to an HTML page: autoAdvance records that the stage has been completed,
     * and visited that it has been shown. When completed, a manual step only relabels the next
     * button, while a non-manual step moves the tour on by itself.
     */
    protected class TourStep {
        boolean manual;
        boolean autoAdvance;
        String page;
        boolean visited;

        TourStep(String page, boolean manual) {
            this.page = page;
            this.manual = manual;
        }
        TourStep(String page) {
            this.page = page;
        }

        /**
         * Subclass hooks: onShown runs each time the step becomes current, with first true only on
         * its first showing from goToNextStep; onDone runs only when the step completes while it
         * is current.
         */
        void onShown(boolean first) {}
        void onDone() {}

        public void done() {
            // Recorded even when this step is not current, so goToNextStep later passes over it
            // right after showing it.
            autoAdvance = true;
            if (currentStep != this) return;
            onDone();
            // A manual step stays on screen and its button changes from skip to next, or to done
            // on the last step.
            if (manual) updateNextButton();
            else goToNextStep();
        }

        public void doneIfCurrent() {
            // Unlike done, this does nothing at all when the step is not on screen, so the
            // completion is not remembered for later.
            if (currentStep != this) return;
                done();
        }
    }

    /**
     * multiple steps can be added
     * @param step
     */
    protected void addStep(TourStep step) {
        // Null steps are ignored.
        if (step == null) return;
        steps.add(step);
    }

    /**
     * Navigation menu shown as a dialog; each LineButton entry forwards its id to onNaviItemClick
     * and then closes the dialog.
     */
    protected class MenuDialog extends DialogBuilder {
        private View contentView;

        public MenuDialog() {
            ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
            // The root is passed only for layout parameters (attachToRoot is false); the view is
            // attached when the dialog view is built.
            contentView = getLayoutInflater().inflate(R.layout.appnavi_tour, root, false);

            bindMenuButton(R.id.an_btn_easy);
            bindMenuButton(R.id.an_btn_browse);
            bindMenuButton(R.id.an_btn_admin);
            bindMenuButton(R.id.an_btn_changeFile);

            bindMenuButton(R.id.an_btn_fileSettings);
            bindMenuButton(R.id.an_btn_preferences);
            bindMenuButton(R.id.an_btn_syncSettings);
            bindMenuButton(R.id.an_btn_mailSettings);

            bindMenuButton(R.id.an_btn_about);
            bindMenuButton(R.id.an_btn_help);
            bindMenuButton(R.id.an_btn_kontakt);
            bindMenuButton(R.id.an_btn_lockAndExit);
        }

        @Override
        protected DialogView createDialog() {
            // Runs each time the dialog is built, before its view exists; ActivityTourKeypa
            // completes a step here.
            onMenuOpening();
            dialogView = new MenuDialogView();
            return dialogView;
        }

        private void bindMenuButton(final int id) {
            // Buttons are looked up as fragments by id; an id with no fragment is skipped, so the
            // layout may leave out any entry.
            LineButton button = (LineButton) getFragmentManager().findFragmentById(id);
            if (button == null) {
                return;
            }
            button.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNaviItemClick(id);
                    // dialogView stays null until createDialog has run, so an earlier click only
                    // reaches onNaviItemClick.
                    if (dialogView != null) dialogView.dismiss();
                }
            });
        }

        private MenuDialogView dialogView;

        private class MenuDialogView extends DialogView {
            public MenuDialogView() {
                super(contentView);
            }
        }
    }

    /**
     * Starts after the current step, or at index 0 when there is none. Each step reached gets
     * onShown and is marked visited, and a step already done is passed over at once. Example: with
     * six steps, the current one at index 1 and step 2 already done, step 2 is shown and passed
     * and index 3 becomes current.
     */
    protected void goToNextStep() {
        int i = 0;
        if (currentStep != null) {
            i = steps.indexOf(currentStep) + 1;
        }
        while (i < steps.size()) {
            currentStep = steps.get(i);
            currentStep.onShown(!currentStep.visited);
            currentStep.visited = true;
            if (!currentStep.autoAdvance) {
                break;
            }
            i++;
        }
        // Reached when there are no steps or all remaining ones were done: currentStep stays on
        // the last step reached (null if none), completion is stored in preferences, and the
        // follow-up activity starts only if one is set.
        if ( i >= steps.size()) {
            Prefs.AppSettings.tourCompleted.set(true);
            onTourFinished();
            if (nextActivity == null) return;
            startActivity(new Intent(this, nextActivity));
            return;
        }
        // Label first, then page, both for the step where the loop stopped.
        updateNextButton();
        loadStepPage();
    }

    /**
     * @param create if true, make sure the cache directory exists
     * @return the directory used as cache by the web view
     */
    private File getHelpCacheDir(boolean create) {
        File cacheDir = getCacheDir();
        // A HelpCache folder inside the app's cache directory; mkdirs changes nothing when it
        // already exists.
        File result = new File(cacheDir, "HelpCache");
        if (create) result.mkdirs(); // will create all parent dirs
        return result;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        if (webView == null) return;
        WebSettings settings = webView.getSettings();
        // JavaScript, zoom and wide-viewport overview mode are turned on for the tour pages.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // The app cache and the database and icon store share the HelpCache folder; each block
        // catches its own exceptions, so a failure in one still lets the other and the client
        // setup below run.
        try {
            String dbDir = getHelpCacheDir(true).getAbsolutePath();
            settings.setAppCachePath(dbDir);
            settings.setAppCacheEnabled(true); }
        catch (Exception e) { Log.e("TakeATour", "cacheDir", e); }

        try {
            String dbDir = getHelpCacheDir(true).getAbsolutePath();
            settings.setDatabasePath(dbDir);
            settings.setDatabaseEnabled(true);
            WebIconDatabase db = WebIconDatabase.getInstance();
            db.open(dbDir); }
        catch (Exception e) { Log.e("TakeATour", "DBcacheDir", e); }
        webView.setWebViewClient(new TourWebViewClient());
    }

    @Override
    public void onBackPressed() {
        // At the first step, or with none, the inherited back handling runs instead.
        if (!goToPreviousStep()) {
            super.onBackPressed();
        }
    }

    /**
     * Moves one step back whether or not that step is done; onShown gets false because the step
     * was shown before. Returns false at index 0 or when there is no current step.
     */
    private boolean goToPreviousStep() {
        if (currentStep == null) return false;
        int num = steps.indexOf(currentStep);
        if (num <= 0 ) return false;
        currentStep = steps.get(num -1);
        currentStep.onShown(false);
        updateNextButton();
        loadStepPage();
        return true;
    }

    /**
     * Skip while the current step is not done, next once it is, and done on the last step whatever
     * its state; with six steps, index 5 always reads done.
     */
    private void updateNextButton() {
        if (currentStep == null ||
                nextButton == null) return;
        int num = steps.indexOf(currentStep);
        int txt = R.string.att_btnNext;
        if (!currentStep.autoAdvance) {
            txt = R.string.att_btnSkip;
        }
        if (num >= steps.size() - 1) {
            txt = R.string.att_btnDone;
        }
        nextButton.setText(txt);
    }

    /**
     * use UnitResizer to properly render the lines
     *  needs to know the unitSize
     */
    class TourUnitResizer extends LazyListView.UnitResizer {
        /**
         * Constructor
         *
         * @param view    Das LazyListView, das in dieser Activity verwendet wird
         * @param min
         * @param max
         * @param fixed
         */
        TourUnitResizer(final LazyListView view,
                        final float min, final float max, final boolean fixed) {
            // UnitResizer is an inner class of LazyListView, so the list instance is given as the
            // outer object of the superclass constructor call.
            view.super(min, max, fixed);
        }
    }

    /**
     * Links FakeKnoten items to tour_line rows: bindView hands a row its item and getItem reads it
     * back from the row.
     */
    protected class KnotenAdapter extends ItemAdapter<FakeKnoten, KnotenZeileTour> {
        @Override
        protected int getLayoutId(FakeKnoten kn) {
            return R.layout.tour_line;
        }

        @Override
        protected FakeKnoten getItem(KnotenZeileTour zeile) {
            return zeile.getFakeKnoten();
        }

        @Override
        protected void bindView(KnotenZeileTour zeile, FakeKnoten kn) {
            zeile.setFakeKnoten(kn);
        }
    } // end KnotenAdapter

    protected void loadKnotenItems() {
        // Builds one item per pair of array entries and drops the surplus of the longer array, so
        // 5 names and 4 icons give 4 items. The list is only cleared once both arrays exist, so a
        // second call rebuilds it.
        String[] names = getResources().getStringArray(R.array.att_knoten_names);
        iconResIds = getResources().getIntArray(R.array.att_knoten_icon);
        if (names == null || iconResIds == null) return;
        knoten.clear();
        int maxNum = Math.min(names.length, iconResIds.length);
        for (int i = 0; i < maxNum; i++) {
            FakeKnoten k = new FakeKnoten();
            k.iconResId = iconResIds[i];
            k.text = names[i];
            knoten.add(k);
        }
    }

    private void setupKnotenList() {
        knotenList = (LazyListView) findViewById(R.id.att_knotenList);
        if (knotenList == null) return;

        unitSize = Prefs.AppSettings.unitSize.get();
        // Resizer limits 10 to 90 with fixed set; the unit size comes from preferences.
        unitResizer = new TourUnitResizer(knotenList, 10, 90, true);
        unitResizer.setUnitSize(unitSize);

        knotenList.setUnitResizer(unitResizer);
        // intialize ItemSlecetor
        selector = knotenList.new ItemSelector() {
            @Override
            public boolean canSelect(Object o) {
                return true;
            }
        };
        knotenList.setSelector(selector);

        loadKnotenItems();
        // The adapter is only filled here; onResume attaches it to the list.
        adapter = new KnotenAdapter();
        adapter.setList(knoten);
    }

    /**
     * Empty hooks for subclasses: prepareMenu runs when the options menu opens, onMenuOpening when
     * the navigation dialog is built, and onTourFinished after the last step.
     */
    protected void prepareMenu(Menu menu) {
    }

    protected void onMenuOpening() {
    }

    protected void onTourFinished() {
    }

    /**
     * notify moveMode started
     */
    protected void onMoveStarted() {
    }

    /**
     * Run by the resume task set up in onCreate; onKnotenDuplicated is run by
     * FakeKnoten.notifyChanged.
     */
    protected void onBackPressedTour() {
    }

    protected void onKnotenDuplicated() {}

    protected void onExtraStep() {}

    /**
     * Sample line item held in knoten; as an inner class its methods work directly on the
     * activity's list, icon array and list view.
     */
    protected class FakeKnoten {
        public String text;
        public int iconResId;
        public boolean selected;

        /**
         * Index of the current icon in iconResIds, or -1 when it is not there.
         */
        private int findIconIndex() {
            for (int i = 0; i < iconResIds.length; i++) {
                if (iconResIds[i] == iconResId) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Inserts a copy with the same text and icon, unselected, directly after this item;
         * returns false when this item is no longer in the list.
         */
        public boolean duplicate() {
            int idx = knoten.indexOf(this);
            if (idx < 0) return false;
            FakeKnoten k = new FakeKnoten();
            k.iconResId = iconResId;
            k.text = text;
            knoten.add(idx +1, k);
            return true;
        }

        public void cycleIcon() {
            if (iconResIds.length < 1) return;
            int i = findIconIndex();
            // Wraps around: with 3 icons, index 2 becomes 0, and an icon missing from the array
            // gives -1 and so restarts at index 0.
            i = (i+1) % iconResIds.length;
            iconResId = iconResIds[i];
        }

        /**
         * Only forwards to onKnotenDuplicated, which is why callers run it after duplicate.
         */
        public void notifyChanged() {
            onKnotenDuplicated();
        }

        public void startMove() {
            if (knotenList == null) {
                return;
            }
            // Selects this item, then switches the list to move mode and runs the onMoveStarted
            // hook.
            selector.select(this);
            knotenList.setMoveMode(true);
            onMoveStarted();
        }

        public void toggleSelected() {
            selected = !selected;
            // Single selection: selecting this item clears all others, while deselecting changes
            // only this one; the shared list is refreshed in both cases.
            if (selected) {
                // remove selection from others
                for (FakeKnoten k : knoten) {
                    k.selected = (k == this);
                }
            }
            knoten.refresh();
        }
    }

    /*********************** Activity *************/
    @Override
    protected void onCreate(Bundle inst) {
        // Window flags and theme are set before super.onCreate so the views created afterwards use
        // them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        boolean lightTheme = Prefs.AppSettings.lightTheme.get();
        setTheme(lightTheme ? R.style.ParoleTheme_Light : R.style.ParoleTheme);

        super.onCreate(inst);

        // Each opening of the options menu is forwarded to prepareMenu.
        menuHandler.addListener(new MenuListener() {
            @Override
            public void onMenuCreated(Menu menu) {
            }

            @Override
            public void onMenuOpened(int featureId, Menu menu) {
                prepareMenu(menu);
            }
        });

        // Its execute runs onBackPressedTour; onPause and onResume pause and resume it along with
        // the activity.
        resumeTask = new ResumeTask(this, true) {
            @Override
            protected void execute() {
                onBackPressedTour();
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppSession.current.onActivityPaused();
        resumed = false;
        resumeTask.pause();
    }

    @Override
    protected void onPostCreate(Bundle inst) {
        // Runs after the subclass's onCreate has set the content view and added its steps, so the
        // views can be found and the first step shown here.
        super.onPostCreate(inst);

        nextButton = (Button) findViewById(R.id.att_btnSkip);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToNextStep();
                }
            });
        }

        webView = (WebView) findViewById(R.id.html);
        appPaths = ParoleActivity.getAppPaths();
        configureWebView(webView);

        setupKnotenList();

        // Shows the first step; with no steps this ends the tour at once.
        goToNextStep();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSession.current.onActivityResumed();

        // No current step means there was nothing to show, so the activity closes.
        if (currentStep == null) {
            finish();
            return;
        }

        // Unit size and adapter are reapplied on every resume.
        if (knotenList != null) {
            unitResizer.setUnitSize(unitSize);
            knotenList.setItems(adapter);
        }

        resumed = true;
        resumeTask.resume();
    }

    /**
     * loads the html page of the current step,
     *    hides the web view if there is none
     */
    private void loadStepPage() {
        // Does nothing without a web view, and hides it when there is no step, no page name or no
        // app paths.
        if (webView == null) return;
        if (currentStep == null ||
                currentStep.page == null ||
                appPaths == null) {
            webView.setVisibility(View.GONE);
            return;
        }
        webView.setVisibility(View.VISIBLE);
        loadPage(webView, appPaths, currentStep.page);
    }

    /** Loads a page that the app ships in res/raw; also the help pages (ActivityHelp). */
    public static void loadPage(WebView webView, AppPaths appPaths, String page) {
        // The URL is the app root, then "/res/raw/", then the page's file name.
        String pfx = appPaths.getRoot() +"/res/raw/";
        String url = pfx + page;
        webView.loadUrl(url);
    }

    /**
     * The base handling only opens the help activity; subclasses add their own reactions and then
     * call this.
     */
    protected void onNaviItemClick(int item) {
        if (item == R.id.an_btn_help) {
            startActivity(new Intent(this, ActivityHelp.class));
        }
    }

    protected void openNavigation() {
            openDialog(new MenuDialog());
        }

    protected void setListVisible(boolean visible) {
            // Does nothing when the layout has no sample list.
            if (knotenList == null) return;
            knotenList.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
}
