/*
 * Declares a hidden, required list setting for the quick-sale document, defaulting to entry 4. The
 * list comes from SalesDocumentTypes.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.SalesDocumentTypes;
import com.taltetec.G4100.app.text.Messages;

public class QuickSaleDocumentView extends AbstractListSetting {

	public QuickSaleDocumentView(DatabaseSession session) {
		super(session, "venta_rapida_documento", Messages.get("documento"), new LongValue(4L));
		// Both flags are set here, so the setting is mandatory but never shown.
		required = true;
		hidden = true;
	}

	@Override
	public void apply() {
		// Binding happens on each apply call, not in the constructor.
		panel = SalesDocumentTypes.getInstance();
	}

}
