/*
 * Registers the etiquetas_incidencias table with name, observation and image columns. Its label is
 * built by putting the localized incidencias word into the etiquetasDe1 template. addRelations
 * links it to registry table 194 through the ListField at index 1 of that table.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterColumn;

/**
 * Tabla de etiquetas de incidencias
 */
public class IncidentTagTable extends AttachmentBaseTable {

	public IncidentTagTable(DatabaseSession session) {
		super(session,"etiquetas_incidencias",Messages.format("etiquetasDe1",new String[]{Messages.get("incidencias")}),true,194L);
		image="ficheros-generico.png";
		
	}
	
	/**
	 * Obtener tabla
	 * @return Tabla obtenida
	 */
	public static IncidentTagTable getInstance() {
		return (IncidentTagTable)DatabaseSession.getInstance().definitionRegistry.getInstance(193);
	}

	/**
	 * Definir campos de la tabla de etiquetas_incidencias
	 */
	@Override
	public void defineFields() {
		addField(new LookupField(this,"nombre",Messages.get("nombre"),50));
		addField(new LookupField(this,"observaciones",Messages.get("observaciones"),80));
		// The image list comes from registry index 3, the same source FamilyTable and KeyTable
		// use.
		addField(new ListField(this,"imagen",Messages.get("imagen"),database.definitionRegistry.getInstance(3)));
	}
	
	/**
	 * Agregar relaciones de la tabla de etiquetas_incidencias
	 */
	@Override
	public void addRelations() {
		// The cast needs field 1 of table 194 to be a ListField. The base relations are added
		// after this one.
		addRelation(new FilterColumn(database.definitionRegistry.getInstance(194),(ListField)database.definitionRegistry.getInstance(194).getItem(1),Messages.get("incidencias")));
		super.addRelations();
	}
	
}
