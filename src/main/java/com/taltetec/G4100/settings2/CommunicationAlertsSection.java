/*
 * Groups the agent email and SMS alert descriptors, looked up in ValueCache by key, and attaches
 * AgentTable.getInstance() as the only child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class CommunicationAlertsSection extends SettingsGroup {
	public CommunicationAlertsSection(int id) {
		super(Messages.get("avisosDeComunicaciones"), id);
		keys.add(ValueCache.findDescriptor("agente_avisos_envios_email"));
		keys.add(ValueCache.findDescriptor("agente_avisos_envios_sms"));
		children.add(AgentTable.getInstance());
	}
}
