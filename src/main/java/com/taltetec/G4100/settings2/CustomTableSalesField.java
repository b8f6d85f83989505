/*
 * Defines a list setting stored under campo_tabla_personalizada_en_ventas with default long value
 * 0. Its caption fills campoTablaPersonalizadaEn1 with the ventas message. apply() picks
 * getTable(35) and narrows it with a filter.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;

public class CustomTableSalesField extends AbstractListSetting {
	public CustomTableSalesField(DatabaseSession session) {
		super(session, "campo_tabla_personalizada_en_ventas", 
				Messages.format("campoTablaPersonalizadaEn1", new String[] {Messages.get("ventas")}), new LongValue(0L));
	}
	@Override
	public void apply() {
		this.panel = Registry.AuditThread.getTable(35);
		// Pairs field 1 of that table with the value true in a FilterNode added to items. The cast
		// throws ClassCastException unless the table is an AttachmentBaseTable.
		this.items.add(new FilterNode(new FilterCondition(((AttachmentBaseTable) this.panel).getField(1)), new BooleanValue(true)));
	}
}
