/*
 * List setting stored under intro_lineas_recuento_sustituir_suma, neither hidden nor required,
 * with its choices from SubstituteSumTypes and a default of LongValue 1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.SubstituteSumTypes;
import com.taltetec.G4100.app.text.Messages;

public class RecountReplaceSumItem extends AbstractListSetting {

	public RecountReplaceSumItem(DatabaseSession session) {
		// The label is just the porDefecto message.
		super(session, "intro_lineas_recuento_sustituir_suma", Messages.get("porDefecto"), new LongValue(1L));
	}

	@Override
	public void apply() {
		panel = SubstituteSumTypes.getInstance();
	}

}
