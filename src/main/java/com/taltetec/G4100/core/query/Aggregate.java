package com.taltetec.G4100.core.query;

import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.filter.FilterCondition;

/**
 * One aggregate over a column (a Cell2 operation: 4 SUM, 5 AVG, 8 MAX, 18 MIN), as the control
 * panels and the schema updater build it: the kind first, then the column it runs over.
 * DatabaseSession.aggregateGrouped and queryAggregated run it grouped by the columns they are given.
 */
public class Aggregate extends Cell2 {

	/** The column the aggregate runs over (its join, if any, in the condition's criteria). */
	public FilterCondition column;

	public Aggregate(int kind) {
		super(kind);
	}

	/** The operation the database code computes: this kind over column. */
	public Cell2 toOperation() {
		leftOutput = column;
		return this;
	}
}
