package com.taltetec.G4100.transfer;

import java.awt.datatransfer.DataFlavor;

import com.taltetec.G4100.core.model.Placement;

/**
 * El DataFlavor para transferir elementos de TPV
 */
public class TpvFlavor extends DataFlavor {
	public TpvFlavor() {
		// Every instance equals every other instance, since the flavor name is not compared.
		super(Placement.class, "ElementoTPV");
	}
}
