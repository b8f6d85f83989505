package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterItem;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.support.callbacks.Selection;

import java.util.Vector;

/**
 * Builds a list of cumulative boundaries and the filter associated with each of them.
 */
class PeriodRangeProvider extends Selection {

/**
 * The descriptor passed to the auxiliary-field condition of every item built in getItems.
 */
final FilterList descriptor;

/**
 * Actual table.
 */
final Section table;

/**
 * Constructor.
 */
PeriodRangeProvider(Section table, FilterList descriptor) {

	this.table = table;
	this.descriptor = descriptor;
}

/**
 * The list is always ready.
 */
@Override
public boolean isReady() {

	return true;
}

/**
 * Returns one option per running total of the auxiliary field's values (all but the last),
 * each carrying its filter condition.
 */
@Override
public Vector getItems() {

	Vector all = new Vector();
	// Running total of the auxiliary field's values, each total becoming one item.
	int hour = 0;
	FilterCondition condition;

	// The last value is never added. For values [8, 4, 6] the items are "8" and "12". With zero or
	// one value the loop does not run and an empty list is returned. The table must be an
	// AttachmentBaseTable or the cast throws.
	for (int i = 0; i < ((AttachmentBaseTable) table).getAuxiliaryField().codes.size() - 1; i++) {
	
		// Each value must be an Integer. The total is an int, so it wraps past Integer.MAX_VALUE.
		hour = hour + ((Integer) ((AttachmentBaseTable) table).getAuxiliaryField().codes.elementAt(i)).intValue();
	
		condition = new FilterCondition(new Cell2(12));
		condition.operation.leftOutput = new FilterCondition(((AttachmentBaseTable) table).getAuxiliaryField(), descriptor);
		condition.operation.leftInput = new IntValue(hour);
	
		// It completes the list of results.
		all.add(new FilterItem(String.valueOf(hour)));
		((FilterItem) all.lastElement()).condition = condition;
	}
	return all;
}

}
