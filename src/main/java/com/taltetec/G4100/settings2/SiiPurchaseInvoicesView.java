/*
 * Required list setting keyed sii_vista_facturas_c, with a default of 0. Its apply() points panel
 * at session table 41 and appends a filter node to items.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class SiiPurchaseInvoicesView extends AbstractListSetting {
	public SiiPurchaseInvoicesView(DatabaseSession session) {
		super(session, "sii_vista_facturas_c", Messages.format("vistaDe1", new String[] {Messages.get("facturasDeCompras")}), new LongValue(0L));
		required = true;
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(41);
		// This depends on the preceding assignment, since panel is cast to Section here. The
		// filter matches item 0 against table 129's code, where the expense variant uses 184 and
		// the sales variant 98.
		items.add(new FilterNode(new FilterCondition(((Section) panel).getItem(0)), new LongValue(session.tables.getTable(129).code)));
	}
}
