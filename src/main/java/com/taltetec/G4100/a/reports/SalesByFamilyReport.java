/*
 * Charts sales over the last twelve months grouped by article item 15, computed on invoice lines
 * and limited to the series of the global company. refresh builds the filter lists, the aggregated
 * column and the conditions, and runs a single queryByOperation on the invoice line view. It
 * inserts a blank second column in each record and passes the result to loadRowsGrouped.
 * buildComponent shows the groups as a type 4 chart.
 */
package com.taltetec.G4100.a.reports;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.chart.ChartPanel;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.Series;

import java.util.Comparator;
import java.util.Vector;

import javax.swing.JComponent;

public class SalesByFamilyReport extends Chart {

	public SalesByFamilyReport() {
		super();
		title = Messages.format("ventasPor1", new String[] { Messages.get("familia") });
	}

	@Override
	public void refresh() {
		FilterList countryFilter = new FilterList((ListField) FacturasLineasView.getFacturasLineas().getItem(0), true);
		FilterList invoicesSeriesFilter = new FilterList((ListField) FacturasLineasView.getFacturasLineas().getItem(0),
				true);
		// Adds a second criterion, on the invoice view's item 0, on top of the invoice line view's
		// item 0.
		invoicesSeriesFilter.addCriterion((ListField) InvoiceListView.getInvoiceView().getItem(0), true);
		FilterList articlesFamilyFilter = new FilterList((ListField) FacturasLineasView.getFacturasLineas().getItem(1),
				true);
		Cell2 filter = new Cell2(4);
		// The aggregated column is invoice line item 7.
		filter.leftOutput = new FilterCondition(FacturasLineasView.getFacturasLineas().getItem(7));
		Vector fields = new Vector();
		fields.add(new FilterCondition(Articles.getInstance().getItem(15), articlesFamilyFilter));
		Vector conditions = new Vector();
		CalendarDate lastMonth = new CalendarDate(true);
		// The date condition is on invoice item 1 under countryFilter, with operator 3 against
		// today minus twelve months.
		conditions.add(
				new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1), countryFilter),
						lastMonth.addMonths(-12), 3));
		conditions.add(new FilterNode(new FilterCondition(Series.getInstance().getItem(0), invoicesSeriesFilter),
				CompanySelector.getGlobalCompany()));
		Vector rawRecords = DatabaseSession.getInstance()
				.queryByOperation(FacturasLineasView.getFacturasLineas(), filter, fields, conditions);
		for (Vector rawRecord : (Vector<Vector>) rawRecords)
			rawRecord.insertElementAt(new TextValue(""), 1);
		rawRecords.sort((Comparator<Vector>) (o1, o2) -> ((Value) o2.get(1)).compareTo((Value) o1.get(1)));
		loadRowsGrouped(rawRecords, true);
	}

	@Override
	public JComponent buildComponent(Vector labels, Vector series, Vector values, String graphicTitle) {
		ChartPanel chartPanel = new ChartPanel(4, null, labels, series, values, false);
		// An empty vector is passed to buildStylesheet, matching the agent chart.
		chartPanel.setStylesheet(buildStylesheet(new Vector()));
		return (JComponent) (Object) chartPanel.getFxPanel();
	}
}
