/*
 * Shows the mails of the selected message as a list of rows, with buttons to add or pick
 * receivers, to send all unsent mails, and to follow the message's getBezug() message. setNode is
 * the entry point. It stores the node, sets currentMessage when the node is a MailMessage, and
 * switches between the list layout and the no-mail hint. It then calls reloadItems, which refills
 * the ItemList from currentMessage.getMails(); MailAdapter turns each Mail into a MailRow. Sends
 * run in BackgroundTask work whose onFinished reloads the list, and addReceiver walks the
 * getBezug() chain upward. onCreateView must run before setNode, setMail or reloadItems, because
 * those use the views it looks up.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import common.base.android.tasks.BackgroundTask;
import lib.base.collections.ItemList;
import common.base.data.ItemSet;
import common.base.jobs.Job;
import core.tools.text.StringUtils;
import common.base.threads.Worker;

import com.JalnoVo.Android.Tools.ContextMenuBuilder;
import com.JalnoVo.Android.Tools.DialogManager;
import com.JalnoVo.Android.Tools.MenuClickListener;
import com.JalnoVo.Android.Tools.StatusTimer;
import com.JalnoVo.Android.Widget.AutoSizeText;
import com.JalnoVo.Android.Widget.BarButton;
import com.JalnoVo.Android.Widget.ImageFitView;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Android.Widget.MoveAware;
import com.JalnoVo.Android.Widget.SelfScrollableContainer;
import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Classic.ClassicAction;
import com.JalnoVo.Parole.Android.navigation.DialogHelper;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.Android.Setup.SetupSettings;
import com.JalnoVo.Parole.FolderNode;
import com.JalnoVo.Parole.Identity;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.Mail;
import com.JalnoVo.Parole.MailMessage;
import com.JalnoVo.TreeData.R;

import java.util.Iterator;

/**
 * Bildet die Mail-Liste mit allem drumrum ab
 */

@SuppressWarnings("WeakerAccess")
public class MailControl extends Fragment {
    /**
     * Set by sendAll. updateSendAllVisibility cancels it, and that runs on every reloadItems,
     * including those from onResume and setNode.
     */
    Job currentTask;
    LazyListView listView;
    /**
     * Starts from the mailListUnit preference, and ScrollPaddingResizer writes each change back to
     * it.
     */
    LazyListView.UnitResizer unitResizer;
    private View rootView;
    private MailRenderer renderer;
    /**
     * The adapter is given this list once in onCreateView, so reloadItems only clears and refills
     * it, and items.refresh() redraws the rows after layout values change.
     */
    private ItemList<Mail> items = new ItemList<>();
    private ViewGroup buttonsGroup;
    private BarButton sendAllButton;
    private TextView noMailText;
    private View emptyView;
    private TextView bezugText;
    private View bezugGroup;
    private ImageView rightArrow;
    /**
     * currentMessage is currentNode cast to MailMessage, or null when the node is another kind or
     * null; both are assigned only in setNode.
     */
    private Knoten currentNode;
    private MailMessage currentMessage;
    /** The one mail of the message shown (ActivityVersand), or null for all its mails. */
    private Mail shownMail;
    private View bezugMoveButton;
    /**
     * When false, the buttons and right arrow stay hidden, and a tap on the empty view opens the
     * receivers screen instead of running a ClassicAction.
     */
    private boolean showActions = true;
    private boolean dateLang;
    private boolean wideFlags;
    /**
     * The width handed to each row's StatusTimer; a row builds a new timer when this differs from
     * its timer's getWidth().
     */
    private int lineWidth = 25;
    private DialogManager dialogManager;

    /**
     * Each flag icon array is indexed by FlagToggle.update as (changeable ? 0 : 1) + (bit set ? 2
     * : 0), so index 0 is unset and changeable, 1 unset and fixed, 2 set and changeable, 3 set and
     * fixed.
     */
    static private final int[] privateFlagIcons = new int[]{
            R.drawable.img_mail_private_no_change,
            R.drawable.img_mail_private_no_fix,
            R.drawable.img_mail_private_yes_change,
            R.drawable.img_mail_private_yes_fix
    };

    /**
     * Same index layout as privateFlagIcons, used for bit 4.
     */
    static private final int[] forwardFlagIcons = new int[]{
            R.drawable.img_mail_forward_yes_change,
            R.drawable.img_mail_forward_yes_fix,
            R.drawable.img_mail_forward_no_change,
            R.drawable.img_mail_forward_no_fix
    };

    /**
     * Same index layout as privateFlagIcons, used for bit 8.
     */
    static private final int[] feedbackFlagIcons = new int[]{
            R.drawable.img_mail_feedback_yes_change,
            R.drawable.img_mail_feedback_yes_fix,
            R.drawable.img_mail_feedback_no_change,
            R.drawable.img_mail_feedback_no_fix
    };

    /**
     * Optional widget given through setCheckable; setNode checks it when a message is shown and
     * unchecks it otherwise.
     */
    private Checkable checkable;

    /**
     * toggle dateLang: Wenn sich das Dateformat geaendert hat...
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rows only need rebinding when the derived width changes; for example, vz_datumLang
        // turning true moves lineWidth from 9 or 16 to 25.
        int wasLineWidth = lineWidth;
        updateDateLayout();
        if (wasLineWidth != lineWidth) {
            items.refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Each row registers its context menu builder with this manager in setupMenu.
        dialogManager = DialogManager.from(getActivity());
        rootView = inflater.inflate(R.layout.mail_control, container, false);

        renderer = new MailRenderer(getActivity());

        listView = (LazyListView) rootView.findViewById(R.id.mc_versandList);
        // minRatio 10, maxRatio 90 and symmetric go to LazyListView.UnitResizer.
        unitResizer = new ScrollPaddingResizer(this, listView, 10f, 90f, true);
        unitResizer.setUnitSize(Prefs.AppSettings.mailListUnit.get());
        listView.setUnitResizer(unitResizer);

        emptyView = rootView.findViewById(R.id.mc_leer);
        // Shown while a message has no rows. A tap either opens the receivers screen (actions
        // hidden) or runs a ClassicAction on the message and reloads when it finishes.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMessage == null) return;
                if (!showActions) {
                    ParoleActivity.start(getActivity(), ActivityReceivers.class, currentMessage);
                    return;
                }
                new ClassicAction(currentMessage, rootView) {
                    @Override
                    protected void onFinished() {
                        reloadItems();
                    }
                }.start();
            }
        });

        // Computed before the adapter is attached, so rows bound later read current dateLang,
        // wideFlags and lineWidth.
        updateDateLayout();

        ItemAdapter<Mail, MailRow> adapter = new MailAdapter();
        listView.setItems(adapter);
        adapter.setList(items);

        sendAllButton = (BarButton) rootView.findViewById(R.id.mc_sendAll);
        sendAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAll();
            }
        });

        rootView.findViewById(R.id.mc_btnAddReceivers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks whether currentMessage reports new receivers; when it does the list
                // is reloaded, otherwise a toast says there are none.
                if (hasNewReceivers()) {
                    reloadItems();
                } else {
                    Toast.makeText(getActivity(), R.string.mc_msgNoNewReceivers, Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(R.id.mc_btnSelectReceivers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMessage == null) return;
                ParoleActivity.start(getActivity(), ActivityReceivers.class, currentMessage);
            }
        });

        buttonsGroup = rootView.findViewById(R.id.mc_buttons);

        bezugText = rootView.findViewById(R.id.mc_bezug);
        bezugText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the message's getBezug() message in a dialog; does nothing without a
                // message or when getBezug() returns null.
                if (currentMessage == null) return;
                MailMessage bezug = currentMessage.getBezug();
                if (bezug == null) return;
                DialogHelper.open(rootView, bezug);
            }
        });

        bezugGroup = rootView.findViewById(R.id.mc_bezugGroup);

        bezugMoveButton = rootView.findViewById(R.id.mc_btnBezugMove);
        bezugMoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMessage == null) return;
                MailMessage bezug = currentMessage.getBezug();
                if (bezug == null) return;
                // Moves the node to its getBezug() message. Calling setNode with the same node
                // skips the view switch and only reruns updateBezug and reloadItems.
                currentNode.moveTo(bezug);
                setNode(currentNode);
            }
        });

        rightArrow = rootView.findViewById(R.id.mc_btnRechts);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a message this runs a ClassicAction and reloads afterwards; without one it
                // opens the mailbox message or, with no mailbox, starts creating one.
                if (currentMessage != null)
                    new ClassicAction(currentMessage, rootView) {
                        @Override
                        protected void onFinished() {
                            reloadItems();
                        }
                    }.start();
                else if (hasMailbox())
                    openMail();
                else createMail();
            }
        });

        noMailText = rootView.findViewById(R.id.mc_msgNoMail);
        noMailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as the right arrow when no message is shown.
                if (hasMailbox())
                    openMail();
                else createMail();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a child screen (receivers, one mail's sending) the message's mails are read again.
        reloadItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // setNode(null) empties items and puts the views into the no-message state.
        setNode(null);
    }

    private boolean hasNewReceivers() {
        return currentMessage != null && currentMessage.hasNewReceivers();
    }

    /**
     * Falls back to the send dialog when the account has no mailbox. A FolderNode gets a new
     * message from MailMessage.create(node, true); any other node opens its own getMailMessage().
     */
    private void openMail() {
        if (currentNode == null) return;
        Account account = currentNode.getAccount();
        if (account == null) return;
        if (!account.mailbox.exists()) {
            startSendDialog();
            return;
        }
        MailMessage m = (currentNode instanceof FolderNode) ? MailMessage.create(currentNode, true) : currentNode.getMailMessage();
        if (m == null) return;
        DialogHelper.open(rootView, m);
    }

    /**
     * Starts the send dialog only when the account has no mailbox yet; returns quietly when one
     * exists.
     */
    private void createMail() {
        if (currentNode == null) return;
        Account account = currentNode.getAccount();
        if (account == null) return;
        if (account.mailbox.exists()) return;
        startSendDialog();
    }

    private boolean hasMailbox() {
        Account account = (currentNode == null) ? null : currentNode.getAccount();
        return account != null && account.mailbox.exists();
    }

    /**
     * Skipped in read-only setup. An offline account gets a SendDialogTask that is prepared and
     * started; an online one has run() called directly.
     */
    private void startSendDialog() {
        if (SetupSettings.instance.readOnly) return;

        Account account = (currentNode == null) ? null : currentNode.getAccount();

        if (account == null) return;
        if (account.mailbox.exists()) return; // Mailbox existiert schon
        ParoleActivity pa = ParoleActivity.from(getActivity());
        if (pa == null) return;

        if (!account.isOnline()) {
            ParoleActivity.SendDialogTask task = pa.new SendDialogTask();
            task.prepare();
            task.start();
        } else {
            pa.new SendDialogTask().run();
        }
    }

    /**
     * A top message hides the group. Otherwise a found getBezug() message shows mc_bezug and the
     * move button. A stored bezug id without a found message shows mc_bezugWeg, and an empty or
     * null id shows mc_bezugOhne, both without the move button.
     */
    private void updateBezug() {
        if (currentMessage == null) return;

        boolean isTop = currentMessage.isTop();
        boolean hasLink = false;
        if (!isTop) {
            MailMessage bezugMail = currentMessage.getBezug();
            hasLink = (bezugMail != null);
        }
        if (isTop) {
            bezugGroup.setVisibility(View.GONE);
            return;
        }
        bezugGroup.setVisibility(View.VISIBLE);

        if (hasLink) {
            bezugText.setText(R.string.mc_bezug);
            bezugMoveButton.setVisibility(View.VISIBLE);
            return;
        }

        boolean neverLinked = StringUtils.isNullOrEmpty(currentMessage.getBezugId());
        if (!neverLinked) {
            bezugText.setText(R.string.mc_bezugWeg);
        } else {
            bezugText.setText(R.string.mc_bezugOhne);
        }
        bezugMoveButton.setVisibility(View.GONE);
        return;
    }

    private void updateSendAllVisibility() {
        // Any sendAll task is cancelled first, even when the button is then left as it is.
        if (currentTask != null) currentTask.cancel();
        // With actions hidden or no message, the button keeps whatever visibility it had.
        if (!showActions) return;

        if (currentMessage == null) return;
        sendAllButton.setVisibility(currentMessage.hasUnsent() ? View.VISIBLE : View.GONE);
    }

    /**
     * Liest Datumsformat und Flag-Breite aus den Ressourcen und bestimmt daraus die Zeilenbreite.
     */

    private void updateDateLayout() {
        // A single mail (ActivityVersand) is shown as on wide screens, with its flags to set.
        dateLang = shownMail != null || getResources().getBoolean(R.bool.vz_datumLang);
        // wideFlags can only be true when dateLang is, so flag editors appear only in the
        // long-date layout.
        wideFlags = dateLang && getResources().getBoolean(R.bool.vz_flagsBreit);
        // Example: forced long dates give 25; otherwise the mailDateLong preference gives 16 when
        // true and 9 when false.
        lineWidth = dateLang ? 25 : (Prefs.AppSettings.mailDateLong.get() ? 16 : 9);
    }

    /**
     * Lädt die Versandliste der aktuellen Nachricht neu.
     */

    public void reloadItems() {
        // Clearing first means a null message leaves an empty list with the empty view hidden,
        // matching the no-message layout from setNode.
        items.clear();
        emptyView.setVisibility(View.GONE);

        if (currentMessage == null) return;

        Mail[] m = currentMessage.getMails();
        for (int i = 0; i < m.length; i++) {
            // With shownMail set, only that same Mail instance (compared by reference) is kept;
            // three mails with the second one shown give one row.
            if (shownMail == null || m[i] == shownMail) items.add(m[i]);
        }
        // "No receivers" lies over the list and takes its tap only while there are no rows.
        if (items.isEmpty()) emptyView.setVisibility(View.VISIBLE);

        // Also cancels any running sendAll task; see updateSendAllVisibility.
        updateSendAllVisibility();
    }

    /**
     * Nur versenden, was verschickbar ist.
     */

    public void sendAll() {
        // Needs unsent mails and a ParoleActivity host, whose taskHost runs the work.
        if (currentMessage == null) return;
        if (!currentMessage.hasUnsent()) return;
        if (!(getActivity() instanceof ParoleActivity)) return;

        ParoleActivity activity = (ParoleActivity) getActivity();

        BackgroundTask task = new BackgroundTask(activity.taskHost, R.string.mc_task_Send) {
            // Counts receivers for which addReceiver returned true; only a positive count reloads
            // the list and shows SentNotice.
            int count;

            @Override
            protected void onFinished() {
                if (count > 0) {
                    reloadItems();
                    new SentNotice(host());
                }
            }

            @Override
            protected void doWork() {
                // Every receiver is sent with keepUp true, so getBezug() messages are handled
                // first. The loop checks for cancellation between receivers.
                Identity[] receivers = currentMessage.getReceivers();
                for (int i = 0; i < receivers.length; i++) {
                    if (Worker.isCancelled()) return;
                    if (addReceiver(currentMessage, receivers[i], true)) {
                        count++;
                    }
                }
            }
        };
        // Kept so updateSendAllVisibility can cancel it.
        currentTask = task;
        task.start();
    }

    /** Shows only that mail of the message (ActivityVersand). */
    public void setMail(MailMessage message, Mail mail) {
        // shownMail must be set before updateDateLayout, because non-null forces dateLang. It must
        // also be set before setNode, whose reloadItems filters by it.
        shownMail = mail;
        updateDateLayout();
        setNode(message);
    }

    public void setNode(Knoten node) {

        // The view switch runs only for a different node; the same node only reruns updateBezug
        // and reloads the list.
        if (currentNode != node) {
            currentNode = node;
            currentMessage = (currentNode instanceof MailMessage) ? ((MailMessage) currentNode) : null;

            if (currentMessage == null) {
                listView.setVisibility(View.GONE);
                buttonsGroup.setVisibility(View.GONE);
                bezugGroup.setVisibility(View.GONE);
                // The hint shows when the node has mail or the account has no mailbox; a node
                // without mail in an account with a mailbox shows neither the hint nor the arrow.
                boolean showHint = ((currentNode != null) && currentNode.hasMail()) || !hasMailbox();
                // Drawable level 0 is used without a message and level 1 with one, as set in the
                // branch below.
                rightArrow.getDrawable().setLevel(0);
                rightArrow.setVisibility(showHint && showActions ? View.VISIBLE : View.GONE);
                noMailText.setVisibility(showHint ? View.VISIBLE : View.GONE);
                noMailText.setText(hasMailbox() ? R.string.mc_createMail : R.string.mc_noMailbox);

                if (checkable != null) checkable.setChecked(false);
            } else {
                listView.setVisibility(View.VISIBLE);
                buttonsGroup.setVisibility(showActions ? View.VISIBLE : View.GONE);
                rightArrow.setVisibility(showActions ? View.VISIBLE : View.GONE);
                rightArrow.getDrawable().setLevel(1);
                noMailText.setVisibility(View.GONE);
                // Reset on each switch to a different message, before reloadItems refills the
                // list.
                listView.reset();

                if (checkable != null) checkable.setChecked(true);

                updateBezug();
            }
        } else if (currentNode != null) updateBezug(); // keine Änderung

        reloadItems();

        if (currentNode == null) return;
    }

    /**
     * Switching on while a message is shown makes the buttons visible at once; other views follow
     * showActions at the next change of node.
     */
    public void setShowActions(boolean show) {
        if (showActions == show) return;

        showActions = show;
        if (currentMessage != null && showActions) {
            buttonsGroup.setVisibility(View.VISIBLE);
        }
    }

    public void updateNoMailText() {
        noMailText.setText(hasMailbox() ? R.string.mc_createMail : R.string.mc_noMailbox);
    }

    /**
     * Adds every identity to root and, with keepUp, to each message up the getBezug() chain until
     * it returns null. Returns true if any addReceiver call reported a change, and false for a
     * null or empty list. Example: root with one bezug and two identities gives four calls.
     */
    public static boolean addReceivers(ItemSet<Identity> list, MailMessage root, boolean keepUp) {
        boolean changed = false;
        if (list == null || list.size() < 1) return false;
        if (root == null) return false;
        MailMessage top = root;
        while (top != null) {
            for (Iterator<Identity> e = list.iterator(); e.hasNext(); ) {
                if (top.addReceiver(e.next())) changed = true;
            }
            if (!keepUp) return changed;
            top = top.getBezug();
        }
        return changed;
    }

    /**
     * Recurses up the getBezug() chain first, so the topmost message is sent to before root.
     * Results from the chain are ignored and only root's sendTo result is returned. Returns false
     * after the recursion when the worker was cancelled, or when root has already sent to the
     * identity.
     */
    public static boolean addReceiver(MailMessage root, Identity id, boolean keepUp) {
        if (root == null) return false;
        if (id == null) return false;
        if (keepUp) {
            MailMessage top = root.getBezug();
            if (top != null) addReceiver(top, id, keepUp);
        }
        if (Worker.isCancelled()) return false;
        if (root.hasSentTo(id)) return false;
        return root.sendTo(id);
    }

    /**
     * Returns true once the task is started, not once the send has succeeded; the list reloads in
     * onFinished only when addReceiver sent.
     */
    private boolean sendReceiver(Identity id) {
        if (currentNode == null) return false;
        if (id == null) return false;
        if (!(getActivity() instanceof ParoleActivity)) return false;

        ParoleActivity activity = (ParoleActivity) getActivity();

        new BackgroundTask(activity.taskHost, R.string.mc_task_Send) {
            int count;

            @Override
            protected void onFinished() {
                if (count > 0) {
                    reloadItems();
                }
            }

            @Override
            protected void doWork() {
                if (addReceiver(currentMessage, id, true)) count++;
            }
        }.start();

        return true;
    }

    /**
     * Resends the message to the mail's sender and receiver, skipping own identities; count is how
     * many resendTo calls returned true, and only a positive count reloads the list.
     */
    private boolean sendMail(Mail mail) {
        if (currentNode == null) return false;
        if (mail == null) return false;
        if (!(getActivity() instanceof ParoleActivity)) return false;

        ParoleActivity activity = (ParoleActivity) getActivity();

        new BackgroundTask(activity.taskHost, R.string.mc_task_Send) {
            int count;

            @Override
            protected void onFinished() {
                if (count > 0) {
                    reloadItems();
                }
            }

            @Override
            protected void doWork() {

                Identity sender = mail.getSender();
                Identity receiver = mail.getReceiver();

                if (!sender.isOwn()) {
                    if (currentMessage.resendTo(sender)) count++;
                }
                if (!receiver.isOwn()) {
                    if (currentMessage.resendTo(receiver)) count++;
                }
            }
        }.start();

        return true;
    }

    public void setCheckable(Checkable checkable) {
        this.checkable = checkable;
    }

    /**
     * Erzeugt für jede Mail eine Versandzeile.
     */

    private class MailAdapter extends ItemAdapter<Mail, MailRow> {
        @Override
        protected int getViewType(Mail item) {
            return 0;
        }

        @Override
        protected MailRow createView(Mail item) {
            return new MailRow();
        }

        @Override
        protected void bindView(MailRow view, Mail item) {
            view.bind(item);
        }

        /**
         * Maps a row back to the Mail it was last bound to, or null before its first bind.
         */
        @Override
        protected Mail getItem(MailRow view) {
            return view.getMail();
        }
    }

    /**
     * One row. line1 shows status and time through a StatusTimer, and line2 and line3 get sender
     * and receiver text from MailRenderer sinks. Three FlagToggles show the flag bits and move
     * between the read-only and editable flag groups.
     */
    private class MailRow extends SelfScrollableContainer implements MoveAware {
        private Mail mail;
        /**
         * Status word plus a trailing space; cleared whenever the status is read again, so the
         * next tick rebuilds it.
         */
        private String statusPrefix;
        private Mail.MailStatus status;
        private StatusTimer timer;
        private AutoSizeText line1;
        private AutoSizeText line2;
        private AutoSizeText line3;
        private IdentityIcons senderIcons;
        private IdentityIcons receiverIcons;
        private ImageFitView statusIcon;
        private ViewGroup flagsView;
        private ViewGroup flagsEditView;
        private FlagToggle privateToggle;
        private FlagToggle forwardToggle;
        private FlagToggle feedbackToggle;
        private SelfScrollableContainer textArea;
        private MailRenderer.TextSink line2Sink;
        private MailRenderer.TextSink line3Sink;

        /**
         * Clearing statusPrefix makes the next status text use the new mail's status word.
         */
        void bind(Mail mail) {
            this.mail = mail;
            statusPrefix = null;
            refresh();
        }

        Mail getMail() {
            return mail;
        }

        public MailRow() {
            super(getActivity());
            // Inflates versand_zeile into this container; every findViewById below depends on its
            // ids.
            getActivity().getLayoutInflater().inflate(R.layout.versand_zeile, this);

            line1 = (AutoSizeText) findViewById(R.id.vz_zeile1);
            line2 = (AutoSizeText) findViewById(R.id.vz_zeile2);
            line3 = (AutoSizeText) findViewById(R.id.vz_zeile3);
            senderIcons = (IdentityIcons) findViewById(R.id.vz_iconSender);
            receiverIcons = (IdentityIcons) findViewById(R.id.vz_iconReceiver);
            statusIcon = (ImageFitView) findViewById(R.id.vz_iconStatus);

            flagsView = (ViewGroup) findViewById(R.id.vz_flags);
            flagsEditView = (ViewGroup) findViewById(R.id.vz_flags_edit);
            // Bits 2, 8 and 4 of Mail.getFlags() belong to private, feedback and forward.
            privateToggle = new FlagToggle(R.id.vz_flag_private, 2, privateFlagIcons);
            feedbackToggle = new FlagToggle(R.id.vz_flag_feedback, 8, feedbackFlagIcons);
            forwardToggle = new FlagToggle(R.id.vz_flag_forward, 4, forwardFlagIcons);

            // The renderer pushes text through these sinks into line2 and line3.
            line2Sink = new MailRenderer.TextSink() {
                @Override
                protected void onText(CharSequence text) {
                    line2.setText(text);
                }
            };

            line3Sink = new MailRenderer.TextSink() {
                @Override
                protected void onText(CharSequence text) {
                    line3.setText(text);
                }
            };

            textArea = (SelfScrollableContainer) findViewById(R.id.vz_texte);
            textArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick();
                }
            });

            flagsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditor();
                }
            });

            // Tapping the status line switches between long and short dates; see toggleDateLang.
            line1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDateLang();
                }
            });

            setupMenu();
        }

        /**
         * toggle dateLang: Zur jeweils anderen Ansicht,
         * wenn die aktuelle Einstellung nicht sowieso fest vorgegeben ist.
         */

        private void toggleDateLang() {
            // A resource-forced long date is never toggled. Otherwise the preference flips, so
            // short 9-wide dates become 16-wide (or back), and all rows redraw.
            if (getResources().getBoolean(R.bool.vz_datumLang)) return;
            boolean now = Prefs.AppSettings.mailDateLong.get();
            Prefs.AppSettings.mailDateLong.set(!now);
            updateDateLayout();
            items.refresh();
        }

        @Override
        public void setLazySelected(boolean selected) {
            setSelected(selected);
        }

        /**
         * prepare returns false for an unbound row, so the menu only opens with a mail; each
         * handler still checks mail for null.
         */
        private void setupMenu() {
            ContextMenuBuilder menuBuilder = new ContextMenuBuilder(textArea, R.menu.versand_zeile) {
                @Override
                protected boolean prepare(DialogManager.MenuContext context) {
                    context.target = mail;
                    return context.target != null;
                }
            };
            dialogManager.register(menuBuilder);

            menuBuilder.setHandler(R.id.menuItemVersand_send, new MenuClickListener() {
                {
                    changesData = true;
                }

                @Override
                public boolean isEnabled(MenuItem item) {
                    if (mail == null) return false;
                    return !mail.isSent();
                }

                @Override
                public boolean onClick(MenuItem item) {
                    if (mail == null) return false;
                    // The row and the send button update at once; the task reloads the list itself
                    // if it sent.
                    if (control().sendReceiver(mail.getReceiver())) {
                        refresh();
                        updateSendAllVisibility();
                    }
                    return true;
                }
            });

            menuBuilder.setHandler(R.id.menuItemVersand_unsend, new MenuClickListener() {
                {
                    changesData = true;
                }

                @Override
                public boolean isEnabled(MenuItem item) {
                    if (mail == null) return false;
                    return mail.canUnsend();
                }

                @Override
                public boolean onClick(MenuItem item) {
                    if (mail == null) return false;
                    // canUnsend offers the entry, but the click also requires isChangeable.
                    if (!mail.isChangeable()) return false;

                    currentMessage.unsend(mail.getReceiver());
                    refresh();
                    updateSendAllVisibility();
                    return true;
                }
            });

            menuBuilder.setHandler(R.id.menuItemVersand_remove, new MenuClickListener() {
                {
                    changesData = true;
                }

                @Override
                public boolean isEnabled(MenuItem item) {
                    if (mail == null) return false;
                    return mail.isChangeable();
                }

                @Override
                public boolean onClick(MenuItem item) {
                    if (mail == null) return false;
                    if (!mail.isChangeable()) return false;

                    // Removing a receiver changes the number of rows, so the whole list reloads
                    // instead of only this row.
                    currentMessage.removeReceiver(mail.getReceiver());
                    reloadItems();
                    return true;
                }
            });

            menuBuilder.setHandler(R.id.menuItemVersand_resend, new MenuClickListener() {
                {
                    changesData = true;
                }

                @Override
                public boolean isEnabled(MenuItem item) {
                    if (mail == null) return false;
                    // Resend is offered only for mails that can no longer be changed.
                    return !mail.isChangeable();
                }

                @Override
                public boolean onClick(MenuItem item) {
                    if (mail == null) return false;
                    if (mail.isChangeable()) return false;

                    control().sendMail(mail);
                    return true;
                }
            });

            menuBuilder.setHandler(R.id.menuItemVersand_details, new MenuClickListener() {
                @Override
                public boolean isEnabled(MenuItem item) {
                    return mail != null;
                }

                @Override
                public boolean onClick(MenuItem item) {
                    return openEditor();
                }
            });
        }

        /**
         * Maps status.code 1 to 6 to its img_mailstatus drawable; a null status or any other code
         * falls back to img_mailstatus_not_sent.
         */
        private int iconRes() {
            if (status == null) return R.drawable.img_mailstatus_not_sent;

            switch (status.code) {
                case 4:
                    return R.drawable.img_mailstatus_server_delivered;
                case 2:
                    return R.drawable.img_mailstatus_denied;
                case 3:
                    return R.drawable.img_mailstatus_pending;
                case 5:
                    return R.drawable.img_mailstatus_client_delivered;
                case 6:
                    return R.drawable.img_mailstatus_read;
                case 1:
                    return R.drawable.img_mailstatus_prepared;
                default:
                    return R.drawable.img_mailstatus_not_sent;
            }
        }

        /**
         * Same codes as iconRes, mapped to status strings; a null status or any other code gives
         * mc_status_unknown.
         */
        private int textRes() {
            if (status == null) return R.string.mc_status_unknown;
            switch (status.code) {
                case 4:
                    return R.string.mc_status_Delivered;
                case 2:
                    return R.string.mc_status_Denied;
                case 3:
                    return R.string.mc_status_Pending;
                case 5:
                    return R.string.mc_status_Received;
                case 6:
                    return R.string.mc_status_Read;
                case 1:
                    return R.string.mc_status_Sent;
                default:
                    return R.string.mc_status_unknown;
            }
        }

        /**
         * Mail anzeigen.
         */

        private void refresh() {

            // The old timer is stopped first, so it does not tick for the previous binding.
            if (timer != null) timer.stop();
            if (mail == null) return;

            // A new StatusTimer is built only when none exists or lineWidth changed, for example
            // from 9 to 16 after a toggle.
            if (timer == null || timer.getWidth() != lineWidth) {
                timer = new StatusTimer(line1, lineWidth) {
                    @Override
                    protected void onTick() {
                        updateStatusText();
                    }
                };
            }

            MailRenderer.RowBinder binder = renderer.bind(currentMessage, mail);
            boolean canSend = mail.isChangeable();
            // Flag editors appear only for changeable mails when wideFlags is set; otherwise
            // read-only flags show in the long-date layout, and no flags show in the short one.
            boolean useEditor = canSend && wideFlags;
            int flags = mail.getFlags();

            flagsView.setVisibility(dateLang && !useEditor ? View.VISIBLE : View.GONE);
            flagsEditView.setVisibility(useEditor ? View.VISIBLE : View.GONE);

            privateToggle.update(canSend, flags);
            feedbackToggle.update(canSend, flags);
            forwardToggle.update(canSend, flags);

            status = mail.getStatus();
            binder.bindSender(senderIcons, line2Sink);
            binder.bindReceiver(receiverIcons, line3Sink);
            binder.applyTo(textArea);
            statusIcon.setVisibility(dateLang ? View.VISIBLE : View.GONE);
            updateStatus();
        }

        /**
         * Aktueller Status Icon+Text.
         */

        private void updateStatus() {
            // Unsent mails show the not-sent text and icon without a time, and sent mails without
            // a status show the unknown text. Otherwise updateStatusText adds the status word and
            // the formatted time.
            if (mail == null) line1.setText("");
            else if (!mail.isSent()) {
                line1.setText(R.string.mc_status_notSend);
                statusIcon.setImageResource(R.drawable.img_mailstatus_not_sent);
            } else {
                status = mail.getStatus();
                statusPrefix = null;
                if (status == null) {
                    line1.setText(R.string.mc_status_unknown);
                    statusIcon.setImageResource(R.drawable.img_mailstatus_not_sent);
                } else updateStatusText();
            }
        }

        private void updateStatusText() {
            if (status == null) return;
            // The prefix is built once per status update and then reused on every timer tick.
            if (statusPrefix == null) statusPrefix = getResources().getString(textRes()) + " ";
            statusIcon.setImageResource(iconRes());
            // The timer formats status.time for its width; onTick repeats this to keep the time
            // text current.
            line1.setText(statusPrefix + timer.format(status.time));
        }

        /**
         * Ganze Zeile wird Bearbeiter oder Details. Und selektiert.
         */

        protected boolean onRowClick() {
            // Selects this row in the shared LazyListView selection unless it is already selected,
            // then opens the editor.
            if (!isSelected())
                LazyListView.selection.select(this, this);

            openEditor();
            return true;
        }

        @Override
        public void onMoved(boolean changed) {
            // Rebinds only when the move reported a change.
            if (changed) refresh();
        }

        private boolean openEditor() {
            // The one mail's screen is itself the editor.
            if (mail == null || shownMail != null) return false;

            // The request carries both the message and the mail to ActivityVersand.
            ActivityVersand.Request request = new ActivityVersand.Request(currentMessage, mail);
            ParoleActivity.start(getContext(), ActivityVersand.class, request);

            return true;
        }

        /**
         * Lets the menu handlers call sendReceiver and sendMail on the owning fragment.
         */
        final MailControl control() {
            return MailControl.this;
        }

        /**
         * Binds one flag bit of the mail to one icon. In editing mode a tap flips the bit through
         * currentMessage.setFlag; otherwise a tap opens the editor.
         */
        private class FlagToggle {
            private ImageFitView icon;
            private int bit;
            private int[] icons;
            private boolean editing;
            private boolean active;

            public FlagToggle(int iconId, int bit, int[] icons) {
                this.icon = (ImageFitView) MailRow.this.findViewById(iconId);
                this.bit = bit;
                this.icons = icons;

                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editing) {
                            openEditor();
                            return;
                        }

                        // active flips only when setFlag reports success. Editing implies canSend,
                        // so the page is 0 or 2; setting an unset bit shows icons[2].
                        if (!currentMessage.setFlag(mail, bit, !active)) return;
                        active = !active;

                        int page = active ? 2 : 0;
                        icon.setImageResource(icons[page]);
                    }
                });
            }

            public void update(boolean canSend, int flags) {
                // Example: flags 6 with bit 4 gives active true, and with canSend false the page
                // is 1 + 2 = 3.
                active = (flags & bit) == bit;

                int page = (canSend ? 0 : 1) + (active ? 2 : 0);
                icon.setImageResource(icons[page]);

                boolean useEditor = canSend && wideFlags;
                // The icon is moved only when the editing mode changes, so it is not added again
                // to the group it already sits in.
                if (useEditor == editing) return;
                editing = useEditor;

                if (editing) {
                    flagsView.removeView(icon);
                    flagsEditView.addView(icon);
                } else {
                    flagsEditView.removeView(icon);
                    flagsView.addView(icon);
                }
            }
        }

    }
}
