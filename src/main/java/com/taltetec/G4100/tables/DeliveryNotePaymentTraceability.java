/*
 * Declares a hidden link table that pairs an entry with a payment, with both columns read-only.
 * addRelations registers each linked section as a source filtered on its own column and passes
 * both columns each time. defineFields must therefore run before addRelations, so that getItem
 * finds the columns.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import java.util.Vector;

/**Información de traza entre entradas y pagos relacionados*/
public class DeliveryNotePaymentTraceability extends Section {
	public DeliveryNotePaymentTraceability(DatabaseSession context){
		super(context, "trazabilidad_albaranesC_pagos", Messages.get("entradas") + " - " + Messages.get("pagos"), false, 210L);
		visible = false;
	}

	public static DeliveryNotePaymentTraceability getInstance() {
		return (DeliveryNotePaymentTraceability)DatabaseSession.getInstance().registry.createSection(209);
	}

	@Override
	public void defineFields(){
		addItem(new ListField(this, "id_albaran", Messages.get("entrada"), Tables.DefinitionRegistry.createSection(127)));
		addItem(new ListField(this, "id_pago", Messages.get("pago"), Tables.DefinitionRegistry.createSection(79)));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
	}

	@Override
	public void addRelations(){
		Vector fields = new Vector();
		fields.add(getItem(0));
		fields.add(getItem(1));
		// The third argument differs per source, 3 for section 127 and 1 for section 79. Both
		// calls share the same fields vector.
		addSource(Tables.DefinitionRegistry.createSection(127), new FilterCondition(getItem(0)), 3, fields);
		addSource(Tables.DefinitionRegistry.createSection(79), new FilterCondition(getItem(1)), 1, fields);
	}
}
