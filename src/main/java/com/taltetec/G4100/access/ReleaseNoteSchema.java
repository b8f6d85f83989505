/*
 * Defines a Section whose defineFields registers five fields: two LookupFields, a TextField, a
 * RelationField and an ImageField, each captioned with its own column name.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.tables.Section;

class ReleaseNoteSchema extends Section {
	ReleaseNoteSchema(DatabaseSession database,String name,String caption,boolean b,long reference) {
		super(database,name,caption,b,reference);
		}
	@Override
	public void defineFields() {
		addItem(new LookupField(this,"version","version",8));
		addItem(new LookupField(this,"titulo","titulo",100));
		addItem(new TextField(this,"texto","texto"));
		addItem(new RelationField(this,"oculto","oculto",1));
		// Unlike the other fields, fecha is an ImageField, and it is built with a new
		// CalendarDate(false) object.
		addItem(new ImageField(this,"fecha","fecha",new CalendarDate(false)));
		}
	}
