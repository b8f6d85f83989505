package com.taltetec.G4100.access;

import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.tables.Section;

class SupportRequestSchema extends Section {
	SupportRequestSchema(DatabaseSession database,String name,String caption,boolean b,long reference) {
		super(database,name,caption,b,reference);
		}
	@Override
	public void defineFields() {
		// The only field here built as a CheckField with DateTime(true). The date fields of the
		// other sections use ImageField with CalendarDate(false).
		addItem(new CheckField(this,"fecha","fecha",new DateTime(true)));
		addItem(new LookupField(this,"instalacion","instalacion",50));
		addItem(new LookupField(this,"email","email",60));
		addItem(new LookupField(this,"consulta","consulta",80));
		addItem(new LookupField(this,"primero","primero",80));
		addItem(new RelationField(this,"aciertos","aciertos",9));
		}
	}
