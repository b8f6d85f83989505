/*
 * Defines the temporary three-field table that PerformanceTest writes to and reads back. It keeps
 * the owning test and passes its other constructor arguments unchanged to Section.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.tables.Section;

class TestTable extends Section { // just for testing the server performance
    final PerformanceTest owner;

    TestTable(PerformanceTest owner, DatabaseSession session, String name, String key, boolean cache, long param) {
        super(session, name, key, cache, param);
        this.owner = owner;
    }

    @Override
    public void defineFields() {
        // The order in which fields are added must match the order of the three values
        // PerformanceTest sends with section.getItems().
        Field cell = new LookupField(this, "cadena", "cadena", 80);
        Field cell2 = new TextField(this, "texto", "texto");
        Field cell3 = new DecimalField(this, "numero", "numero", 6);
        addItem(cell);
        addItem(cell2);
        addItem(cell3);
    }
}
