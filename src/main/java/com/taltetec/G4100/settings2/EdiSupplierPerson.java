/*
 * Defines a list setting stored under edi_persona_proveedor with a default of 0, labelled by the
 * personaProveedor message; apply takes its choices from session panel 57 each time it runs.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * For EDI: the supplier person.
 */
public class EdiSupplierPerson extends AbstractListSetting {

    public EdiSupplierPerson(DatabaseSession session) {
        super(session, "edi_persona_proveedor", Messages.get("personaProveedor"), new LongValue(0));
    }

    @Override
    public void apply() {
        this.panel = session.sessionHelper.byId(57); // Persons table.
    }

}
