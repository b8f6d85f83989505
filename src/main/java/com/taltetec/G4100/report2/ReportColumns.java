package com.taltetec.G4100.report2;

import java.util.Vector;

/**
 * Result of one group of a distribution report, as ReportPresenter.buildReport returns it: the
 * column headings, the rows (each a label followed by its cells) and the totals row.
 */
public class ReportColumns {

	/**
	 * The group that built the result.
	 */
	public final ReportPresenter group;
	public final Vector headers;
	public final Vector rows;
	public final Vector footers;

	public ReportColumns(ReportPresenter group, Vector headers, Vector rows, Vector footers) {
		this.group = group;
		this.headers = headers;
		this.rows = rows;
		this.footers = footers;
	}
}
