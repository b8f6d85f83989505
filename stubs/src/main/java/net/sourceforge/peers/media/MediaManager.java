// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): the call audio; a plain stand-in with no sound device.
package net.sourceforge.peers.media;

import net.sourceforge.peers.Logger;

/** Call audio of a user agent. This stand-in has no sound device: it only logs the DTMF digits sent. */
public class MediaManager {
	final Logger logger;

	public MediaManager(Logger logger) {
		this.logger = logger;
	}

	/** Sends a DTMF digit on the current call. */
	public void sendDtmf(char digit) {
		logger.info("DTMF " + digit);
	}
}
