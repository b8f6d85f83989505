/*
 * Declares the cambios_versiones table, marked loaded in its constructor, with title, date,
 * version, no_activo and texto columns. Title, date and version are read-only, and no_activo is
 * the default item. addRelations is not overridden, so only the inherited relations apply.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;

public class NovedadTable extends AttachmentBaseTable {

	public static NovedadTable getInstance() {
		return (NovedadTable) DatabaseSession.getInstance().sessionHelper.getTable(363);
	}
	
	public NovedadTable(DatabaseSession session) {
		super(session, "cambios_versiones", Messages.get("novedades"), false , 364);
		loaded = true;
	}

    @Override
    public void defineFields() {
		addField(new LookupField(this, "titulo", Messages.get("titulo"), 100));
		addField(new ImageField(this, "fecha", Messages.get("fecha"), new CalendarDate(false))); 
		addField(new LookupField(this, "version", Messages.get("version"), 8));
		addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
		addField(new TextField(this, "texto", Messages.get("texto")));
		// selectedIndex 0 is titulo, and defaultItem index 3 is no_activo, counted in addField
		// order.
		selectedIndex=0;
		getField(0).setReadOnly(true);
		getField(1).setReadOnly(true);
		getField(2).setReadOnly(true);
		defaultItem=getField(3);
	}
}
