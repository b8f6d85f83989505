/*
 * Defines a required list setting under cont_fac_separar_bases with long default 1; it shares its
 * label key and SepararBases options with cont_fac_g_separar_bases but is stored separately.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.SepararBases;

public class ContFacSplitBasesParam extends AbstractListSetting {

	public ContFacSplitBasesParam(DatabaseSession session) {
		super(session, "cont_fac_separar_bases", Messages.get("separarBases"), new LongValue(1L));
		required = true;
	}

	@Override
	public void apply() {
		panel = SepararBases.getInstance();
	}

}
