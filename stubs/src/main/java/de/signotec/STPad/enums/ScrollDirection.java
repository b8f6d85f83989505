// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): it answers as if no pad is connected.
package de.signotec.STPad.enums;

/** The way a scroll hotspot moves the pad's document. */
public enum ScrollDirection {
	UP, DOWN
}
