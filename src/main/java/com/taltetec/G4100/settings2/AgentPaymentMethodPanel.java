/*
 * Settings group titled from the message bundle, with one descriptor looked up by name, the agent
 * table singleton as its sole child, and readOnly set.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.AgentTable;

public class AgentPaymentMethodPanel extends SettingsGroup {
	public AgentPaymentMethodPanel(int firstId) {
		super(Messages.get("formaDePagoAgentes"), firstId);
		keys.add(ValueCache.findDescriptor("forma_de_pago_agentes"));
		children.add(AgentTable.getInstance());
		readOnly = true;
	}
}
