/*
 * Reacts to the signature pad being lost, by disconnect or by an API error, by sending the
 * callback two nulls and then shutting down the pad API through the facade.
 */
package com.taltetec.G4100.signature;

import com.taltetec.G4100.support.callbacks.PointHandler;

import de.signotec.STPad.api.SigPadFacade;
import de.signotec.STPad.api.events.DisconnectListener;
import de.signotec.STPad.api.exceptions.SigPadApiException;

class PadDisconnectListener implements DisconnectListener {
	
	final PointHandler callback;
	final SigPadFacade facade;

	PadDisconnectListener (
            final PointHandler callback,
			final SigPadFacade facade)
	{
        this.callback = callback;
		this.facade = facade;
	}
	
	public void disconnect() {
		// A null exception skips the stack trace; otherwise a disconnect takes the same path as an
		// error.
		handleError(null);
	}

	public void handleError(SigPadApiException e) {
		if (e != null)
			e.printStackTrace();
		// Avisar al receptor sin datos de firma
        callback.handle(null, null);
		try {
			// A failure while finalizing is only printed, so it never reaches the caller.
			facade.finalizeApi();
		} catch (SigPadApiException e2) {
			e2.printStackTrace();
		}
	}
}
