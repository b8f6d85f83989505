// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): a message's headers.
package net.sourceforge.peers.sip.syntaxencoding;

import java.util.LinkedHashMap;

/** The headers of a SIP message. */
public class SipHeaders {
	final LinkedHashMap<SipHeaderFieldName, SipHeaderFieldValue> headers = new LinkedHashMap<>();

	public void add(SipHeaderFieldName name, SipHeaderFieldValue value) {
		headers.put(name, value);
	}

	/** The header's value, or null when the message has none. */
	public SipHeaderFieldValue get(SipHeaderFieldName name) {
		return headers.get(name);
	}
}
