/*
 * Shows the stored file list in a lazy list view and lets the user pick, add, mark or delete
 * files. A chosen file is opened in the session, handed back to the caller as a result intent, or
 * bound to a home screen widget. onCreate loads the FileList, creates the select and remove item
 * handlers, builds the menu and parses the launch intent, which may add an entry and finish at
 * once. onResume re-reads and refreshes the list, and onPause commits and saves it. Each line is a
 * FileLineView bound by FileAdapter, and marks set on lines become disk deletions only in
 * onBackPressed.
 */
package com.JalnoVo.Parole.Android.File;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.JalnoVo.Android.Tools.AsyncLoader;
import com.JalnoVo.Android.Tools.ContextMenuBuilder;
import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Android.Tools.ItemHandler;
import com.JalnoVo.Android.Tools.MenuClickListener;
import com.JalnoVo.Android.Tools.StatusTimer;
import com.JalnoVo.Android.Widget.AutoSizeText;
import com.JalnoVo.Android.Widget.FadingEdge;
import com.JalnoVo.Android.Widget.ImageFitView;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Android.Widget.MoveAware;
import com.JalnoVo.Android.Widget.SelfScrollableContainer;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.Android.Sync.SyncService;
import com.JalnoVo.Parole.Android.widget.WidgetFiles;
import com.JalnoVo.Parole.Android.widget.WidgetUpdater;
import com.JalnoVo.Parole.storage.files.FileFilters;
import com.JalnoVo.Parole.storage.files.FileRequests.LaunchData;
import com.JalnoVo.Parole.storage.files.FileRequests.ReturnData;
import com.JalnoVo.TreeData.R;
import core.base.time.TimeStamp;
import core.tools.text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * An activity to display the file list
 * and to select a file from it
 */
public class ActivityChangeFile extends ActivityFileSupport {
	
	/**
	 * Loaded in onCreate and shared by the menu actions, both item handlers and the adapter. It is
	 * committed and saved on every pause and when a launch request is already done.
	 */
	FileList fileList;
	/**
	 * Set by a launch request or by the widget configure action. When true, a selected file is
	 * stored for appWidgetId instead of being opened.
	 */
	boolean widgetConfig;
	/**
	 * Stays invalid unless the configure intent carries an id. While it is invalid in widget mode,
	 * line clicks and selections are ignored.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	// if not set, the calling activity expects a path string when the activity finishes
	boolean returnResult = true;
	
	/**
	 * Created in onCreate and attached to listView again on each resume.
	 */
	private FileAdapter adapter;
	private LazyListView listView;
	/**
	 * Read in onResume from the sync service mode, where 1 turns it on. It chooses between the
	 * sync and server icons on each line and sets the extra right padding.
	 */
	private boolean syncEnabled;

	@Override
	protected boolean usesToolbar() {
		return false;
	}

	@Override
	protected boolean usesDrawer() {
		return false;
	}

	@Override
	protected boolean usesBackButton() {
		return false;
	}

	/**
	 * Loads the menu resource and binds a handler to each item. The cleanup flag is read once
	 * here, and initMenu runs only from onCreate, so a preference change takes effect only when
	 * the activity is created again.
	 */
	private void initMenu() {
		super.loadMenu(R.menu.activity_change_file);
		new ActionBarSetup().apply();		

		// select file, use a file anywhere on the phone
		this.menuHandler.setHandler(R.id.menuItem_search, new MenuClickListener () {
			@Override
			public boolean onClick(MenuItem item) {
				// Opens the file browser at the directory of the current list entry, rooted at the
				// file system root, with single selection. The result comes back in
				// onActivityResult under request code 1211.
				ActivityFileSelect.SelectRequest rq = new ActivityFileSelect.SelectRequest();
				rq.startPath.set(getCurrentDir().path);
				rq.rootPath.set("/");
				rq.filterNr.set(1);
				rq.multiSelect.set(Boolean.FALSE);
				rq.allowInternal.set(Boolean.TRUE);
				startRequest(1211, rq);
				return true;
			}});
	
		this.menuHandler.setHandler(R.id.menuItem_add, new MenuClickListener () {
			@Override
			public boolean onClick(MenuItem item) {
				// This item and the token item start requests with no data. onActivityResult reads
				// both results as ReturnData and passes the path to returnPath.
				startRequest(1218, null);
				return true;
			}});
		
		this.menuHandler.setHandler(R.id.menuItem_useToken, new MenuClickListener () {
			@Override
			public boolean onClick(MenuItem item) {
				startRequest(1217, null);
				return true;
			}});

		// Captured once and used by the isVisible overrides of both cleanup items below.
		final boolean cleanupAllowed = prefs.isFileCleanupEnabled();
		
		this.menuHandler.setHandler(R.id.menuItem_deleteAll, new MenuClickListener () {
			{
				checkVisible = true;
			}
			@Override
			public boolean isVisible(MenuItem item) {
				return cleanupAllowed;
			}
			@Override
			public boolean onClick(MenuItem item) {
				deleteAllFiles();
				return true;
			}});
		
		this.menuHandler.setHandler(R.id.menuItem_filesClean, new MenuClickListener () {
			{
				checkVisible = true;
			}
			@Override
			public boolean isVisible(MenuItem item) {
				return cleanupAllowed;
			}
			@Override
			public boolean onClick(MenuItem item) {
				removeStale();
				return true;
			}});

		this.menuHandler.setHandler(R.id.menuItem_useQR, new MenuClickListener () {
			{
				checkVisible = true;
			}
			@Override
			public boolean isVisible(MenuItem item) {
				// Reads the preference inside isVisible instead of capturing it once like the
				// cleanup flag.
				return prefs.isQrEnabled();
			}
			@Override
			public boolean onClick(MenuItem item) {
				openActivity(ActivityScanQR.class, null);
				return true;
			}});
	}

	/**
	 * The handlers are created for their effect on the shared ItemHandlers entries. The references
	 * are not kept.
	 */
	private void initSelectors() {
	    new SelectFileHandler(ItemHandlers.selectHandler, this);
	    new RemoveFileHandler(ItemHandlers.deleteHandler, this);
	}

	/**
	 * Collects every entry that is not type 3, plus type 3 entries that carry an error, then
	 * removes them with one removeAll call. Collecting first avoids changing fileList while it is
	 * being iterated. For example, a type 3 entry without error, a type 3 entry with an error and
	 * a type 2 entry leave only the first.
	 */
	private void removeStale() {
		// remove all stale files from the list
		List<FileItem> stale = new ArrayList<>();
		for (FileItem item : this.fileList) {
			if (item.getType() == 3) {
				// only kept when there is no error
				if (item.getError() != null)
					stale.add(item);
				continue;
			} 
			stale.add(item);
		}
		// With nothing collected, the list is left untouched.
		if (stale.size() < 1)
			return;
		this.fileList.removeAll(stale);
	}

	/**
	 * Deletes every file that the storedFiles filter accepts in the storage directory, then resets
	 * each list entry and prunes the list. A null or empty listing returns before any entry is
	 * reset.
	 */
	private void deleteAllFiles() {
		File[] files = storage.getDirectory().listFiles(FileFilters.storedFiles);
		if (files == null || files.length < 1)
			return;
		for (File file : files)
			file.delete();
		// reset file items showing state
		for (FileItem file : this.fileList)
			file.reset();
		// Runs after the resets, so removeStale judges each entry by its state once the files are
		// gone.
		this.removeStale();
	}

	/**
	 * Deletes from disk each entry marked as deleted, and drops from the list only the entries
	 * whose delete succeeded. An entry whose file could not be deleted stays listed and keeps its
	 * mark.
	 */
	private void deleteMarkedFiles() {
		
		if (this.fileList == null)
			return;
		
		List<FileItem> deleted = new ArrayList<>();
		for (FileItem file : this.fileList) {
			if (!file.isDeleted())
				continue;
			if (new File(file.getPath()).delete())
				deleted.add(file);
		}
		if (deleted.size() < 1)
			return;
		
		// The count picks the plural form and also fills the mask. For example, two deleted files
		// give the plural form with 2 as its argument.
		String msgMask = getResources().getQuantityString(R.plurals.acf_deletedMask, deleted.size(), deleted.size());
		Toast.makeText(this, msgMask, Toast.LENGTH_LONG).show();
		
		this.fileList.removeAll(deleted);
	}

	/**
	 * Falls back to the empty location when the list has no current entry.
	 */
	private FileLocation getCurrentDir() {
		FileItem item = this.fileList.getCurrent();
		if (item != null)
			return item.getLocation();
		return FileLocation.empty();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_file);

		// Loaded before the handlers and the menu are set up, because both use fileList.
		this.fileList = FileList.load(this);
		FileLocation.init(this);

		/* create handlers */
		this.initSelectors();
		
		/* init Menu */
		this.initMenu();

		/* start sync */
		SyncService.instance.attach(this);
		SyncService.instance.start();
		
		/* parse request */
		Intent intent = this.getIntent();
		// A valid launch request adds its path to the list and can switch widget mode or the
		// result form. With done set, the list is saved and the activity ends before any view is
		// set up, which is why onResume checks isFinishing before it touches listView.
		LaunchData rq = new LaunchData();
		rq.read(intent);
		if (rq.valid) {
			this.fileList.addEntry(rq.path.get(), rq.label.get(), rq.attached.get());
			this.widgetConfig = rq.widgetConfig.get();
			this.returnResult = rq.returnResult.get();
			if (rq.done.get()) {
				// done: save and finish
				this.persistFileList();
				this.finish();
				return;
			}	
		}
		
		// The standard widget configure action turns on widget mode. The id stays invalid when the
		// intent has no extras or no id.
		if (StringUtils.isEqual(intent.getAction(), AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)) {
			this.widgetConfig = true;
			Bundle extras = intent.getExtras();
			if (extras != null)
				this.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		// This action opens the given path directly only when the entry is available and of type
		// 3. In every other case the list is shown as usual.
		if (StringUtils.isEqual(intent.getAction(), "com.JalnoVo.Parole.Action.SelectFile")) {
			// open the requested file directly if it is available
			Log.i("parole", "Selected file");
			String path = intent.getStringExtra("ExtraFilePath");
			if (path != null) {
				Log.i("parole", "open path " + path);
				FileItem item = new FileItem(false, path);
				if (item.isAvailable() == true && item.getType() == 3) {
					session.open(path, null, 0, false, true);
					// returnPath adds the path to the list and finishes, so no list view is
					// created on this path.
					this.returnPath(path, null);
					return;
				}
			}
		}
		
		this.listView = (LazyListView) this.findViewById(R.id.tpr_list);
		this.listView.setItemSize(Prefs.AppSettings.itemSize.get());
		// Passes 20 and 200 as the minimum and maximum item size. The UnitResizer below writes
		// each change back to the settings.
		this.listView.setUnitResizer(new UnitResizer(this.listView, 20, 200, true));

		// Display all stored files
		this.adapter = new FileAdapter();
		this.adapter.setList(this.fileList);
		
		new TitleIcon().setIcon(R.drawable.btn_switchfile);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.isFinishing())
			return;
		this.syncEnabled = SyncService.instance.mode.get() == 1;
		this.listView.setItems(this.adapter);
		// documents opened or master copies made while this list was in the background
		this.fileList.readStored();
		this.fileList.refresh();
		this.listView.refresh();
		// Redraws the list again 100 ms after the refresh.
		this.listView.postInvalidateDelayed(100);
		// The padding depends on syncEnabled, so it is recomputed after the mode has been read
		// above.
		this.updatePadding();
		if (session.storageRequired)
			this.checkStoragePermission();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.persistFileList();
	}

	/**
	 * Has three outcomes. If the permission is granted, nothing happens. After an earlier denial,
	 * an explaining dialog is built whose OK asks again. Otherwise the request is made at once.
	 * permissionAsked is set before the check in every path that passes the first test.
	 */
	private void checkStoragePermission() {
		if (!session.storageRequired)
			return;
		session.permissionAsked = true;
		
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
				== PackageManager.PERMISSION_GRANTED) {
			// already granted: nothing to ask
			return;
			
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// we were denied permission before
			new AsyncLoader<Dialog>(this.menuHandler) {
				@Override
				public Dialog create() {
					return builder().setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestWritePermission();
					}})
					.setNegativeButton(android.R.string.cancel, null)
					.setMessage(R.string.per_file)
					.setTitle(R.string.per_fileTitle)
					.create();
				}
				@Override
				public void onLoaded(Dialog d) {
				}
				}.execute();
			return;
		} else {
			this.requestWritePermission();
		}
	}

	private void requestWritePermission() {
		// The answer arrives in onRequestPermissionsResult, which looks only at the first grant
		// result.
		ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9832);
	}
 
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {		
		// An empty result array, which Android passes when the request is interrupted, is ignored.
		if (grantResults == null || grantResults.length < 1)
			return;
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// got the permission; close
			this.finish();
		}
	}
	
 	/**
 	 * commit runs before save. Both run on every pause and on a launch request that is already
 	 * done.
 	 */
 	private void persistFileList() {
		this.fileList.commit();
		this.fileList.save();
	}

	@Override
	public void onBackPressed() {
		// Marked files are deleted before the base class handles back. When that finishes the
		// activity, onPause saves the list without them.
		this.deleteMarkedFiles();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1217 and 1218 with an accepted result return early. Code 1211 and every other case
		// still reach the base class call at the end.
		if (requestCode == 1211) {
			if (resultCode == RESULT_OK) {
				ActivityFileSelect.SelectionResult rs = new ActivityFileSelect.SelectionResult();
				rs.read(data);
				if (rs.valid == true) {
					String[] array = rs.selectedPaths.get();
					// Every selected path joins the list with the flag true, but only the first
					// path is returned.
					if (array != null && array.length >= 1) {
						// at least one file
						for (int i = 0; i < array.length; i++)
							this.fileList.add(true, array[i]);
						String path = array[0];
						this.returnPath(path, null);
					}
				}
			}
			
		} else if (requestCode == 1217 
				|| requestCode == 1218) {
			// Result code 2 is accepted like RESULT_OK. A result without a path is dropped without
			// reaching the base class.
			if (resultCode == RESULT_OK || resultCode == 2) {
				ReturnData rd = new ReturnData();
				rd.read(data);
				String path = rd.path.get();
				if (path == null)
					return;
				this.returnPath(path, rd.type.get());
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Adds the path to the list, then either hands it back or opens it, and always finishes. When
	 * returnResult is false, the caller gets result code 3 with a ReturnData intent. Otherwise the
	 * file is opened unless it equals the current session path while ParoleActivity.pending is
	 * set.
	 */
	final void returnPath(String path, String type) {
		// the document created, found or opened here joins the list
		this.fileList.add(false, path);
		if (this.returnResult == false) {
			ReturnData rd = new ReturnData();
			rd.path.set(path);
			rd.type.set(type);
			Intent data = new Intent();
			rd.writeIntent(data);
			setResult(3, data);
		} else if (!StringUtils.isEqual(path, session.currentPath) 
				|| ParoleActivity.pending == null) {
			// open the file unless it is already the current one
			this.openFile(path, type);
		}
		this.finish();
	}
	
	/**
	 * With sync on, the right scroll padding is 0.7 of the scaled item size, so a scaled size of
	 * 100 gives 70. With sync off, the padding is zero.
	 */
	final void updatePadding() {
		float padding = this.syncEnabled 
				? this.listView.getScaleItemSize() * 0.7f
				: 0;
		this.listView.setScrollPadding(new RectF(0, 0, padding, 0));
	}
	
	/**
	 * Stores the file for appWidgetId, saves the widget files and updates that widget. It then
	 * returns RESULT_OK with the id in EXTRA_APPWIDGET_ID, as the widget configure flow requires.
	 */
	private void selectForWidget(FileItem file) {
		Context context = this.getDialogContext();
		WidgetFiles.get(context).put(this.appWidgetId, file);
		WidgetFiles.save();
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		WidgetUpdater.update(context, mgr, this.appWidgetId);
		Intent data = new Intent();
		data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
		setResult(RESULT_OK, data);
		this.finish();
	}

	/**
	 * Uses a single view type. Each line is a new FileLineView, and the item is read back from the
	 * file bound to that view.
	 */
	private class FileAdapter extends ItemAdapter<FileItem, FileLineView> {

		@Override
		protected FileItem getItem(FileLineView view) {
			return view.getFile();
		}
		
		@Override
		protected void bindView(final FileLineView view, final FileItem file) {
			view.setFile(file);
		}
		
		@Override
		protected FileLineView createView(FileItem file) {
			return new FileLineView();
		}

		@Override
		protected int getViewType(FileItem item) {
			return 0;
		}
	}

	/*
	 * A line item for a ListView
	 * Displays file properties:
	 * Name, path, error message, icon
	 */
	private class FileLineView extends SelfScrollableContainer implements MoveAware {

		private FileItem file;
		private AutoSizeText nameView;
		private AutoSizeText errorView;
		private AutoSizeText pathView;
		private AutoSizeText dirView;
		
		private ImageFitView syncIcon;
		private ImageFitView masterIcon;
		private ImageFitView relationIcon;
		private ImageFitView mailIcon;
		private ImageFitView serverIcon;
		private ImageFitView quickAttachIcon;
		private ImageFitView checkIcon;
		
		private FadingEdge fadeEdge;
		/**
		 * Set through setTime. When it is null, the dir text shows nothing.
		 */
		private TimeStamp time;
		/**
		 * Created lazily on the first valid time and kept for the life of the line.
		 */
		private StatusTimer timer;
		/**
		 * Inflated with attachToRoot false, then added to this container in the constructor.
		 */
		private View lineView = getLayoutInflater().inflate(R.layout.parole_file_line, this, false);
		private ColorStateList normalColor;
		private ColorStateList errorColor;
		private ColorStateList missingColor;
				
		public FileLineView() {
			super(ActivityChangeFile.this);
						
			this.addView(this.lineView);
			
			this.nameView = (AutoSizeText) this.findViewById(R.id.fl_name);
			this.dirView = (AutoSizeText) this.findViewById(R.id.fl_dir);
			this.pathView = (AutoSizeText) this.findViewById(R.id.fl_path);
			this.checkIcon = (ImageFitView) this.findViewById(R.id.fl_wegdamit);
			this.errorView = (AutoSizeText) this.findViewById(R.id.fl_error);
			this.syncIcon = (ImageFitView) this.findViewById(R.id.fl_sync_include);
			this.masterIcon = (ImageFitView) this.findViewById(R.id.fl_isMaster);
			this.relationIcon = (ImageFitView) this.findViewById(R.id.fl_masterRelation);
			this.mailIcon = (ImageFitView) this.findViewById(R.id.fl_isMail);
			this.serverIcon = (ImageFitView) this.findViewById(R.id.fl_isOnServer);
			this.quickAttachIcon = (ImageFitView) this.findViewById(R.id.fl_isQuickAttach);
			this.fadeEdge = (FadingEdge) this.findViewById(R.id.fl_fadeDistance);
			
			// a click on the name or the line hands the file to the select handler
			OnClickListener open = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (widgetConfig && appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
						return;
					ItemHandlers.selectHandler.onItemSelected(FileLineView.this, FileLineView.this.file);
				}};
			this.nameView.setOnClickListener(open);
			this.lineView.setOnClickListener(open);
			// open the directory from the path click
			this.dirView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openDirectory();
				}});
			this.pathView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openDirectory();
				}});
			// The check icon toggles the mark. A marked line is unmarked here directly, while an
			// unmarked one goes through the delete handler, which marks it and refreshes the list.
			this.checkIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (file == null)
						return;
					if (file.isDeleted()) {
						file.setDeleted(false);
						updateActions();
					} else {
						ItemHandlers.deleteHandler.onItemSelected(FileLineView.this, file);
					}
				}});
			// Writes the checked state straight into the file. No list refresh follows.
			this.syncIcon.setOnCheckedChangeListener(new ImageFitView.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(ImageFitView view, boolean state) {
					if (file == null)
						return;
					file.setSyncIncluded(state);
				}});
			// Only a relation of 1 can be cleared by a click. It is set to 0 and the icon level
			// follows.
			this.relationIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (file == null)
						return;
					if (file.getRelation() != 1)
						return;
					file.setRelation((byte) 0);
					relationIcon.getDrawable().setLevel(0);
				}});
			
			// Passes the line itself, not its file, to the list's long click handler.
			OnLongClickListener longClick = new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return LazyListView.longClickHandler.onItemSelected(FileLineView.this, FileLineView.this);
				}};
			this.findViewById(R.id.fl_scrollContent).setOnLongClickListener(longClick);
			this.dirView.setOnLongClickListener(longClick);
			
			// get theme color for this view
			TypedArray ta = this.getContext().obtainStyledAttributes(R.styleable.ParoleFileLine);
			this.normalColor = ta.getColorStateList(0);
			ta.recycle();
			Resources res = getResources();

			if (this.normalColor == null) {
				// fallback, use the current colors of the name
				this.normalColor = this.nameView.getTextColors();
			}
			this.errorColor = res.getColorStateList(R.color.parole_file_line_name_textcolor_error);
			this.missingColor = res.getColorStateList(R.color.parole_file_line_name_textcolor_missing);

			this.initFileMenu();
		}

		/**
		 * Attaches a context menu to the name view and registers it with the activity's menu
		 * handler. Each item's isVisible reads the bound file at the time it is asked.
		 */
		private void initFileMenu() {
			ContextMenuBuilder menu = new ContextMenuBuilder(nameView, R.menu.parole_file_line);
			menuHandler.register(menu);
			
			menu.setHandler(R.id.menuItemFile_remove, new MenuClickListener () {
				{
					checkVisible = true;
				}
				@Override
				public boolean isVisible(MenuItem item) {
					if (file == null || !file.editable)
						return false;
					// the currently open file cannot be removed
					if (StringUtils.isEqual(session.currentPath, file.getPath()))
						return false;
					// master files cannot be removed
					if (file.isMasterFile())
						return false;
					return true;
				}
				@Override
				public boolean onClick(MenuItem item) {
					return ItemHandlers.deleteHandler.onItemSelected(FileLineView.this, file);
				}});
			
			menu.setHandler(R.id.menuItemFile_delete, new MenuClickListener () {
				{
					checkVisible = true;
				}
				@Override
				public boolean isVisible(MenuItem item) {
					if (file == null || !file.editable)
						return false;
					// the currently open file cannot be removed
					if (StringUtils.isEqual(session.currentPath, file.getPath()))
						return false;
					// Delete needs status 0 or 3, no existing mark, a non-master file and a path
					// other than the open one. The click only sets the mark, and the disk delete
					// waits for back.
					byte type = file.getStatus();
					if (file.isDeleted())
						return false;
					if (file.isMasterFile())
						return false;
					if (type != 0 && type != 3)
						return false;
					return true;
				}
				@Override
				public boolean onClick(MenuItem item) {
					if (file == null)
						return false;
					file.setDeleted(true);
					updateActions();
					return true;
				}});
			
			menu.setHandler(R.id.menuItemFile_undoDelete, new MenuClickListener () {
				{
					checkVisible = true;
				}
				@Override
				public boolean isVisible(MenuItem item) {
					if (file == null || !file.isDeleted())
						return false;
					return true;
				}
				@Override
				public boolean onClick(MenuItem item) {
					if (file == null)
						return false;
					file.setDeleted(false);
					updateActions();
					return true;
				}});
			
			// Rename is offered for editable, unmarked files with status 0 or 3. Unlike delete, it
			// does not exclude the open file or master files.
			menu.setHandler(R.id.menuItemFile_rename, new MenuClickListener () {
				{
					checkVisible = true;
				}
				@Override
				public boolean isVisible(MenuItem item) {
					if (file == null || !file.editable)
						return false;
					if (file.isDeleted())
						return false;
					byte type = file.getStatus();
					if (type != 0 && type != 3)
						return false;
					return true;
				}
				@Override
				public boolean onClick(MenuItem item) {
					if (file == null)
						return false;
					return new AsyncLoader<RenameDialog>(menuHandler) {
						@Override
						public void onLoaded(RenameDialog arg) {
							// Rebinds the line so that it shows the file's data again.
							bindData();
					}
						@Override
						public RenameDialog create() {
							return new RenameDialog(file);
					}}.execute();
				}});
		}

		private String getFileName() {
			return this.file.getName();
		}

		/**
		 * Returns null, which clears the dir text, when no time is set or no timer exists yet.
		 */
		private String getTimeText() {
	 		if (this.time == null || this.timer == null)
	 			return null;
	 		return this.timer.format(this.time);
		}

		/*
		 * Show the check icon unless the file
		 * - has no error
		 * - is downloaded
		 * - is not marked as deleted
		 */
		private void updateActions() {
			// Level 1 of the check icon shows a mark and level 0 none. The name color is the error
			// color first, then the missing color for type 2 or read-only files, else the normal
			// color. For example, a type 2 file without an error gets the missing color with the
			// check icon visible.
			if (this.file == null)
				return;

			boolean isDownloaded = this.file.getType() != 2;
			boolean hasError = this.file.getError() != null;
			boolean readOnly = this.file.isReadOnly();
			boolean attached = !hasError && isDownloaded && !this.file.isDeleted();

			this.checkIcon.getDrawable().setLevel(this.file.isDeleted() ? 1 : 0);
			this.checkIcon.setVisibility(attached ? View.GONE : View.VISIBLE);
			this.nameView.setTextColor(this.pickTextColor(hasError, isDownloaded, readOnly));
			
			this.requestLayout();
			this.checkIcon.invalidate();
		}

		/**
		 * Fills every view from the bound file. A null file leaves the line as it is.
		 */
		private void bindData() {
			if (this.file == null)
				return;

			String name = this.getFileName();
			this.nameView.setText(name);

			// show path to file
			this.pathView.setText(this.file.getDisplayPath());

			String error = this.file.getError();
			boolean hasError = error != null;
			String infoText = this.file.getInfo();
			this.setTime(this.file.getTime());
			this.updateDirText();

			// Display error (if any), or info text
			if (hasError)
				this.errorView.setText(error);
			else if (infoText != null)
				this.errorView.setText(infoText);
			// An error wins over info text. With neither, the view is hidden and keeps its old
			// text.
			this.errorView.setVisibility(hasError || infoText != null ? View.VISIBLE : View.GONE);
			
			// Status 0 sets the check icon and name color at once, then after 100 ms reruns
			// updateActions and refreshes the list. Every other status updates at once.
			if (this.file.getStatus() == 0) {
				this.checkIcon.setVisibility(hasError ? View.VISIBLE : View.GONE);
				this.checkIcon.getDrawable().setLevel(this.file.isDeleted() ? 1 : 0);
				this.nameView.setTextColor(this.pickTextColor(hasError, true, this.file.isReadOnly()));
				this.lineView.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateActions();
						listView.refresh();
				}}, 100);
			} else {
				this.updateActions();
			}
			
			// A master file shows the master icon and hides the relation icon and the fading edge.
			// The relation level is set to 3 even while the icon is hidden.
			if (this.file.isMasterFile()) {
				this.masterIcon.setVisibility(View.VISIBLE);
				this.relationIcon.getDrawable().setLevel(3);
				this.relationIcon.setVisibility(View.GONE);
				this.fadeEdge.setVisibility(View.GONE);
			} else {
				this.masterIcon.setVisibility(View.GONE);
				this.relationIcon.getDrawable().setLevel(this.file.getRelation());
				this.relationIcon.setVisibility(View.VISIBLE);
				this.fadeEdge.setVisibility(View.VISIBLE);
			}
			
			this.mailIcon.setVisibility(this.file.isMail() ? View.VISIBLE : View.GONE);
			this.mailIcon.setChecked(this.file.isMailChecked());
			
			// With sync on, the sync icon appears for files on the server and the server icon is
			// hidden. With sync off, the server icon appears for server files that are not mail.
			if (syncEnabled) {
				this.serverIcon.setVisibility(View.GONE);
				this.syncIcon.setVisibility(this.file.isOnServer() ? View.VISIBLE : View.GONE);
				this.syncIcon.setChecked(this.file.isSyncIncluded());
			} else {
				this.syncIcon.setVisibility(View.GONE);
				this.serverIcon.setVisibility(this.file.isOnServer() && !this.file.isMail() 
						? View.VISIBLE : View.GONE);
			}
			
			this.quickAttachIcon.setVisibility(this.file.isQuickAttach() ? View.VISIBLE : View.GONE);
		}

		private void updateDirText() {
			this.dirView.setText(this.getTimeText());
		}

		/** Limit the width to at most the given size
		 *
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Whatever mode the parent passes, the width becomes AT_MOST its size, so even an
			// EXACTLY spec lets the line measure narrower.
			super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), 
					heightMeasureSpec);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent e) {
			return super.onTouchEvent(e);
		}

		/**
		 * Forwards the lazy selection to the line and its three text views so that their selected
		 * states match.
		 */
		@Override
		public void setLazySelected(boolean flag) {
			super.setLazySelected(flag);
			this.lineView.setSelected(flag);
			this.nameView.setSelected(flag);
			this.dirView.setSelected(flag);
			this.pathView.setSelected(flag);
		}

		/**
		 * Setting a file always rebinds every view. The adapter calls this through bindView.
		 */
		public void setFile(FileItem file) {
			this.file = file;
			this.bindData();
		}

		public FileItem getFile() {
			return this.file;
		}
		
		protected void openDirectory() {
			if (this.file == null)
				return;
			ItemHandlers.openHandler.onItemSelected(this, this.file.getLocation());
		}

		@Override
		public void onMoved(boolean previous) {
			if (!previous) 
				return;
			this.bindData();
		}

		/** 
		 * Return the color to be used,
		 * depending on state: error, missing or read-only
		 */
		private ColorStateList pickTextColor(boolean hasError, boolean download, boolean readOnly) {
			if (hasError)
				return this.errorColor;
			if (!download)
				return this.missingColor;
			if (readOnly)
				return this.missingColor;
			return this.normalColor;
		}

		/**
		 * The timer is created once per line with 25 as its argument, and each tick rewrites the
		 * dir text from the current stamp. Clearing the time keeps the timer, so later ticks set
		 * an empty text.
		 */
		private void setTime(long time) {
			// A time of 0 or less clears the stamp and its text. The same time as before keeps
			// the existing stamp.
			if (time <= 0) {
				this.time = null;
				return;
			}
			if (this.time != null && this.time.getValue() == time)
				return;
			this.time = TimeStamp.of(time);
			if (this.timer == null) {
				this.timer = new StatusTimer(this.lineView, 25) {
					@Override
					protected void onTick() {
						updateDirText();
				}};
			}			
		}
	}

	/*
	 *  Stores the item size chosen on the list
	 *  and updates the padding
	 */
	class UnitResizer extends LazyListView.UnitResizer {
		/**
		 * list.super is required because LazyListView.UnitResizer is an inner class of the list
		 * instance.
		 */
		UnitResizer(LazyListView list, float min, float max, boolean scalePadding) {
			list.super(min, max, scalePadding);
		}

		@Override
		public void onUnitChanged(int units) {
			// Saves the new size so that onCreate restores it next time, then recomputes the
			// padding, which scales with the item size.
			Prefs.AppSettings.itemSize.set(units);
			updatePadding();
		}
	}

	/** 
	 * Selection of a file in the list
	 */
	private class SelectFileHandler extends ItemHandler<FileItem>.Handler {
				
		SelectFileHandler(ItemHandler<FileItem> handler,
				DialogActivity dialog) {
			handler.super(dialog);
		}

		/**
		 * In widget mode the item goes to the widget, or is refused while no id is known.
		 * Otherwise type 2 items are refused, a path different from the current one sets
		 * fileChanged, and the file is opened in the session when returnResult is true. returnPath
		 * then finishes the activity.
		 */
		@Override
		public boolean onItemSelected(FileItem item) {
			/* user selected a specific file in the file list */
			if (item == null)
				return false;
			if (widgetConfig) {
				if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
					return false;
				selectForWidget(item);
				return true;
			}
			if (item.getType() == 2)
				return false;
			if (!StringUtils.isEqual(item.getPath(), session.currentPath)) {
				Prefs.AppSettings.fileChanged.set(true);
			}
			if (returnResult)
				session.open(item.getPath(), null, 0, false, true);
			returnPath(item.getPath(), null);
			return true;
		}
	}

	/** 
	 * Removal of a file from the list
	 */
	private class RemoveFileHandler extends ItemHandler<FileItem>.Handler {
				
		RemoveFileHandler(ItemHandler<FileItem> handler,
				DialogActivity dialog) {
			handler.super(dialog);
		}

		/**
		 * Only sets the deleted mark and refreshes the list. The file on disk is removed by
		 * deleteMarkedFiles when back is pressed.
		 */
		@Override
		public boolean onItemSelected(FileItem item) {	
			/* user selected a specific file in the file list */
			if (item == null)
				return false;
			// mark the file for deletion
			item.setDeleted(true);
			
			listView.refresh();
			return true;
		}
		
	}

}
