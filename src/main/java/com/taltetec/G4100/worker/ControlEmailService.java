/*
 * While running, fetches mail into the shared database session once a minute, writing progress to
 * this service's log panel; a failed fetch is printed and retried on the next pass. When stopped,
 * the thread checks the flag every half second.
 */
package com.taltetec.G4100.worker;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.mail.EmailComposer;
import com.taltetec.G4100.app.text.Messages;

public class ControlEmailService extends BackgroundService
{
	public ControlEmailService() {
		super(Messages.format("controlDe1",new String[]{Messages.get("email")}));
		thread = new Thread(() -> {

			while(true) {
				if(running) {
					try {
						EmailComposer.fetchAndStoreMail(DatabaseSession.getInstance(),new FileStorage(),logPanel,null,null);
					} catch(Exception ex) { ex.printStackTrace(); }

					// The wait follows every fetch, failed or not, so a stop is noticed only when
					// this sleep ends.
					try { Thread.sleep(60000); } catch(InterruptedException ex) { ex.printStackTrace(); }

				} else {
					try { Thread.sleep(500); } catch(InterruptedException ex) { ex.printStackTrace(); }
				}

			}
		});
		thread.start();
	}

}
