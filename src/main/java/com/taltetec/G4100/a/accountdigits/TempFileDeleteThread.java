/*
 * Deletes the plain files in the folder holding f, then closes the progress dialog; an exception
 * is printed first, so the dialog still closes.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.dialog.ProgressDialog;

import java.io.File;

class TempFileDeleteThread extends Thread{

	final File f;
	final ProgressDialog d;

	TempFileDeleteThread( String n, File f, ProgressDialog d ){

		super( n );

		this.f = f;
		this.d = d;

	}

	public void run(){

		 try{
			 TempFileCleaner.deleteFilesIn( f.getParentFile() );
		 }catch( Exception e ){
			 e.printStackTrace();
		 }

		d.close();

	}

}
