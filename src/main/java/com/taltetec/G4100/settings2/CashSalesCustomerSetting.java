/*
 * List setting named cliente_ventas_contado with default id 1, marked required, hidden and voice.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class CashSalesCustomerSetting extends AbstractListSetting {

	public CashSalesCustomerSetting(DatabaseSession session) {
		super(session, "cliente_ventas_contado", Messages.get("clienteVentasContadoYTPV"), new LongValue(1L));
		this.required = true;
		this.hidden = true;
		this.voice = true;
	}

	/**
	 * Fills the panel from table 57 of Registry.AuditThread, the same table
	 * ManufacturingCustomerSetting uses, so both choose from one list.
	 */
	@Override
	public void apply() {
		panel = Registry.AuditThread.getTable(57);
	}

}
