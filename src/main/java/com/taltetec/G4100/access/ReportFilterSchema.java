/*
 * Defines a Section whose defineFields registers a TextField, two ImageFields each built with a
 * new CalendarDate(false), and a RelationField, with all captions taken from Messages.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

class ReportFilterSchema extends Section {
	ReportFilterSchema(DatabaseSession database,String name,String caption,boolean b,long reference) {
		super(database,name,caption,b,reference);
		}
	@Override
	public void defineFields() {
		addItem(new TextField(this,"texto",Messages.get("texto")));
		addItem(new ImageField(this,"fecha_desde",Messages.get("desde"),new CalendarDate(false)));
		addItem(new ImageField(this,"fecha_hasta",Messages.get("hasta"),new CalendarDate(false)));
		// This RelationField takes a fourth argument, -1, after 10. Its caption key, colorDeFondo,
		// is not the column name fondo.
		addItem(new RelationField(this,"fondo",Messages.get("colorDeFondo"),10,-1));
		}
	}
