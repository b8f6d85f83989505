/*
 * Defines a Section with two LookupFields, busca and reemplaza, each captioned with its own name
 * and given 50 as its third argument.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.tables.Section;

class ReplaceSchema extends Section {
	ReplaceSchema(DatabaseSession database,String name,String caption,boolean b,long reference) {
		super(database,name,caption,b,reference);
		}
	@Override
	public void defineFields() {
		addItem(new LookupField(this,"busca","busca",50));
		addItem(new LookupField(this,"reemplaza","reemplaza",50));
		}
	}
