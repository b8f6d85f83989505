/*
 * Stores templates for creating incidents. Each row holds a name, notes, a responsable and a tipo
 * taken from the tables at 67 and 81, a description, an informative text and an HTML text. The
 * table adds no relations of its own, so the inherited ones apply, and it sets no selected column.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

public class IncidentCreationTable extends AttachmentBaseTable {

	public IncidentCreationTable(DatabaseSession session) {
		super(session, "creaciones_incidencias", Messages.get("creacionesIncidencias"), true, 
					345L);
		image = "ficheros-generico.png";
	}

	public static IncidentCreationTable getInstance() {
		return (IncidentCreationTable) DatabaseSession.getInstance().baseTables.get(344);
	}
	
	@Override
	public void defineFields() {
		addField(new LookupField(this, "nombre", Messages.get("nombre"), 80));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
		addField(new ListField(this, "responsable", Messages.get("responsable"), Tables.registry.get(67)));
		addField(new ListField(this, "tipo", Messages.get("tipo"), Tables.registry.get(81)));
		addField(new LookupField(this, "descripcion", Messages.get("descripcion"), 150));
		addField(new TextField(this, "texto_informativo", Messages.get("textoInformativo")));
		// The label fills the texto1 pattern with the literal HTML. This column differs from
		// texto_informativo by the extra argument 2.
		addField(new TextField(this, "texto_html", Messages.format("texto1", new String[] {"HTML"}), 2));
	}		
}
