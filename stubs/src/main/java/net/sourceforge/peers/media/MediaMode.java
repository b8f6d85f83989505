// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): audio modes.
package net.sourceforge.peers.media;

/** What the user agent does with call audio. */
public enum MediaMode {
	captureAndPlayback, echo, none
}
