/*
 * Defines a fixed list under the key "ti_fechas_contabilizacion" holding three date labels taken
 * from Messages, handed to the ListaTipo constructor along with a localized title.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class AccountingDateItems extends ListaTipo {
		private AccountingDateItems() {
			super("ti_fechas_contabilizacion", Messages.get("fechasContabilizacion"));
			addItem(new TextValue(Messages.get("fechaFactura")));
			addItem(new TextValue(Messages.get("fechaGestion")));
			addItem(new TextValue(Messages.get("fechaPresentacion")));
		}
		
		/**
		 * Each call builds a new instance, so the title and labels are fetched from Messages again
		 * every time.
		 */
		public static AccountingDateItems getInstance() {
			return new AccountingDateItems();
		}
}
