/*
 * List setting named caja_ventas_moviles with default id 1 and no flags; apply draws its panel
 * from table 110 of Registry.AuditThread, shared with the TPV cash register setting.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class MobileSalesCashRegisterSetting extends AbstractListSetting {

	public MobileSalesCashRegisterSetting(DatabaseSession session) {
		super(session, "caja_ventas_moviles", Messages.get("cajaParaVentasMoviles"), new LongValue(1L));
	}

	@Override
	public void apply() {
		panel = Registry.AuditThread.getTable(110);
	}

}
