/*
 * Defines the news table, shown with a summary panel. Its fields are a name of up to 80
 * characters, start and end dates held in ImageField fields built on calendar dates, a background
 * color and free text.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.datetime.CalendarDate;

@SuppressWarnings("serial")
public class NewsTable extends AttachmentBaseTable{

    private static final int TABLE_NUMBER = 364;

    public NewsTable(DatabaseSession session) {
        super(session, "noticias", Messages.get("ultimasNoticias"), false, 365L);
        summaryPanel = true;
    }
    
    public static NewsTable getInstance() {
        return (NewsTable) DatabaseSession.getInstance().sessionHelper.getTable(TABLE_NUMBER);
    }

    @Override
    public void defineFields() {
        addField(new TextField(this, "nombre", Messages.get("nombre"),80));
        addField(new ImageField(this, "fecha_desde", Messages.get("desde"), new CalendarDate(false)));
        addField(new ImageField(this, "fecha_hasta", Messages.get("hasta"), new CalendarDate(false)));
        addField(new RelationField(this, "color_fondo", Messages.get("colorDeFondo"),10,-1));
        addField(new TextField(this, "texto", Messages.get("texto")));
        // Fields 0 to 2 (the name and both dates) are read-only, and field 0 is the selected one.
        selectedIndex = 0;
        getField(0).setReadOnly(true);
        getField(1).setReadOnly(true);
        getField(2).setReadOnly(true);         
    }    
}
