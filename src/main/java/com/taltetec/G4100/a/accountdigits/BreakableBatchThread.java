/*
 * Merges each batch in order on a background thread with ItemMerger.performMerge, resetting the
 * shared progress dialog after every batch. It stops early once the dialog reports cancellation,
 * then closes the dialog and calls the listener with a null event.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.tables.AttachmentBaseTable;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

class BreakableBatchThread extends Thread{

	final Vector batches;
	final AttachmentBaseTable table;
	final ProgressDialog d;
	final ActionListener l;

	BreakableBatchThread( String n, Vector batches, AttachmentBaseTable table, ProgressDialog d, ActionListener l ){

		super( n );

		this.batches = batches;
		this.table = table;
		this.d = d;
		this.l = l;
      
	}

	public void run(){

		Vector v;
		for( Iterator it = batches.iterator(); it.hasNext(); ){
			v = ( Vector ) it.next();
			ItemMerger.performMerge( table, v, true, true, d );

			d.reset();
			d.advance( 0 );

			// Cancellation is checked here only after a batch's merge has returned.
			if( d.isCancelled() )
				break;

		}

		d.close();
		l.actionPerformed( null );

	}
 
}
