/*
 * Declares the columns of the faq section: one text field, two image fields each built with a
 * CalendarDate(false), and one relation field, each labelled through Messages and registered with
 * addItem.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

class FaqTable extends Section {

    /**
     * Passes every argument unchanged to Section; PublicDatabase builds this under the name faq
     * and calls defineFields right after adding it to the registry.
     */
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
