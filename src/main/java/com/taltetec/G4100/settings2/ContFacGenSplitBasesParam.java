/*
 * Defines a required list setting under cont_fac_g_separar_bases with long default 1, whose
 * options come from SepararBases.getInstance(), the same source and label key used by
 * cont_fac_separar_bases.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.SepararBases;

public class ContFacGenSplitBasesParam extends AbstractListSetting {

	public ContFacGenSplitBasesParam(DatabaseSession session) {
		super(session, "cont_fac_g_separar_bases", Messages.get("separarBases"), new LongValue(1L));
		required = true;
	}

	@Override
	public void apply() {
		panel = SepararBases.getInstance();
	}

}
