/*
 * Builds a translation table for another section. It links back to that section, adds a language
 * column, then copies each multiple LookupField and each trimmed TextField of the source. The
 * constructor calls defineFields itself after storing source, because defineFields reads it.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;

/**Tabla de traducciones para una sección específica*/
public class TranslationTable extends Section {

	/**
	 * The section being translated; it is assigned before defineFields reads it.
	 */
	Section source;
	
	public TranslationTable(Section source) {
		super(source.context, "traducciones_" + source.getCaption(), Messages.get("traducciones") + " " + source.getTableName(), false, 0L);
		this.source = source;
		defineFields();
	}

	@Override
	public void defineFields(){
		// Tracks the next item index: columns 0 and 1 already exist, so copied fields are made
		// read-only at 2, 3 and so on.
		int index = 2;
		addItem(new ListField(this, "id_externo", source.getTableName(), source));
		addItem(new ListField(this, "id_idioma", Messages.get("idioma"), Languages.create()));
		getItem(1).setReadOnly(true);
		// Fields that are neither LookupField nor TextField, or that fail the multiple or trimmed
		// test, are not copied.
		for(Field field : source.getItems()){
			if(field instanceof LookupField){
				if(((LookupField)field).multiple){
					addItem(new LookupField(this, field.getLabel(), field.getDisplayName(), field.getType(), ((LookupField)field).getWidth()));
					getItem(index++).setReadOnly(true);
				}
			}else if(field instanceof TextField){
				if(((TextField)field).trimmed){
					addItem(new TextField(this, field.getLabel(), field.getDisplayName(), ((TextField)field).maxLength));
					getItem(index++).setReadOnly(true);
				}
			}
		}
	}
}
