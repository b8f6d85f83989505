/*
 * Defines a hidden link table (visible false) that pairs a cash closing from registry table 143
 * with a payment from table 79. Both links are read-only and required.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.Tables;
import com.taltetec.G4100.app.text.Messages;

public class CashClosingPaymentsTable extends Section {
	
	public static CashClosingPaymentsTable getInstance() {
		return (CashClosingPaymentsTable)DatabaseSession.getInstance().sessionHelper.getTable(145);
	}
	
	public CashClosingPaymentsTable(DatabaseSession session){
		super(session,"cierres_pagos",Messages.get("arqueosDeCaja")+" - "+Messages.get("pagos"),false,146L);
		visible=false;
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this,"id_cierre",Messages.get("arqueoDeCaja"),Tables.DefinitionRegistry.getTable(143)));
		addItem(new ListField(this,"id_pago",Messages.get("pago"),Tables.DefinitionRegistry.getTable(79)));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(0).setRequired(true);
		getItem(1).setRequired(true);
	}
	
	/**
	 * Left empty and without a call to super.addRelations(), so Section adds no relation actions
	 * here.
	 */
	@Override
	public void addRelations() {
	}

}
