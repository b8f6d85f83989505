package com.taltetec.G4100.chart;

/**
 * Map of the world's countries, keyed by their ISO 3166-1 numeric code (the country codes of the
 * countries list).
 * The shapes load from /com/taltetec/G4100/chart/maps/world.txt, whose
 * header names their source and licence.
 */
public class CurveChartShapes extends ChartModel {

	public CurveChartShapes() {
		super();
		load("/com/taltetec/G4100/chart/maps/world.txt");
	}
}
