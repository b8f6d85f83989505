/*
 * Holds one of three value kinds; the constructor used decides which field is set, and the other
 * two stay null.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;

class CellValue {
	Cell2 operationValue = null;
	FilterCondition tagValue = null;
	Value amountValue = null;

	public CellValue(Cell2 value) {operationValue = value;}
	public CellValue(FilterCondition tagValue) {this.tagValue = tagValue;}
	public CellValue(Value amountValue) {this.amountValue = amountValue;}
}
