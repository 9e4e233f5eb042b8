/*
 * An editing screen for the name, icon and one flag of a single mail-folder Knoten. onCreate runs
 * ReadyCheck, which sets _knoten only if the account is editable and the Knoten read from the
 * bundle is a mail folder; otherwise the activity finishes. The name is copied from the text field
 * into _knoten on onPause and back into the field on onResume. The checkbox writes flag 34
 * straight away, and an icon tap opens a picker whose result handleResult copies into _knoten.
 * Views are fetched through findCachedViewById, which remembers each findViewById result.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Parole.Android.ActivitySelectKnotenByIcon;
import com.JalnoVo.Parole.Android.KnotenIconBinder;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.TreeData.R;

import java.util.HashMap;

import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActivityMailFolder extends ParoleActivity {

    /**
     * The tick button; its click only finishes the activity, and the name is then saved by onPause
     * on the way out.
     */
    private final DialogActivity.ActionButton actionButton;
    /**
     * Set only by ReadyCheck.canStart; getQuick, setQuick, onPause and onResume all dereference
     * it, so they depend on onCreate having passed the check.
     */
    private Knoten _knoten;
    /**
     * Maps a view id to its view; created on the first lookup.
     */
    private HashMap viewCache;

    public ActivityMailFolder() {
        // lazily provided title bar
        LazyKt.lazy(new TitleProvider());
        actionButton = new DialogActivity.ActionButton();
    }

    // flag 34 backs the "quick" checkbox
    public final boolean getQuick() {
        return _knoten.hasFlag(34);
    }

    /**
     * Preselects the folder's current icon and uses picker mode 3. The chosen Knoten comes back
     * through handleResult.
     */
    private final void launchKnotenPicker() {
        final ActivitySelectKnotenByIcon.SelectResult sel = new ActivitySelectKnotenByIcon.SelectResult();
        sel.currentIcon = _knoten.getIcon();
        sel.mode = 3;
        openActivity(ActivitySelectKnotenByIcon.class, sel);
    }

    private final Knoten loadKnoten(Bundle bundle) {
        return readKnoten(bundle);
    }

    public final void setQuick(boolean val) {
        // Each checkbox change writes the flag into _knoten at once, so the flag needs no separate
        // save step on pause.
        _knoten.setFlag(34, val);
    }

    @Override
    protected void handleResult(ParoleActivity.ActivityResult activityResult) {
        Object v = activityResult.data;
        ActivitySelectKnotenByIcon.SelectResult target = ((v instanceof ActivitySelectKnotenByIcon.SelectResult) ? (ActivitySelectKnotenByIcon.SelectResult)v : null);

        // Only a SelectResult with a non-null selected Knoten is consumed here. Other data, null
        // data or an empty selection fall through to super.handleResult.
        Knoten knoten = (target == null ? false : target.selected != null ? true : false) ? target.selected : null;
        if (knoten != null) {
            if (_knoten != null && knoten != null) {
                _knoten.copyIcon(knoten);
                // The icon of the picked Knoten is copied into the edited folder first, and only
                // then is the folder marked changed with value 3.
                _knoten.markChanged(3);
            }
        } else {
            super.handleResult(activityResult);
        }
    }

    public View findCachedViewById(int i) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(i);
        // A miss calls findViewById and stores the result; for example, the first lookup of
        // amf_name searches the layout and later lookups return the stored view.
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.JalnoVo.TreeData.R.layout.activity_mail_folder);
        // This must run before any view is bound, because it is what assigns _knoten, which
        // getQuick dereferences just below.
        boolean ready = new ReadyCheck(bundle).canStart();
        if (!ready) {
            // _knoten stays unset here; onResume sees isFinishing and skips its binding.
            finish();
            return;
        }
        CheckBox checkBox = (CheckBox)findCachedViewById(R.id.amf_chkQuick);
        checkBox.setChecked(getQuick());
        ((CheckBox)findCachedViewById(R.id.amf_chkQuick)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ActivityMailFolder.this.setQuick(checked);
            }
        });
        ((ImageView)findCachedViewById(R.id.amf_icon)).setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                ActivityMailFolder.this.launchKnotenPicker();
            }
        });
        actionButton.setIcon(com.JalnoVo.TreeData.R.drawable.img_btn_tick);
        getNaviProvider().setVisible(false);
        actionButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                ActivityMailFolder.this.finish();
            }
        });
        DialogActivity.MenuTitleBar titleBar = this.getMenuTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(com.JalnoVo.TreeData.R.string.amf_title);
        }
    }

    @Override
    protected void onPause() {
        EditText editText = (EditText)findCachedViewById(R.id.amf_name);
        String name = editText.getText().toString();
        _knoten.setName(name);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips binding when onCreate bailed out, since _knoten is then unset.
        if (isFinishing()) {
            return;
        }
        EditText editText = (EditText)findCachedViewById(R.id.amf_name);
        String name = _knoten.getName();
        editText.setText(name);
        // Rebinding on each resume shows an icon chosen in the picker once this screen is visible
        // again.
        KnotenIconBinder.bind(_knoten, (ImageView)findCachedViewById(R.id.amf_icon));
    }

    private final class ReadyCheck
    extends Lambda<Boolean>
    implements Function0<Boolean> {
        private final Bundle bundle;

        ReadyCheck(Bundle bundle) {
            super(0);
            this.bundle = bundle;
        }

        public final boolean canStart() {
            // The checks run in order (editable account, readable Knoten, mail folder), and the
            // first failure returns false before _knoten is touched.
            boolean editable = ActivityMailFolder.this.getAccount() != null && ActivityMailFolder.this.getAccount().settings.isEditable();
            if (!editable) return false;
            Knoten knoten = ActivityMailFolder.this.loadKnoten(bundle);
            if (knoten == null) return false;
            boolean mailFolder = knoten.isMailFolder();
            if (!mailFolder) return false;
            ActivityMailFolder.this._knoten = knoten;
            return true;
        }

        @Override
        public Boolean invoke() {
            return this.canStart();
        }
    }

    private final class TitleProvider
    extends Lambda<DialogActivity.MenuTitleBar>
    implements Function0<DialogActivity.MenuTitleBar> {
        TitleProvider() {
            super(0);
        }

        /**
         * Supplies the menu title bar on demand for the lazy value built in the constructor.
         */
        @Override
        public final DialogActivity.MenuTitleBar invoke() {
            return ActivityMailFolder.this.getMenuTitleBar();
        }
    }

}
