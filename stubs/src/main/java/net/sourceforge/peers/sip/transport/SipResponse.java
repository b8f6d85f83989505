// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): a SIP response.
package net.sourceforge.peers.sip.transport;

/** A SIP response: its status code and reason phrase. */
public class SipResponse extends SipMessage {
	final int statusCode;
	final String reasonPhrase;

	public SipResponse(int statusCode, String reasonPhrase) {
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}
}
