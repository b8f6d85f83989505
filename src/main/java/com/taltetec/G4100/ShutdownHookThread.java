/*
 * Runs at JVM exit to shut down the database session, then unregisters the server link when one is
 * registered.
 */
package com.taltetec.G4100;

import com.taltetec.G4100.access.DatabaseSession;

class ShutdownHookThread extends Thread
{
	ShutdownHookThread(String name)
	{    
		super(name);    
	}
	
	@Override
	public void run() 
	{ 
		DatabaseSession.shutdown();

		if ((Aplicacion.serverLink != null) && (Aplicacion.serverLink.isRegistered()))
		{
			Aplicacion.serverLink.unregister();
		}
	}
}
