/*
 * Required list setting keyed serie_facturar_albaranes, with a default of 0. Its apply() binds
 * panel to session table 88.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class InvoiceDeliveryNotesSeries extends AbstractListSetting {
	public InvoiceDeliveryNotesSeries(DatabaseSession session) {
		// The bare label here is also the base of DirectInvoiceDeliveryNotesSeries' label, which
		// adds a directo suffix.
		super(session, "serie_facturar_albaranes", Messages.get("serieParaFacturarAlbaranes"), new LongValue(0L));
		required = true;
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(88);
	}
}
