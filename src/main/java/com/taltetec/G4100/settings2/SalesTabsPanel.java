/*
 * Settings group for the four sales tab descriptors, logistics and three kinds of notes, linked to
 * the five standard sales document tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.ContractDocument;

public class SalesTabsPanel extends SettingsGroup {
	public SalesTabsPanel(int firstId) {
		super(Messages.get("pestanasVentas"), firstId);
		// The order is logistics, then the internal, public and montaje notes tabs.
		keys.add(ValueCache.findDescriptor("pestanas_ventas_logistica"));
		keys.add(ValueCache.findDescriptor("pestanas_ventas_notas_internas"));
		keys.add(ValueCache.findDescriptor("pestanas_ventas_notas_publicas"));
		keys.add(ValueCache.findDescriptor("pestanas_ventas_notas_montaje"));
		// Same five sales children as the purchase and sales options group, without the purchase
		// tables.
		children.add(BudgetDocument.getStandardInstance());
		children.add(OrderDocument.getStandardInstance());
		children.add(AlbaranView.getAlbaran());
		children.add(InvoiceListView.getInvoiceView());
		children.add(ContractDocument.getStandard());
	}
}
