package com.taltetec.G4100.chart;

/**
 * Map of the Spanish provinces, keyed by their INE code (the keys of the provinces table); the
 * Canary Islands stand in a box at the lower left.
 * The shapes load from /com/taltetec/G4100/chart/maps/provinces.txt, whose
 * header names their source and licence.
 */
public class SvgPathIcons extends ChartModel {

	public SvgPathIcons() {
		super();
		load("/com/taltetec/G4100/chart/maps/provinces.txt");
	}
}
