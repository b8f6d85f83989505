/*
 * Defines the municipality table with a name, a province list drawn from table 53, a
 * three-character cadastre code and a filter panel. It also links two tables that reference
 * municipalities: table 57 through its field 101 and table 356 through its field 0.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;

@SuppressWarnings("serial")
public class MunicipalityTable extends AttachmentBaseTable{

    /**
     * Slot under which the session helper holds this table; getInstance casts whatever it finds
     * there.
     */
    private static final int TABLE_NUMBER = 304;

    public MunicipalityTable(DatabaseSession session) {
        super(session, "municipios", Messages.get("municipios"), true, "2, 3",  305L);
        image = "ficheros-generico.png";
        displayName = Messages.get("municipio");
        filterPanel = true;
    }
    
    public static MunicipalityTable getInstance() {
        return (MunicipalityTable) DatabaseSession.getInstance().sessionHelper.getTable(TABLE_NUMBER);
    }

    @Override
    public void defineFields() {
        addField(new TextField(this, "nombre", Messages.get("nombre"), 50));
        addField(new ListField(this, "provincia", Messages.get("provincia"), session.sessionHelper.getTable(53)));
        addField(new TextField(this, "codigo_catastro", Messages.get("codigoCatastro"), 3));
    }

    @Override
    public void addRelations() {
        addRelation(new FilterColumn(session.sessionHelper.getTable(57), 
                (ListField) session.sessionHelper.getTable(57).getField(101), false));
        addRelation(new FilterColumn(session.sessionHelper.getTable(356), 
                (ListField) session.sessionHelper.getTable(356).getField(0), false));
        
        super.addRelations();
    }
}
