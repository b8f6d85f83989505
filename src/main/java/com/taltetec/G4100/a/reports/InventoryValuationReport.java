/*
 * Builds a twelve-month chart of total stock for a filtered set of articles. refresh first reads
 * the articles and gives each one a vector of twelve monthly slots. It fills each slot from the
 * stock rows that StockValuation returns at each month end, then adds every article's slot into
 * that month's row before passing the rows to loadRows. buildComponent draws those rows as a type
 * 1 chart with the dark cyan stylesheet.
 */
package com.taltetec.G4100.a.reports;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.chart.ChartPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.stock.valuation.StockValuation;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.schedule.Span;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;

public class InventoryValuationReport extends Chart {

	public InventoryValuationReport() {
		super();
		title = Messages.get("valoracionDeInventario");
	}

	@Override
	public void refresh() {

		// Maps each article id to a 13-element vector: index 0 holds the record's second column,
		// and indices 1 to 12 hold the stock summed at each month end, starting at zero.
		HashMap aux = new HashMap();

		Vector conditions = new Vector();
		conditions.add(new FilterCondition(Articles.getInstance().getHelper()));
		conditions.add(new FilterCondition(Articles.getInstance().getItem(86)));
		Vector records = DatabaseSession.getInstance().queryFromStart(Articles.getInstance(),
				conditions, new Vector());
		for (Vector record : (Vector<Vector>) records) {
			Vector monthStocks = new Vector();
			monthStocks.add((Long) ((Value) record.get(1)).getValue());
			for (int i = 0; i < 12; i++)
				monthStocks.add(0l);
			aux.put((Long) ((Value) record.get(0)).getValue(), monthStocks);
		}

		Vector rows = new Vector();
		// Starts twelve months back. Each pass takes that month's last day and then steps one
		// month on from it, so j=0 is the oldest month and j=11 the month before the current one.
		CalendarDate month = new CalendarDate(true).addMonths(-12);
		for (int j = 0; j < 12; j++) {
			CalendarDate value = month.endOfMonth();
			rows.add(new Vector());
			((Vector) rows.lastElement()).add(value.toMonthDate());
			((Vector) rows.lastElement()).add(new DecimalValue(0l, 6));
			Vector<Span> stockQries = StockValuation.collectStockRows(DatabaseSession.getInstance(), null, null, null,
					null, value);
			for (Span stockQry : stockQries) {
				Vector stocks = (Vector) aux.get(stockQry.id);
				// Stock rows whose id was not returned by the article query are skipped.
				if (stocks != null)
					stocks.setElementAt((Long) stocks.get(j + 1) + stockQry.source.getAmount(), j + 1);
			}
			month = value.addMonths(1);
		}
		for (Vector stocks : (Collection<Vector>) aux.values()) {
			// Slot j goes to row j-1. Each article adds its Long amount as a DecimalValue with six
			// decimals.
			for (int j = 1; j < stocks.size(); j++) {
				((DecimalValue) (((Vector) rows.get(j - 1)).get(1))).add(new DecimalValue((Long) stocks.get(j), 6));
			}
		}
		for (Vector row : (Vector<Vector>) rows) {
			// The label keeps the first three characters and everything from index 5 on, dropping
			// the two characters between. The blank inserted next lays each row out as label,
			// blank, total.
			row.setElementAt(new TextValue(((Value) row.get(0)).asText().substring(0, 3) + ((Value) row.get(0)).asText().substring(5)), 0);
			row.insertElementAt(new TextValue(""), 1);
		}
		loadRows(rows);
	}

	@Override
	public JComponent buildComponent(Vector labels, Vector series, Vector values, String graphicTitle) {
		ChartPanel chartPanel = new ChartPanel(1, null, labels, series, values, false);
		chartPanel.setStylesheet(stylesheetFor(ThemeManager.darkCyan));
		return (JComponent) (Object) chartPanel.getFxPanel();
	}

}
