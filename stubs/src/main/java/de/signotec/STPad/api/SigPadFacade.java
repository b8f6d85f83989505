// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): one pad, a Sigma whose display is a small window on the screen.
package de.signotec.STPad.api;

import de.signotec.STPad.api.exceptions.SigPadApiException;

/**
 * Entry point of the pad API: initialize it, list the pads, finalize it. The list holds the one
 * pad of the stand-in.
 */
public final class SigPadFacade {
	private static final SigPadFacade INSTANCE = new SigPadFacade();

	private boolean initialized;

	private SigPadFacade() {
	}

	public static SigPadFacade getInstance() {
		return INSTANCE;
	}

	public synchronized void initializeApi() throws SigPadApiException {
		initialized = true;
	}

	public synchronized void finalizeApi() throws SigPadApiException {
		initialized = false;
	}

	/** The connected pads: the one Sigma. */
	public synchronized SigPadDevice[] getSignatureDevices() throws SigPadApiException {
		if (!initialized) {
			throw new SigPadApiException("The signature pad API is not initialized");
		}
		return new SigPadDevice[] {SigPadDevice.SIGMA};
	}
}
