// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): one pad, a Sigma whose display is a small window on the screen.
package de.signotec.STPad.enums;

/** The hash a pad signs: the document hash combined with the signature, or the document hash alone. */
public enum HashType {
	COMBINATION, HASH1
}
