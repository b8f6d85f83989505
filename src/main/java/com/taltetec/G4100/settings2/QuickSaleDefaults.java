/*
 * Settings group with two ValueCache descriptors and two children: the table from
 * PersonaTable.getPersonaTable and the IncidentModule singleton. It sets no default ids and no
 * readOnly flag.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.app.text.Messages;

public class QuickSaleDefaults extends SettingsGroup {

    public QuickSaleDefaults(int id) {

        super(Messages.get("ventaRapida"), id);

        keys.add(ValueCache.findDescriptor("venta_rapida_documento"));
        keys.add(ValueCache.findDescriptor("venta_rapida_kit"));

        children.add(PersonaTable.getPersonaTable());
        children.add(IncidentModule.getInstance());

    }

}
