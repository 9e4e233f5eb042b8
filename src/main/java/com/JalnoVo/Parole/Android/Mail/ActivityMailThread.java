/*
 * Shows a mail thread or folder node (knoten) with its descendants as an indented list in which
 * collapsed nodes hide their children. onResume reads the easy-mode preference into an indent
 * offset, and for a leaf MailMessage or FolderNode it also opens an easy viewer or editor.
 * reloadModel then builds a ThreadListModel that filters by expansion state and binds it through
 * ThreadAdapter. Results from child activities arrive in handleResult, which may finish this
 * activity in easy mode or update parentNode. Each ThreadRow derives its indicator level from its
 * depth below knoten.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Android.Tools.MenuClickListener;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.Android.Modern.ActivityEasyKnoten;
import com.JalnoVo.Parole.Android.Modern.ActivityEasyKnotenEdit;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.MailMessage;
import com.JalnoVo.Parole.FolderNode;
import com.JalnoVo.Parole.ThreadListModel;
import com.JalnoVo.TreeData.R;

public class ActivityMailThread extends ActivityMailList {

  private ThreadListModel threadModel;
  private ThreadAdapter threadAdapter;
  /**
   * Recorded at each resume and checked again in handleResult to decide whether to pass a child's
   * result through and finish.
   */
  private boolean easyMode = false;

  /**
   * 1 when the easy-mode setting is on, otherwise 0; it is added to every row's indicator level.
   */
  private int ebeneOffset = 0;
  private ColorStateList ebeneNormalColor, ebeneBelowColor;

  private void setupMenu() {
    super.loadMenu(R.menu.activity_mail_thread);

    ActionBarSetup acs = new ActionBarSetup();
    acs.applyTitle();
    acs.applyHome();
    setupActionBar();

    ListSetup listSetup = new ListSetup();
    listSetup.apply();
    listSetup.applyMenu();

    // Enabled only when actions are allowed and the session is editable.
    menuHandler.setHandler(R.id.menuItem_add, new MenuClickListener() {
      @Override
      public boolean isEnabled(MenuItem menuItem) {
        return isActionAllowed() && session.editable;
      }
      @Override
      public boolean onClick(MenuItem menuItem) {
        if (knoten == null)
          return false;
        openParentOrSelf();
        return true;
      }
    });
    menuHandler.setHandler(R.id.menuItem_search,
      new MenuClickListener() {
        { consumeEvent = true; }
        @Override
        public boolean isEnabled(MenuItem menuItem) {
          return isActionAllowed();
        }
        @Override
        public boolean onClick(MenuItem menuItem) {
          // A MailMessage picked in the search activity comes back through handleResult and
          // becomes parentNode.
          openActivity(ActivityMailSuche.class, knoten);
          return true;
        }
      }
    );
  }

  private void openParentOrSelf() {
    if (knoten == null)
      return;
    // Opens the account root when it is an ancestor of knoten. Otherwise, with no root or with
    // knoten outside it, knoten itself is opened.
    Knoten root = knoten.getAccount().getRoot();
    if (root == null || !root.isAncestorOf(knoten))
      openNode(knoten);
    else
      openNode(root);
  }

  private void initEmptyState() {
  }


  /**
   * True only for a childless MailMessage or FolderNode.
   */
  private boolean isEasyMode() {
    return knoten != null
      && !knoten.hasChildren()
      && (knoten instanceof MailMessage || knoten instanceof FolderNode);
  }

    @Override
    protected void onNodeDeleted(Knoten node) {
        super.onNodeDeleted(node);
        // The list cannot outlive its own node, so deleting knoten closes the activity.
        if (node == knoten)
            finish();
    }

    @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (knoten == null)
      return;
    parentNode = knoten.getAccount().getRoot();
    setContentView(R.layout.activity_easy_list);
    // Loaded once here; computeSelectedEbene picks between them per row.
    ebeneNormalColor = getResources().getColorStateList(R.color.mailEbeneNormal);
    ebeneBelowColor = getResources().getColorStateList(R.color.mailEbeneDarunter);
    new DialogActivity.TitleIcon().setIcon(R.drawable.img_btn_mail_thread);
    setupMenu();
    initEmptyState();
    attachList(listView);
  }

  @Override
  protected void onPause() {
    super.onPause();
    threadModel = null;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (isFinishing())
      return;
    if (knoten == null)
      return;
    // Read on every resume, so a changed preference takes effect the next time the list is shown.
    ebeneOffset = Prefs.AppSettings.easyModeSetting.get() ? 1 : 0;
    easyMode = isEasyMode();
    // A folder opens ActivityEasyKnoten, an editable message opens ActivityEasyKnotenEdit, and any
    // other message opens ActivityEasyKnoten. reloadModel still runs afterwards.
    if (easyMode)
      if (knoten instanceof FolderNode)
        openActivity(ActivityEasyKnoten.class, knoten);
      else if (((MailMessage) knoten).isEditable())
        openActivity(ActivityEasyKnotenEdit.class, knoten);
      else
        openActivity(ActivityEasyKnoten.class, knoten);
    reloadModel();
  }

  @Override
  protected void reloadModel() {
    account.setCurrent(knoten);
    setTitle(knoten.getTitle());
    threadModel = new ThreadListModel(knoten) {
      @Override
      protected boolean accepts(Knoten node) {
        // The children of a collapsed node are left out. Toggling expansion therefore changes
        // which rows the model holds.
        return node == null || node.getParent() == knoten || node.getParent().isExpanded();
      }
    };
    setModel(threadModel);
    threadAdapter = new ThreadAdapter();
    threadAdapter.bindModel(threadModel);
    listView.setItems(threadAdapter);
  }

  @Override
  protected void handleResult(ActivityResult result) {
    super.handleResult(result);
    if (knoten == null)
      return;
    // Applies only if knoten is still a leaf. The child's data and result code are forwarded to
    // this activity's own caller when a result was requested, and then the activity finishes. If
    // knoten gained children meanwhile, normal handling follows.
    if (easyMode && isEasyMode()) {
      if (resultRequest != null) {
        ActivityResult myResult = getResult();
        if (myResult != null)
          myResult.data = result.data;
        setResult(result.resultCode);
      }
      finish();
      return;
    }
    // Of the result codes from ActivityEasyKnoten, one sets parentNode from MailMessage data and
    // another goes to applyResult; any other code is ignored.
    if (ActivityEasyKnoten.class.isAssignableFrom(result.activityClass)) {
      // result codes returned by ActivityEasyKnoten
      if (result.resultCode == 345) {
        if (result.data instanceof MailMessage)
          parentNode = (Knoten) result.data;
      }
      else if (result.resultCode == 348) {
        applyResult(result);
      }
    }
    if (ActivityMailSuche.class.isAssignableFrom(result.activityClass)) {
      if (result.data instanceof MailMessage)
        parentNode = (Knoten) result.data;
    }
  }

  @Override
  protected void navigateBack(boolean finish) {
    // Without a navigable knoten, going back just finishes the activity.
    if (knoten == null || !knoten.isNavigable()) {
      finish();
      return;
    }
    clearSelection();
    setTitle(knoten.getTitle());
    super.navigateBack(finish);
  }

  private class ThreadAdapter extends ItemAdapter<Knoten, ThreadRow> {
    @Override
    protected int getViewType(Knoten node) {
      return 0;
    }
    @Override
    protected Knoten getItem(ThreadRow row) {
      return row.getKnoten();
    }
    @Override
    protected void bindView(ThreadRow row, Knoten node) {
      row.setKnoten(node);
    }
    @Override
    protected ThreadRow createView(Knoten node) {
      return new ThreadRow();
    }
    /**
     * Also replaces the activity's threadModel field before pushing the model's items into the
     * adapter.
     */
    public void bindModel(ThreadListModel model) {
      threadModel = model;
      if (threadModel == null)
        return;
      threadModel.observer.notifyChanged();
      setList(threadModel.items);
    }
  }

  private class ThreadRow extends ListItem {

    public ThreadRow() {
      super(ActivityMailThread.this, R.layout.mail_zeile);
    }

    private void setupRowMenu() {
      ItemMenu.ItemMenuBuilder mb = new ItemMenu.ItemMenuBuilder(activity, R.menu.easy_mail_thread_zeile);
      mb.inflateMenu();
      mb.bindClicks();
      mb.bindMenuItems();
      mb.finishBuild();
      // isEnabled also switches the menu title between collapse and expand. onClick flips the
      // expansion, and threadModel.refresh then reruns accepts, so the node's children rows appear
      // or disappear.
      mb.itemMenu.setHandler(
        R.id.menuItemKnoten_toggleExpand,
        new MenuClickListener() {
          { consumeEvent = true; }
          @Override
          public boolean isEnabled(MenuItem menuItem) {
            if (session.editable && node != null && node.hasChildren()) {
              menuItem.setTitle(
                node.isExpanded() ? R.string.menu_knoten_collapse : R.string.menu_knoten_expand
              );
              return true;
            }
            return false;
          }
          @Override
          public boolean onClick(MenuItem menuItem) {
            if (node == null)
              return false;
            node.setExpanded(!node.isExpanded());
            updateRow();
            threadModel.refresh();
            return true;
          }
        }
      );
      // Opens the row's node in the outer activity.
      mb.itemMenu.setHandler(
        R.id.menuItem_add,
        new MenuClickListener() {
          { consumeEvent = true; }
          @Override
          public boolean isEnabled(MenuItem menuItem) {
            return session.editable && node != null;
          }
          @Override
          public boolean onClick(MenuItem menuItem) {
            outer().openNode(node);
            return true;
          }
        }
      );
    }

    /**
     * Remembers the account root from the previous computeSelectedEbene call.
     */
    private Knoten selectedNode;

    /**
     * If the root is unchanged since the last call, the indicator's current selected level is
     * reused. Otherwise the indicator gets the below colour when node lies in the root's subtree,
     * else the normal one. The result is the indicator's level minus node.depthOf(ancestor), or 0
     * without a common ancestor. For example, level 3 with depthOf 2 gives 1.
     */
    private int computeSelectedEbene() {
      Account a = node.getAccount();
      if (a == null)
        return 0;
      Knoten selected = selectedNode;
      selectedNode = a.getRoot();
      if (selectedNode == null)
        return 0;
      if (selected == selectedNode)
        return indicator.getSelectedEbene();
      Knoten ancestor = selectedNode.commonAncestor(node);
      boolean descendant = node.isInSubtree(selectedNode);
      indicator.setNormalColor(descendant ? ebeneBelowColor : ebeneNormalColor);
      if (ancestor == null)
        return 0;
      return indicator.getEbene() - node.depthOf(ancestor);
    }

    private void updateRow() {
      if (node == null)
        return;
      // A negative depth means node is not under knoten, so the level becomes 0. Otherwise the
      // offset is added: depth 2 with the setting on gives 3. setEbene must run before
      // computeSelectedEbene, because that method reads getEbene.
      int ebene = node.depthOf(knoten);
      if (ebene < 0) {
        indicator.setEbene(0);
        return;
      }
      indicator.setEbene(ebene + ebeneOffset);
      indicator.setSelectedEbene(computeSelectedEbene());
      // The expand marker shows only for a collapsed node that has children.
      if (expandView != null)
        expandView.setVisibility(
          node.isExpanded() ? View.GONE
          : !node.hasChildren() ? View.GONE
          : View.VISIBLE
        );
    }

    @Override
    protected void refreshRow() {
      super.refreshRow();
      updateRow();
    }

    @Override
    protected void onFinishInflate() {
      super.onFinishInflate();
      setupRowMenu();
    }
    @Override
    public void setHighlighted(boolean highlight) {
      super.setHighlighted(highlight);
      if (!highlight)
        updateRow();
      else
        applyHighlight();
    }

    /**
     * Lets the anonymous menu listeners reach the activity's openNode.
     */
    final ActivityMailThread outer() {
      return ActivityMailThread.this;
    }

  }

}
