package com.JalnoVo.Parole.Android.B38;

import android.util.Log;

import com.JalnoVo.Parole.Android.File.FileList;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Makes a master copy of the document: OK (the screen of ActivityB38Create) saves the open
 * document, copies its file into the app's folder as master-NAME and enters the copy in the
 * document list as the master; back cancels.
 */
public class ActivityB38Master extends ActivityB38Create
{
	@Override
	protected void confirm()
		{
		session.save();
		File master = new File( getFilesDir(), "master-" + account.getFile().getName() );
		try
			{
			Files.copy( account.getFile().toPath(), master.toPath(), StandardCopyOption.REPLACE_EXISTING );
			}
		catch (IOException _e)
			{
			Log.e( "ActivityB38Master", "copy", _e );
			return;
			}
		FileList.store( this, master.getPath(), true );
		setResult( RESULT_OK );
		}
	}
