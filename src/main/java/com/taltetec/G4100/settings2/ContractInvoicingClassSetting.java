/*
 * Required list setting named clase_facturar_contratos with default id 0, labeled
 * claseParaFacturarContratos; apply takes its panel from table 121 of Registry.AuditThread.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class ContractInvoicingClassSetting extends AbstractListSetting {

	public ContractInvoicingClassSetting(DatabaseSession session) {
		super(session, "clase_facturar_contratos", Messages.get("claseParaFacturarContratos"), new LongValue(0L));
		this.required = true;
	}

	@Override
	public void apply() {
		panel = Registry.AuditThread.getTable(121);
	}

}
