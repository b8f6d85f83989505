/*
 * Declares an AttachmentBaseTable whose constructor also reads a text setting from the session
 * configuration and passes it to the base class. defineFields lays out four columns. addRelations
 * registers one filter column and then delegates to the base class.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.TextValue;

public class FileCabinet extends AttachmentBaseTable {
    public FileCabinet(DatabaseSession session) {
        // A ClassCastException follows if mapByName returns something other than a TextValue. If
        // it returns null, getText throws NullPointerException.
        super(session, "archivadores", Messages.get("archivadores"), true, 
                ((TextValue)session.config.mapByName("digitos_por_nivel_archivadores")).getText(), 
                120L);
    }
    
    public static FileCabinet getFileCabinet() {
        return (FileCabinet)DatabaseSession.getInstance().sessionHelper.lookup(119);
    }
    
    @Override
    public void defineFields() {
        addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
        addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
        addField(new ListField(this, "id_agente", Messages.get("agente"), Tables.registry.lookup(67)));
        addField(new TextField(this, "notas", Messages.get("notas")));
        // Index 2 is id_agente, the third field added.
        getField(2).setReadOnly(true);
    }
    
    @Override
    public void addRelations() {
        //Add filter columns      
        addFilterColumn(new FilterColumn(Tables.registry.lookup(120), (ListField)Tables.registry.lookup(120).getField(0),
                Messages.get("documentos")));
        
        super.addRelations();
    }
    /** Same as {@link #getFileCabinet()}, under the name its callers use. */
    public static FileCabinet getInstance() {
        return getFileCabinet();
    }
}
