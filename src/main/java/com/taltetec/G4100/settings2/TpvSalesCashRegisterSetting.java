/*
 * Required, hidden, voice list setting named caja_ventas_tpv with default id 1; apply takes its
 * panel from table 110 of Registry.AuditThread, the table the mobile sales register also uses.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvSalesCashRegisterSetting extends AbstractListSetting {

	public TpvSalesCashRegisterSetting(DatabaseSession session) {
		super(session, "caja_ventas_tpv", Messages.get("cajaParaVentasTPV"), new LongValue(1L));
		this.required = true;
		this.hidden = true;
		this.voice = true;
	}

	@Override
	public void apply() {
		panel = Registry.AuditThread.getTable(110);
	}

}
