/*
 * Builds a read-only settings group holding the decimales_precios_totales descriptor, the same
 * name FourStarDeliveryNoteRow reads from the session config to size its value. It links fifteen
 * tables as children, the longest list of any group here.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;

public class TotalAmountDecimalsPanel extends SettingsGroup {
    public TotalAmountDecimalsPanel (int id) {
		super(Messages.get("decimalesEnImportesTotales"), id);

		keys.add(ValueCache.findDescriptor("decimales_precios_totales"));
		// The children run from master tables (articles, agents, persons, collections, payments)
		// through the sales documents and purchase documents to the expense invoice and labor
		// expense tables.
		children.add(Articles.getInstance());
		children.add(AgentTable.getInstance());
		children.add(PersonaTable.getPersonaTable());
		children.add(CollectionsList.getInstance());
		children.add(PaymentTable.getInstance());
		children.add(BudgetDocument.getStandardInstance());
		children.add(OrderDocument.getStandardInstance());
		children.add(AlbaranView.getAlbaran());
		children.add(InvoiceListView.getInvoiceView());
		children.add(PurchaseBudgetDocument.getInstance());
		children.add(PurchaseOrderDocument.getInstance());
		children.add(DeliveryNotes.getInstance());
		children.add(PurchaseInvoice.getInstance());
		children.add(ExpenseInvoiceTable.getInstance());
		children.add(LaborExpense.getInstance());

		// Like the other decimals groups, this one is flagged read-only after its key and children
		// are set.
		readOnly = true;
	}
}
