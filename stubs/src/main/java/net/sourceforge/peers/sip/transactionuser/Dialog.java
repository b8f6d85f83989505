// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): a SIP dialog.
package net.sourceforge.peers.sip.transactionuser;

/** A SIP dialog, named by its call id. */
public class Dialog {
	final String id;

	public Dialog(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
