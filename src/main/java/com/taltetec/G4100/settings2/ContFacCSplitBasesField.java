/*
 * Defines a required list setting stored under cont_fac_c_separar_bases with default long value 1.
 * Its choices come from the shared SepararBases instance, which apply() assigns to panel.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.SepararBases;
import com.taltetec.G4100.app.text.Messages;

public class ContFacCSplitBasesField extends AbstractListSetting {
	public ContFacCSplitBasesField(DatabaseSession session) {
		super(session, "cont_fac_c_separar_bases", Messages.get("separarBases"), new LongValue(1L));
		required = true;
	}
	@Override
	public void apply() {
		this.panel = SepararBases.getInstance();
	}
}
