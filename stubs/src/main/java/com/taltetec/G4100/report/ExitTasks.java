package com.taltetec.G4100.report;

/**
 * Stand-in for the work the vendor's synchronisation service runs when the program closes
 * (MenuActions.requestExit). That service's code is not in this tree, so no such work is known:
 * running it does nothing.
 */
public class ExitTasks {

	public static void run() {
	}
}
