package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;

/**
 * Stand-in for the table of the company synchronisation's settings (company at column 0), part of
 * the vendor's synchronisation service, whose code is not in this tree. No table of this
 * installation's registry is one, so getInstance finds none.
 */
public interface SyncSettingsTable {

	/** The registry's settings table, or null when it has none. */
	static AttachmentBaseTable getInstance() {
		for (Object table : DatabaseSession.getInstance().sessionHelper.getComponents())
			if (table instanceof SyncSettingsTable)
				return (AttachmentBaseTable) table;
		return null;
	}
}
