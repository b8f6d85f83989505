package com.taltetec.G4100.pricing;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.SalesDocument;

import java.util.Vector;

/**
 * Purchase-document side of the document generator: the state changes and header creation that
 * the purchase listings and the supplier importers ask for on budgets, orders, delivery notes and
 * invoices from suppliers (SalesDocument tables). Purchase headers keep the same layout as the sales
 * ones for the columns used here (6 payment method, 16 state, 21 total), so the state work is
 * DocumentGenerator's; the prices of purchase lines are SupplierPricing's.
 */
public final class DocumentConversion {

	private DocumentConversion() {
	}

	/**
	 * Moves one purchase document from oldState to newState in its column 16, asking first when the
	 * total is outside its payment method's range; nothing is written when the state is unchanged.
	 */
	public static void updateIfChanged(SalesDocument doc, LongValue docKey, LongValue oldState, LongValue newState) {
		DocumentGenerator.updateState(doc, docKey, oldState, newState);
	}

	/**
	 * Moves one purchase document from oldState to newState like updateIfChanged; checkCopy false
	 * skips the check that the follow-up document exists.
	 */
	public static void applyValueChange(SalesDocument doc, LongValue docKey, LongValue oldState, LongValue newState,
			boolean checkCopy) {
		DocumentGenerator.updateStateChecked(doc, docKey, oldState, newState, checkCopy);
	}

	/**
	 * Moves the selected purchase documents to newState, after one payment range confirmation for
	 * the whole selection, behind a progress dialog.
	 */
	public static void updateStatesIfChanged(SalesDocument doc, Vector docKeys, LongValue newState) {
		DocumentGenerator.generateDocuments(doc, docKeys, newState);
	}

	/**
	 * Creates the header of a purchase document received from a supplier: its series, date,
	 * supplier and the supplier's own document number as external reference, entered by the
	 * connected agent. Returns the new document's key; its lines are added by the caller.
	 */
	public static LongValue buildPricingParams(SalesDocument doc, LongValue supplier, LongValue series,
			String supplierNumber, CalendarDate date) {
		Vector fields = new Vector();
		Vector values = new Vector();
		fields.add(doc.getItem(0));
		values.add(series);
		fields.add(doc.getItem(1));
		values.add(date);
		fields.add(doc.getItem(3));
		values.add(supplier);
		fields.add(doc.getItem(4));
		values.add(Aplicacion.connectionState.getKey());
		fields.add(doc.getItem(9));
		values.add(new TextValue(supplierNumber));
		return DatabaseSession.getInstance().insert(doc, fields, values, true);
	}

	/**
	 * Price, discount and supplier's code of an article bought under the document's rate from its
	 * supplier, as [price, discount, code]; see SupplierPricing.getPrice.
	 */
	public static Vector computeLines(DatabaseSession session, LongValue article, LongValue rate, LongValue supplier) {
		return SupplierPricing.getPrice(session, article, rate, supplier);
	}

	/**
	 * Surcharge of a finish's price complement on the article under the document's rate, or null;
	 * see SupplierPricing.getDiscount.
	 */
	public static DecimalValue computeFinishPrice(DatabaseSession session, LongValue article, LongValue rate,
			IntValue complement) {
		return SupplierPricing.getDiscount(session, article, rate, complement);
	}
}
