// Stand-in for the client of the vendor's push notification service, which can't be had: with no server no one is signed in to receive pushes.
package com.taltetec.G4100.report.access;

/** The push service's client as seen with no server: not signed in, nothing is sent. */
public class PushApiClient {

	/** Whether this installation is signed in to the push service; false with no server. */
	public static boolean isLoggedIn() {
		return false;
	}

	/** Sends a push to the devices of the user (the user's key); false (not sent) with no server. */
	public static boolean sendPush(Object user, String title, String text, String link) {
		return false;
	}
}
