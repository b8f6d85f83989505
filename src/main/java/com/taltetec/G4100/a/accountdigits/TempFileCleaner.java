/*
 * Empties the folder that FileDialogs.createTempFile writes to. A throwaway file is created only
 * to learn that folder, a non-cancellable progress dialog is shown, and a background thread
 * deletes the folder's files.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.app.text.Messages;

import java.io.File;

public class TempFileCleaner{

	public static void startTempCleanup(){

		File tf = FileDialogs.createTempFile( "prueba", ".txt" );

		ProgressDialog d = new ProgressDialog(  Messages.get( "borrarFicherosTemporales" ), false, false );
		d.showDialog();

		new TempFileDeleteThread( "BorrarTemp", tf, d ).start();

	}

	static void deleteFilesIn( File d ){

		// Only regular files are deleted and subfolders are kept; exceptions are printed and a
		// false return from delete is not checked.
		for( File f : d.listFiles() )
			if( f.isFile() )
				if( f.exists() ){
					try{
						f.delete();
					}catch( Exception e ){
						e.printStackTrace();
					}
				}

	}

}
