/*
 * Merges each batch in order on a background thread with ItemMerger.performMerge, resetting the
 * progress dialog after every batch. It then closes the dialog and calls the listener with a null
 * event.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.tables.AttachmentBaseTable;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

class ConditionalBatchThread extends Thread{

	final Vector batches;
	final AttachmentBaseTable table;
	final ProgressDialog d;
	final ActionListener l;

	ConditionalBatchThread( String n, Vector batches, AttachmentBaseTable table, ProgressDialog d, ActionListener l ){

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
			// Unlike BreakableBatchThread, the third argument is false and the loop stops at the
			// first batch whose merge returns false, not on cancellation.
			boolean ok = ItemMerger.performMerge( table, v, false, true, d );

			d.reset();
			d.advance( 0 );

			if( !ok )
				break;
		}

		d.close();
		l.actionPerformed( null );

	}
 
}
