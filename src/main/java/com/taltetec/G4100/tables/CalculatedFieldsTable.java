/*
 * Describes the "campos_calculables" table: name and notes lookups, a decimals relation, a tabla
 * lookup and a free-text formula, all built by defineFields. The constructor registers the name,
 * the localized title and the flags with the base class. Shared access goes through getInstance,
 * which asks the session helper for table 369.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

public class CalculatedFieldsTable extends AttachmentBaseTable {

    public CalculatedFieldsTable(final DatabaseSession databaseSession) {
        super(databaseSession, "campos_calculables", Messages.get("camposCalculados"), 
                true, 370L);
        optional = true;
    }

    public static CalculatedFieldsTable getInstance() {
        // The cast throws ClassCastException if the helper's table 369 is of another class.
        return (CalculatedFieldsTable) DatabaseSession.getInstance().sessionHelper.getTable(369);
    }

    @Override
    public void defineFields() {
        addItem(new LookupField(this, "nombre", Messages.get("nombre"), 50));
        addItem(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
        addItem(new RelationField(this, "decimales", Messages.get("decimales"), 1, 2));
        addItem(new LookupField(this, "tabla", Messages.get("tabla"), 50));
        addItem(new TextField(this, "formula", Messages.get("formula")));
        // Counting addItem calls from zero, indices 3 and 4 are tabla and formula, so those two
        // get locked.
        getItem(3).setLocked(true);
        getItem(4).setLocked(true);
    }
    
}
