/*
 * Builds a read-only settings group for the custom-table field in sales. It has one descriptor and
 * six children.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.CustomTableDefinition;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.app.text.Messages;

public class CustomTableSalesField2 extends SettingsGroup {

	public CustomTableSalesField2(int id) {
		super(Messages.format("campoTablaPersonalizadaEn1",new String[]{Messages.get("ventas")}),id);
		keys.add(ValueCache.findDescriptor("campo_tabla_personalizada_en_ventas"));
		// The five sales documents come in the same order used by AcceptanceDateField and
		// ThirdPartyField. CustomTableDefinition is appended as the sixth child.
		children.add(BudgetDocument.getStandardInstance());
		children.add(OrderDocument.getStandardInstance());
		children.add(AlbaranView.getAlbaran());
		children.add(InvoiceListView.getInvoiceView());
		children.add(ContractDocument.getStandard());
		children.add(CustomTableDefinition.getInstance());
		readOnly = true;
	}

}
