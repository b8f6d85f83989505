/*
 * Writes the owner's buffered log lines to the console table on a background thread, then prunes
 * old console rows. Each kept line becomes one row holding the session's agent key and the line's
 * text.
 */
package com.taltetec.G4100.a.updates;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ConsoleTable;

import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

class LogReportThread extends Thread {
	final SessionManager owner;

	LogReportThread(SessionManager owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void run() {
		Vector registros = new Vector();

		for(int i = 0; i < this.owner.logLines.size(); ++i) {
			String linea = (String)this.owner.logLines.elementAt(i);
			// Only entries with at least five line breaks are stored, so single-line messages are
			// skipped; a trace of six lines joined by five breaks qualifies.
			if (StringUtils.countMatches(linea, "\n") > 4) {
				registros.add(new Vector());
				((Vector)registros.lastElement()).add(Aplicacion.connectionState.getKey());
				((Vector)registros.lastElement()).add(new TextValue(linea));
			}
		}

		// The insert and the pruning both run only when at least one row was collected.
		if (!registros.isEmpty()) {
			Vector fld = new Vector();
			fld.add(ConsoleTable.getInstance().getField(ConsoleTable.AGENT_INDEX));
			fld.add(ConsoleTable.getInstance().getField(ConsoleTable.CONSOLE_INDEX));
			DatabaseSession.getInstance().insert(ConsoleTable.getInstance(), fld, registros, false);
			// Remove entries older than one day
			Vector condiciones = new Vector();
			// Operator code 9 is applied to the date field against the current date minus one day.
			condiciones.add(new FilterNode(new FilterCondition(ConsoleTable.getInstance().getField(ConsoleTable.DATE_INDEX)), (new CalendarDate(true)).addDays(-1), 9));
			DatabaseSession.getInstance().removeRecords(ConsoleTable.getInstance(), condiciones);
		}

	}
}
