/*
 * Shows the leading customers in a table that compares this year's invoiced total with the
 * previous year's. refresh runs one query from the start of the year, sorts it and keeps up to
 * maxRows customers. A second query then fetches those customers' totals for the twelve months
 * before the start of the year. The two results are merged into two rows per customer, one for
 * each year, for loadRows. buildComponent transposes the loaded values back into one row per
 * customer and appends a trend icon from a linear yearly projection. The flags field limits how
 * many rows are shown.
 */
package com.taltetec.G4100.a.reports;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JComponent;

public class TopClientsReport extends Chart {

	/**
	 * Cap on customers kept from the sorted result. Each customer yields two chart rows, so
	 * refresh loads at most 58 rows.
	 */
	final int maxRows = 29;

	public TopClientsReport() {
		super();
		title = "TOP " + Messages.get("clientes");
	}

	@Override
	public void refresh() {
		Vector topRecords = new Vector();
		Vector clientIds = new Vector();

		FilterList facturasSeries = new FilterList((ListField) InvoiceListView.getInvoiceView().getItem(0), true);
		Cell2 filter = new Cell2(4);
		filter.leftOutput = new FilterCondition(InvoiceListView.getInvoiceView().getItem(19));
		Vector fields = new Vector();
		fields.add(new FilterCondition(InvoiceListView.getInvoiceView().getItem(3)));
		Vector conditions = new Vector();
		// The start of the current year; with operator 3 it bounds the first query on invoice item
		// 1.
		CalendarDate lastMonth = new CalendarDate(true).startOfYear();
		conditions.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)), lastMonth,
				3));
		conditions.add(new FilterNode(new FilterCondition(Series.getInstance().getItem(0), facturasSeries),
				CompanySelector.getGlobalCompany()));
		Vector facturas = DatabaseSession.getInstance().queryByOperation(InvoiceListView.getInvoiceView(), filter,
				fields, conditions);
		// Sorts descending on column 1, so the first maxRows records are the largest totals.
		facturas.sort((Comparator<Vector>) (o1, o2) -> ((Value) o2.get(1)).compareTo((Value) o1.get(1)));

		for (int i = 0; i < facturas.size() && i < maxRows; i++) {
			topRecords.add(facturas.get(i));
			clientIds.add(((ReferenceValue) ((Vector) facturas.get(i)).get(0)).getKey());
		}

		Vector conditions2 = new Vector();
		// The second window runs from twelve months before the start of the year (operator 3) to
		// the start of the year (operator 9), restricted to the collected customer keys.
		CalendarDate dateBegin = lastMonth.addMonths(-12);
		CalendarDate dateEnd = lastMonth;
		conditions2.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)), dateBegin,
				3));
		conditions2.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)), dateEnd,
				9));
		conditions2.add(new FilterNode(new FilterCondition(Series.getInstance().getItem(0), facturasSeries),
				CompanySelector.getGlobalCompany()));
		conditions2.add(
				new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(3)), clientIds));
		facturas = DatabaseSession.getInstance().queryByOperation(InvoiceListView.getInvoiceView(), filter, fields,
				conditions2);

		for (Vector factura : (Vector<Vector>) facturas) {
			for (Vector topRecord : (Vector<Vector>) topRecords) {
				// Records are matched on column 0. The earlier total goes in at index 1, leaving
				// customer, previous total, current total.
				if (((Value) factura.get(0)).equals(topRecord.get(0))) {
					topRecord.insertElementAt((Value) factura.get(1), 1);
					break;
				}
			}
		}

		// A customer with no match in the second query gets a zero at index 1.
		for (Vector topRecord : (Vector<Vector>) topRecords)
			while (topRecord.size() < 3)
				topRecord.insertElementAt(new DecimalValue(0L, 0), 1);

		Vector rows = new Vector();

		for (Vector topRecord : (Vector<Vector>) topRecords) {
			// Each customer yields a previous-year row and a current-year row, labelled with the
			// year number. For example, 3 customers give 6 rows.
			rows.add(new Vector());
			((Vector) rows.lastElement()).add((Value) topRecord.get(0));
			((Vector) rows.lastElement()).add(new TextValue(String.valueOf(new CalendarDate(true).getYear() - 1)));
			((Vector) rows.lastElement()).add((Value) topRecord.get(1));
			rows.add(new Vector());
			((Vector) rows.lastElement()).add((Value) topRecord.get(0));
			((Vector) rows.lastElement()).add(new TextValue(String.valueOf(new CalendarDate(true).getYear())));
			((Vector) rows.lastElement()).add((Value) topRecord.get(2));
		}

		loadRows(rows);
	}

	@Override
	public JComponent buildComponent(Vector labels, Vector series, Vector values, String graphicTitle) {
		Vector headers = new Vector();
		headers.add(Messages.get("cliente"));
		for (Value value : (Vector<Value>) series)
			headers.add(value.asText());
		headers.add("");
		// After the transpose there is one row per label with one value per series, and the label
		// is put in front at index 0.
		Vector _values = transpose(values);
		for (int i = 0; i < labels.size(); i++)
			((Vector) _values.get(i)).insertElementAt((Value) labels.get(i), 0);
		DataTablePanel2 dataTablePanel = new DataTablePanel2(headers, 0);
		for (Vector record : (Vector<Vector>) _values) {
			// Columns 1 and 2 are rewrapped as DecimalValue with zero decimals from their Long
			// values.
			record.setElementAt(new DecimalValue((Long) ((Value) record.get(1)).getValue(), 0), 1);
			record.setElementAt(new DecimalValue((Long) ((Value) record.get(2)).getValue(), 0), 2);
		}
		int today = new CalendarDate(true).getDayOfYear();
		// Project the current year's total over the whole year and compare it with the previous year
		for (Vector record : (Vector<Vector>) _values) {
			long current_month = (Long) ((Value) record.get(2)).getValue();
			long last_year_month = current_month;
			// Division comes before multiplication. An amount of 1000 on day 300 gives 1000/300 =
			// 3, times 365 = 1095; on day 100 it gives 3650. Any amount below the day number
			// projects to 0.
			long projected = last_year_month / today * 365;
			long current_year = (Long) ((Value) record.get(1)).getValue();
			long projected_current_year = new DecimalValue((Long) projected, 0).getAmount();
			// The projection is compared with column 1. A higher value gets the happy icon, an
			// equal value the darkened yellow one, and a lower value the sad one.
			if (projected_current_year > current_year)
				record.add(IconLoader.load("feliz.png", 20, 20));
			else if (projected_current_year == current_year)
				record.add(IconLoader.load("borrar.png", 20, 20, false, Color.YELLOW.darker()));
			else
				record.add(IconLoader.load("triste.png", 20, 20));
		}
		// A positive flags value smaller than the row count keeps only the first flags rows,
		// copied into a new Vector.
		if (flags > 0 && _values.size() > flags)
			dataTablePanel.setRows(new Vector(_values.subList(0, flags)));
		else
			dataTablePanel.setRows(_values);
		// The table fills a single GridBag cell with 10-pixel margins and a 5-pixel bottom margin.
		WatermarkedPanel watermarkedPanel = new WatermarkedPanel();
		watermarkedPanel.setLayout2(new GridBagLayout());
		watermarkedPanel.addChild(dataTablePanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(10, 10, 5, 10), 0, 0));
		return watermarkedPanel.getPanel();
	}

}
