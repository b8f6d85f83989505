// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): a SIP request.
package net.sourceforge.peers.sip.transport;

/** A SIP request: its method and request URI. */
public class SipRequest extends SipMessage {
	final String method;
	final String requestUri;

	public SipRequest(String method, String requestUri) {
		this.method = method;
		this.requestUri = requestUri;
	}

	public String getMethod() {
		return method;
	}

	public String getRequestUri() {
		return requestUri;
	}
}
