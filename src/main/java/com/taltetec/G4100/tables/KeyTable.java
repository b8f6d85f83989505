/*
 * Registers the claves table with name, observation and image columns. addRelations links it to
 * registry table 60 through the ListField at index 1 of that table.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

/**
 * Tabla de claves (etiquetas de personas)
 */
public class KeyTable extends AttachmentBaseTable {

	public KeyTable(DatabaseSession session) {
		// Reuses the etiquetasDe1 template with the localized personas word, so the label differs
		// from IncidentTagTable's only in that argument.
		super(session,"claves",Messages.format("etiquetasDe1",new String[]{Messages.get("personas")}),true,52L);
		image="ficheros-generico.png";
		
	}
	
	/**
	 * Obtener tabla
	 * @return Tabla obtenida
	 */
	public static KeyTable getInstance() {
		return (KeyTable)DatabaseSession.getInstance().definitionRegistry.getInstance(51);
	}

	/**
	 * Definir campos de la tabla de claves
	 */
	@Override
	public void defineFields() {
		addField(new LookupField(this,"nombre",Messages.get("nombre"),50));
		addField(new LookupField(this,"observaciones",Messages.get("observaciones"),80));
		addField(new ListField(this,"imagen",Messages.get("imagen"),database.definitionRegistry.getInstance(3)));
	}
	
	/**
	 * Agregar relaciones de la tabla de claves
	 */
	@Override
	public void addRelations() {
		// The cast needs field 1 of table 60 to be a ListField. The base relations follow this
		// one.
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(60),(ListField)database.definitionRegistry.getInstance(60).getItem(1),Messages.get("personas")));
		super.addRelations();
	}
	
}
