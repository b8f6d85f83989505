/*
 * Required list setting keyed sii_vista_facturas_g, with a default of 0. Its apply() binds panel
 * to session table 41 and then adds one filter node to the inherited items collection.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class SiiExpenseInvoicesView extends AbstractListSetting {
	public SiiExpenseInvoicesView(DatabaseSession session) {
		super(session, "sii_vista_facturas_g", Messages.format("vistaDe1", new String[] {Messages.get("facturasDeGastos")}), new LongValue(0L));
		required = true;
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(41);
		// Panel must be set first because this line casts it to Section. The filter compares the
		// Section's item 0 with the code of table 184; a non-Section table would throw
		// ClassCastException.
		items.add(new FilterNode(new FilterCondition(((Section) panel).getItem(0)), new LongValue(session.tables.getTable(184).code)));
	}
}
