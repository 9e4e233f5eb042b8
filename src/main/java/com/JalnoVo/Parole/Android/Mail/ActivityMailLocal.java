/*
 * Shows the mails under knoten as a list. onCreate takes the mailbox from the parent of knoten and
 * sets up the layout, empty view, menus and title icon, unless knoten is null. Each onResume calls
 * reloadModel, which builds a new MailSource from knoten and passes it to setMailSource and to a
 * new KnotenAdapter. The adapter loads the entries and installs them as the list items. onPause
 * and onDestroy drop the source again. Each row is a MailRow; a click on a row marks an unread
 * mail as read and then opens it.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Android.Widget.EbeneIndikator;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.MailSource;

/**
 * Lists the mails under knoten through a MailSource that is rebuilt on every resume.
 */
public class ActivityMailLocal extends ActivityMailList {

    /**
     * Replaced on each reloadModel together with source.
     */
    private KnotenAdapter adapter;
    /**
     * Non-null only between reloadModel and the next pause or destroy.
     */
    private MailSource source;

    private void setupMenus() {
        // The menu resource is loaded first; the action bar (defaults plus search) and the list
        // (selection plus sorting) are then each configured and applied.
        super.loadMenu(com.JalnoVo.TreeData.R.menu.activity_mail_local);
        ParoleActivity.ActionBarSetup actionBarSetup = new ParoleActivity.ActionBarSetup();
        actionBarSetup.enableDefaults();
        actionBarSetup.enableSearch();
        ActivityMailList.ListSetup listSetup = new ActivityMailList.ListSetup();
        listSetup.enableSelection();
        listSetup.enableSorting();
        actionBarSetup.apply();
        listSetup.apply();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // If super.onCreate leaves knoten null, no layout, mailbox or menus are set up.
        if (knoten == null) {
            return;
        }

        // The mailbox is taken from the parent of knoten, so knoten must have a parent here.
        mailbox = knoten.getParent().getMailbox();
        setContentView(com.JalnoVo.TreeData.R.layout.activity_mail_local);
        emptyView.setText(com.JalnoVo.TreeData.R.string.om_leer);
        emptyView.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View view) {
                                      new ParoleActivity.ItemAction() {

                                          @Override
                                          protected void run(ParoleActivity.ActionTarget actionTarget) {
                                              actionTarget.showList();
                                          }
                                      };
                                  }
                              }
        );
        setupMenus();
        new DialogActivity.TitleIcon().setIcon(com.JalnoVo.TreeData.R.drawable.btn_mail_local);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The source is dropped on destroy as well as on pause. reloadModel creates a fresh one.
        source = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A paused activity holds no loaded source; onResume rebuilds it via reloadModel.
        source = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }

        // Runs before the currentData check, so the list is rebuilt even when currentData is null.
        reloadModel();

        if (currentData == null) {
            return;
        }

        // Outside list mode, a short toast tells the user to change to list mode.
        if (!currentData.settings.isListMode()) {
            Toast.makeText(this, com.JalnoVo.TreeData.R.string.aml_msgChangeToList, Toast.LENGTH_SHORT).show();

            new ParoleActivity.ItemAction() {
                @Override
                protected void run(ParoleActivity.ActionTarget actionTarget) {
                    actionTarget.showList();
                }
            };
        }

        setHeaderText(getResources().getString(com.JalnoVo.TreeData.R.string.an_btn_mailLocal));
    }

    @Override
    protected void reloadModel() {
        // A new source on every reload, because the pause handler discarded the previous one.
        source = new MailSource(knoten);
        setMailSource(source);

        // A new adapter is bound to the new source, so listView never keeps entries from a
        // discarded source.
        adapter = new KnotenAdapter();
        adapter.bindSource(source);
        listView.setItems(adapter);
    }

    private class KnotenAdapter extends ItemAdapter<Knoten, MailRow> {
        @Override
        protected Knoten getItem(MailRow item) {
            return item.getKnoten();
        }

        @Override
        protected void bindView(MailRow item, Knoten data) {
            item.setKnoten(data);
        }

        @Override
        protected MailRow createView(Knoten data) {
            // The row is created empty; the Knoten is attached later in bindView.
            return new MailRow();
        }

        public void bindSource(MailSource p) {
            //bind source
            source = p;
            // A null source leaves the list untouched.
            if (source == null) {
                return;
            }
            // Entries are loaded before they are handed to setList.
            source.loader.load();
            // Entries are loaded before they are handed to setList.
            setList(source.entries);
        }

        @Override
        protected int getViewType(Knoten item) {
            // Every mail uses the same row layout, so every item gets view type 0.
            return 0;
        }
    }


    private class MailRow extends ActivityMailList.ListItem {

        /**
         * Looked up in onFinishInflate; reset to level 0 whenever the row is refreshed or
         * unhighlighted.
         */
        private EbeneIndikator ebeneIndikator;

        public MailRow() {
            super(ActivityMailLocal.this, com.JalnoVo.TreeData.R.layout.mail_zeile);
        }

        private void resetIndicator() {
            ebeneIndikator.setEbene(0);
        }

        private void setupMenu() {
            ActivityMailList.ItemMenu.ItemMenuBuilder builder = new ActivityMailList.ItemMenu.ItemMenuBuilder(rowView, com.JalnoVo.TreeData.R.menu.easy_mail_zeile);
            builder.addOpen();
            builder.addMove();
            builder.addDelete();
            builder.addProperties();
        }

        @Override
        public void setHighlighted(boolean newState) {
            // Removing the highlight resets the indicator to level 0; setting it applies the
            // highlight instead.
            super.setHighlighted(newState);
            if (!newState) {
                resetIndicator();
            } else {
                applyHighlight();
            }
        }

        @Override
        protected void refreshRow() {
            // After the base refresh, the indicator always goes back to level 0.
            super.refreshRow();
            resetIndicator();
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            ebeneIndikator = (EbeneIndikator) findViewById(com.JalnoVo.TreeData.R.id.cz_ebene);
            rowView.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View view) {
                                          // A click before any Knoten is bound to the row is
                                          // ignored.
                                          if (node == null) {
                                              return;
                                          }

                                          // An unread mail is marked read before it opens; a mail
                                          // already read opens directly.
                                          if (!node.isRead()) {
                                              outerActivity().readState.markRead(node);
                                          }
                                          outerActivity().openMail(node);
                                      }
                                  }
            );
            // The item menu is built after inflation because its builder needs rowView.
            setupMenu();
        }

        /**
         * Gives the row's click listener access to the enclosing activity's readState and
         * openMail.
         */
        final ActivityMailLocal outerActivity() {
            return ActivityMailLocal.this;
        }
    }

}
