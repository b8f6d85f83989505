package com.taltetec.G4100.a.monitor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.CallMonitorTable;

import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import java.util.Vector;

/**
 * Background refresher of CallMonitorPanel. Every REFRESH_MILLIS it reads the call monitor table
 * (monitor_llamadas, written by the telephony server) and fills the panel's two tables: the
 * extensions table gets the calls still in progress (no end date), labelled with the extension
 * states, and the calls table the finished calls, labelled with the call results. It runs until
 * the panel's run flag is cleared (the panel is closed).
 */
class CallListRefresher extends Thread {

	/** Pause between two reads of the monitor table. */
	static final long REFRESH_MILLIS = 2000;

	/** How many monitor rows, newest first, are read on each pass. */
	static final int MAX_ROWS = 500;

	final CallMonitorPanel monitor;
	final String[] callStates;
	final String[] extensionStates;

	/**
	 * @param monitor the panel whose tables are filled and whose run flag stops the thread
	 * @param name the thread's name
	 * @param callStates labels of the finished calls' states, by state number
	 * @param extensionStates labels of the extensions' states, by state number
	 */
	CallListRefresher(CallMonitorPanel monitor, String name, String[] callStates, String[] extensionStates) {
		super(name);
		this.monitor = monitor;
		this.callStates = callStates;
		this.extensionStates = extensionStates;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (monitor.run) {
			try {
				refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(REFRESH_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Reads the newest monitor rows and splits them into the two tables. Row layout read:
	 * incident, extension, state, start, end, origin, destination, application.
	 */
	void refresh() {
		CallMonitorTable table = CallMonitorTable.getInstance();
		Vector columns = new Vector();
		columns.add(new FilterCondition(table.getItem(7)));
		columns.add(new FilterCondition(table.getItem(0)));
		columns.add(new FilterCondition(table.getItem(3)));
		columns.add(new FilterCondition(table.getItem(4)));
		columns.add(new FilterCondition(table.getItem(6)));
		columns.add(new FilterCondition(table.getItem(1)));
		columns.add(new FilterCondition(table.getItem(2)));
		columns.add(new FilterCondition(table.getItem(5)));
		Vector rows = DatabaseSession.getInstance().queryOrderedFull(table, columns, new Vector(), MAX_ROWS,
				new FilterCondition(table.getItem(4)), SortOrder.DESCENDING, false);

		final Vector<Vector<Value>> extensions = new Vector<>();
		final Vector<Vector<Value>> calls = new Vector<>();
		long now = System.currentTimeMillis();
		for (Vector row : (Vector<Vector>) rows) {
			Value start = (Value) row.elementAt(3);
			Value end = (Value) row.elementAt(4);
			boolean inProgress = end == null || end.isEmpty2();
			Vector<Value> line = new Vector<>();
			line.add(toKey((Value) row.elementAt(0)));
			line.add(new TextValue(extensionLabel(((Value) row.elementAt(1)).asText().trim())));
			line.add(new TextValue(stateLabel((Value) row.elementAt(2), inProgress ? extensionStates : callStates)));
			line.add(start);
			line.add(new TextValue(duration(start, inProgress ? null : end, now)));
			line.add((Value) row.elementAt(5));
			line.add((Value) row.elementAt(6));
			if (inProgress) {
				line.add((Value) row.elementAt(7));
				extensions.add(line);
			} else {
				calls.add(line);
			}
		}
		SwingUtilities.invokeLater(() -> {
			if (!monitor.run) return;
			monitor.incomingTable.setRows(extensions);
			monitor.outgoingTable.setRows(calls);
		});
	}

	/** The incident key of a row; a row with no incident gets an empty key. */
	static LongValue toKey(Value v) {
		if (v instanceof LongValue) return (LongValue) v;
		if (v instanceof ReferenceValue) return ((ReferenceValue) v).getKey();
		return new LongValue(0L);
	}

	/**
	 * The extension with its agent's name (the agents' extension column read by the panel), as
	 * "201 (name)"; the statusCache keeps each label built.
	 */
	String extensionLabel(String extension) {
		Object cached = monitor.statusCache.get(extension);
		if (cached != null) return (String) cached;
		Object agent = monitor.statusNames.get(extension);
		String label = agent == null ? extension : extension + " (" + agent + ")";
		monitor.statusCache.put(extension, label);
		return label;
	}

	/** The label of a state number, or the number itself when it has no label. */
	static String stateLabel(Value state, String[] labels) {
		Integer n = state == null ? null : state.getInteger();
		if (n == null) return state == null ? "" : state.asText();
		return n >= 0 && n < labels.length ? labels[n] : String.valueOf(n);
	}

	/** Time from the start to the end (or to now, for a call in progress), as h:mm:ss. */
	static String duration(Value start, Value end, long now) {
		if (!(start instanceof DateTime) || start.isEmpty2()) return "";
		long to = end instanceof DateTime ? ((DateTime) end).getTimeInMillis() : now;
		long seconds = Math.max(0L, (to - ((DateTime) start).getTimeInMillis()) / 1000L);
		return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}
}
