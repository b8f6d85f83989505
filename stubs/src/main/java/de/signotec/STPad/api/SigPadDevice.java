// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): it answers as if no pad is connected.
package de.signotec.STPad.api;

/** A pad found on the machine. The stand-in never finds one (SigPadFacade.getSignatureDevices). */
public final class SigPadDevice {
	private final String name;

	SigPadDevice(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
