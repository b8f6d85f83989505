/*
 * Charts invoice totals for the last twelve months, grouped by the persona field reached through
 * invoice item 3, for the series of the global company. refresh sets up the aggregated column, the
 * grouping field, and the date and series conditions. It runs one queryByOperation, pads each
 * record with a blank second column and hands the records to loadRowsGrouped. buildComponent draws
 * them as a type 4 chart.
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
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Series;

import java.util.Comparator;
import java.util.Vector;

import javax.swing.JComponent;

public class SalesByAgentReport extends Chart {

	public SalesByAgentReport() {
		super();
		title = Messages.format("ventasPor1", new String[] { Messages.get("agente") });
	}

	@Override
	public void refresh() {

		FilterList invoicesTypeFilter = new FilterList((ListField) InvoiceListView.getInvoiceView().getItem(0), true);
		FilterList agentFilter = new FilterList((ListField) InvoiceListView.getInvoiceView().getItem(3), true);

		// The aggregated column is invoice item 19. queryByOperation receives it together with the
		// grouping fields and the conditions.
		Cell2 filter = new Cell2(4);
		filter.leftOutput = new FilterCondition(InvoiceListView.getInvoiceView().getItem(19));
		Vector fields = new Vector();
		fields.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(28), agentFilter));
		Vector conditions = new Vector();
		// Invoice item 1 is compared, with operator 3, against the date twelve months before
		// today.
		CalendarDate lastMonth = new CalendarDate(true);
		conditions.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)),
				lastMonth.addMonths(-12), 3));
		conditions.add(new FilterNode(new FilterCondition(Series.getInstance().getItem(0), invoicesTypeFilter),
				CompanySelector.getGlobalCompany()));
		Vector rawRecords = DatabaseSession.getInstance().queryByOperation(InvoiceListView.getInvoiceView(), filter,
				fields, conditions);
		for (Vector rawRecord : (Vector<Vector>) rawRecords)
			rawRecord.insertElementAt(new TextValue(""), 1);
		rawRecords.sort((Comparator<Vector>) (o1, o2) -> ((Value) o2.get(1)).compareTo((Value) o1.get(1)));
		loadRowsGrouped(rawRecords, true);
	}

	@Override
	public JComponent buildComponent(Vector labels, Vector series, Vector values, String graphicTitle) {
		ChartPanel chartPanel = new ChartPanel(4, null, labels, series, values, false);
		// buildStylesheet is given an empty vector.
		chartPanel.setStylesheet(buildStylesheet(new Vector()));
		return (JComponent) (Object) chartPanel.getFxPanel();
	}

}
