// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): one pad, a Sigma whose display is a small window on the screen.
package de.signotec.STPad.api;

import java.awt.Rectangle;

/** A rectangle in the display coordinates of a pad (hotspot or sign area). */
public class SigPadRectangle extends Rectangle {
	private static final long serialVersionUID = 1L;

	public SigPadRectangle(int x, int y, int width, int height, SigPadApi api) {
		super(x, y, width, height);
	}
}
