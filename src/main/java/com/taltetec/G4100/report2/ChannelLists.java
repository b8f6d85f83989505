package com.taltetec.G4100.report2;

import java.util.Vector;

/**
 * One result row of a distribution report: the values it shows, and for each data column the
 * filter criteria that open the records behind that cell. The rows are sorted and trimmed as one,
 * so a cell always keeps its own criteria.
 */
class ChannelLists {

	/**
	 * The row's values: the label first, then one value per data column.
	 */
	Vector calls;

	/**
	 * Per data column, the criteria of its cell; a column with none holds a single null.
	 */
	Vector channels;
}
