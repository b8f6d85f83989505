/*
 * List setting named contabilidad_por_defecto with a LongValue default of 1, whose choices come
 * from a registry table.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class DefaultAccountingSetting extends AbstractListSetting {
    public DefaultAccountingSetting(DatabaseSession databaseSession) {
        super(databaseSession, "contabilidad_por_defecto",
                Messages.get("contabilidadActivaPorDefecto"), new LongValue(1L));
        // It sets required, hidden and voice together; no other setting in this group sets voice.
        required = true;
        hidden = true;
        voice = true;
    }

    @Override
    public void apply() {
        // Choices are looked up through handle.registry as table 131.
        panel = handle.registry.getTable(131);
    }
}
