package com.taltetec.G4100.access;

import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

class TermSchema extends Section {
	TermSchema(DatabaseSession database,String name,String caption,boolean b,long reference) {
		super(database,name,caption,b,reference);
		}
	@Override
	public void defineFields() {
		// Only "ref" and "nombre" take captions from Messages. From "indice" onward the captions
		// are fixed strings and do not change with the language.
		addItem(new LookupField(this,"ref",Messages.get("referencia"),255));
		addItem(new LookupField(this,"nombre",Messages.get("nombre"),80));
		addItem(new LookupField(this,"indice","Indice",80));
		addItem(new TextField(this,"texto_corto","Texto corto"));
		addItem(new TextField(this,"texto_largo","Texto largo"));
		addItem(new RelationField(this,"prioridad","Prioridad",3));
		addItem(new LookupField(this,"sinonimos","Sinónimos",120));
		addItem(new RelationField(this,"menu","Menu",12));
		}
	}
