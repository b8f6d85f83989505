// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): one pad, a Sigma whose display is a small window on the screen.
package de.signotec.STPad.api;

/** Signature data after decryption: the biometric pen track. */
public final class SignatureData {
	private final BiometricData biometric;

	public SignatureData(BiometricData biometric) {
		this.biometric = biometric;
	}

	public BiometricData getBiometric() {
		return biometric;
	}
}
