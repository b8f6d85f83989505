package com.taltetec.G4100.tables;

import com.taltetec.G4100.field.Field;

/**
 * A table with an index item, which Section.getIndexedItems puts before the items marked as
 * indexed.
 */
public interface IndexedTable {

	/** The field this table is indexed by. */
	Field getIndexItem();
}
