// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): it answers as if no pad is connected.
package de.signotec.STPad.enums;

/** The hash a pad signs: the document hash combined with the signature, or the document hash alone. */
public enum HashType {
	COMBINATION, HASH1
}
