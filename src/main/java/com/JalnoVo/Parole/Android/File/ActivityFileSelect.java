/*
 * Shows a file browser dialog where the caller picks files, a folder, or a name to save under, and
 * returns the choice as a result Intent. A SelectRequest read from the launching Intent sets the
 * start path, file filter, save name and selection mode. onResume starts a FileListLoader thread,
 * and navigateTo hands each new path to it; the thread refills the shared sorted entries list,
 * which FileLineAdapter shows as FileLineView rows. PathResolver turns paths into labels relative
 * to the app's data folder and the storage roots, and paths starting with "@" stand for the list
 * of storage roots instead of a folder. Image and video rows queue ThumbnailLoader jobs on a
 * WorkQueue, and confirm, back, row clicks or the save menu end by writing a SelectionResult.
 */
package com.JalnoVo.Parole.Android.File;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.JalnoVo.Android.Tools.AsyncLoader;
import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Android.Tools.MenuClickListener;
import com.JalnoVo.Android.Tools.StatusTimer;
import com.JalnoVo.Android.Widget.AutoSizeText;
import com.JalnoVo.Android.Widget.BarButton;
import com.JalnoVo.Android.Widget.ImageFitView;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Android.Widget.SelfScrollableContainer;
import com.JalnoVo.Android.Widget.Updatable;
import com.JalnoVo.Parole.AttachmentType;
import com.JalnoVo.Parole.Android.Attach.AnhangThumb;
import com.JalnoVo.Parole.Android.Attach.AttachmentTypeDetector;
import com.JalnoVo.Parole.Android.Attach.ImageThumbnails;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.Android.storage.StorageRoots;
import com.JalnoVo.Parole.files.local.ParoleFiles;
import com.JalnoVo.TreeData.R;
import lib.base.collections.ItemList;
import core.tools.data.messages.ParamMessage;
import core.tools.text.NaturalComparator;
import core.tools.text.SizeFormat;
import core.tools.text.StringUtils;
import core.tools.text.WrappedComparator;
import core.tools.threads.Signal;
import core.tools.threads.WorkQueue;
import core.tools.ui.ViewUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;

/*
    Parole  - Android datei Select dialog
 */
public class ActivityFileSelect extends ParoleActivity {
	private static final String TAG = "fileSelect";


	// ------------------------------------- Klassen -----------------------


	/**
	 * Anfrage-Nachricht
	 */
	public static class SelectRequest extends ParamMessage {
		/**
		 * Folder shown first; with no saved session it also becomes rootPath, the limit for back
		 * navigation.
		 */
		public final StringParam startPath = new StringParam("startPath", "/");
		public final StringParam rootPath = new StringParam("rootPath", "/");
		/**
		 * A non-null value turns on save mode, which shows the name field and returns one path
		 * built from the current folder and this name.
		 */
		public final StringParam saveName = new StringParam("saveName", null);
		/**
		 * 1, 2 and 3 pick the document, attachment or media filter in onCreate; 0 and any other
		 * value show all files.
		 */
		public final IntParam filterNr = new IntParam("filterNr", 0);
		/**
		 * Ignored in save mode; when false, checking one file finishes the dialog at once.
		 */
		public final BoolParam multiSelect = new BoolParam("multiSelect", true);
		/**
		 * Lets the confirm action finish even when no file is checked.
		 */
		public final BoolParam selectPath = new BoolParam("selectPath", false);
		/**
		 * Turns on the Internal menu item; onCreate also turns it on when the start path lies in
		 * the external root or filter 1 is chosen.
		 */
		public final BoolParam allowInternal = new BoolParam("allowInternal", false);
	}



	/**
	 * Ergebnis-Nachricht
	 */
	public static class SelectionResult extends ParamMessage {
		/**
		 * Absolute paths of the choice; exactly one element in save mode.
		 */
		public final StringArrayParam selectedPaths = new StringArrayParam("selected", null);
		/**
		 * Folder shown when the dialog finished.
		 */
		public final StringParam lastPath = new StringParam("lastPath", null);
	}



	/*
		Interne Session-Daten
	 */
	private static class SessionState extends ParamMessage {
		/**
		 * Written in onSaveInstanceState and read back in onCreate so a recreated activity keeps
		 * its folder; both values are null on a first start.
		 */
		public final StringParam currentPath = new StringParam();
		public final StringParam rootPath = new StringParam();
	}



	/*
		Pfad-Aufloesung fuer internen und externe Speicher.
	 */
	private class PathResolver {
		/**
		 * Roots are taken once at construction; loadRoots fetches a fresh list instead.
		 */
		final private ArrayList<StorageRoots.StorageRoot> storageRoots;
		String appsLabel, internalLabel;
		private String parentPath;
		private final String dirName;
		private String externalRoot;

		/**
		 * Derives three anchors from getFilesDir(). For /data/user/0/pkg/files, dirName is
		 * "files", parentPath is /data/user/0/pkg and externalRoot is /data/user/0.
		 */
		public PathResolver() {
			storageRoots = StorageRoots.getRoots();
			File pa = getFilesDir();
			dirName = pa.getName();
			parentPath = pa.getParent();
			// A files folder with no parent falls back to its own path, so parentPath is never
			// null.
			if (parentPath == null)
				parentPath = pa.getPath();
			File externalRootDir = pa.getParentFile();
			if (externalRootDir != null)
				externalRootDir = externalRootDir.getParentFile();
			externalRoot = (externalRootDir == null) ? null : externalRootDir.getAbsolutePath();

			internalLabel = getResources().getString(R.string.afs_prefixInternal);
			appsLabel = getResources().getString(R.string.afs_appsFolderName);
		}

		/**
		 * Picks how much to cut by testing path against root + "/" + dirName, then joins prefix,
		 * ":" and the rest of currentPath; root /r with currentPath /r/files/a and label L gives
		 * "L:/a".
		 */
		private String formatRelativePath(String root, String path, String prefix) {
			String appRoot = root + "/" + dirName;
			if (path.startsWith(appRoot))
				return prefix + ":" + currentPath.substring(appRoot.length());
			return prefix + ":" + currentPath.substring(root.length());
		}

		/**
		 * True when the path lies under a storage root but outside that root's dirName folder, or
		 * is exactly that folder; false for deeper paths inside it and for paths under no root.
		 * Only the first root whose path is a prefix is tested.
		 */
		public boolean isOtherStorage(final String path) {
			if (StringUtils.isNullOrEmpty(path))
				return false;
			for (StorageRoots.StorageRoot s : storageRoots) {
				if (!path.startsWith(s.path))
					continue;
				// anderes root
				String r = s.path + "/" + dirName;
				if (!path.startsWith(r))
					return true;	// anderer StorageRoot
				return r.length() == path.length();
			}
			return false;
		}

		/**
		 * With externalRoot null, no path counts as external.
		 */
		public boolean isInExternalRoot(String path) {
			if (StringUtils.isNullOrEmpty(path))
				return false;
			if (externalRoot == null)
				return false;
			return path.startsWith(externalRoot);
		}

		/**
		 * Paths not under externalRoot count as inside; under it, true only for paths strictly
		 * deeper than the first matching root's dirName folder, so root/files/a gives true and
		 * root/files gives false.
		 */
		public boolean isInsideAppDir(String path) {
			if (StringUtils.isNullOrEmpty(path))
				return false;
			if (!path.startsWith(externalRoot))
				return true;
			for (StorageRoots.StorageRoot s : storageRoots) {
				if (!path.startsWith(s.path))
					continue;
				// storage root gefunden
				String r = s.path + "/" + dirName;
				if (!path.startsWith(r))
					return false;	// ausserhalb
				return path.length() > r.length();
			}
			return false;	// kein storage root gefunden
		}

		public boolean hasMultipleRoots() { return storageRoots.size() > 1; }


		/* Pfad-angezeigter Text */
		public String toDisplayPath(String path) {
			if (StringUtils.isNullOrEmpty(path))
				return "/";

			if (path.startsWith("@"))
				return (path.length() < 2) ? appsLabel : path.substring(1);

			if (externalRoot == null)
				return path;

			// ausserhalb des externen root
			if (!path.startsWith(externalRoot))
				return path;

			// internal stuff
			if (path.startsWith(parentPath))
				return formatRelativePath(parentPath, path, internalLabel);

			// external storages
			for (StorageRoots.StorageRoot s : storageRoots) {
				if (!path.startsWith(s.path))
					continue;
				return formatRelativePath(s.path, path, s.label);
			}


			return path;
		}

		/**
		 * Rebuilds the getFilesDir path from its parent and name; used as the target of the
		 * Internal menu item and as the single-root case in loadRoots.
		 */
		public String getAppPath() { return parentPath + "/" + dirName; }
	}



	/**
	 * Lazy-Loading daemon
	 */
	private class FileListLoader extends Thread {
		/**
		 * Shared with the UI thread: requestPath and shutdown set it, run waits on it and resets
		 * it, and its monitor guards pendingPath and restartRequested.
		 */
		private Signal lock = new Signal(true);
		private boolean stopped;
		private String pendingPath;
		/**
		 * Set by every new request so a listing already under way can stop early; cleared when
		 * loadCurrent takes the path.
		 */
		private boolean restartRequested;
		private Comparator<FileEntry> comparator = FileEntry.sortComparator;

		/**
		 * The list is cleared before anything else, so a stop or a new request leaves an empty
		 * list rather than rows of the old folder. The path is read under the lock together with
		 * clearing restartRequested, so the two stay in step.
		 */
		private void loadCurrent() {
			entries.clear();
			if (stopped)
				return;
			String path;
			synchronized (lock) {
				restartRequested = false;
				path = pendingPath;
			}

			// Spezial-pfad statt Dateipfad
			if (path.startsWith("@")) {
				loadSpecialPath(path.substring(1));
			} else {
				loadFile(path);
			}
		}

		/**
		 * With fewer than two roots there is nothing to choose, so the app folder is listed
		 * directly; otherwise one folder entry is added per root, each pointing at that root's
		 * dirName folder.
		 */
		private boolean loadRoots() {
			ArrayList<StorageRoots.StorageRoot> p = StorageRoots.getRoots();
			if (p.size() < 2)
				return loadFile(pathResolver.getAppPath());

			for(StorageRoots.StorageRoot r : p)
				addEntry(new FileEntry(r.label, r.path + "/" + pathResolver.dirName, false));
			return false;
		}

		/**
		 * When isInsideAppDir holds, the parent folder becomes the up entry. Otherwise an up entry
		 * to "@" (the roots list) is added only when the path is another storage's top or app
		 * folder and several roots exist; in all other cases there is no up entry, which keeps
		 * browsing within these areas.
		 */
		private void addParentEntry(File folder) {
			if (folder == null)
				return ;
			String p = folder.getPath();
			if (pathResolver.isInsideAppDir(p)) {
				folder = folder.getParentFile();
				if (folder != null) {
					addEntry(new FileEntry(folder, true));
				}
				return;
			}
			if (!pathResolver.isOtherStorage(p) || !pathResolver.hasMultipleRoots())
				return;
			addEntry(new FileEntry(pathResolver.appsLabel, "@", true));
		}



		/**
		 * Only the empty special name (the path "@") loads anything; any other name leaves the
		 * list empty.
		 */
		private void loadSpecialPath(String path) {
			if (StringUtils.isNullOrEmpty(path))
				loadRoots();
		}



		/**
		 * The up entry is added before the listing, so it is present even when the folder cannot
		 * be read.
		 */
		private boolean loadFile(String path) {
			File f = new File(path);
			addParentEntry(f);
			listFolder(f);
			return true;
		}



		/**
		 * restartRequested is checked before and after the listFiles call so a newer request cuts
		 * the work short. A non-folder, an unreadable folder or a null listing leaves only the up
		 * entry.
		 */
		private void listFolder(File folder) {
			if (restartRequested)
				return;

			if (!folder.isDirectory())
				return;
			if (!folder.canRead())
				return;
			File[] content = folder.listFiles(fileFilter);
			if (content == null)
				return;

			if (restartRequested)
				return;

			for (int i = 0; i < content.length; i++) {
				File f = content[i];
				if (f.isDirectory()) {
					// Only hidden folders are skipped; hidden files are kept when the filter
					// accepts them.
					String name = f.getName();
					if (name.startsWith("."))
						continue;
				}
				addEntry(new FileEntry(f, false));
			}
		}



		/**
		 * Inserting in sorted position keeps the list ordered while it fills, so rows can appear
		 * before the whole folder has been read.
		 */
		private void addEntry(FileEntry e) {
			entries.addSorted(e, comparator);
		}



		@Override
		public void run() {
			while (!stopped) {
				lock.waitFor();
				lock.reset();
				if (stopped)
					return;
				try {
					loadCurrent();
				} catch (Exception ex) {
					Log.e(TAG, "fill", ex);
				}
			}
		}



		/**
		 * Setting the signal after stopped wakes a waiting run loop, so it can see the flag and
		 * return.
		 */
		public void shutdown() {
			synchronized (lock) {
				stopped = true;
				lock.set();
			}
		}



		/**
		 * A path equal to the pending one is ignored; otherwise restartRequested tells a running
		 * listing to stop before the new path is taken.
		 */
		public void requestPath(String path) {
			if (StringUtils.isEqual(pendingPath, path))
				return;
			synchronized (lock) {
				restartRequested = true;
				pendingPath = path;
				lock.set();
			}
		}
	}


	/*
		Verwahre Datei-Zeileninformationen
	 */
	private static class FileEntry {
		private static final Comparator<String> stringComparator = new NaturalComparator();
		private static final Comparator<FileEntry> nameComparator = new Comparator<FileEntry>() {
			@Override
			public int compare(FileEntry l, FileEntry r) {
				return stringComparator.compare(l.getBaseName(), r.getBaseName());
			}
		};

		/**
		 * Order: the parent entry first, then folders, then files, with each group ordered by base
		 * name through stringComparator.
		 */
		private static final Comparator<FileEntry> folderFirstComparator = new Comparator<FileEntry>() {
			@Override
			public int compare(FileEntry l, FileEntry r) {
				if (l.isParentEntry)
					return -1;
				if (r.isParentEntry)
					return 1;
				if (l.isFolder) {
					return (r.isFolder) ? nameComparator.compare(l, r) : -1;
				}
				if (r.isFolder)
					return 1;
				return nameComparator.compare(l, r);
			}
		};

		private static final Comparator<FileEntry> sortComparator = new WrappedComparator<FileEntry>(folderFirstComparator);

		/**
		 * Null for entries built from a label and a path, such as storage roots and the "@" up
		 * entry; fallbackPath then supplies the path and displayName the name.
		 */
		private File file;
		private String fallbackPath;
		private String displayName;
		private String extension;
		private boolean isFolder;
		private boolean isParentEntry;
		private boolean checked;

		public FileEntry(File file, boolean isParent) {
			this.isParentEntry = isParent;
			this.file = file;
			// Whether the entry is a folder is read once here and not refreshed afterwards.
			isFolder = file.isDirectory();
		}

		public FileEntry(String name, String path, boolean isParent) {
			this.file = null;
			this.fallbackPath = path;
			this.isFolder = true;
			this.displayName = name;
			this.extension = null;
			this.isParentEntry = isParent;
		}


		/**
		 * Splits at the last dot: "a.tar.gz" gives name "a.tar" and extension "gz"; ".profile"
		 * gives an empty name and "profile"; with no dot the extension stays null.
		 */
		private void splitName() {
			displayName = file.getName();
			extension = null;
			int p = displayName.lastIndexOf('.');
			if (p >= 0) {
				extension = displayName.substring(p + 1);
				displayName = displayName.substring(0, p);
			}
		}

		public String getDisplayName() {
			if (!isParentEntry)
				return getBaseName();
			// The up entry shows as ".. (name)" and shows its target folder's name.
			return ".. (" + getBaseName() + ")";
		}

		public long getSize() {
			// Folders, the up entry and label-only entries report 0.
			if ((!isFolder)&&!isParentEntry && (file != null))
				return file.length();
			return 0;
		}

		public long getLastModified() {
			// 0 when there is no file; refreshViews then shows no time.
			return (file == null) ? 0 : file.lastModified();
		}

		public String getPath() {
			return (file == null) ? fallbackPath : file.getPath();
		}

		public String getBaseName() {
			// The split is done on first use and cached in displayName.
			if (displayName == null)
				splitName();
			return displayName;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean setTo) {
			checked = setTo;
		}

		public String getAbsolutePath() {
			return (file != null) ? file.getAbsolutePath() : fallbackPath;
		}

		public String getExtension() {
			if (displayName == null)
				splitName();
			return extension;
		}

		public String getFileName() {
			// Full name with extension; in save mode it is copied into the name field.
			return (file == null) ? displayName : file.getName();
		}
	}


	/**
	 * Einzelne Datei-Zeilen-Ansicht
	 */
	private class FileLineView extends SelfScrollableContainer implements Updatable {
		/**
		 * One list row, which the adapter rebinds to other entries through setEntry; the check
		 * state lives in the FileEntry, so it survives rebinding.
		 */
		ImageFitView iconView;
		BarButton checkBox;
		AutoSizeText nameView;
		AutoSizeText infoView;
		SelfScrollableContainer contentView;
		private FileEntry entry;
		private String infoPrefix;
		private StatusTimer sizeUpdater;

		public FileLineView() {
			super(ActivityFileSelect.this);
			//noinspection ConstantConditions
			getLayoutInflater().inflate(R.layout.datei_dlg_fileline, this);
			nameView = (AutoSizeText) findViewById(R.id.ddf_name);
			infoView = (AutoSizeText) findViewById(R.id.ddf_info);
			iconView = (ImageFitView) findViewById(R.id.ddf_icon);
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRowClick();
				}
			});
			contentView = (SelfScrollableContainer) findViewById(R.id.ddf_content);

			checkBox = (BarButton) findViewById(R.id.ddf_check);
			checkBox.setOnCheckedChangeListener(new BarButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(BarButton b, boolean isChecked) {
					setItemChecked(isChecked);
				}
			});
		}



		/**
		 * Keeps the entry's flag, the checkbox and the selected state of both views in step.
		 */
		protected void setItemChecked(boolean isNowChecked) {
			contentView.setSelected(isNowChecked);
			setSelected(isNowChecked);
			entry.setChecked(isNowChecked);
			checkBox.setChecked(isNowChecked);
			super.setChecked(isNowChecked);
		}



		private int getIconRes() {
			if (entry.isParentEntry)
				return R.drawable.img_btn_folderup_v0;
			if (entry.isFolder)
				return R.drawable.folder_standard_c;
			AttachmentType t = AttachmentTypeDetector.fromExtension(entry.getExtension());
			return AnhangThumb.getIconRes(t);
		}



		/**
		 * The previous timer is stopped first because the row may now show another entry. Folders
		 * and the up entry hide the checkbox and show no size; files get a formatted size prefix
		 * and a visible checkbox. Images and videos start a delayed thumbnail load, and with a
		 * known modification time a StatusTimer keeps writing the prefix plus the formatted time
		 * into the info view.
		 */
		private void refreshViews() {
			if (sizeUpdater != null)
				sizeUpdater.stop();

			if (entry == null)
				return;

			checkBox.setChecked(entry.isChecked());
			nameView.setText(entry.getDisplayName());
			iconView.setImageResource(getIconRes());
			infoPrefix = "";
			if (entry.isFolder || entry.isParentEntry) {
				checkBox.setVisibility(INVISIBLE);
			} else {
				infoPrefix = SizeFormat.format(entry.getSize()) + " ";
				checkBox.setVisibility(VISIBLE);
			}

			// icon
			AttachmentType t = AttachmentTypeDetector.fromExtension(entry.getExtension());
			if ((t == AttachmentType.Image)||(t == AttachmentType.Video))
				new ThumbnailLoader(this, entry);

			final long modified = entry.getLastModified();
			if (modified <= 0) {
				sizeUpdater = null;
				infoView.setText(infoPrefix);
				return;
			}
			sizeUpdater = new StatusTimer(infoView, 25) {
				@Override protected void onTick() {
					infoView.setText(infoPrefix + format(modified));
				}
			};
			sizeUpdater.start();
		}


		/* Wenn es ein Pfad ist */
		private boolean openFolderIfDirectory() {
			if ((entry == null) || (!entry.isFolder && !entry.isParentEntry))
				return false;
			navigateTo(entry.getAbsolutePath());
			return true;
		}



		/**
		 * Folders navigate. In save mode a file click copies its name into the name field instead
		 * of checking it. Otherwise the check is toggled and, without multi-select, the dialog
		 * finishes at once with the checked files.
		 */
		protected boolean onRowClick() {
			if (entry == null)
				return false;
			if (entry.isFolder || entry.isParentEntry)
				return openFolderIfDirectory();
			if (saveMode) {
				// Move the name to the replace-field
				nameField.setText(entry.getFileName());
				return false;
			}
			// Checked umschalten
			setItemChecked(!entry.isChecked());
			if (multiSelect)
				return true;
			return finishWithSelection(false);	// ueberpruefte auswaehlen
		}



		FileEntry getEntry() { return entry; }

		/**
		 * The activity's single thumbnail queue, shared by all rows.
		 */
		WorkQueue getQueue() { return thumbnailQueue; }

		void setEntry(FileEntry e) {
			entry = e;
			refreshViews();
		}



		@Override
		public void update() {

		}
	}


	// Anlauf eines iconladens +100msec
	private static class ThumbnailLoader implements Runnable {
		/**
		 * A weak reference lets the row be collected while work is still pending.
		 */
		private WeakReference<FileLineView> rowRef;			// Datei-Zeile
		private WeakReference<WorkQueue> queueRef;
		private FileEntry entry;			// Dateiname

		/**
		 * With a null row the fields stay null and nothing is scheduled.
		 */
		public ThumbnailLoader(FileLineView row, FileEntry entry) {
			if (row == null)
				return;
			this.rowRef = new WeakReference<>(row);
			this.entry = entry;
			queueRef = new WeakReference<WorkQueue>(row.getQueue());

			// The 100 ms delay drops rows that are scrolled past quickly. The entry is compared
			// again before queuing, before loading and before setting the bitmap, because the row
			// may have been rebound to another file in the meantime.
			row.postDelayed(new Runnable() {
				@Override
				public void run() {
					WorkQueue q = queueRef.get();
					if (q == null)
						return;

					FileLineView r = rowRef.get();
					if (r == null)
						return;

					// nicht dieselbe Datei wie im letzten lauf
					//noinspection ConstantConditions
					if (r.getEntry() != ThumbnailLoader.this.entry)
						return;

					q.post(ThumbnailLoader.this);
				}
			}, 100);
		}

		/* in den Hintergrund laufen */
		@Override public void run() {
			final FileLineView r = rowRef.get();
			if (r == null)
				return;

			//noinspection ConstantConditions
			if (r.getEntry() != entry)
				return;		// andere Datei

			// Loaded on the queue's thread; the bitmap is handed back to the view's thread through
			// post.
			final Bitmap b = loadThumbnail();
			if (b == null)
				return;

			r.post(new Runnable() {
				@Override public void run() {
					FileLineView r1 = rowRef.get();
					if (r1 == null)
						return;

					//noinspection ConstantConditions
					if (r1.getEntry() != entry)
						return;		// andere Datei

					r1.iconView.setImageBitmap(b);
				}
			});
		}


		/* ein icon laden */
		private Bitmap loadThumbnail() {
			if (entry == null)
				return null;

			AttachmentType t = AttachmentTypeDetector.fromExtension(entry.getExtension());
			if (t == AttachmentType.Image)
				return ImageThumbnails.load(entry.getPath());

			if (t == AttachmentType.Video) {
				return ThumbnailUtils.createVideoThumbnail(entry.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
			}
			return null;
		}
	}


	/* Filter fuer tatsaechliches Akzeptieren. Ordner immer anzeigen. */
	private class FolderAwareFilter implements FileFilter {
		private FileFilter delegate;

		public FolderAwareFilter(FileFilter toWrap) {
			delegate = toWrap;
		}

		@Override
		public boolean accept(File f) {
			if (f.isDirectory())
				return true;
			return delegate.accept(f);
		}
	}


	/* Adapter fuer die Dateilisten-Projekt */
	private class FileLineAdapter extends ItemAdapter<FileEntry, FileLineView> {
		@Override
		protected FileEntry getItem(FileLineView view) { return view.getEntry(); }

		@Override
		protected void bindView(FileLineView view, FileEntry e) {
			view.setEntry(e);
		}

		@Override
		protected FileLineView createView(FileEntry item) {
			return new FileLineView();
		}

		@Override
		protected int getViewType(FileEntry item) { return 0; }
	}



	/* Dateinamen bearbeiten und neuen ordner erzeugen */
	private class CreateFolderDialog extends Dialog {
		private Button okButton, cancelButton;
		private EditText nameInput;
		private File folder;
		private View errorView;


		public CreateFolderDialog() {
			//noinspection ConstantConditions
			super(ActivityFileSelect.this.getDialogContext());

			//noinspection ConstantConditions
			setContentView(R.layout.dialog_create_folder);
			setTitle(R.string.dcf_title);
			// The target folder is fixed to currentPath when the dialog is built.
			folder = new File(currentPath);

			okButton = (Button) findViewById(R.id.dcf_btnOk);
			cancelButton = (Button) findViewById(R.id.dcf_btnCancel);
			nameInput = (EditText) findViewById(R.id.dcf_name);
			errorView = findViewById(R.id.dcf_fehler);

			errorView.setVisibility(View.GONE);

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createFolder();
				}
			});
			nameInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }

				@Override
				public void afterTextChanged(Editable s) {
					updateOkState();
				}
			});

		}

		/**
		 * Any edit hides a previous error and re-checks the name.
		 */
		private void updateOkState() {
			errorView.setVisibility(View.GONE);
			okButton.setEnabled(isNameValid());
		}

		private boolean isNameValid() {
			return getTargetFolder() != null;
		}

		/**
		 * Rejects an empty name, a name containing "/", and a name that already exists; the OK
		 * button is enabled only while this returns a file.
		 */
		private File getTargetFolder() {
			String n = nameInput.getText().toString();
			if (StringUtils.isNullOrEmpty(n))
				return null;
			if (n.contains("/"))
				return null;
			try {
				File f = new File(folder, n);
				return (f.exists()) ? null : f;
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * If mkdirs fails, the error is shown and OK is disabled until the text changes. On
		 * success the new folder is opened and the dialog closes.
		 */
		private void createFolder() {
			File f = getTargetFolder();
			if (f == null)
				return;
			if (!f.mkdirs()) {
				errorView.setVisibility(View.VISIBLE);
				okButton.setEnabled(false);
			} else {
				navigateTo(f.getAbsolutePath());
				dismiss();
			}
		}

	}







	// ------------------------------------- Instanz-Variablen -------------------------------

	private ItemList<FileEntry> entries = new ItemList<FileEntry>();

	PathResolver pathResolver;

	// Seiten-Anzeiger
	LazyListView fileList;
	private TextView pathView;

	private LazyListView.UnitResizer unitResizer;

	private EditText nameField;
	private Drawable nameBackground;

	// Name zum speichern
	private String saveName;

	// Filter der anzuzeigenden Dateien
	private FileFilter fileFilter;

	// -- multi selection
	private boolean multiSelect = true;
	private boolean selectPath;
	private boolean saveMode = false;

	// -- Daten

	private WorkQueue thumbnailQueue = new WorkQueue();

	private DialogActivity.ActionButton confirmButton;

	// Informationen aus der Anfrage
	private SelectRequest request;

	// -- Zustands Daten

	private String currentPath;
	/**
	 * Limit for back navigation; navigateTo moves it up when the new path is a prefix of it.
	 */
	private String rootPath;

	// -- daemons
	private FileListLoader loader;

	/**
	 * Save mode loads its own menu; the handlers below are registered either way.
	 */
	private void setupMenu() {
		if (saveMode)
			loadMenu(R.menu.file_select_save);
		else
			loadMenu(R.menu.file_select);

		menuHandler.setHandler(R.id.menuItem_cancel, new MenuClickListener() {
			@Override
			public boolean onClick(MenuItem item) {
				finish();
				return true;
			}
		});
		menuHandler.setHandler(R.id.menuItem_save, new MenuClickListener() {
			@Override
			public boolean onClick(MenuItem item) {
				// Builds one result from currentPath and the typed name, like finishWithSelection
				// does in save mode.
				SelectionResult selection = new SelectionResult();
				File targetFile = new File(currentPath, nameField.getText().toString());
				//noinspection ConstantConditions
				selection.selectedPaths.set(new String[]{targetFile.getAbsolutePath()});
				selection.lastPath.set(currentPath);

				Intent r = new Intent();
				selection.writeIntent(r);
				setResult(RESULT_OK, r);
				finish();
				return true;
			}
		});
		menuHandler.setHandler(R.id.menuItem_createFolder, new MenuClickListener() {
			@Override
			public boolean isEnabled(MenuItem i) {
				// Enabled only when the current folder is writable; an exception counts as not
				// writable.
				if (StringUtils.isNullOrEmpty(currentPath))
					return false;
				try {
					return new File(currentPath).canWrite();
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			public boolean onClick(MenuItem i) {
				showCreateFolderDialog();
				return true;
			}
		});
		// Hidden unless the current path lies in the external root and an external folder exists.
		menuHandler.setHandler(R.id.menuItem_SD, new MenuClickListener() {
			{
				hideIfDisabled = true;
			}

			@Override
			public boolean isEnabled(MenuItem i) {
				return pathResolver.isInExternalRoot(currentPath)
						&& (ParoleFiles.getExternalDir() != null);
			}

			@Override
			public boolean onClick(MenuItem i) {
				// Goes back to the folder remembered when Internal was chosen; otherwise goes to
				// the external folder.
				if (internalPath != null) {
					navigateTo(internalPath);
				} else {
					File p = ParoleFiles.getExternalDir();
					if (p == null)
						return false;
					navigateTo(p.getPath());
				}
				return true;
			}
		});
		menuHandler.setHandler(R.id.menuItem_Internal, new MenuClickListener() {
			{
				hideIfDisabled = true;
			}

			@Override
			public boolean isEnabled(MenuItem i) {
				// Shown when internal browsing is allowed and the current path lies outside the
				// external root.
				return showInternal && !pathResolver.isInExternalRoot(currentPath);
			}

			@Override
			public boolean onClick(MenuItem i) {
				// Remembers the current folder so the SD item can return to it.
				internalPath = currentPath;
				navigateTo(pathResolver.getAppPath());
				return true;
			}
		});

	}







	/* Pfad vor dem Wechsel in den internen Speicher */
	private String internalPath;
	private boolean showInternal;

	/**
	 * True only in save mode, when the typed name names an existing entry in an existing current
	 * folder; it selects the warning background.
	 */
	private boolean isSaveFileExisting() {
		if (!saveMode)
			return false;
		if (StringUtils.isNullOrEmpty(currentPath))
			return false;
		String name = nameField.getText().toString();
		if (StringUtils.isNullOrEmpty(name))
			return false;
		File baseDir = new File(currentPath);
		if (!baseDir.exists())
			return false;
		return new File(baseDir, name).exists();
	}

	/**
	 * Copies the entries to an array because the loader thread may change the list meanwhile.
	 * Returns null when nothing is checked. Only file rows show a checkbox, and those entries
	 * carry a File.
	 */
	private String[] getSelectedPaths() {
		FileEntry[] x = entries.toArray(new FileEntry[0]);
		if ((x == null) || (x.length < 0))
			return null;
		ArrayList<FileEntry> selected = new ArrayList<FileEntry>();
		for (int i = 0; i < x.length; i++)
			if (x[i].isChecked())
				selected.add(x[i]);
		if (selected.size() < 1)
			return null;

		String[] out = new String[selected.size()];
		int r = 0;
		for (FileEntry e : selected)
			out[r++] = e.file.getAbsolutePath();
		return out;
	}

	private void updateNameFieldState() {
		if (!saveMode)
			return;
		if (isSaveFileExisting()) {
			nameField.setBackgroundResource(R.drawable.file_exists_background);
		} else {
			// Restores the background saved in onCreate.
			ViewUtils.setBackground(nameField, nameBackground);
		}
	}



	private void updatePathView() {
		pathView.setText(pathResolver.toDisplayPath(currentPath));
	}


	/* Zeigt den dialog um einen neuen ordner zu erstellen */
	private void showCreateFolderDialog() {
		// If the current folder is not writable, a toast is shown and no dialog is returned.
		new AsyncLoader<CreateFolderDialog>(menuHandler) {
			@Override
			public CreateFolderDialog create() {
				CreateFolderDialog d = new CreateFolderDialog();
				if (d.folder.canWrite()) {
					return d;
				}
				// Fehlermeldung
				Toast.makeText(ActivityFileSelect.this, R.string.dcf_fehler, Toast.LENGTH_LONG).show();
				return null;
			}

			@Override
			public void onLoaded(CreateFolderDialog data) {
				// Egal

			}
		}.execute();

	}



	// ------------------------------------ activity stuff ------------------------

	@Override
	public void onBackPressed() {
		// Back first tries to finish with the current choice; in save mode the name must differ
		// from the original. Otherwise it moves up one folder while inside rootPath, and at the
		// root the activity closes normally.
		if (finishWithSelection(true))
			return;

		// zurueck ins uebergeordnete Verzeichnis
		if (currentPath.startsWith(rootPath) && !StringUtils.isEqual(currentPath, rootPath)) {
			File p = new File(currentPath).getParentFile();
			if (p != null) {
				navigateTo(p.getAbsolutePath());
				return;
			}
		}
		super.onBackPressed();
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.datei_dlg_select);
		getDialogOptions().setCancelable(false);

		// -- Zustandsdaten
		SessionState session = new SessionState();
		// The saved session is read first so a saved rootPath wins over the request's startPath.
		session.readBundle(savedInstanceState);

		request = new SelectRequest();
		request.read(getIntent());
		pathResolver = new PathResolver();
		// -- Instanz-Variablen
		fileList = (LazyListView) findViewById(R.id.dds_fileList);
		// The unit size ranges from 25 to 150 and starts from the stored preference.
		unitResizer = new ScrollPaddingResizer(this, fileList, 25, 150, true);
		unitResizer.setUnitSize(Prefs.AppSettings.fileListUnit.get());
		fileList.setUnitResizer(unitResizer);
		{
			ItemAdapter<FileEntry, FileLineView> adapter = new FileLineAdapter();
			fileList.setItems(adapter);
			// The adapter shows the same list the loader thread fills.
			adapter.setList(entries);
		}
		pathView = (TextView) findViewById(R.id.dds_pfad);
		rootPath = session.rootPath.get();
		currentPath = session.currentPath.get();
		if (rootPath == null)
			rootPath = currentPath = request.startPath.get();
		// startPath defaults to "/", so this covers a request that sets it to null.
		if (rootPath == null) {
			currentPath = "/";
			rootPath = "/";
		}
		showInternal = request.allowInternal.get();
		// Starting inside the external root also allows the Internal item.
		showInternal |= pathResolver.isInExternalRoot(currentPath);
		updatePathView();


		nameField = (EditText) findViewById(R.id.dds_name);
		nameBackground = nameField.getBackground();

		saveName = request.saveName.get();
		// Save mode is chosen by the presence of a save name alone; without one the name field and
		// its divider are hidden.
		saveMode = (saveName != null);
		if (saveMode)
			nameField.setText(saveName);
		else {
			nameField.setVisibility(View.GONE);
			findViewById(R.id.dds_linie2).setVisibility(View.GONE);
		}

		switch (request.filterNr.get()) {
			default:
				break;
			case 1:
				fileFilter = ParoleFiles.documentFilter;
				showInternal = true;
				break;
			case 2:
				fileFilter = AttachmentTypeDetector.attachmentFilter;
				break;
			case 3:
				fileFilter = AttachmentTypeDetector.mediaFilter;
				break;
		}
		// Wrapped so folders stay visible under any filter; with no filter every entry is listed.
		if (fileFilter != null)
			fileFilter = new FolderAwareFilter(fileFilter);

		// Save mode always returns a single name, so multi-select is turned off.
		multiSelect = !saveMode && request.multiSelect.get();
		selectPath = request.selectPath.get();

		confirmButton = new DialogActivity.ActionButton();
		confirmButton.setIcon(R.drawable.img_btn_tick);
		confirmButton.setVisible(true);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithSelection(false);
			}
		});

		nameField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				updateNameFieldState();
			}
		});

		setupMenu();

	}



	/* thumbnail-loader stoppen */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending thumbnail work.
		thumbnailQueue.stop(false);
	}



	@Override protected boolean needsPassword() { return false; }



	@Override protected boolean needsDatabase() { return false; }



	@Override protected boolean needsLockCheck() { return false; }



	@Override protected void onPause() {
		super.onPause();
		// The loader thread lives only between onResume and onPause; a new one is built on each
		// resume.
		loader.shutdown();
		loader = null;
	}



	@Override protected void onResume() {
		super.onResume();
		loader = new FileListLoader();
		// navigateTo runs before start so pendingPath and the signal are already set when the
		// thread begins; it needs loader to be non-null.
		navigateTo(currentPath);
		loader.start();
		updateNameFieldState();
	}



	@Override protected void onSaveInstanceState(Bundle outState) {
		SessionState x = new SessionState();
		x.currentPath.set(currentPath);
		x.rootPath.set(rootPath);
		x.writeBundle(outState);
		super.onSaveInstanceState(outState);
	}



	// ------------------------------------- code stuff -------------------------------------


	/**
	 *
	 * @param cancel	zurueck-knopf gedrueckt und kein dateiname waehlen
	 * @return true, aktuelle datei-auswahl uebergeben
	 */
	private boolean finishWithSelection(boolean cancel) {
		if (saveMode) {
			String name = nameField.getText().toString();
			if (StringUtils.isBlank(name))
				return false;

			// cancel nach dem urspruenglichen Dateinamen wird ignoriert
			if (cancel && StringUtils.isEqual(name, saveName))
				return false;
			return finishWithFiles(new String[]{new File(currentPath, name).getAbsolutePath()});
		}
		String[] selected = getSelectedPaths();
		if ((selected != null) && (selected.length > 0))
			return finishWithFiles(selected);

		if (selectPath && !cancel)
			return finishWithFiles(selected);
		return false;
	}



	private boolean finishWithFiles(String[] files) {
		SelectionResult selection = new SelectionResult();
		selection.selectedPaths.set(files);
		// The current folder goes back too, so the caller can reopen the dialog there.
		selection.lastPath.set(currentPath);

		Intent r = new Intent();
		selection.writeIntent(r);
		setResult(RESULT_OK, r);
		finish();
		return true;
	}



	/**
	 * Lade verzeichnis von path
	 */
	private void navigateTo(String path) {
		if (StringUtils.isNullOrEmpty(path))
			return;

		// liegt der neue pfad ueber dem root, wird er zum root
		if (rootPath.startsWith(path))
			rootPath = path;
		currentPath = path;
		updatePathView();
		loader.requestPath(path);
		// Scrolls back to the top, since the list is refilled for the new folder.
		fileList.scrollTo(0, 0);
		refreshMenu();
		updateNameFieldState();
	}

}
