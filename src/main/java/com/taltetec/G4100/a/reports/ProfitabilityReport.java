/*
 * Charts a monthly balance over about the last three years. refresh runs the same grouped-by-month
 * query against the invoice view and against purchase invoices, and fills month gaps in each. It
 * then merges the two sorted series, so a month present in both keeps the invoice row, with
 * subtract called on its amount using the purchase amount. The merged rows are relabelled and
 * padded to three columns before loadRows, and buildComponent draws them as chart type 1 in dark
 * green.
 */
package com.taltetec.G4100.a.reports;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.chart.ChartPanel;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

public class ProfitabilityReport extends Chart
{
	public ProfitabilityReport()
	{
		title = Messages.get("rentabilidadComercial");
	}

	@Override
	public void refresh()
	{
		Cell2 m = new Cell2(4);
		m.leftOutput = new FilterCondition(InvoiceListView.getInvoiceView().getItem(19));
		Vector v2 = new Vector();
		Cell2 n = new Cell2(6);
		n.leftOutput = new FilterCondition(InvoiceListView.getInvoiceView().getItem(1));
		v2.add(new FilterCondition(n));
		Vector v3 = new Vector();
		CalendarDate a = new CalendarDate(true).startOfMonth();
		// a is the start of the current month, but b is 36 months back from today rather than from
		// a month start; the purchase query repeats the same bounds.
		CalendarDate b = new CalendarDate(true).addMonths(-36);
		v3.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)), a, 9));
		v3.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)), b, 3));
		FilterList fl = new FilterList((ListField) InvoiceListView.getInvoiceView().getItem(0), true);
		v3.add(new FilterNode(new FilterCondition(Series.getInstance().getItem(0), fl), CompanySelector.getGlobalCompany()));
		Vector v4 = DatabaseSession.getInstance().queryByOperation(InvoiceListView.getInvoiceView(), m, v2, v3);
		// Sorting by the month in column 0 is what the merge below relies on.
		v4.sort(Comparator.comparing(u -> (Value) ((Vector) u).get(0)));

		Cell2 m2 = new Cell2(4);
		m2.leftOutput = new FilterCondition(PurchaseInvoice.getInstance().getItem(19));
		Vector v22 = new Vector();
		Cell2 n2 = new Cell2(6);
		n2.leftOutput = new FilterCondition(PurchaseInvoice.getInstance().getItem(1));
		v22.add(new FilterCondition(n2));
		Vector v32 = new Vector();
		CalendarDate a2 = new CalendarDate(true).startOfMonth();
		CalendarDate b2 = new CalendarDate(true).addMonths(-36);
		v32.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getItem(1)), a2, 9));
		v32.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getItem(1)), b2, 3));
		FilterList fl2 = new FilterList((ListField) PurchaseInvoice.getInstance().getItem(0), true);
		v32.add(new FilterNode(new FilterCondition(Series.getInstance().getItem(0), fl2), CompanySelector.getGlobalCompany()));
		Vector v42 = DatabaseSession.getInstance().queryByOperation(PurchaseInvoice.getInstance(), m2, v22, v32);
		v42.sort(Comparator.comparing(u -> (Value) ((Vector) u).get(0)));

		// Only non-empty series are passed to fillMissingMonths.
		if (!v4.isEmpty())
			fillMissingMonths(v4);
		if (!v42.isEmpty())
			fillMissingMonths(v42);

		// merge both monthly series, combining the entries of the same month
		Vector v5 = new Vector();
		int i = 0;
		int j = 0;
		// Two-pointer merge on the month in column 0; column 1 holds the DecimalValue amount.
		// Invoice months m1, m2 and purchase months m2, m3 give m1 (invoice row), m2 (invoice row
		// with the purchase amount subtracted) and m3 (purchase row unchanged).
		while (i < v4.size() && j < v42.size())
			if (((CalendarDate) ((Vector) v4.get(i)).get(0)).compareWith((CalendarDate) ((Vector) v42.get(j)).get(0)) < 0)
				v5.add((Vector) v4.get(i++));
			else if (((CalendarDate) ((Vector) v4.get(i)).get(0)).compareWith((CalendarDate) ((Vector) v42.get(j)).get(0)) == 0)
			{
				v5.add((Vector) v4.get(i++));
				((DecimalValue) ((Vector) v5.lastElement()).get(1)).subtract((DecimalValue) ((Vector) v42.get(j++)).get(1));
			}
			else
				v5.add((Vector) v42.get(j++));
		// What remains of either list is appended; by this point at most one list still has rows.
		while (i < v4.size() || j < v42.size())
			if (i < v4.size())
				v5.add((Vector) v4.get(i++));
			else
				v5.add((Vector) v42.get(j++));
		for (Iterator iterator = v5.iterator(); iterator.hasNext();)
		{
			Vector v6 = (Vector) iterator.next();
			// The label drops the characters at positions 3 and 4 of the month text, so "abcdefg"
			// becomes "abcfg"; text shorter than 5 characters throws.
			v6.setElementAt(new TextValue(((Value) v6.get(0)).asText().substring(0, 3) + ((Value) v6.get(0)).asText().substring(5)), 0);
			// An empty second column gives each row the same three-column shape that the other
			// reports pass to loadRows.
			v6.insertElementAt(new TextValue(""), 1);
		}
		loadRows(v5);
	}

	@Override
	public JComponent buildComponent(Vector values, Vector labels, Vector groups, String l)
	{
		ChartPanel chartPanel = new ChartPanel(1, null, values, labels, groups, false);
		// Chart type 1, styled with the dark green theme stylesheet.
		chartPanel.setStylesheet(stylesheetFor(ThemeManager.darkGreen));
		return (JComponent) chartPanel.getFxPanel();
	}
}
