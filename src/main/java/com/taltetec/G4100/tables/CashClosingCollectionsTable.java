/*
 * Defines a hidden link table (visible false) that pairs a cash closing from registry table 143
 * with a collection from table 76. Both links are read-only and required.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.tables.Tables;
import com.taltetec.G4100.app.text.Messages;

public class CashClosingCollectionsTable extends Section {
	
	public static CashClosingCollectionsTable getInstance() {
		return (CashClosingCollectionsTable)DatabaseSession.getInstance().sessionHelper.getTable(144);
	}
	
	public CashClosingCollectionsTable(DatabaseSession session){
		super(session,"cierres_cobros",Messages.get("arqueoDeCaja")+" - "+Messages.get("cobros"),false,145L);
		visible=false;
	}

	@Override
	public void defineFields() {
		addItem(new ListField(this,"id_cierre",Messages.get("arqueoDeCaja"),Tables.DefinitionRegistry.getTable(143)));
		addItem(new ListField(this,"id_cobro",Messages.get("cobro"),Tables.DefinitionRegistry.getTable(76)));
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(0).setRequired(true);
		getItem(1).setRequired(true);
	}
	
	/**
	 * Left empty and without a call to super.addRelations(), so Section adds no relation actions
	 * to this table.
	 */
	@Override
	public void addRelations() {
	}

}
