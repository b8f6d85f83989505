// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): a header value.
package net.sourceforge.peers.sip.syntaxencoding;

/** The value of a SIP header. */
public class SipHeaderFieldValue {
	final String value;

	public SipHeaderFieldValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
