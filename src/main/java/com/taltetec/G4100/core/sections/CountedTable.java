package com.taltetec.G4100.core.sections;

/**
 * Marks a child table (BaseTable) whose record codes are counted apart under each parent record:
 * when its record window switches to another parent, it opens the record with the same code
 * under the new parent instead of clearing the form.
 */
public interface CountedTable {
}
