/*
 * Runs one ItemMerger.performMerge over r on a background thread with both flags false. Whatever
 * the merge returns, it then resets and closes the progress dialog and calls the listener with a
 * null event.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.tables.AttachmentBaseTable;

import java.awt.event.ActionListener;
import java.util.Vector;

class SingleTaskThread extends Thread{

	final AttachmentBaseTable table;
	final Vector r;
	final ProgressDialog d;
	final ActionListener l;

	SingleTaskThread( String n, AttachmentBaseTable table, Vector r, ProgressDialog d, ActionListener l ){

		super( n );

		this.table = table;
		this.r = r;
		this.d = d;
		this.l = l;
      
	}

	public void run(){

		ItemMerger.performMerge( table, r, false, false, d );

		d.reset();
		d.advance( 0 );
		d.close();

		l.actionPerformed( null );

	}
 
}
