/*
 * Poller started by every search entry point. Every 300 ms it reads the filter rows and compares
 * them with lastResults by size and element by element. When they differ, it stores the new rows
 * and reloads the grid on the event thread. It stops once finished is set after the dialog closes.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.core.query.FilterNode;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.SwingUtilities;

class RefreshThread extends Thread {
	final RecordSearchDialog owner;

	RefreshThread(RecordSearchDialog owner,String s) {
		super(s);
		this.owner=owner;
	}

	@Override
    public void run() {
		Vector conditions;
		boolean refresh;
		while (!owner.finished) {
			refresh=false;
			conditions=owner.searchModel.getRows(false);
			if (owner.lastResults==null)
				refresh=true;
			else {
				if (conditions.size()==owner.lastResults.size()) {
					for (int i=0; i<conditions.size(); i++)
						if (!((FilterNode)conditions.elementAt(i)).equals(owner.lastResults.elementAt(i))){
							refresh=true;
							// Pushing i past the end stops the loop at the first differing row.
							i=conditions.size();
						}
				} else
					refresh=true;
			}
			if (refresh) {
				owner.lastResults=conditions;
				try {
					SwingUtilities.invokeAndWait(() -> {
						owner.syncResults();
						owner.dialog.getPanel().updateUI();
					});
				} catch (InterruptedException | InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
