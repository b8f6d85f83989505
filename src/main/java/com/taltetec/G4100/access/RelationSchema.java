/*
 * Defines a Section whose defineFields registers two ListFields, a TextField and a RelationField,
 * in that order and with literal captions.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.tables.Section;

class RelationSchema extends Section {
	RelationSchema(DatabaseSession database,String name,String caption,boolean b,long reference) {
		super(database,name,caption,b,reference);
		}
	@Override
	public void defineFields() {
		// Both list fields get their table from the same database.tables.find(3) call, so padre
		// and hija refer to one table.
		addItem(new ListField(this,"padre","Padre",database.tables.find(3)));
		addItem(new ListField(this,"hija","Hija",database.tables.find(3)));
		addItem(new TextField(this,"texto","Texto"));
		addItem(new RelationField(this,"prioridad","Prioridad",3));
		}
	}
