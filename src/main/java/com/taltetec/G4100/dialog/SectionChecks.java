package com.taltetec.G4100.dialog;

import com.taltetec.G4100.tables.Section;

/**
 * Checks the record menus make on a section before they offer a job on it.
 */
public class SectionChecks {

	/**
	 * Whether the section has active e-mail models (EmailModels rows whose table is the section),
	 * so that its records can be emitted by e-mail through EmissionDialog.
	 */
	public static boolean hasMatchingEntries(Section section) {
		return !EmissionDialog.findModels(section).isEmpty();
	}
}
