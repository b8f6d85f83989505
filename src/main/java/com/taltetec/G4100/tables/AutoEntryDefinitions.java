/*
 * Defines the automatic-entry definition table: a name, plus a quick-add list drawn from table 41.
 * Child tables 242, 243 and 244 are attached as related lists with translated labels, each linked
 * back through its field 0. After the relations are set, the quick-add list is limited to rows of
 * table 41 whose field 0 equals 137.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.LongValue;

import java.util.Vector;

@SuppressWarnings("serial")
public class AutoEntryDefinitions extends AttachmentBaseTable {

    /**
     * Slot under which the session helper holds this table; getInstance casts whatever it finds
     * there.
     */
    private static final int TABLE_NUMBER = 241;

    public AutoEntryDefinitions(DatabaseSession session) {
        super(session, "def_asientos_automaticos", Messages.get("definicionesAsientos"), true, 242L);
    }
    
    public static AutoEntryDefinitions getInstance() {
        return (AutoEntryDefinitions) DatabaseSession.getInstance().sessionHelper.getTable(TABLE_NUMBER);
    }

    @Override
    public void defineFields() {
        addField(new TextField(this, "nombre", Messages.get("nombre"), 50));
        addField(new ListField(this, "alta_rapida", Messages.get("altaRapida"), session.sessionHelper.getTable(41)));
        selectedIndex = 0;
        getField(0).setReadOnly(true);
    }

    @Override
    public void addRelations() {
        addRelation(new FilterColumn(session.sessionHelper.getTable(242),
                (ListField) session.sessionHelper.getTable(242).getField(0), false,
                false, true, Messages.get("preguntas")));
        addRelation(new FilterColumn(session.sessionHelper.getTable(243),
                (ListField) session.sessionHelper.getTable(243).getField(0), false,
                false, true, Messages.get("apuntes")));
        addRelation(new FilterColumn(session.sessionHelper.getTable(244),
                (ListField) session.sessionHelper.getTable(244).getField(0), false,
                false, true, Messages.get("IVA")));

        super.addRelations();
        
        Vector filters = new Vector();
        // The item filter is set after super.addRelations() and matches table 41's field 0 against
        // the constant 137.
        filters.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(41).getField(0)), new LongValue(137L)));
        ((ListField) getField(1)).setItems(filters);
    }
}
