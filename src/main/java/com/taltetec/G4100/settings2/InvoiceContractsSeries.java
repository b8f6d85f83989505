/*
 * Required list setting keyed serie_facturar_contratos, with a default of 0, labelled with
 * serieParaFacturarContratos.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class InvoiceContractsSeries extends AbstractListSetting {
	public InvoiceContractsSeries(DatabaseSession session) {
		super(session, "serie_facturar_contratos", Messages.get("serieParaFacturarContratos"), new LongValue(0L));
		required = true;
	}

	@Override
	public void apply() {
		// It shares table 88 with the other series settings, so every series choice is bound to
		// the same table.
		panel = session.tables.getTable(88);
	}
}
