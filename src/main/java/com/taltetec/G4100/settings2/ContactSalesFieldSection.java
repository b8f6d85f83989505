package com.taltetec.G4100.settings2;

import com.taltetec.G4100.app.views.AlbaranView;
import com.taltetec.G4100.app.views.BudgetDocument;
import com.taltetec.G4100.app.views.ContractDocument;
import com.taltetec.G4100.app.views.InvoiceListView;
import com.taltetec.G4100.app.views.OrderDocument;
import com.taltetec.G4100.core.cache.ValueCache;
import com.taltetec.G4100.core.i18n.Messages;

public class ContactSalesFieldSection extends SettingsGroup {
	public ContactSalesFieldSection(int id) {
		super(Messages.get("campoContactoEnVentas"), id);
		// Same five document views, in the same order, as the warehouse header group.
		keys.add(ValueCache.findDescriptor("campo_contacto_en_ventas"));
		children.add(BudgetDocument.getStandardInstance());
		children.add(OrderDocument.getStandardInstance());
		children.add(AlbaranView.getAlbaran());
		children.add(InvoiceListView.getInvoiceView());
		children.add(ContractDocument.getStandard());
		// The only section in this set marked read-only; its key and children are still registered
		// as in the others.
		readOnly = true;
	}
}
