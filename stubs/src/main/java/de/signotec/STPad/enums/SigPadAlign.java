// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): it answers as if no pad is connected.
package de.signotec.STPad.enums;

/** How text is aligned on the pad's display. */
public enum SigPadAlign {
	LEFT, CENTER, RIGHT
}
