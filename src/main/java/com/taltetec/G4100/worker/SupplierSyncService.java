package com.taltetec.G4100.worker;

import com.taltetec.G4100.app.text.Messages;

public class SupplierSyncService extends BackgroundService
{
		public SupplierSyncService() {
			super(Messages.format("1API",new String[]{Messages.get("proveedores")}));

			thread = new Thread(() -> {

				while(true) {

					if(running) {

						try { Thread.sleep(60000); } catch(InterruptedException ex) { ex.printStackTrace(); }

					} else {
						try { Thread.sleep(500); } catch(InterruptedException ex) { ex.printStackTrace(); }
					}

				}

			});

			thread.start();
		}

}
