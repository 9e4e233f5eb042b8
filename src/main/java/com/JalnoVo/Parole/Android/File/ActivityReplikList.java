/*
 * Shows the open account's replicas in a lazy list, one self-scrolling row per replica, and edits
 * the local replica's name and the selected replica's nickname. Each row shows the name (with the
 * identifier when the display options ask for it), a last-sync text refreshed by a timer, a link
 * icon and a status icon. A context menu on the row name locks or unlocks the replica, opens its
 * link task, or loads a details dialog. The updatingFields flag is raised whenever code itself
 * sets a text field, so the text watchers do not write that value back. The list is refilled
 * whenever onBaumChanged reports a change.
 */
package com.JalnoVo.Parole.Android.File;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import lib.base.collections.ItemList;
import common.lib.model.ItemCollection;
import core.base.time.TimeStamp;

import com.JalnoVo.Android.Tools.AsyncLoader;
import com.JalnoVo.Android.Tools.ContextMenuBuilder;
import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Android.Tools.MenuClickListener;
import com.JalnoVo.Android.Tools.DialogManager;
import com.JalnoVo.Android.Tools.StatusTimer;
import com.JalnoVo.Android.Widget.AutoSizeText;
import com.JalnoVo.Android.Widget.ImageFitView;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Android.Widget.MoveAware;
import com.JalnoVo.Android.Widget.SelfScrollableContainer;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.Replik;
import com.JalnoVo.Parole.Android.ActivityClassic;
import com.JalnoVo.Parole.Android.KnotenIconBinder;
import com.JalnoVo.Parole.Android.LinkTask;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.TreeData.R;

/**
 * Cockpit zum Verwalten der Replikanten
 */
public class ActivityReplikList extends ParoleActivity {

  /**
   * Raised only around programmatic setText calls so both TextWatchers return early instead of
   * writing the value back to a replica.
   */
  private boolean updatingFields;

  private LazyListView replikList;
  /**
   * Read once in onCreate from the display options; when true, displayName appends the identifier
   * in parentheses.
   */
  private boolean showIdentifier;

  /**
   * Reloads only when the base class reports a real change; a call with false leaves the current
   * rows as they are.
   */
  protected void onBaumChanged(boolean changed) {
    super.onBaumChanged(changed);
    if (changed)
      loadReplikItems();
  }

  private void initMenu() {
    loadMenu(R.menu.activity_replik_list);
    ActionBarSetup actionBar = new ActionBarSetup();
    actionBar.enableBack();
    actionBar.apply();
  }

  /**
   * Created once and never reassigned; onCreate hands this same instance to the adapter, so
   * loadReplikItems refills it in place rather than replacing it.
   */
  private ItemList<Replik> replikItems = new ItemList<Replik>();

  /**
   * Clears first, so with no account or no replica collection the list ends up empty rather than
   * keeping stale rows.
   */
  private void loadReplikItems() {
    replikItems.clear();
    ItemCollection<Replik> items = account == null ? null : account.getRepliks();
    if (items == null)
      return;
    for (Replik item : items) {
      replikItems.add(item);
    }
  }

  /**
   * With no account the field is left untouched; with no local replica it is emptied; the finally
   * block lowers the flag even if setText throws.
   */
  private void updateLocalName() {
    if (account == null)
      return;
    try {
      updatingFields = true;
      Replik local = account.getLocalReplik();
      localNameEdit.setText(local == null ? "" : local.getLocalName());
    } finally {
      updatingFields = false;
    }
  }

  /**
   * Has a single view type (0), so every row is a ReplikItemView; bindView goes through setReplik,
   * which redraws the row and starts its sync timer.
   */
  private class ReplikAdapter extends ItemAdapter<Replik, ReplikItemView> {
    protected Replik getItem(ReplikItemView item) {
      return item.getReplik();
    }

    protected int getViewType(Replik row) {
      return 0;
    }

    protected ReplikItemView createView(Replik row) {
      return new ReplikItemView();
    }

    protected void bindView(ReplikItemView view, Replik data) {
      view.setReplik(data);
    }
  }

  /**
   * Holds the replica it currently shows in the replik field; every menu handler and click
   * listener reads that field at the moment it runs, not when it was created.
   */
  private class ReplikItemView extends SelfScrollableContainer implements MoveAware {
    private View itemLayout = getLayoutInflater().inflate(R.layout.sync_dlg_replik, this, false);

    private ImageFitView iconView;
    private AutoSizeText nameView;
    private AutoSizeText syncedView;
    private ImageFitView statusView;
    private StatusTimer syncedFormatter;

    /**
     * Keeps the offered width but turns the mode into AT_MOST, so a row given EXACTLY 480 is
     * measured with AT_MOST 480 and may come out narrower.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int widthSize = MeasureSpec.getSize(widthMeasureSpec);
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Passes the selection state on to the inflated layout and the name view so their selected
     * states follow the row.
     */
    public void setLazySelected(boolean s) {
      super.setLazySelected(s);
      itemLayout.setSelected(s);
      nameView.setSelected(s);
    }

    private Replik replik;

    /**
     * Must run after nameView is found, because the context menu builder is attached to it.
     */
    private void setupMenu() {
      // Контекстное меню для названия
      ContextMenuBuilder menuBuilder = new ContextMenuBuilder(nameView, R.menu.replik_zeile) {
        // Makes the current replica the menu target and returns false when the row has no replica.
        protected boolean prepare(DialogManager.MenuContext menuContext) {
          menuContext.target = replik;
          return menuContext.target != null;
        }
      };
      menuHandler.register(menuBuilder);

      // Переключение доступности реплики
      menuBuilder.setHandler(R.id.menuItemReplik_sperren, new MenuClickListener() {
        {
          // Set in the initializer because isEnabled rewrites the item title on each check.
          dynamicTitle = true;
        }

        public boolean isEnabled(MenuItem menuItem) {
          if (replik == null)
            return false;
          if (replik.isLockProtected())
            return false;
          // Status 2 is handled as locked: the title offers unlocking and a click unlocks; any
          // other status offers and performs locking. Lock-protected replicas disable the item
          // entirely.
          int status = replik.getStatus();
          if (status == 2)
            menuItem.setTitle(R.string.arl_menuItemReplikEntsperren);
          else
            menuItem.setTitle(R.string.arl_menuItemReplikSperren);
          return true;
        }

        public boolean onClick(MenuItem menuItem) {
          if (replik == null)
            return false;
          if (replik.isLockProtected())
            return false;
          int status = replik.getStatus();
          if (status == 2)
            replik.unlock();
          else
            replik.lock();
          // Redraws name and icons so the status icon follows the new status, for example status 2
          // shows the deactivated icon.
          refresh();
          return true;
        }
      });

      //перейти ва адрес иконки
      menuBuilder.setHandler(R.id.menuItemReplik_info, new MenuClickListener() {
        public boolean isEnabled(MenuItem menuItem) {
          return replik != null;
        }

        public boolean onClick(MenuItem menuItem) {
          // Returns false when the row has no replica, otherwise true once the link task has been
          // started.
          return openLink();
        }
      });

      // Подробная информация о реплике
      menuBuilder.setHandler(R.id.menuItemReplik_details, new MenuClickListener() {
        public boolean isEnabled(MenuItem menuItem) {
          return replik != null;
        }

        public boolean onClick(MenuItem menuItem) {
          if (replik == null)
            return false;
          new AsyncLoader<ReplikDetailsDialog>(menuHandler) {
            public ReplikDetailsDialog create() {
              // outer() is needed because ReplikDetailsDialog is an inner class of the activity,
              // not of this row. The replik is read when create runs, not when the item was clicked.
              return outer().new ReplikDetailsDialog(ReplikItemView.this.replik);
            }

            public void onLoaded(ReplikDetailsDialog loading) {
            }
          }.execute();
          return true;
        }
      });
    }

    /**
     * Order matters: the layout is added before findViewById can see its children, and setupMenu
     * and the timer both need nameView.
     */
    public ReplikItemView() {
      super(ActivityReplikList.this);
      addView(itemLayout);
      nameView = (AutoSizeText) findViewById(R.id.sd_replik_name);
      syncedView = (AutoSizeText) findViewById(R.id.sd_replik_synced);
      iconView = (ImageFitView) findViewById(R.id.sd_replik_icon);
      statusView = (ImageFitView) findViewById(R.id.sd_replik_status);
      setupMenu();

      // Tapping the name selects this row's replica through the activity's list selector.
      nameView.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          selector.select(ReplikItemView.this.replik);
        }
      });
      // The timer is tied to nameView with the value 25; each tick rewrites the sync text from the
      // replica's current last-sync time.
      syncedFormatter = new StatusTimer(nameView, 25) {
        protected void onTick() {
          if (replik == null)
            return;
          TimeStamp time = replik.getLastSync();
          // An empty timestamp blanks the text instead of formatting it.
          if (TimeStamp.isEmpty(time)) {
            syncedView.setText("");
            return;
          }
          syncedView.setText(syncedFormatter.format(time));
        }
      };
      // The inflated layout got its params from this container because it was inflated with it as
      // root; setting the height to MATCH_PARENT makes it fill the row's height.
      itemLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
      iconView.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          openLink();
        }
      });
    }

    // Ссылка, повязанная к реплике
    private boolean openLink() {
      // Without a replica nothing starts and false is returned.
      if (replik == null)
        return false;
      startTask(ActivityClassic.class, new LinkTask() {
        // The replik the task started for, even if the row shows another one when it finishes.
        private final Replik target = replik;

        {
          // The task starts from the replica's current link.
          link = replik.getLink();
        }

        // Only an opened task writes its link back; a cancelled one leaves the replica unchanged.
        protected void onFinished(boolean didOpen) {
          if (!didOpen)
            return;
          target.setLink(link);
          refresh();
        }

        public String getTitle() {
          return ReplikItemView.this.getResources().getString(R.string.arl_task_link);
        }
      });
      return true;
    }

    private void refresh() {
      nameView.setText(displayName());
      updateIcon();
      updateStatusIcon();
    }

    /**
     * Checks run in a fixed order, and the first match wins: local and own both get the local
     * icon, then server, then pre-active, then status 1 gives inactive, 2 deactivated and any
     * other value remote. No replica gives 0.
     */
    private int statusIconResource() {
      if (replik == null)
        return 0;
      int iconRes;
      if (replik.isLocal())
        iconRes = R.drawable.img_replarten_local;
      else if (replik.isOwn())
        iconRes = R.drawable.img_replarten_local;
      else if (replik.isServer())
        iconRes = R.drawable.img_replarten_server;
      else if (replik.isPreActive())
        iconRes = R.drawable.img_replarten_preaktiv;
      else switch (replik.getStatus()) {
        case 1:
        iconRes = R.drawable.img_replarten_inaktiv;
        break;
        case 2:
        iconRes = R.drawable.img_replarten_deaktiv;
        break;
        default:
        iconRes = R.drawable.img_replarten_remote;
        break;
      }
      return iconRes;
    }

    /**
     * A result of 0 leaves whatever image the status view already shows.
     */
    private void updateStatusIcon() {
      int resId = statusIconResource();
      if (resId != 0)
        statusView.setImageResource(resId);
    }

    /**
     * When the binder reports no icon for the linked node, the icon view is set to GONE so it
     * takes no space in the row.
     */
    private void updateIcon() {
      if (replik == null)
        return;
      Knoten knoten = replik.getLink();
      iconView.setVisibility(KnotenIconBinder.bind(knoten, iconView) ? View.VISIBLE : View.GONE);
    }

    /**
     * For name "Tablet" with identifier "A1" and showIdentifier on, the result is "Tablet (A1)"; a
     * null identifier leaves just the name.
     */
    private String displayName() {
      if (replik == null)
        return "<null>";
      String result = replik.getName();
      if (showIdentifier) {
        String identifier = replik.getIdentifier();
        if (identifier != null)
          result += " (" + identifier + ')';
      }
      return result;
    }

    /**
     * Lets inner code reach the activity, used to create the details dialog.
     */
    ActivityReplikList outer() {
      return ActivityReplikList.this;
    }

    /**
     * Redraws immediately; the sync timer starts only for a non-null replica, otherwise the sync
     * text is cleared.
     */
    void setReplik(Replik replik) {
      this.replik = replik;
      refresh();
      if (this.replik != null)
        syncedFormatter.start();
      else
        syncedView.setText("");
    }

    Replik getReplik() {
      return replik;
    }

    /**
     * Redraws only on the call with before set to true.
     */
    public void onMoved(boolean before) {
      if (before)
        refresh();
    }
  }

  /** Textfeld für die Benutzer-Bezeichnung */
  private EditText localNameEdit;
  /**
   * Edits go to selectedReplik; setSelectedReplik disables the field when nothing is selected.
   */
  private EditText nickNameEdit;
  private View nickNameLabel;

  private Replik selectedReplik;

  private LazyListView.ItemSelector selector;

  /**
   * The adapter receives replikItems before loadReplikItems fills it, and setSelectedReplik(null)
   * runs last among the field setup so the nickname field starts disabled.
   */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sync_dlg_file);
    showIdentifier = displayOptions.showIds();
    // Liste mit den Zeilen (Abschnitten in der Scroll-Area; enthält die Replikanten-Zeilen)
    replikList = (LazyListView) findViewById(R.id.sd_replikList);
    // Row unit size is limited to the range 10 to 90 and restored from the saved app setting.
    unitResizer = new ReplikUnitResizer(this, replikList, 10f, 90f, true);
    replikList.setUnitResizer(unitResizer);
    unitResizer.setUnitSize(Prefs.AppSettings.replikUnitSize.get());
    selector = new ReplikSelector(this, replikList);
    replikList.setSelector(selector);
    localNameEdit = (EditText) findViewById(R.id.sd_localName);
    localNameEdit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      public void afterTextChanged(Editable s) {
        // Skips programmatic updates and the case without an account; with no local replica the
        // typed text is dropped.
        if (updatingFields || account == null)
          return;
        Replik local = account.getLocalReplik();
        if (local == null)
          return;
        local.setLocalName(s.toString());
      }
    });
    // Focus is granted only on a tap, so the field becomes editable when the user touches it.
    localNameEdit.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        localNameEdit.setFocusable(true);
        localNameEdit.setFocusableInTouchMode(true);
        localNameEdit.requestFocus();
      }
    });
    nickNameLabel = findViewById(R.id.sd_nickNameLabel);
    nickNameEdit = (EditText) findViewById(R.id.sd_nickName);
    nickNameEdit.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      // Writes each change to the selected replica and asks the list for a new layout pass
      // afterwards.
      public void afterTextChanged(Editable editable) {
        if (updatingFields)
          return;
        if (selectedReplik != null) {
          selectedReplik.setNickName(editable.toString());
          replikList.requestLayout();
        }
      }
    });
    ItemAdapter<Replik, ReplikItemView> adapter = new ReplikAdapter();
    replikList.setItems(adapter);
    adapter.setList(replikItems);
    // Daten laden und anzeigen
    loadReplikItems();
    updateLocalName();
    setSelectedReplik(null);
    new DialogActivity.TitleIcon().setIcon(R.drawable.btn_listofrepl);
    attachList(replikList);
    initMenu();
  }

  LazyListView.UnitResizer unitResizer;

  /**
   * A non-null selection enables the field and loads its nickname under the updatingFields guard,
   * so loading does not write the same value back.
   */
  void setSelectedReplik(Replik selected) {
    selectedReplik = selected;
    if (selectedReplik == null) {
      nickNameEdit.setEnabled(false);
      nickNameLabel.setSelected(false);
    } else {
      nickNameEdit.setEnabled(true);
      nickNameEdit.setFocusable(true);
      nickNameEdit.setFocusableInTouchMode(true);
      nickNameLabel.setSelected(true);
      try {
        updatingFields = true;
        nickNameEdit.setText(selected.getNickName());
      } finally {
        updatingFields = false;
      }
    }
  }

  /**
   * Shows one replica's name, nickname and last sync; a null replica dismisses the dialog before
   * any content is set.
   */
  private class ReplikDetailsDialog extends Dialog {
    private Replik replik;
    private StatusTimer syncedFormatter;
    private TextView syncedView;

    public ReplikDetailsDialog(Replik r) {
      super(menuHandler.getContext());
      if (r == null) {
        dismiss();
        return;
      }
      replik = r;
      setContentView(R.layout.replik_details);
      setTitle(R.string.arl_details_header);
      TextView nameView = (TextView) findViewById(R.id.rdd_name);
      nameView.setText(replik.getName());
      EditText nickView = (EditText) findViewById(R.id.rdd_nickName);
      nickView.setText(replik.getNickName());
      syncedView = (TextView) findViewById(R.id.rdd_synced);
      // Read once here, so each timer tick reformats the same instant instead of re-reading the
      // replica.
      final TimeStamp synced = replik.getLastSync();
      if (TimeStamp.isEmpty(synced)) {
        syncedView.setText(R.string.arl_synced_never);
      } else {
        syncedFormatter = new StatusTimer(syncedView, 25) {
          protected void onTick() {
            syncedView.setText(syncedFormatter.format(synced));
          }
        };
        syncedFormatter.start();
      }
    }
  }
}
