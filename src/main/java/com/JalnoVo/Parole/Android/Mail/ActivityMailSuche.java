/*
 * Shows a searchable list of mail nodes under the current node and narrows it as the user types in
 * a title-bar search field. Each resume has reloadModel build a fresh NodeListModel for knoten,
 * bind it to listView through SearchAdapter, and rerun the search. Pause and destroy drop the
 * model, so runSearch does nothing until the next resume. SearchBar owns the text field and the
 * active flag, and every text change installs a new SearchFilter on the model. Going back stores
 * the selected row as this activity's result.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Android.Widget.EbeneIndikator;
import com.JalnoVo.Android.Widget.EditTextSIP;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.FolderNode;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Tools.ResumeTracker;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.Mail;
import com.JalnoVo.Parole.MailMessage;
import com.JalnoVo.Parole.NodeListModel;
import com.JalnoVo.Parole.NodeListModel.FilterBase;
import com.JalnoVo.Parole.Identity;
import com.JalnoVo.TreeData.R;

import java.util.List;

public class ActivityMailSuche extends ActivityMailList {

  private SearchBar searchBar;
  private NodeListModel searchModel;
  private SearchAdapter searchAdapter;
  /**
   * Set true in onResume and false in onPause, so it tracks whether the activity sits between
   * those two calls.
   */
  private ResumeTracker resumed = new ResumeTracker();

  /**
   * Returns the shared static account; runSearch skips filtering while it is null.
   */
  static Account getStore() {
    return ParoleActivity.account;
  }

  private void setupMenu() {
    super.loadMenu(R.menu.activity_mail_suche);

    ListSetup listSetup = new ListSetup();
    listSetup.apply();
  }

  /**
   * Does nothing without an itemSelector. The selected item goes into the result data if a result
   * exists. openMail is called only when the list was opened on a node that is not a MailMessage
   * and the selection is one.
   */
  private void saveSelection() {
    if (itemSelector == null)
      return;
    Object selected = itemSelector.getSelected();
    ActivityResult result = getResult();
    if (result != null)
      result.data = selected;
    if (!(knoten instanceof MailMessage) && selected instanceof MailMessage)
      openMail((MailMessage) selected);
  }

  @Override
  public void onBackPressed() {
    // The selection is saved before the base back handling, so the result data is set before the
    // activity closes.
    saveSelection();
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no knoten, no layout, search bar or menu is set up.
    if (knoten == null)
      return;
    parentNode = knoten.getAccount().getRoot();
    setContentView(R.layout.activity_mail_suche);
    searchBar = new SearchBar();
    // active starts false, so this call gets past the equality check and enables the filter. Its
    // runSearch returns early here because searchModel stays null until onResume calls
    // reloadModel.
    searchBar.setActive(true);
    emptyView.setText(R.string.ams_leer);
    emptyView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    setupMenu();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    searchModel = null;
  }

  @Override
  protected void onPause() {
    super.onPause();
    resumed.setResumed(false);
    // With the model gone, runSearch returns early until onResume builds a new one.
    searchModel = null;
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumed.setResumed(true);
    if (isFinishing())
      return;
    reloadModel();
  }

  @Override
  protected void reloadModel() {
    // A new model is built on every reload, and runSearch then applies the field's current text to
    // it, so the filter survives pause and resume.
    searchModel = new NodeListModel(knoten);
    setModel(searchModel);
    searchAdapter = new SearchAdapter();
    searchAdapter.bindModel(searchModel);
    listView.setItems(searchAdapter);
    searchBar.runSearch();
  }

  /**
   * Row view for one search hit; its level indicator is reset to zero on refresh and when the
   * highlight is removed.
   */
  private class SearchRow extends ListItem {

    public SearchRow() {
      super(ActivityMailSuche.this, R.layout.mail_zeile);
    }

    private EbeneIndikator indicator;

    private void inflateRowMenu() {
      ItemMenu.ItemMenuBuilder mb = new ItemMenu.ItemMenuBuilder(activity, R.menu.easy_mail_zeile);
      mb.inflateMenu();
      mb.bindClicks();
      mb.bindMenuItems();
      mb.finishBuild();
    }

    private void resetIndicator() {
      indicator.setEbene(0);
    }

    @Override
    public void setHighlighted(boolean highlight) {
      super.setHighlighted(highlight);
      if (!highlight)
        resetIndicator();
      else
        applyHighlight();
    }

    @Override
    protected void refreshRow() {
      super.refreshRow();
      resetIndicator();
    }

    @Override
    protected void onFinishInflate() {
      super.onFinishInflate();
      // The indicator is looked up only after inflation, so resetIndicator may run only after this
      // point.
      indicator = (EbeneIndikator) findViewById(R.id.cz_ebene);
      inflateRowMenu();
    }

  }

  private static class SearchFilter extends FilterBase {

    public SearchFilter(String searchText) {
      super(searchText, false, true);
    }

    protected boolean matchesEntry(Mail mail) {
      if (mail == null)
        return false;
      // A mail matches if either its sender or its receiver matches; a null mail never matches.
      return matchesMail(mail.getSender()) || matchesMail(mail.getReceiver());
    }

    protected boolean matchesMail(Identity id) {
      // Null and placeholder identities never match.
      if (id == null || id.isPlaceholder())
        return false;
      return matchesEntry(id.getMail());
    }

    /**
     * The base FilterBase match on the thread is tried first. The thread's mails are then scanned
     * in order, stopping at the first hit, and a null mail array counts as no match.
     */
    private boolean matchesThread(MailMessage thread, boolean expertMode) {
      if (super.matches(thread, expertMode))
        return true;
      Mail[] mails = thread.getMails();
      if (mails == null)
        return false;
      for (int m = 0; m < mails.length; m++) {
        if (matchesEntry(mails[m]))
          return true;
      }
      return false;
    }

    private boolean matchesFolderEntry(FolderNode.FolderEntry entry) {
      return matchesEntry(entry == null ? null : entry.getMail());
    }

    private boolean matchesFolder(FolderNode folder, boolean expertMode) {
      if (super.matches(folder, expertMode))
        return true;
      List entries = folder.getEntries();
      if (entries == null)
        return false;
      for (Object o : entries) {
        // Every element of the raw entry list must be a FolderEntry, or this cast throws
        // ClassCastException.
        FolderNode.FolderEntry entry = (FolderNode.FolderEntry) o;
        if (matchesFolderEntry(entry))
          return true;
      }
      return false;
    }

    @Override
    public boolean matches(Knoten node, boolean expertMode) {
      // Only MailMessage and FolderNode nodes can pass; any other node type is excluded whatever
      // the search text.
      if (node instanceof MailMessage)
        return matchesThread((MailMessage) node, expertMode);
      else if (node instanceof FolderNode)
        return matchesFolder((FolderNode) node, expertMode);
      return false;
    }

  }

  private class SearchBar {

    private EditTextSIP editText;
    private boolean active;

    public SearchBar() {
      DialogActivity.TitleSearch titleSearch = new TitleSearch();
      titleSearch.setShowIcon(R.bool.show_search_title_icon);
      editText = titleSearch.getEditText();
      titleSearch.setVisible(true);
      titleSearch.setImeAction(EditorInfo.IME_ACTION_SEARCH);
      editText.addTextChangedListener(new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Every edit rebuilds the filter from the whole current text.
        @Override
        public void afterTextChanged(Editable s) {
          runSearch();
        }
      });
      editText.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          // On key-down, ENTER or DPAD_CENTER deactivates the search and consumes the key, and
          // setActive(false) clears the model's filter. Other keys and key-up events are passed
          // on.
          if (event.getAction() == KeyEvent.ACTION_DOWN)
            switch (keyCode) {
              case KeyEvent.KEYCODE_DPAD_CENTER:
              case KeyEvent.KEYCODE_ENTER:
                setActive(false);
                return true;
            }
          return false;
        }
      });
      editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
          // The IME search action only hides the keyboard; the text watcher has already applied
          // the filter.
          if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            editText.hideKeyboard(true);
            return true;
          }
          return false;
        }
      });
    }

    public void setActive(boolean newActive) {
      // Repeated calls with the same value are no-ops, so they neither rerun the search nor clear
      // the filter again.
      if (active == newActive)
        return;
      active = newActive;
      getFilter().setEnabled(active);
      if (active)
        runSearch();
      else
        searchModel.setFilter(null);
    }

    public void runSearch() {
      if (getStore() == null)
        return;
      if (!active)
        return;
      if (searchModel == null)
        return;
      SearchFilter filter = new SearchFilter(editText.getText().toString());
      searchModel.setFilter(filter);
      editText.requestFocus();
    }

  }

  private class SearchAdapter extends ItemAdapter<Knoten, SearchRow> {
    @Override
    protected int getViewType(Knoten node) {
      return 0;
    }

    @Override
    protected Knoten getItem(SearchRow row) {
      return row.getKnoten();
    }

    @Override
    protected void bindView(SearchRow row, Knoten node) {
      row.setKnoten(node);
    }

    @Override
    protected SearchRow createView(Knoten node) {
      return new SearchRow();
    }

    /**
     * Also replaces the activity's searchModel field. notifyChanged is sent before the adapter
     * takes the model's item list.
     */
    public void bindModel(NodeListModel model) {
      searchModel = model;
      if (searchModel == null)
        return;
      searchModel.observer.notifyChanged();
      setList(searchModel.items);
    }

  }

}
