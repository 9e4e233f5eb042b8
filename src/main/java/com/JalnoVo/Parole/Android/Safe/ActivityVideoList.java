/*
 * Shows the videos kept in a SafeAttachments store as a lazily filled list. The user can add
 * videos from a file selector, the gallery, an attachment browser or the camera, and can open a
 * video in the attachment viewer. VideoItemAdapter binds SafeEntry items to VideoRow views.
 * Binding a row enqueues its entry on AttachmentQueue, which reads the title, size, details and
 * thumbnail from the entry's document on a background queue and then triggers a refresh.
 * ProgressDelay counts rows whose entries are not ready, and runs a delayed refresh while that
 * count is positive. The queue is paused on pause and closing and resumed on resume; when the
 * activity finishes, the queue stops and the list order is saved.
 */
package com.JalnoVo.Parole.Android.Safe;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import common.android.view.ThumbnailLoader;
import common.task.TaskHandle;
import common.task.TaskResult;
import common.util.Log2;
import core.tools.text.StringUtils;
import common.work.BackgroundQueue;
import common.base.jobs.Job;
import common.work.progress.ProgressCounter;

import com.JalnoVo.Android.Tools.ContextMenuBuilder;
import com.JalnoVo.Android.Tools.DelayedRunner;
import com.JalnoVo.Android.Tools.MenuClickListener;
import com.JalnoVo.Android.Widget.AutoSizeText;
import com.JalnoVo.Android.Widget.BarButton;
import com.JalnoVo.Android.Widget.ImageFitView;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Android.Widget.SelfScrollableContainer;
import com.JalnoVo.Android.Widget.Updatable;
import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.AttachmentInfo;
import com.JalnoVo.Parole.AttachmentType;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.ParoleMatch;
import com.JalnoVo.Parole.ParoleTarget;
import com.JalnoVo.Parole.Android.Attach.ActivityAttachBrowser;
import com.JalnoVo.Parole.Android.Attach.ActivityShowAnhang;
import com.JalnoVo.Parole.Android.Attach.ActivityShowAnhangDetails;
import com.JalnoVo.Parole.Android.Attach.AttachmentBackgroundTask;
import com.JalnoVo.Parole.Android.Attach.AttachmentIndex;
import com.JalnoVo.Parole.Android.Attach.AttachmentTask;
import com.JalnoVo.Parole.Android.Attach.AttachmentTypeDetector;
import com.JalnoVo.Parole.Android.Attach.NodePair;
import com.JalnoVo.Parole.Android.File.ActivityFileSelect;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.TreeData.R;

import java.io.File;
import java.util.ArrayList;

public class ActivityVideoList extends ParoleActivity {

  /**
   * Shared by every thumbnail decode in fillEntry; the static block below sets its flags once for
   * all instances.
   */
  static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

  static {
    decodeOptions.inPurgeable = true;
    decodeOptions.inInputShareable = true;
  }

  /**
   * Set by createTempUri before the camera is started, and read again by openTempFileIfReadable
   * when the capture result (request 101) arrives.
   */
  private File tempFile;
  LazyListView videoList;
  private SafeAttachments safe;
  private ProgressDelay progressDelay = new ProgressDelay();
  private AttachmentQueue attachmentQueue = new AttachmentQueue();
  private LazyListView.ItemSelector selector;
  private VideoItemAdapter itemAdapter;
  private LazyListView.UnitResizer unitResizer;

  /**
   * Counts the rows that currently show progress; while the count is positive, each firing posts a
   * refresh of the whole list.
   */
  private class ProgressDelay extends DelayedRunner {
    private Object lock = new Object();
    private Runnable refreshTask =
        new Runnable() {
          @Override
          public void run() {
            videoList.refresh();
          }
        };

    public ProgressDelay() {
      super(ActivityVideoList.this, 0L);
      setDelay(200L);
    }

    @Override
    public void fire() {
      // Posting hands the refresh to the list view's thread, because fire is also called from
      // loadEntry and from the attach task's doWork, which run off that thread.
      videoList.post(refreshTask);
    }

    /**
     * Guarded by lock; it changes only through acquire and release, which VideoRow calls in pairs
     * through setRowSelected and resetRow.
     */
    private int openCount = 0;

    private void adjustCount(int adjust) {
      synchronized (lock) {
        openCount += adjust;
        // Trace: acquire from 0 gives 1 and calls start; a second acquire gives 2 and does
        // nothing; release gives 1 and calls start again; the last release gives 0 and calls
        // cancel.
        if (openCount < 1) cancel();
        else if (openCount == 1) start();
      }
    }

    public void acquire() {
      adjustCount(1);
    }

    public void release() {
      adjustCount(-1);
    }
  }

  /**
   * Loads entry metadata one entry per process call. Both lists are guarded by the monitor of
   * active. pending holds entries waiting to load, and active keeps every entry taken for loading,
   * so enqueue drops an entry that is already in either list.
   */
  private class AttachmentQueue extends BackgroundQueue {

    private ArrayList<SafeAttachments.SafeEntry> active = new ArrayList<SafeAttachments.SafeEntry>();
    private ArrayList<SafeAttachments.SafeEntry> pending = new ArrayList<SafeAttachments.SafeEntry>();
    private boolean paused;

    /**
     * Runs a DocumentFilter on the entry's document id whose accept callback fills the entry from
     * the account. The list refresh fires only when execute reports success.
     */
    private void loadEntry(final SafeAttachments.SafeEntry entry) {
      DocumentFilter filter =
          new DocumentFilter(entry.getDocumentId(), false) {
            @Override
            protected boolean accept(Account acc) {
              return fillEntry(entry, acc);
            }
          };
      if (filter.execute()) progressDelay.fire();
    }

    @Override
    protected void process() {
      // Takes the first pending entry under the lock and schedules the next run before loading, so
      // the slow load happens outside the lock and does not block enqueue or pause. An entry that
      // is not ready when taken is dropped: it is not added to active and not put back.
      SafeAttachments.SafeEntry entry;
      boolean ok;
      synchronized (active) {
        ok = false;
        if (!paused && pending.size() > 0) {
          entry = pending.remove(0);
          ok = entry.isReady();
          if (ok) active.add(entry);
          schedule();
        } else entry = null;
      }
      if (ok) loadEntry(entry);
      synchronized (active) {
        // A pause that arrives during the load stops rescheduling here; the remaining entries stay
        // in pending until resume.
        if (paused) return;
        if (pending.size() > 0) schedule();
      }
    }

    /**
     * Only sets the flag. An entry that is already being loaded in process still finishes.
     */
    public void pause() {
      synchronized (active) {
        if (paused) return;
        paused = true;
      }
    }

    /**
     * schedule is called outside the lock so processing restarts for the entries that were left in
     * pending while paused.
     */
    public void resume() {
      synchronized (active) {
        if (!paused) return;
        paused = false;
      }
      schedule();
    }

    /**
     * The attachment is taken to be the first item of the first child of the account's level-1
     * root. A null or empty value at any step, or a failed hasVideo, gives null.
     */
    public NodePair findAttachment(Account acc) {
      if (acc == null) return null;
      if (!hasVideo(acc)) return null;
      Knoten root = acc.getRoot(1);
      if (root == null) return null;
      if (root.getChildren().size() < 1) return null;
      Knoten knoten = root.getChildren().get(0);
      if (knoten == null) return null;
      Knoten.NodeList nl = knoten.getItems();
      if (nl.size() < 1) return null;
      Knoten.NodeItem item = nl.get(0);
      if (item == null) return null;
      return new NodePair(knoten, item);
    }

    /**
     * Tries three matches in order and stops at the first that succeeds: the account's own match,
     * then a DocumentFinder search, then a match against the session target. When the session has
     * no target but is active, the open account's target is used instead.
     */
    public boolean hasVideo(Account acc) {
      if (acc == null) return false;
      ParoleMatch m = acc.getMatch();
      if (m != null && m.isMatch()) return true;
      ParoleMatch m1;
      // Locking on the queue object makes concurrent callers (the queue thread through fillEntry,
      // the UI thread through openEntry) run DocumentFinder one at a time.
      synchronized (attachmentQueue) {
        m1 = new DocumentFinder().find(acc);
      }
      if (m1 != null && m1.isMatch()) return true;
      ParoleTarget startDoc = session.target;
      if (startDoc == null && session.isActive() && account != null) {
        startDoc = account.getTarget();
      }
      if (startDoc != null) {
        m1 = acc.match(startDoc);
      }
      // m1 holds the result of the last attempt: the target match if a target was found, otherwise
      // the DocumentFinder result, which already failed above.
      return m1 != null && m1.isMatch();
    }

    /**
     * The title starts as the node title and is replaced by the attachment name when that name is
     * non-empty. If the entry still needs a size, the document size is tried, and a failure there
     * is ignored. With no attachment, the entry is marked invalid and false is returned, so
     * loadEntry fires no refresh.
     */
    private boolean fillEntry(SafeAttachments.SafeEntry entry, Account acc) {
      NodePair np = findAttachment(acc);
      if (np == null) {
        entry.markInvalid();
        return false;
      }
      entry.setTitle(np.node.getTitle());
      byte[] imageData = null;
      AttachmentInfo ai = np.item.getAttachmentInfo();
      if (ai != null) {
        imageData = ai.getThumbnail();
        String name = ai.getName();
        if (!StringUtils.isNullOrEmpty(name))
          entry.setTitle(name);
        entry.setDetails(ai.getDetails());
        entry.setSize(ai.getSize());
      }
      if (entry.needsSize()) {
        try {
          entry.setSize(np.item.getDocument().getSize());
        } catch (Exception e) {
          // ignore
        }
      }
      // decodeByteArray returns null for data it cannot decode, which leaves the default video
      // icon in update.
      if (imageData != null)
        entry.thumbnail = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, decodeOptions);
      return true;
    }

    /**
     * Null entries, entries that are not ready, and duplicates are ignored; schedule is called
     * outside the lock.
     */
    public void enqueue(SafeAttachments.SafeEntry entry) {
      if (entry == null) return;
      if (!entry.isReady()) return;
      synchronized (active) {
        if (active.contains(entry)) return;
        if (pending.contains(entry)) return;
        pending.add(entry);
      }
      schedule();
    }
  }

  /** A VideoRow shows a Video from the Safe in the Video-List */
  private class VideoRow extends SelfScrollableContainer implements Updatable {
    private View rowView;
    private AutoSizeText nameView;
    private AutoSizeText infoView;
    private ProgressBar progressView;
    private SafeAttachments.SafeEntry entry;
    /**
     * True while the bound entry is not ready. Each true state holds one ProgressDelay count,
     * which is given back by setRowSelected(false) or by resetRow.
     */
    private boolean selected = false;
    private BarButton checkButton;
    /**
     * Created by startThumbnail only when the entry has both a job and a progress counter. It is
     * cleared after delete, after restore, and by update once the entry is ready.
     */
    private ThumbnailLoader thumbLoader;
    private ImageFitView iconView;

    public VideoRow() {
      super(ActivityVideoList.this);
      rowView =
          ActivityVideoList.this
              .getLayoutInflater()
              .inflate(R.layout.activity_safe_video_list_line, this, false);
      addView(rowView);
      nameView = (AutoSizeText) findViewById(R.id.asvll_name);
      infoView = (AutoSizeText) findViewById(R.id.asvll_info);
      iconView = (ImageFitView) findViewById(R.id.asvll_icon);
      progressView = (ProgressBar) findViewById(R.id.asvll_progress);
      checkButton = (BarButton) findViewById(R.id.asvll_check);
      // one click-listener opens the entry from all parts of the row
      View.OnClickListener ocl =
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              openEntry(false);
            }
          };
      rowView.setOnClickListener(ocl);
      nameView.setOnClickListener(ocl);
      infoView.setOnClickListener(ocl);
      iconView.setOnClickListener(ocl);
      // pass the check state of the checkButton to the entry
      checkButton.setOnCheckedChangeListener(
          new BarButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(BarButton button, boolean checked) {
              if (entry != null) entry.setChecked(checked);
            }
          });
      buildMenu();
    }

    /**
     * Attaches a context menu to the name view and registers it with the activity's menu handler.
     * Each handler sets checkEnabled in its initializer, and the delete and undo handlers also
     * check isEnabled again in onClick before they act.
     */
    private void buildMenu() {
      ContextMenuBuilder menu =
          new ContextMenuBuilder(nameView, R.menu.activity_safe_video_list_line);
      ActivityVideoList.this.menuHandler.register(menu);
      // handle the delete-item
      menu.setHandler(
          R.id.menuItemFile_delete,
          new MenuClickListener() {
            {
              checkEnabled = true;
            }

            @Override
            public boolean isEnabled(MenuItem item) {
              return entry != null && !entry.deleted;
            }

            @Override
            public boolean onClick(MenuItem item) {
              if (!isEnabled(item)) return false;
              // The flag is set and the loader dropped before update, so update shows the deleted
              // icon instead of the thumbnail or progress.
              entry.deleted = true;
              entry.delete();
              thumbLoader = null;
              VideoRow.this.update();
              return true;
            }
          });
      // handle the UNdelete-item
      menu.setHandler(
          R.id.menuItemFile_undoDelete,
          new MenuClickListener() {
            {
              checkEnabled = true;
            }

            @Override
            public boolean isEnabled(MenuItem item) {
              return entry != null && entry.deleted;
            }

            @Override
            public boolean onClick(MenuItem item) {
              if (!isEnabled(item)) return false;
              entry.deleted = false;
              // restore gets the row view and a callback that clears the loader and redraws the
              // row.
              entry.restore(
                  rowView,
                  new Runnable() {
                    @Override
                    public void run() {
                      clearThumbnail();
                    }
                  });
              VideoRow.this.update();
              return true;
            }
          });
      // handle the move-item
      menu.setHandler(
          R.id.menuItem_move,
          new MenuClickListener() {
            {
              checkEnabled = true;
            }

            @Override
            public boolean isEnabled(MenuItem item) {
              return entry != null;
            }

            @Override
            public boolean onClick(MenuItem item) {
              // Selects this entry in the list and turns on move mode; the MoveModeInformer set in
              // onCreate allows moving at all times.
              selector.select(entry);
              videoList.setMoveMode(true);
              return true;
            }
          });
      // handle the details-view
      menu.setHandler(
          R.id.menuItem_attachmentDetails,
          new MenuClickListener() {
            {
              checkEnabled = true;
            }

            @Override
            public boolean isEnabled(MenuItem item) {
              return entry != null && entry.isReady();
            }

            @Override
            public boolean onClick(MenuItem item) {
              return openEntry(true);
            }
          });
    }

    /**
     * Gives back the previous entry's progress count when the row is rebound, so ProgressDelay's
     * count stays balanced.
     */
    private void resetRow() {
      if (selected) progressDelay.release();
      selected = false;
      nameView.setText(null);
      infoView.setText(null);
      iconView.setImageResource(R.drawable.img_attachment_video);
      progressView.setVisibility(View.GONE);
    }

    /**
     * Without a loader, both a job and a progress counter are needed to create one. With a loader,
     * only a job is needed. job.start is called on every update while the row is selected.
     */
    private void startThumbnail() {
      Job job = entry.job;
      ProgressCounter counter = entry.progress;
      if (thumbLoader == null) {
        if (job == null || counter == null) return;
        thumbLoader = new ThumbnailLoader(counter.getState(), progressView, infoView);
      } else {
        if (job == null) return;
      }
      job.start();
    }

    private void refreshRow() {
      update();
    }

    private void clearThumbnail() {
      thumbLoader = null;
      update();
    }

    public SafeAttachments.SafeEntry getEntry() {
      return entry;
    }

    /**
     * Returns early when the state is unchanged, so every acquire is matched by exactly one
     * release.
     */
    private void setRowSelected(boolean state) {
      if (selected == state) return;
      selected = state;
      if (selected) progressDelay.acquire();
      else progressDelay.release();
      progressView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches the session to the entry's document and stops if the session's document id did not
     * become that id. It then checks the video and finds the attachment on the current account.
     * Any failed step returns false and opens nothing; details chooses the details activity over
     * the viewer.
     */
    private boolean openEntry(boolean details) {
      if (entry == null || !entry.isReady()) return false;
      session.select(entry.getDocumentId(), null, 0, false, true);
      session.apply();
      if (!StringUtils.isEqual(session.documentId, entry.getDocumentId())) return false;
      // is there an attachment in the document?
      if (!attachmentQueue.hasVideo(account)) return false;
      NodePair np = attachmentQueue.findAttachment(account);
      if (np == null) return false;
      // open the attachment-view
      ActivityShowAnhang.ShowAttachmentRequest r = new ActivityShowAnhang.ShowAttachmentRequest();
      r.selected.set(entry.isMarked());
      Class<?> clx = details ? ActivityShowAnhangDetails.class : ActivityShowAnhang.class;
      ActivityVideoList.this.openActivityWithOptions(clx, np, r);
      return true;
    }

    /**
     * The reset comes before the refresh so the old entry's progress count is released first. The
     * enqueue loads the info and thumbnail for the new entry.
     */
    public void setEntry(SafeAttachments.SafeEntry newEntry) {
      entry = newEntry;
      resetRow();
      refreshRow();
      if (entry != null) attachmentQueue.enqueue(entry);
    }

    /**
     * The deleted icon takes precedence over the thumbnail. The row counts as selected while the
     * entry is not ready. When the entry becomes ready and a loader existed, its details are
     * cleared and it is enqueued again; enqueue skips it if it is already in the active list.
     */
    @Override
    public void update() {
      if (entry == null) return;
      nameView.setText(entry.getName());
      Bitmap thumb = entry.thumbnail;
      if (entry.deleted) {
        iconView.setImageResource(R.drawable.mist_v0);
      } else {
        if (thumb == null) {
          iconView.setImageResource(R.drawable.img_attachment_video);
        } else {
          iconView.setImageBitmap(thumb);
        }
      }
      checkButton.setChecked(entry.isChecked());
      setRowSelected(!entry.isReady());
      if (!selected) {
        // clear the thumbnail-loader
        if (thumbLoader != null) {
          thumbLoader = null;
          entry.setDetails(null);
          attachmentQueue.enqueue(entry);
        }
        infoView.setText(entry.getInfo());
      } else {
        startThumbnail();
        ThumbnailLoader loader = thumbLoader;
        if (loader != null) loader.update();
      }
    }
  }

  /**
   * Uses a single view type, so any VideoRow can be reused for any entry; bindView rebinds it
   * through setEntry.
   */
  private class VideoItemAdapter extends ItemAdapter<SafeAttachments.SafeEntry, VideoRow> {

    @Override
    protected SafeAttachments.SafeEntry getItem(VideoRow holder) {
      return holder.getEntry();
    }

    @Override
    protected void bindView(VideoRow holder, SafeAttachments.SafeEntry item) {
      holder.setEntry(item);
    }

    @Override
    protected VideoRow createView(SafeAttachments.SafeEntry item) {
      return new VideoRow();
    }

    @Override
    protected int getViewType(SafeAttachments.SafeEntry item) {
      return 0;
    }
  }

  private void initMenu() {
    super.loadMenu(R.menu.activity_safe_video_list);
    new ActionBarSetup().apply();
    menuHandler.setHandler(
        R.id.menuItem_selectFile,
        new MenuClickListener() {
          @Override
          public boolean onClick(MenuItem menuItem) {
            openFileSelect();
            return true;
          }
        });
    menuHandler.setHandler(
        R.id.menuItem_gallery,
        new MenuClickListener() {
          @Override
          public boolean onClick(MenuItem menuItem) {
            pickFromGallery();
            return true;
          }
        });
    menuHandler.setHandler(
        R.id.menuItem_browse,
        new MenuClickListener() {
          @Override
          public boolean onClick(MenuItem menuItem) {
            ActivityAttachBrowser.BrowseRequest request = new ActivityAttachBrowser.BrowseRequest();
            request.allowFolders.set(false);
            request.filesOnly.set(true);
            request.mediaType.set(2);
            // A regular expression that accepts any video MIME type or application/octet-stream
            // with any suffix.
            request.mimePattern.set("video/.*|application/octet-stream.*");
            request.emptyMessage.set(R.string.aab_msg_noVideo);
            ActivityVideoList.this.new AttachBrowserStarter().start(null, request, null);
            return true;
          }
        });
    menuHandler.setHandler(
        R.id.menuItem_record,
        new MenuClickListener() {
          @Override
          public boolean onClick(MenuItem menuItem) {
            startVideoCapture();
            return true;
          }
        });
    menuHandler.setHandler(
        R.id.menuItem_settings,
        new MenuClickListener() {
          @Override
          public boolean onClick(MenuItem menuItem) {
            ActivityVideoList.this.openActivity(ActivityVideoSettings.class, null);
            return true;
          }
        });
  }

  /**
   * The captured file is attached with deleteSource and withThumbnail both true.
   */
  private boolean openTempFileIfReadable() {
    if (tempFile == null) return false;
    if (!tempFile.exists() || !tempFile.canRead()) return false;
    attachFiles(new String[] {tempFile.getAbsolutePath()}, true, true);
    return true;
  }

  /**
   * createTempUri(2) gives an .mp4 file, since every type other than 1 gets that suffix. The
   * result comes back as request 101; a start failure is only logged.
   */
  private void startVideoCapture() {
    Uri destinationUri = createTempUri(2);
    if (destinationUri == null) return;
    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, destinationUri);
    try {
      startActivityForResult(intent, 101);
    } catch (Exception ex) {
      Log2.warn("parole", "capture", ex);
    }
  }

  /**
   * The result comes back as request 110; if no activity can handle the pick, a toast is shown
   * instead.
   */
  private void pickFromGallery() {
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    intent.setType("video/*");
    try {
      startActivityForResult(intent, 110);
    } catch (Exception ex) {
      Toast.makeText(getDialogContext(), R.string.aa_msg_NoGalleryFound, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Pauses loading. If no session is active, the document id saved in the video preferences is
   * reopened, unless none is stored.
   */
  @Override
  protected void onClosing() {
    super.onClosing();
    // pause the attachment-Queue
    attachmentQueue.pause();
    if (session.isActive()) return;
    // reopen the stored video document
    String documentId = Prefs.AppSettings.videoDocumentId.get();
    if (documentId == null) return;
    session.select(documentId, null, 0, false, false);
    session.apply();
  }

  @Override
  protected void updateTitle() {
    setTitle(R.string.app_label);
  }

  protected void openFileSelect() {
    ActivityFileSelect.SelectRequest r = new ActivityFileSelect.SelectRequest();
    r.startPath.set(Prefs.AppSettings.videoFolder.get());
    r.filterNr.set(2);
    r.rootPath.set("/");
    startRequest(1211, r);
  }

  /**
   * A handled case returns early only when an attach was started. Otherwise control falls through
   * to super: for example, a capture with RESULT_OK whose temp file is unreadable still reaches
   * super. Request 1211 always reaches super.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 101:
        if (resultCode == RESULT_OK) {
          Toast.makeText(this, R.string.anhang_Image, Toast.LENGTH_LONG).show();
          if (openTempFileIfReadable()) return;
        }
        break;
      case 110:
        if (resultCode == RESULT_OK && data != null) {
          Uri uri = data.getData();
          if (attachFromUri(uri, true)) return;
        }
        break;
      case 1211:
        if (resultCode == RESULT_OK) {
          ActivityFileSelect.SelectionResult res = new ActivityFileSelect.SelectionResult();
          res.read(data);
          if (res.valid) attachSelected(res);
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    goBack();
  }

  /**
   * appState is started before the layout, and the safe is opened before the adapter is given it
   * as its list. initMenu runs last, once the list and selector exist.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    appState.ensureStarted();
    setContentView(R.layout.activity_safe_video_list);
    safe = SafeAttachments.open(getDialogContext());
    if (!appState.canGoHome()) getMenuTitleBar().setHomeVisible(false);
    // Sixteen density-independent pixels converted to pixels; for example, density 2.0 gives 32 px
    // of left padding.
    float dp16 = 16 * getResources().getDisplayMetrics().density;
    videoList = (LazyListView) findViewById(R.id.asvl_videoList);
    // The unit size is limited to the range 25 to 150, allowing non-integer values, and starts at
    // the saved preference value.
    unitResizer = new ListUnitResizer(this, videoList, 25, 150, true, dp16);
    unitResizer.setZoomStep(1.2f);
    unitResizer.setUnitSize(Prefs.AppSettings.videoUnitSize.get());
    videoList.setUnitResizer(unitResizer);
    videoList.setMoveModeInformer(
        new LazyListView.MoveModeInformer() {
          @Override
          public boolean canMove(boolean active) {
            return true;
          }

          @Override
          public void onMoveMode(boolean active) {
            // do nothing
          }
        });
    selector =
        videoList.new ItemSelector() {
          @Override
          public boolean canSelect(Object item) {
            return true;
          }
        };
    videoList.setSelector(selector);
    itemAdapter = new VideoItemAdapter();
    videoList.setItems(itemAdapter);
    // The safe itself serves as the adapter's backing list.
    itemAdapter.setList(safe);
    initMenu();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    safe.close();
  }

  /**
   * When finishing, the queue is stopped, the order currently shown in the adapter is written back
   * to the safe, and the safe is saved. Otherwise the queue is only paused so onResume can
   * continue it.
   */
  @Override
  protected void onPause() {
    super.onPause();
    if (isFinishing()) {
      attachmentQueue.stop(false);
      safe.setOrder(itemAdapter.getList());
      safe.save();
    } else {
      attachmentQueue.pause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (session.isActive()) account.refresh();
    Prefs.AppSettings.lastScreen.set(10);
    // The queue stays paused unless an account is open.
    if (account != null && account.isOpen()) attachmentQueue.resume();
  }

  /**
   * Uses the external cache directory, falling back to the internal cache. Type 1 gives a .jpg
   * suffix and every other type .mp4. The FileProvider authority string must match the provider
   * declared for the app. On failure, the error is logged, a toast is shown and null is returned;
   * tempFile may already be set if only getUriForFile failed.
   */
  private Uri createTempUri(int targetType) {
    File targetDir = getExternalCacheDir();
    if (targetDir == null) targetDir = getCacheDir();
    String suffix = ".mp4";
    if (targetType == 1) {
      suffix = ".jpg";
    }
    try {
      tempFile = File.createTempFile("Temp", suffix, targetDir);
      return FileProvider.getUriForFile(this, "com.JalnoVo.TreeData", tempFile);
    } catch (Exception ex) {
      Log2.error("parole", "tempFile", ex);
      Toast.makeText(this, R.string.anhang_msg_notempdir, Toast.LENGTH_LONG).show();
    }
    return null;
  }

  /**
   * When the viewer returns a NodePair, the item's hash is recorded as played for the current
   * document, and any failure there is ignored. Closing either viewer refreshes the list, and
   * super is always called afterwards.
   */
  @Override
  protected void handleResult(ActivityResult result) {
    if (result.activityClass == ActivityShowAnhang.class) {
      if (result.data instanceof NodePair) {
        NodePair np = (NodePair) result.data;
        try {
          int hash = AttachmentIndex.hashOf(np.item);
          safe.setPlayed(session.documentId, hash);
          progressDelay.fire();
        } catch (Exception ex) {
          // ignore problem
        }
      }
      videoList.refresh();
    }
    // Check if the DetailedView has been closed
    if (result.activityClass == ActivityShowAnhangDetails.class) {
      videoList.refresh();
    }
    super.handleResult(result);
  }

  /**
   * Empty or null input does nothing. withThumbnail is passed through to attach.
   */
  private void attachFiles(
      final String[] sourceFiles, final boolean deleteSource, final boolean withThumbnail) {
    if (sourceFiles == null || sourceFiles.length < 1) return;
    AttachmentBackgroundTask bgt =
        new AttachmentBackgroundTask(menuHandler, R.string.task_attachFile) {
          private File file;
          private AttachmentTask task;

          @Override
          protected Knoten getNode() {
            return task == null ? null : task.getNode();
          }

          @Override
          protected TaskResult currentResult() {
            TaskHandle handle = getNode();
            if (handle == null) return null;
            return handle.getResult();
          }

          // The total is first set to the number of paths and then to the number of existing
          // files; for example, 3 paths with one missing give a total of 2. Each file gets its own
          // AttachmentTask, and the entry is given this task's progress and job so its row can
          // show progress.
          @Override
          protected void doWork() throws Exception {
            ProgressCounter mainCounter = new ProgressCounter();
            mainCounter.setTotal(sourceFiles.length, (byte) 0);
            // allocate SafeEntries for all existing files
            ArrayList<SafeAttachments.SafeEntry> files = new ArrayList<SafeAttachments.SafeEntry>();
            for (int i = 0; i < sourceFiles.length; i++) {
              File dataFile = new File(sourceFiles[i]);
              if (!dataFile.exists()) continue;
              files.add(safe.addFile(dataFile));
            }
            mainCounter.setTotal(files.size(), (byte) 0);
            if (files.size() < 1) return;
            // attach the files one by one
            for (SafeAttachments.SafeEntry entry : files) {
              file = entry.getFile();
              task = new AttachmentTask(attachmentQueue);
              mainCounter.setLabel(entry.getName());
              entry.setProgress(progress);
              entry.job = this;

              boolean ok;
              try {
                ok = super.attach(file, deleteSource, withThumbnail);
              } catch (Throwable th) {
                task.abort();
                safe.remove(entry);
                entry.setProgress(null);
                throw th;
              }
              // A false result aborts the task and removes the entry from the safe, so no empty
              // row is left behind.
              if (ok) task.complete(entry);
              else {
                task.abort();
                safe.remove(entry);
              }
              entry.setProgress(null);
              mainCounter.advance(1L);
              // Refreshes the list after each file, so finished rows appear before the whole batch
              // is done.
              progressDelay.fire();
            }
          }
        };
    bgt.start();
  }

  /**
   * The last folder is remembered before attaching, and the selected source files are kept
   * (deleteSource false).
   */
  private void attachSelected(ActivityFileSelect.SelectionResult res) {
    if (res == null) return;
    String[] names = res.selectedPaths.get();
    if (names == null || names.length < 1) return;
    Prefs.AppSettings.videoFolder.set(res.lastPath.get());
    attachFiles(names, false, true);
  }

  /**
   * Only files whose detected type is Video are attached. No row, an unreadable path or a null path
   * gives false.
   */
  private boolean attachFromUri(Uri pictureUri, boolean deleteSource) {
    // The DATA column holds the file-system path for the content URI.
    String[] projection = {MediaStore.Images.Media.DATA};
    Cursor cursor =
        getContentResolver()
            .query(
                pictureUri,
                projection,
                null,
                null,
                null);
    if (cursor == null) return false;
    String path = null;
    try {
      int column = cursor.getColumnIndex(projection[0]);
      // getColumnIndex returns -1 when the provider has no such column, which leaves path null and
      // makes the method return false.
      if (cursor.moveToFirst() && column >= 0) path = cursor.getString(column);
    } finally {
      cursor.close();
    }
    if (path == null) return false;
    File dataFile = new File(path);
    if (!dataFile.exists() || !dataFile.canRead()) return false;
    String[] names = {dataFile.getAbsolutePath()};
    AttachmentType aType = AttachmentTypeDetector.detect(dataFile);
    if (aType != AttachmentType.Video) return false;
    attachFiles(names, false, deleteSource);
    return true;
  }
}
