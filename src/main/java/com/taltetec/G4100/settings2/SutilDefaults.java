/*
 * Settings group with a fixed title, seven ValueCache descriptors and four children:
 * IncidentModule, the PersonaTable table, AgentTable and Call. It adds no default ids.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.Call;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.PersonaTable;

public class SutilDefaults extends SettingsGroup {

    public SutilDefaults(int id) {

        super("SUTIL", id);

        // Descriptors are added one per line, in a fixed order that the keys list preserves.
        keys.add(ValueCache.findDescriptor("ruta_grabaciones_sutil"));
        keys.add(ValueCache.findDescriptor("ip_sutil"));
        keys.add(ValueCache.findDescriptor("puerto_bd_sutil"));
        keys.add(ValueCache.findDescriptor("bd_sutil"));
        keys.add(ValueCache.findDescriptor("user_sutil"));
        keys.add(ValueCache.findDescriptor("pass_sutil"));
        keys.add(ValueCache.findDescriptor("emitir_llamadas_sutil"));

        children.add(IncidentModule.getInstance());
        children.add(PersonaTable.getPersonaTable());
        children.add(AgentTable.getInstance());
        children.add(Call.getInstance());

    }

}
