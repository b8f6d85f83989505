// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): its logger interface.
package net.sourceforge.peers;

/** Receives the user agent's log lines. */
public interface Logger {
	void debug(String message);

	void info(String message);

	void error(String message);

	void error(String message, Exception exception);

	void traceNetwork(String message, String direction);
}
