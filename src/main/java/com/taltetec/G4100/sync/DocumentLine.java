package com.taltetec.G4100.sync;

/**
 * Quantities and amounts are converted with FixedPointMath.fromMicros in saveOrder.
 */
public class DocumentLine {
	protected DocumentLine() {
	}
	String articleCode;
	String altCode;     // codigo alternativo de articulo si procede
	String description;
	long quantity;
	long grossAmount;
	long netAmount;
}
