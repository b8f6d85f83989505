/*
 * Required list setting keyed sii_vista_facturas_v, with a default of 0. Its apply() sets panel to
 * session table 41 and then adds one filter node to items.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class SiiSalesInvoicesView extends AbstractListSetting {
	public SiiSalesInvoicesView(DatabaseSession session) {
		super(session, "sii_vista_facturas_v", Messages.format("vistaDe1", new String[] {Messages.get("facturas")}), new LongValue(0L));
		required = true;
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(41);
		// This reads panel, so it must come after the assignment above. Item 0 of the Section is
		// compared with table 98's code; a panel that is not a Section throws ClassCastException.
		items.add(new FilterNode(new FilterCondition(((Section) panel).getItem(0)), new LongValue(session.tables.getTable(98).code)));
	}
}
