/*
 * Settings group with the single client payment method descriptor, the persona table as its one
 * child, and readOnly set once both are added.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.PersonaTable;

public class ClientPaymentMethodPanel extends SettingsGroup {
	public ClientPaymentMethodPanel(int firstId) {
		super(Messages.get("formaDePagoClientes"), firstId);
		keys.add(ValueCache.findDescriptor("forma_de_pago_clientes"));
		children.add(PersonaTable.getPersonaTable());
		readOnly = true;
	}
}
