/*
 * Required list setting keyed serie_facturar_directo_albaranes, with a default of 0. Its apply()
 * binds panel to session table 88.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DirectInvoiceDeliveryNotesSeries extends AbstractListSetting {
	public DirectInvoiceDeliveryNotesSeries(DatabaseSession session) {
		// The label is serieParaFacturarAlbaranes plus " (" and the directo message and ")". This
		// tells it apart from InvoiceDeliveryNotesSeries, which uses the bare message.
		super(session, "serie_facturar_directo_albaranes", Messages.get("serieParaFacturarAlbaranes") + " (" + Messages.get("directo") + ")", new LongValue(0L));
		required = true;
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(88);
	}
}
