package com.taltetec.G4100.chart;

/**
 * Map of the European countries, keyed by their ISO 3166-1 numeric code (the country codes of
 * the countries list).
 * The shapes load from /com/taltetec/G4100/chart/maps/europe.txt, whose
 * header names their source and licence.
 */
public class ExponentialChartShapes extends ChartModel {

	public ExponentialChartShapes() {
		super();
		load("/com/taltetec/G4100/chart/maps/europe.txt");
	}
}
