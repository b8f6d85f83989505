/*
 * Settings group for the "campo_comisionable_en_ventas" descriptor, under a localized title, with
 * two child views attached: the albaran view and the invoice list view.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

public class CommissionableSalesFieldSection extends SettingsGroup {
	public CommissionableSalesFieldSection(int id) {
		super(Messages.get("campoComisionableEnVentas"), id);
		keys.add(ValueCache.findDescriptor("campo_comisionable_en_ventas"));
		children.add(AlbaranView.getAlbaran());
		children.add(InvoiceListView.getInvoiceView());
	}
}
