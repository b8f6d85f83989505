// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): one pad, a Sigma whose display is a small window on the screen.
package de.signotec.STPad.api;

import de.signotec.STPad.api.exceptions.SigPadApiException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/** One of the pad's image buffers, the size of its display and blank when requested: the permanent store, the background or the overlay buffer. */
public final class ImageMemory {
	final BufferedImage image;

	private ImageMemory(SigPadApi api) throws SigPadApiException {
		image = new BufferedImage(api.getPad().getDisplayWidth(), api.getPad().getDisplayHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
	}

	public static ImageMemory requestPermanentStore(SigPadApi api) throws SigPadApiException {
		return new ImageMemory(api);
	}

	public static ImageMemory requestBackgroundBuffer(SigPadApi api) throws SigPadApiException {
		return new ImageMemory(api);
	}

	public static ImageMemory requestOverlayBuffer(SigPadApi api) throws SigPadApiException {
		return new ImageMemory(api);
	}
}
