// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): a SIP message.
package net.sourceforge.peers.sip.transport;

import net.sourceforge.peers.sip.syntaxencoding.SipHeaders;

/** A SIP request or response with its headers. */
public abstract class SipMessage {
	final SipHeaders sipHeaders = new SipHeaders();

	public SipHeaders getSipHeaders() {
		return sipHeaders;
	}
}
