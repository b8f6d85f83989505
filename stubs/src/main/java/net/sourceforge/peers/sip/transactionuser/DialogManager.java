// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): the user agent's dialogs.
package net.sourceforge.peers.sip.transactionuser;

import java.util.HashMap;

/** The dialogs of a user agent, by call id. */
public class DialogManager {
	final HashMap<String, Dialog> dialogs = new HashMap<>();

	/** The dialog of callId, made on first use. */
	public synchronized Dialog getDialog(String callId) {
		return dialogs.computeIfAbsent(callId, Dialog::new);
	}

	public synchronized void removeDialog(String callId) {
		dialogs.remove(callId);
	}
}
