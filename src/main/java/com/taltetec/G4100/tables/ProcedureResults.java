/*
 * Declares a section holding the outcome of a procedure for an incident. Each row links an
 * incident and a procedure and adds a date, a name, a boolean result and notes. getInstance
 * fetches it from the session registry, and getReferencedFields exposes only the procedure column.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import java.util.Vector;

/**Resultados de procedimientos por incidencia*/
public class ProcedureResults extends Section {
	public ProcedureResults(DatabaseSession context){
		super(context, "resultados_procedimientos", Messages.get("resultadosProcedimientos"), false, 252L);
	}

	public static ProcedureResults getInstance() {
		return (ProcedureResults)DatabaseSession.getInstance().registry.createSection(251);
	}

	@Override
	public void defineFields(){
		addItem(new ListField(this, "id_incidencia", Messages.get("incidencia"), Tables.DefinitionRegistry.createSection(84)));
		addItem(new ListField(this, "id_procedimiento", Messages.get("procedimiento"), Tables.DefinitionRegistry.createSection(195)));
		addItem(new CheckField(this, "fecha", Messages.get("fecha"), new DateTime(true)));
		addItem(new LookupField(this, "nombre", Messages.get("nombre"), 80));
		addItem(new ReferenceField(this, "resultado", Messages.get("resultado"), new BooleanValue(true)));
		addItem(new TextField(this, "notas", Messages.get("notas")));
		// The procedure column (item 1) and notes (item 5) stay editable; every other column is
		// read-only.
		getItem(0).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);
		// selectedIndex 3 picks the nombre column, counting from 0 in addItem order.
		selectedIndex = 3;
	}

	@Override
	public Vector getReferencedFields(){
		Vector fields = new Vector();
		// This cast relies on item 1 being the id_procedimiento ListField added in defineFields.
		fields.add((ListField)getItem(1));
		return fields;
	}
}
