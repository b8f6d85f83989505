package com.taltetec.G4100.report;

/**
 * Stand-in for the client of the vendor's "factory" synchronisation service, which copies a
 * company's data to and from the vendor's central copy at start and exit. Its code and its host
 * are not in this tree and the service can't be had here: this answers as the service does when it
 * can't be reached.
 */
public class FactorySyncingThread {

	/**
	 * Asks the service to synchronise company companyId (its id, as a Long or a LongValue); false:
	 * it could not be reached.
	 */
	public static boolean synchronize(Object companyId, boolean atStart) {
		return false;
	}

	/** Synchronises company companyId at once; with no service there is nothing to send to. */
	public static void synchronizeNow(Object companyId) {
	}
}
