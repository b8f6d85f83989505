package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;

/**
 * Stand-in for the table of record links that the support chat's codes can name (column 0: the
 * 1-based number of the table the record stands in), part of the vendor's support service, whose
 * code is not in this tree. No table of this installation's registry is one, so getInstance finds
 * none and such codes open their table's own record.
 */
public interface RecordLinkTable {

	/** The registry's link table, or null when it has none. */
	static AttachmentBaseTable getInstance() {
		for (Object table : DatabaseSession.getInstance().sessionHelper.getComponents())
			if (table instanceof RecordLinkTable)
				return (AttachmentBaseTable) table;
		return null;
	}
}
