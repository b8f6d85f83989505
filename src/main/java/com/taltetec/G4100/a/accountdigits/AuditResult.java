package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.Section;

import java.util.Vector;

/**
 * One finding of the data audit: the records of a table that fail one check. kind is the check
 * (0 deleted data, 1 traceability, 3 repeated codes, 4 repeated fields, 5 decimals); field is what
 * the check looked at (the reference field, the repeated field condition or the decimal field),
 * when it names one.
 */
class AuditResult {
	final int kind;
	final Vector<LongValue> records;
	final Section section;
	final Object field;
	/** For repeated codes: the records split per repeated code. */
	Vector<Vector<LongValue>> groups;

	AuditResult(int kind, Vector<LongValue> records, Section section) {
		this(kind, records, section, null);
	}

	AuditResult(int kind, Vector<LongValue> records, Section section, Object field) {
		this.kind = kind;
		this.records = records;
		this.section = section;
		this.field = field;
	}
}
