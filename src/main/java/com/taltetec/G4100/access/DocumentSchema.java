/*
 * Defines a Section whose defineFields registers a LookupField "nombre", given 50 as its third
 * argument, and a TextField "contenido", with both captions looked up in Messages.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

class DocumentSchema extends Section {
	DocumentSchema(DatabaseSession database,String name,String caption,boolean b,long reference) {
		super(database,name,caption,b,reference);
		}
	@Override
	public void defineFields() {
		addItem(new LookupField(this,"nombre",Messages.get("nombre"),50));
		addItem(new TextField(this,"contenido",Messages.get("contenido")));
		}
	}
