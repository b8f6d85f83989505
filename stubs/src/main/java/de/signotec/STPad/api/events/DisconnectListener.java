// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): one pad, a Sigma whose display is a small window on the screen.
package de.signotec.STPad.api.events;

import de.signotec.STPad.api.exceptions.SigPadApiException;

/** Told when an opened pad is unplugged, or when the connection reports an error. */
public interface DisconnectListener {
	void disconnect();

	void handleError(SigPadApiException exception);
}
