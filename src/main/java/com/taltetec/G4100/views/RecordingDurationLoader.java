/*
 * Fills in recording durations for rows of an attachment table, chosen by the owner panel's
 * current filter, on its own thread. run pages through the table 1,000 rows at a time in
 * call-reference order and groups the rows by reference. For each page it asks the Sutil
 * connection for summed recording durations per reference and channel within the page's range.
 * Each row whose channel matches gets its sum written through updateAll, keyed by primary key. A
 * filter node on the call reference is moved to each page's last reference so the next page
 * continues from there.
 */
package com.taltetec.G4100.views;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SortOrder;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Call;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

class RecordingDurationLoader extends Thread {
	final ProgressDialog progress;
	final AttachmentBaseTable table;
	final String tablePrefix;
	final String tableSuffix;
	final SutilImportPanel owner;
	final int total;

	RecordingDurationLoader(SutilImportPanel owner, String name, AttachmentBaseTable table, ProgressDialog progress, int total, String tablePrefix, String tableSuffix) {
		super(name);

		this.owner = owner;
		this.table = table;
		this.progress = progress;
		this.total = total;
		this.tablePrefix = tablePrefix;
		this.tableSuffix = tableSuffix;
	}

	@Override
	public void run() {
		Vector columns = new Vector();
		columns.add(Call.getInstance().getColumn(4));// recording duration

		boolean sutilHeld = false;

		try {
			Vector<FilterCondition> filters = new Vector<>();
			filters.add(new FilterCondition(table.getColumn(0)));// call reference
			filters.add(new FilterCondition(table.getPrimaryKey()));// primary key
			filters.add(new FilterCondition(table.getColumn(7)));// channel

			// Cloning keeps the added cursor node out of the owner's own filter vector.
			Vector<FilterNode> filterNodes = (Vector<FilterNode>) owner.table.getCurrentFilter().clone();
			filterNodes.add(new FilterNode(new FilterCondition(table.getColumn(0)), new IntValue(0), 8));// call reference, moved forward after each page

			int count;
			DatabaseSession.getInstance().setLogEnabled(false);
			progress.setProgress(total);

			do {
				count = 0;

				// The selected columns put the call reference at index 0, the primary key at 1 and
				// the channel at 2.
				Vector<Vector<Value>> recordings = DatabaseSession.getInstance().queryFirstSorted(table, filters, filterNodes, 1000, filters.get(0), SortOrder.ASCENDING);

				long firstReference = 0;
				long lastReference = 0;

				HashMap<Long, Vector<Vector<Value>>> rowDataMap = new HashMap<>();

				// Rows arrive sorted by reference, so the first and last bound the page. If a
				// reference appears twice, the map keeps every row for it.
				for (Vector<Value> row : recordings) {
					// The reference is stored as an Integer and widened to long to match the
					// rs.getLong keys used below.
					long reference = ((Integer) row.get(0).getValue()).intValue();

					if (count == 0) {
						firstReference = reference;
					}

					lastReference = reference;

					rowDataMap.computeIfAbsent(reference, k -> new Vector<>()).add(row);

					count++;

					progress.reset();
				}

				// An empty page would set the cursor back to 0, but the loop ends anyway because
				// count is below 1000.
				filterNodes.lastElement().value = new IntValue((int) lastReference);

				Vector<LongValue> ids = new Vector<>();
				Vector<Vector<Value>> values = new Vector<>();

				sutilHeld = true;
				// Same grouped sum as in CallDetailLoader, with the table name built from
				// tablePrefix and tableSuffix.
				ResultSet rs = DatabaseSession.getSutilConnection().executeQuery("SELECT RefLlamada, NumLogicoCanalDestino, SUM(DuracionGrabacion) FROM ei10800011" + tablePrefix + tableSuffix + "05 WHERE RefLlamada >= " + firstReference + " AND RefLlamada" + " <= " + lastReference + " GROUP BY RefLlamada, NumLogicoCanalDestino");

				while (rs.next()) {
					Vector<Vector<Value>> rows = rowDataMap.get(rs.getLong(1));

					if (rows != null) {
						String code = rs.getString(2);

						for (Vector<Value> row : rows) {
							// Each match adds one ID and one single-value vector, so ids and
							// values stay aligned by position for updateAll.
							if (row.get(2).asText().equals(code)) {
								ids.add((LongValue) row.get(1));

								values.add(new Vector<>());

								values.lastElement().add(new IntValue(rs.getInt(3)));
							}
						}
					}
				}

				rs.close();
				DatabaseSession.getSutilConnection().semaphore.release();
				sutilHeld = false;

				if (!values.isEmpty()) {
					DatabaseSession.getInstance().updateAll(table, ids, columns, values);
				}
			} while (count == 1000);
		} catch (Exception ex) {
			// The semaphore is released only when the failure happened between the Sutil query and
			// its release.
			ex.printStackTrace();
			if (sutilHeld) {
				DatabaseSession.getSutilConnection().semaphore.release();
			}
		}

		DatabaseSession.getInstance().setLogEnabled(true);

		progress.close();
	}
}
