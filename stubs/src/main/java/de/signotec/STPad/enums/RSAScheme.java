// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): it answers as if no pad is connected.
package de.signotec.STPad.enums;

/** The RSA padding a pad signs with. */
public enum RSAScheme {
	PSS, PKCS1
}
