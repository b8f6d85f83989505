/*
 * Builds a totals table for the kit lines of the given items and shows it in a PriceOptionsPanel.
 * The constructor gives the panel a callback that reruns rebuild, and runs rebuild once so the
 * first table is filled. Each run requeries the rows and chooses the price column from the panel's
 * checkboxes. It can merge rows with equal keys, appends a line amount to each row and sets a
 * totals row.
 */
package com.taltetec.G4100.pricing;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.KitLines;
import com.taltetec.G4100.ui.panels.PriceOptionsPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Vector;

public class TotalsReport {

	Vector items;
	PriceOptionsPanel view;
	
	public TotalsReport(Vector items) {
		this.items = items;
		view = new PriceOptionsPanel(event -> rebuild());
		rebuild();
	}
	
	public WatermarkedPanel getView() {
		return view;
	}
	
	private void rebuild() {
		// Decimal places for amounts and quantities come from named cache settings and are read
		// again on every rebuild.
		int priceDecimals = (int) ValueCache.getByName("decimales_precios_totales").getValue();
		int quantityDecimals = (int) ValueCache.getByName("decimales_cantidades_ventas").getValue();
		Vector filters = new Vector();
		filters.add(new FilterCondition(KitLines.getKitLines().getField(1)));
		FilterList criteria = new FilterList();
		criteria.addCriterion((ListField)KitLines.getKitLines().getField(1), true);
		// The price column depends on the selected option
		int fieldIndex = 27;
		if (view.grossPriceCheck.isChecked())
		{
			fieldIndex = 28;
		}
		else if (view.estimatedCostCheck.isChecked())
		{
			fieldIndex = 29;
		}
		filters.add(new FilterCondition(Articles.getInstance().getField(fieldIndex), criteria));
		filters.add(new FilterCondition(KitLines.getKitLines().getField(2)));
		Vector nodes = new Vector();
		nodes.add(new FilterNode(new FilterCondition(KitLines.getKitLines().getField(0)), items));
		// Each row's columns follow the order of filters: element 0 is the kit line key, element 1
		// the chosen price and element 2 the quantity.
		Vector dataRows = DatabaseSession.getInstance().queryFromStart(KitLines.getKitLines(), filters, nodes);
		if (view.mergeLinesCheck.isChecked())
		{
			// Merge rows with the same key, summing their quantities
			for (int r = 0; r < dataRows.size(); r++)
			{
				long key = (Long)((Value) ((Vector) dataRows.elementAt(r)).elementAt(0)).getValue();
				long amount = (Long)((Value) ((Vector) dataRows.elementAt(r)).elementAt(2)).getValue();
				// The scan runs from the end down to r + 1, so removals never shift rows that are
				// still to be visited. For example, keys A, B, A, A with quantities 1, 2, 3, 4
				// leave row A with 8 and row B with 2.
				for (int j = dataRows.size() - 1; j > r; j--)
				{
					if ((Long)((Value) ((Vector) dataRows.elementAt(j)).elementAt(0)).getValue() == key)
					{
						amount += (Long)((Value) ((Vector) dataRows.elementAt(j)).elementAt(2)).getValue();
						dataRows.removeElementAt(j);
					}
				}
				((Vector)dataRows.elementAt(r)).setElementAt(FixedPointMath.fromMicros(amount, ((DecimalValue)((Vector) dataRows.elementAt(r)).elementAt(2)).getDecimals()), 2);
			}
		}
		long totalAmount = 0;
		long totalQuantity = 0;
		for (int r = 0; r < dataRows.size(); r++)
		{
			long unitPrice = (Long)((Value) ((Vector) dataRows.elementAt(r)).elementAt(1)).getValue();
			long quantity = (Long)((Value) ((Vector) dataRows.elementAt(r)).elementAt(2)).getValue();
			totalQuantity += quantity;
			// The line amount is appended as a fourth column, rounded to the total price decimals.
			// The unrounded micros value is added to the total.
			long lineAmount = FixedPointMath.multiplyRoundMicros(unitPrice, quantity);
			((Vector) dataRows.elementAt(r)).add(FixedPointMath.fromMicros(lineAmount, priceDecimals));
			totalAmount += lineAmount;
		}
		Vector totalsRow = new Vector();
		// The count is the number of rows after any merging.
		totalsRow.add(new TextValue(Messages.get("total") + " (" + dataRows.size() + ")"));
		// An empty text cell fills the price column, so quantity and amount line up under their
		// own columns.
		totalsRow.add(new TextValue(""));
		totalsRow.add(FixedPointMath.fromMicros(totalQuantity, quantityDecimals));
		totalsRow.add(FixedPointMath.fromMicros(totalAmount, priceDecimals));
		view.lineTable.setRows(dataRows);
		view.lineTable.setTotalsRow(totalsRow);
	}
}
