/*
 * Defines a required text list setting stored under cont_fac_cuenta_clientes, with leading
 * argument 14 and default "430". Its caption fills cuentaDe1 with the clientes message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ContFacClientAccountField extends AbstractListSetting {
	public ContFacClientAccountField(DatabaseSession session) {
		super(14, session, "cont_fac_cuenta_clientes", Messages.format("cuentaDe1", new String[] {Messages.get("clientes")}), new TextValue("430"));
		// At most 15 characters can be entered, and apply() draws the choices from getTable(133).
		this.maxLength = 15;
		required = true;
	}
	@Override
	public void apply() {
		this.panel = Registry.AuditThread.getTable(133);
	}
}
