/*
 * Groups the two agent-server settings under a localized title, links the agent table as its only
 * child and sets the inherited read-only flag.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.app.text.Messages;

public class AgentServerSetting extends SettingsGroup {
    public AgentServerSetting(int id) {
        super(Messages.get("agentesServidor"), id);
        keys.add(ValueCache.findDescriptor("agente_servidor_local"));
        keys.add(ValueCache.findDescriptor("agente_servidor_isbue"));
        children.add(AgentTable.getInstance());
        readOnly=true;
    }
};
