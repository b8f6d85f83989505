/*
 * Defines the origins table with two lookup fields, a name and a printer, each built with size 50.
 * It also links table 64 through its field 11 as a filter column.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

public class Origins extends AttachmentBaseTable {

    public Origins(DatabaseSession session) {
        super(session, "origenes", Messages.get("origenes"), true, 50L);
        image = "ficheros-generico.png";
    }

    public static Origins getInstance() {
        return (Origins) DatabaseSession.getInstance().sessionHelper.getTable(49);
    }

    @Override
    public void defineFields() {
        addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
        addField(new LookupField(this, "impresora", Messages.get("impresora"), 50));
    }

    @Override
    public void addRelations() {
        // The link to table 64 is added before super.addRelations(), so it is registered ahead of
        // the inherited relations.
        addFilterColumn(new FilterColumn(Tables.registry.getTable(64), (ListField) Tables.registry.getTable(64).getField(11)));
        super.addRelations();
    }

}
