/*
 * Declares a section type whose defineFields adds nothing, so instances carry only the
 * constructor's name, label, flag and id.
 */
package com.taltetec.G4100.a.updates;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.tables.Section;

class BlankSection extends Section {
	BlankSection(DatabaseSession dbs, String name, String label, boolean flag, long id) {
		super(dbs, name, label, flag, id);
	}

	@Override
	public void defineFields() {
	}
}
