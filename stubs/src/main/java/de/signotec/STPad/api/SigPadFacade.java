// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): it answers as if no pad is connected.
package de.signotec.STPad.api;

import de.signotec.STPad.api.exceptions.SigPadApiException;

/**
 * Entry point of the pad API: initialize it, list the pads, finalize it. No pad driver is
 * present, so the list of pads is always empty.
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

	/** The connected pads: none, as no pad driver is installed. */
	public synchronized SigPadDevice[] getSignatureDevices() throws SigPadApiException {
		if (!initialized) {
			throw new SigPadApiException("The signature pad API is not initialized");
		}
		return new SigPadDevice[0];
	}
}
