/*
 * While running, loads the job list and runs each job against the shared session once a minute,
 * logging to this service's panel. An exception from loading or from any job leaves the inner loop
 * and is printed, and the thread then waits a minute before resuming, so the remaining jobs of
 * that pass are skipped.
 */
package com.taltetec.G4100.worker;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.sync2.SyncJobs;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

public class ScheduledTaskService extends BackgroundService
{
	public ScheduledTaskService() {
		super(Messages.get("tareasProgramadas"));
		thread = new Thread(() -> {

			while(true) {

				try {

						while(true) {
							if(running) {

								// The list is reloaded on every pass, so changes take effect
								// within a minute.
								Vector options = SyncJobs.loadOptions();
								for(int i=0;i<options.size();i++) {
									SyncJobs.runJob(DatabaseSession.getInstance(),new FileStorage(),(LongValue)options.elementAt(i),logPanel);
								}

								Thread.sleep(60000);

							} else {
								Thread.sleep(500);
							}

						}


				} catch(Exception ex) {
					ex.printStackTrace();
					// An interruption during this wait is ignored, and the outer loop re-enters
					// the polling loop.
					try { Thread.sleep(60000); } catch(InterruptedException ie) { }
				}

			}

		});
		thread.start();
	}



}
