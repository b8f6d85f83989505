// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): it answers as if no pad is connected.
package de.signotec.STPad.api;

import de.signotec.STPad.api.exceptions.SigPadApiException;

/** One of the pad's image buffers: the permanent store, the background or the overlay buffer. */
public final class ImageMemory {
	private final String kind;

	private ImageMemory(String kind) {
		this.kind = kind;
	}

	public static ImageMemory requestPermanentStore(SigPadApi api) throws SigPadApiException {
		api.getPad();
		return new ImageMemory("permanent");
	}

	public static ImageMemory requestBackgroundBuffer(SigPadApi api) throws SigPadApiException {
		api.getPad();
		return new ImageMemory("background");
	}

	public static ImageMemory requestOverlayBuffer(SigPadApi api) throws SigPadApiException {
		api.getPad();
		return new ImageMemory("overlay");
	}

	@Override
	public String toString() {
		return kind;
	}
}
