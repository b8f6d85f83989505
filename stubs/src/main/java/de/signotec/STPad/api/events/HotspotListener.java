// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): one pad, a Sigma whose display is a small window on the screen.
package de.signotec.STPad.api.events;

import de.signotec.STPad.api.exceptions.SigPadApiException;

/** Told when a hotspot on the pad is pressed, or when the pad reports an error. */
public interface HotspotListener {
	void pressHotSpot(int number, boolean isKeyboard);

	void handleError(SigPadApiException exception);
}
