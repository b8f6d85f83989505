/*
 * Defines the list keyed "ti_fechas_sii" with the invoice-date and management-date labels that
 * also open AccountingDateItems. The title adds a literal suffix to the dates text.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class SiiDateItems extends ListaTipo {
		private SiiDateItems() {
			super("ti_fechas_sii", Messages.get("fechas") + " SII");
			addItem(new TextValue(Messages.get("fechaFactura")));
			addItem(new TextValue(Messages.get("fechaGestion")));
		}
		
		public static SiiDateItems getInstance() {
			return new SiiDateItems();
		}
}
