// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): the events of a user agent.
package net.sourceforge.peers.sip.core.useragent;

import net.sourceforge.peers.rtp.RFC4733;
import net.sourceforge.peers.sip.transport.SipRequest;
import net.sourceforge.peers.sip.transport.SipResponse;

/** What a user agent tells its owner. */
public interface SipListener {
	void registering(SipRequest request);

	void registerSuccessful(SipResponse response);

	void registerFailed(SipResponse response);

	void incomingCall(SipRequest request, SipResponse provResponse);

	void remoteHangup(SipRequest request);

	void ringing(SipResponse response);

	void calleePickup(SipResponse response);

	void error(SipResponse response);

	void dtmfEvent(RFC4733.DTMFEvent dtmfEvent, int duration);
}
