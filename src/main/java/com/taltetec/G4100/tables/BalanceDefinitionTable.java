/*
 * Defines the def_balances_situacion table. The constructor registers it with a localized title.
 * defineFields adds four columns in a fixed order, and the positional settings after them depend
 * on that order. addRelations adds one filter column over the first field of registry table 217,
 * then runs the inherited relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.BooleanValue;

public class BalanceDefinitionTable extends AttachmentBaseTable {

    public BalanceDefinitionTable(DatabaseSession session) {
        super(session, "def_balances_situacion", Messages.get("definicionesCuentasAnuales"), true, 217);
    }

    public static BalanceDefinitionTable getInstance() {
        // Looks up entry 216 in the session helper and casts it; if another table type sits there,
        // the cast throws ClassCastException.
        return (BalanceDefinitionTable) DatabaseSession.getInstance().sessionHelper.getTable(216);
    }

    @Override
    public void defineFields() {
        addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
        addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
        addField(new ListField(this, "tipo", Messages.get("tipo"), AnnualAccountTypes.getInstance()));
        addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
        // Counted in the order addField was called, index 0 is nombre and index 3 is no_activo, so
        // reordering the addField calls changes what both settings point at.
        selectedIndex=0;
        getField(0).setReadOnly(true);
        defaultItem=getField(3);
    }

    @Override
    public void addRelations() {
        addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(217), (ListField) DefinitionRegistry.instance.getTable(217).getField(0), false, false, true, Messages.get("elementos")));
        super.addRelations();
    }

}
