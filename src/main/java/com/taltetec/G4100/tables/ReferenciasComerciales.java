/*
 * Defines a section stored as referencias_comerciales. lookup returns the instance registered
 * under one number in the session helper, and defineFields adds fourteen fields in a fixed order.
 * addRelations and getReferencedFields then reach those fields only by position, so defineFields
 * must run before them and the order of its addItem calls must not change. Fields 5 and 10 to 13
 * (product, priority, comment, latitude, longitude) are not made read-only here.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterCondition;

import java.util.Vector;

public class ReferenciasComerciales extends Section {
	
	/**
	 * obtiene la referencia a la sección desde su registro
	 */
	public static ReferenciasComerciales lookup(){
		// The cast assumes the entry registered under this number is a ReferenciasComerciales; any
		// other type throws ClassCastException.
		return (ReferenciasComerciales) DatabaseSession.getInstance().sessionHelper.find(154);
	}
	
	public ReferenciasComerciales(DatabaseSession databaseSession) {
		super	(databaseSession, "referencias_comerciales", Messages.get("visitasComerciales"), false, 155);

	}

	@Override
	public void defineFields() {
		// The positions set here are what every getItem(n) below reads: 0 person, 1 date, 2 agent,
		// 3 market, 4 competitor, 5 product, 6 to 9 the four ratings, 10 priority, 11 comment, 12
		// and 13 the coordinates.
		addItem(new ListField(this, "id_persona", Messages.get("persona"), session.sessionHelper.find(57)));
		addItem(new CheckField(this, "fecha", Messages.get("fecha"), new DateTime(true)));
		addItem(new ListField(this, "id_agente", Messages.get("agente"), session.sessionHelper.find(67)));
		addItem(new ListField(this, "id_mercado", Messages.get("mercado"), session.sessionHelper.find(59)));
		addItem(new ListField(this, "id_competencia", Messages.get("competencia"), session.sessionHelper.find(57)));
		addItem(new LookupField(this, "producto_actual", Messages.get("productoAtual"), 80));
		addItem(new ListField(this, "val_necesidades", Messages.get("valoracionNecesidades"), session.sessionHelper.find(155)));
		addItem(new ListField(this, "val_economica", Messages.get("valoracionEconomica"), session.sessionHelper.find(156)));
		addItem(new ListField(this, "val_relacion", Messages.get("valoracionRelacion"), session.sessionHelper.find(157)));
		addItem(new ListField(this, "val_venta", Messages.get("valoracionVenta"), session.sessionHelper.find(158)));
		addItem(new RelationField(this, "prioridad", Messages.get("prioridad"), 3));
		addItem(new TextField(this, "comentario", Messages.get("comentario")));
		addItem(new DecimalField(this, "latitud", Messages.get("latitud"), 6));
		addItem(new DecimalField(this, "longitud", Messages.get("longitud_COORDENADA"), 6));
		// Index 11 is the comment field, the twelfth one added.
		selectedIndex = 11;

		// Fields 0 to 4 and 6 to 9 are made read-only, skipping 5.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);

		getItem(6).setReadOnly(true);
		getItem(7).setReadOnly(true);
		getItem(8).setReadOnly(true);
		getItem(9).setReadOnly(true);
	}

	@Override
	public void addRelations(){
		// The base relations are set up first, and only then is the extra source added.
		super.addRelations();
		// Holds the date (index 1) and the four ratings (6 to 9), handed to addSource with a
		// filter on field 0, the person.
		Vector sourceFields = new Vector();
		sourceFields.add(getItem(1));
		sourceFields.add(getItem(6));
		sourceFields.add(getItem(7));
		sourceFields.add(getItem(8));
		sourceFields.add(getItem(9));
	 	addSource(session.sessionHelper.find(57), new FilterCondition(getItem(0)), 100, sourceFields);
	}
	
	@Override
	public Vector getReferencedFields() {
		// Only the market field, index 3, is reported, and the cast needs that slot to hold a
		// ListField.
		Vector rc = new Vector();
		rc.add((ListField) getItem(3));
		return rc;
	}

	/** Same as {@link #lookup()}, under the name its callers use. */
	public static ReferenciasComerciales getInstance() {
		return lookup();
	}

	/** Same as {@link #lookup()}, under the name its callers use. */
	public static ReferenciasComerciales getTableInstance() {
		return lookup();
	}
}
