package com.taltetec.G4100.a.reports;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.chart.ChartPanel;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.NumericValue;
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

/**
 * Chart of invoice sums over the last twelve months, grouped by the province of the invoiced party
 * and drawn as a map.
 */
public class SalesByProvinceReport extends Chart {

	public SalesByProvinceReport() {
		super();
		title = Messages.format("ventasPor1", new String[] { Messages.get("provincia") });

	}

	@Override
	public void refresh() {

		FilterList invoicesSeriesFilter = new FilterList((ListField) InvoiceListView.getInvoiceView().getItem(0), true);
		// Invoice column 3 leads into the persona table, whose item 8 is the grouping column.
		FilterList customerFilter = new FilterList((ListField) InvoiceListView.getInvoiceView().getItem(3), true);

		Cell2 filter = new Cell2(4);
		filter.leftOutput = new FilterCondition(InvoiceListView.getInvoiceView().getItem(19));
		Vector fields = new Vector();
		fields.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(8),
				customerFilter));
		Vector conditions = new Vector();
		CalendarDate lastMonth = new CalendarDate(true);
		conditions.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getItem(1)),
				lastMonth.addMonths(-12), 3));
		conditions.add(new FilterNode(new FilterCondition(Series.getInstance().getItem(0), invoicesSeriesFilter),
				CompanySelector.getGlobalCompany()));
		Vector rawRecords = DatabaseSession.getInstance().queryByOperation(InvoiceListView.getInvoiceView(), filter,
				fields, conditions);
		for (Vector rawRecord : (Vector<Vector>) rawRecords)
			rawRecord.insertElementAt(new TextValue(""), 1);
		rawRecords.sort((Comparator<Vector>) (o1, o2) -> ((Value) o2.get(1)).compareTo((Value) o1.get(1)));
		// Grouping is called with false here, while the agent and family reports pass true.
		loadRowsGrouped(rawRecords, false);
	}

	@Override
	public JComponent buildComponent(Vector labels, Vector series, Vector values, String graphicTitle) {
		// Only labels starting with "[" are kept, together with their values. The text
		// between "[" and the first "]" must parse as a long or NumberFormatException is thrown. A
		// missing "]" makes indexOf return -1 and substring throw.
		Vector labels2 = new Vector();
		// Labels look like "[code] name"; only the numeric code is passed to the map
		for (Value label : (Vector<Value>) labels)
			if (label.asText().startsWith("["))
				labels2.add(
						new NumericValue(Long.parseLong(label.asText().substring(1, label.asText().indexOf("]")))));
		// No stylesheet is set here, unlike the other charts. values holds one row per series,
		// with one value per label.
		ChartPanel chartPanel = new ChartPanel(5, null, labels2, series, codedColumns(labels, values), false);
		return (JComponent) (Object) chartPanel.getFxPanel();
	}

}
