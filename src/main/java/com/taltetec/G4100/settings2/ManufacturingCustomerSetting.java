/*
 * Required list setting named cliente_fabricacion with default id 0; apply takes its panel from
 * table 57 of Registry.AuditThread, the table the cash sales customer also uses.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class ManufacturingCustomerSetting extends AbstractListSetting {

	public ManufacturingCustomerSetting(DatabaseSession session) {
		super(session, "cliente_fabricacion", Messages.get("cliente"), new LongValue(0L));
		this.required = true;
	}

	@Override
	public void apply() {
		panel = Registry.AuditThread.getTable(57);
	}

}
