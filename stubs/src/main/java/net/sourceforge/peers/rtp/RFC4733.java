// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): RFC 4733 telephone events.
package net.sourceforge.peers.rtp;

/** RFC 4733 telephone events. */
public class RFC4733 {
	/** The DTMF digits, in RFC 4733 event code order. */
	public enum DTMFEvent {
		DIGIT_0, DIGIT_1, DIGIT_2, DIGIT_3, DIGIT_4, DIGIT_5, DIGIT_6, DIGIT_7, DIGIT_8, DIGIT_9, STAR, HASH, A, B, C, D
	}
}
