// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): one pad, a Sigma whose display is a small window on the screen.
package de.signotec.STPad.enums;

/** The way a scroll hotspot moves the pad's document. */
public enum ScrollDirection {
	UP, DOWN
}
