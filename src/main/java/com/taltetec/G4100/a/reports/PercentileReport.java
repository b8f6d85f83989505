/*
 * For each month of the last year, counts how many of the largest entries it takes to reach a
 * quarter, half, three quarters and all of that month's total, and charts these counts. refresh
 * queries the invoice view grouped by month and sorts the rows by month, then by amount
 * descending. One pass totals each month, and a second pass over the same sorted rows finds the
 * quarter thresholds. The result is four labelled rows per month for loadRows, drawn by
 * buildComponent as chart type 2.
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
import com.taltetec.G4100.tables.Series;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

public class PercentileReport extends Chart
{
	public PercentileReport()
	{
		title = Messages.format("percentilesDe1", new String[] { Messages.get("clientes") });
	}

	@Override
	public void refresh()
	{
		Vector v = new Vector();
		FilterList fl = new FilterList((ListField) InvoiceListView.getInvoiceView().getItem(0), true);
		Cell2 m = new Cell2(4);
		m.leftOutput = new FilterCondition(InvoiceListView.getInvoiceView().getItem(19));
		Vector v2 = new Vector();
		v2.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(3)));
		Cell2 n = new Cell2(6);
		n.leftOutput = new FilterCondition(InvoiceListView.getInvoiceView().getItem(1));
		v2.add(new FilterCondition(n));
		Vector v3 = new Vector();
		CalendarDate a = new CalendarDate(true).startOfMonth();
		// b is twelve months before the start of the current month; the two filter nodes compare
		// item 1 with b and with a.
		CalendarDate b = a.addMonths(-12);
		v3.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)), b, 3));
		v3.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)), a, 9));
		v3.add(new FilterNode(new FilterCondition(Series.getInstance().getItem(0), fl), CompanySelector.getGlobalCompany()));
		// Each result row is read as: index 1 a CalendarDate month, index 2 a Value whose getValue
		// is a Long amount.
		Vector v4 = DatabaseSession.getInstance().queryByOperation(InvoiceListView.getInvoiceView(), m, v2, v3);
		// by month, then largest amount first
		v4.sort(new Comparator()
		{
			public int compare(Object a, Object b)
			{
				int c = ((Value) ((Vector) a).get(1)).compareTo(((Value) ((Vector) b).get(1)));
				if (c != 0)
					return c;
				return ((Value) ((Vector) b).get(2)).compareTo(((Value) ((Vector) a).get(2)));
			}
		});
		CalendarDate value = null;
		// v gets one five-slot row per month (the date, then four quarter counts preset to zero),
		// and v5 gets the month totals in the same order. A total is pushed when the next month
		// starts, and the last one after the loop; for an empty result both stay empty.
		Vector v5 = new Vector();
		long total = 0;
		for (Iterator iterator = v4.iterator(); iterator.hasNext();)
		{
			Vector w = (Vector) iterator.next();
			if (!((Value) w.get(1)).equals(value))
			{
				value = (CalendarDate) w.get(1);
				Vector w2 = new Vector();
				w2.add((Value) w.get(1));
				w2.add(new DecimalValue(0L, 0));
				w2.add(new DecimalValue(0L, 0));
				w2.add(new DecimalValue(0L, 0));
				w2.add(new DecimalValue(0L, 0));
				if (!v.isEmpty())
					v5.add(Long.valueOf(total));
				v.add(w2);
				total = 0;
			}
			total += ((Long) ((Value) w.get(2)).getValue()).longValue();
		}
		if (v.size() != v5.size())
			v5.add(Long.valueOf(total));
		// for each month, count how many entries are needed to reach each quarter of its total
		CalendarDate value2 = null;
		// percentage indexes the current month in v and v5 and starts at -1, so the first month
		// makes it 0; q is the next quarter still to reach.
		int percentage = -1;
		long current = 0;
		int count = 0;
		int q = 1;
		for (Iterator iterator = v4.iterator(); iterator.hasNext();)
		{
			Vector w = (Vector) iterator.next();
			if (!((Value) w.get(1)).equals(value2))
			{
				value2 = (CalendarDate) w.get(1);
				percentage++;
				current = 0;
				count = 0;
				q = 1;
			}
			current += ((Long) ((Value) w.get(2)).getValue()).longValue();
			count++;
			// One entry can meet several quarters. With amounts 50, 30, 20 (total 100), entry 1
			// reaches 25 and 50, so both get count 1; entry 2 (running 80) reaches 75 with count
			// 2; entry 3 reaches 100 with count 3.
			while (q <= 4 && current >= ((Long) v5.get(percentage)).longValue() * q * 0.25D)
			{
				((Vector) v.get(percentage)).setElementAt(new DecimalValue(count * 1000000L, 0), q);
				q++;
			}
		}
		// Each month becomes four rows of month, quarter label and count.
		Vector out = new Vector();
		for (Iterator iterator = v.iterator(); iterator.hasNext();)
		{
			Vector a2 = (Vector) iterator.next();
			out.add(new Vector());
			((Vector) out.lastElement()).add(a2.get(0));
			((Vector) out.lastElement()).add(new TextValue("25%"));
			((Vector) out.lastElement()).add(a2.get(1));
			out.add(new Vector());
			((Vector) out.lastElement()).add(a2.get(0));
			((Vector) out.lastElement()).add(new TextValue("50%"));
			((Vector) out.lastElement()).add(a2.get(2));
			out.add(new Vector());
			((Vector) out.lastElement()).add(a2.get(0));
			((Vector) out.lastElement()).add(new TextValue("75%"));
			((Vector) out.lastElement()).add(a2.get(3));
			out.add(new Vector());
			((Vector) out.lastElement()).add(a2.get(0));
			((Vector) out.lastElement()).add(new TextValue("100%"));
			((Vector) out.lastElement()).add(a2.get(4));
		}
		loadRows(out);
	}

	@Override
	public JComponent buildComponent(Vector values, Vector labels, Vector groups, String l)
	{
		ChartPanel chartPanel = new ChartPanel(2, null, values, labels, groups, false);
		// Chart type 2, styled with a stylesheet built from an empty list.
		chartPanel.setStylesheet(buildStylesheet(new Vector()));
		return (JComponent) chartPanel.getFxPanel();
	}
}
