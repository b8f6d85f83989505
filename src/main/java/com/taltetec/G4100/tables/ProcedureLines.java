package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;

/**
 * The verification list of a procedure (lookup index 250): the checks that IncidentWorkflow shows,
 * in position order, when an incident follows the procedure. Each check is a name, matched by the
 * results of ProcedureResults, and a help text.
 */
public class ProcedureLines extends Section {

	public ProcedureLines(DatabaseSession context) {
		// 251 is one more than the lookup index 250.
		super(context, "lineas_procedimientos", Messages.get("listaDeVerificacion"), false, 251L);
	}

	/** The procedure checks at index 250. */
	public static ProcedureLines getInstance() {
		return (ProcedureLines) DatabaseSession.getInstance().sessionHelper.getComponent(250);
	}

	@Override
	public void defineFields() {
		// 0 procedure (index 195), 1 check name, 2 help text, 3 position.
		addItem(new ListField(this, "id_procedimiento", Messages.get("procedimiento"), context.sessionHelper.getComponent(195)));
		addItem(new LookupField(this, "nombre", Messages.get("nombre"), 80));
		addItem(new TextField(this, "ayuda", Messages.get("ayuda")));
		addItem(new RelationField(this, "posicion", Messages.get("posicion"), 3));
		getItem(0).setReadOnly(true);
		getItem(0).setRequired(true);
		getItem(1).setRequired(true);
		summary = (ListField) getItem(0);
		firstItem = getItem(3);
	}
}
