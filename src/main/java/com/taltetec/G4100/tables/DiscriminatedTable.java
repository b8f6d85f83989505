package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;

/**
 * Base for tables whose rows are classified by a discrimination column and belong to a parent table.
 */
public abstract class DiscriminatedTable extends Section {

/**
 * Discrimination column.
 */
LookupField discriminationColumn = new LookupField(this, "discriminacion", "Discriminación", 100);

/**
 * Table to which it belongs.
 */
public AttachmentBaseTable parentTable;

/**
 * Field that allows linking a table with the corresponding main data table.
 */
public ListField parentKey;

/**
 * Constructor.
 */
public DiscriminatedTable(DatabaseSession session, String id, String name,	boolean isDimension, long classId) {
	// discriminationColumn is assigned only after this super call returns. While Section's
	// constructor runs it is still null.
	super(session, id, name, isDimension, classId);
}

/**
 * Returns the field that allows rows to be classified.
 */
public LookupField getDiscriminationColumn() {

	return discriminationColumn;
}

@Override
public String getCaption() {
	
	// parentTable must be set before this is called, or a NullPointerException follows. With title
	// "a" and parent caption "b" the result is "a_b".
	return title + "_" + parentTable.getCaption();
}

}
