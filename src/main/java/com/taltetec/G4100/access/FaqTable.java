package com.taltetec.G4100.access;

import com.taltetec.G4100.data.fields.ImageField;
import com.taltetec.G4100.data.fields.RelationField;
import com.taltetec.G4100.data.fields.TextField;
import com.taltetec.G4100.data.datetime.CalendarDate;
import com.taltetec.G4100.data.tables.Section;
import com.taltetec.G4100.report.text.Messages;

class FaqTable extends Section {

    FaqTable(DatabaseSession database, String name, String title, boolean className, long users) {
        super(database, name, title, className, users);
    }
    
    @Override
    public void defineFields() {
        addItem(new TextField(this, "texto", Messages.get("texto")));
        addItem(new ImageField(this, "fecha_desde", Messages.get("desde"), new CalendarDate(false)));
        addItem(new ImageField(this, "fecha_hasta", Messages.get("hasta"), new CalendarDate(false)));
        addItem(new RelationField(this, "fondo", Messages.get("colorDeFondo"), 10, -1));
    }
    
}
