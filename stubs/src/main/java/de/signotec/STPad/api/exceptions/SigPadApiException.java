// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): one pad, a Sigma whose display is a small window on the screen.
package de.signotec.STPad.api.exceptions;

/** A failure of the pad or of the API, such as a pad that is not connected. */
public class SigPadApiException extends Exception {
	private static final long serialVersionUID = 1L;

	public SigPadApiException(String message) {
		super(message);
	}

	public SigPadApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
