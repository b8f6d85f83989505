/*
 * Carries a bundle, handler and progress dialog, and runs AccountingImporter.importData with them
 * on its own named thread instead of on the thread that started the import.
 */
package com.taltetec.G4100.a.C.a.exports;

import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.model2.SelectionBundle;
import com.taltetec.G4100.dialog.ProgressDialog;

class ImportThread extends Thread
{
	final SelectionBundle data;
	final PointHandler listener;
	final ProgressDialog progress;
	
	ImportThread(String name, SelectionBundle data, PointHandler listener, ProgressDialog progress)
	{
		super(name);
		
		this.data = data;
		this.listener = listener;
		this.progress = progress;
	}
	
	public void run()
	{
		AccountingImporter.importData(data, listener, progress);
	}
}
