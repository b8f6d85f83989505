// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): a header name.
package net.sourceforge.peers.sip.syntaxencoding;

/** A SIP header name; names compare without case, as RFC 3261 says. */
public class SipHeaderFieldName {
	final String name;

	public SipHeaderFieldName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof SipHeaderFieldName o && o.name.equalsIgnoreCase(name);
	}

	@Override
	public int hashCode() {
		return name.toLowerCase().hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
