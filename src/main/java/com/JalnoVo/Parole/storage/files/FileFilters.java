package com.JalnoVo.Parole.storage.files;

import com.JalnoVo.Parole.files.local.ParoleFiles;

import java.io.FileFilter;

public class FileFilters {
    /** The document files kept in the app's storage directory. */
    public static final FileFilter storedFiles = ParoleFiles.documentFilter;
}
