// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): helpers.
package net.sourceforge.peers.sip;

import net.sourceforge.peers.sip.syntaxencoding.SipHeaderFieldName;
import net.sourceforge.peers.sip.syntaxencoding.SipHeaderFieldValue;
import net.sourceforge.peers.sip.transport.SipMessage;

import java.net.InetAddress;
import java.util.UUID;

/** SIP helpers. */
public class Utils {
	/** A new, unique Call-ID at the given host. */
	public static String generateCallID(InetAddress address) {
		return UUID.randomUUID() + "@" + (address == null ? "localhost" : address.getHostAddress());
	}

	/** The message's Call-ID header, or null when it has none. */
	public static String getMessageCallId(SipMessage message) {
		SipHeaderFieldValue value = message.getSipHeaders().get(new SipHeaderFieldName("Call-ID"));
		return value == null ? null : value.getValue();
	}
}
