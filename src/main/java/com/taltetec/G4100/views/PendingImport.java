package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Call;

import java.util.Vector;

import javax.swing.SortOrder;

/**
 * The SUTIL calls still to import: this year's calls from the day of the latest call already in
 * the calls table (from 1 January when there is none) up to today, of the default SUTIL company
 * 001, imported as the calls window's SUTIL option does for a range it asks for.
 */
public class PendingImport {

	public static void run() {
		CalendarDate to = new CalendarDate(true);
		CalendarDate from = to.firstDayOfYear();
		Vector columns = new Vector();
		columns.add(new FilterCondition(Call.getInstance().getField(1)));
		Vector<Vector<Value>> last = DatabaseSession.getInstance().queryFirstSorted(Call.getInstance(), columns, new Vector(), 1,
				(FilterCondition) columns.firstElement(), SortOrder.DESCENDING);
		// The latest day is imported again: calls already stored there are only updated.
		if (!last.isEmpty() && !last.get(0).get(0).isEmpty()) {
			CalendarDate lastDay = ((DateTime) last.get(0).get(0)).getDate();
			if (lastDay.compareTo(from) > 0) {
				from = lastDay;
			}
		}
		ProgressDialog progress = new ProgressDialog(Messages.get("importar"), false, false);
		progress.showDialog();
		new CallDetailLoader(null, "Importación SUTIL", "001", from, to, progress).start();
	}
}
