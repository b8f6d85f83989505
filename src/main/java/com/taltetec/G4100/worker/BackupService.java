/*
 * Backup worker whose constructor starts a BackupThread bound to this service, which backs up data
 * only while the service is running.
 */
package com.taltetec.G4100.worker;

import com.taltetec.G4100.app.text.Messages;

public class BackupService extends BackgroundService
{

		public BackupService() {
			super(Messages.get("copiaDeSeguridad"));
			thread = new BackupThread(this, "CopiasSeguridad");
			thread.start();
		}

}
