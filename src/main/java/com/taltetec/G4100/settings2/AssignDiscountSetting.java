/*
 * List setting named asignar_descuento, labeled by filling the asignar1 pattern with the localized
 * descuento text, with default long value 1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.SiNoPreguntar;
import com.taltetec.G4100.app.text.Messages;

public class AssignDiscountSetting extends AbstractListSetting {

	public AssignDiscountSetting(DatabaseSession session) {
		super(session, "asignar_descuento", Messages.format("asignar1", new String[] { Messages.get("descuento") }), new LongValue(1L));
	}

	/**
	 * Points the inherited panel at the SiNoPreguntar singleton rather than at a numbered
	 * Registry.AuditThread table.
	 */
	@Override
	public void apply() {
		panel = SiNoPreguntar.getInstance();
	}

}
