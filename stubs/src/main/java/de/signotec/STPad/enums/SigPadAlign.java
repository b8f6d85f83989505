// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): one pad, a Sigma whose display is a small window on the screen.
package de.signotec.STPad.enums;

/** How text is aligned on the pad's display. */
public enum SigPadAlign {
	LEFT, CENTER, RIGHT
}
