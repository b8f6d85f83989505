package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;

import java.util.Enumeration;

/**
 * Union de las tablas que admiten incidencias
 */
public class UnionIncidencias extends Section {
	public AttachmentBaseTable tabla;
	
	public UnionIncidencias(DatabaseSession databaseSession, AttachmentBaseTable item) {
		// The section name includes the wrapped table's name, so each table gets its own section.
		// The last argument is the table's groupSubtotals plus 1000, e.g. 5 gives 1005.
		super(databaseSession, "union_incidencias_" + item.getCaption(), Messages.get("incidencias") + " " + item.getName() , false, 1000L  + item.groupSubtotals);
		tabla = item;
	}
	
	@Override
	public void defineFields() {
		addItem(new ListField(this, "incidencia", Messages.get("incidencia"), session.sessionHelper.find(84)));
		addItem(new ListField(this, tabla.getCaption(), tabla.getName(), tabla));
		
		// Both fields are read-only: index 0 is the incidencia, index 1 the wrapped table.
		getItem(0).setReadOnly(true); 
		getItem(1).setReadOnly(true); 
	}
	
	/**
	 * Walks the incidence unions (each a UnionIncidencias).
	 * Returns the first one wrapping an equal table, or null if none does.
	 */
	public static UnionIncidencias findFor(AttachmentBaseTable item){
		Enumeration elements = item.session.sessionHelper.getUnionIncidencias().elements();
		while (elements.hasMoreElements()) {
			UnionIncidencias tabla = (UnionIncidencias) elements.nextElement();
			if (tabla.tabla.equals(item)) return tabla;
		}
		
		return null;
	}

}
