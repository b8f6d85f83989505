/*
 * Once a second, copies the session's pending count into the progress dialog's cache bar until the
 * dialog's closing flag is set; an interrupt is printed and polling continues.
 */
package com.taltetec.G4100.dialog;

import com.taltetec.G4100.access.DatabaseSession;

class CacheRefreshThread extends Thread {

	final DatabaseSession cache;
	final ProgressDialog dialog;

	CacheRefreshThread(ProgressDialog dialog, String name, DatabaseSession cache) {

		super(name);
		this.dialog = dialog;
		this.cache = cache;

	}

	@Override
	public void run() {

		while (! dialog.closing) {

			dialog.cacheLabel.setValue5(cache.pendingCount());

			try {

				Thread.sleep(1000);

			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

		}

	}

}
