/*
 * Imports call-detail rows for a date range from the Sutil connection into the Call table, on its
 * own thread. run first builds code-to-ID maps for places and agents and finds the highest stored
 * call reference, then counts the source rows to size the progress dialog. It then pages through
 * the source in reference order, 1,000 rows at a time. Each page is split into rows to insert,
 * each row gets a summed recording duration, and the new rows are bulk-inserted. Every Sutil query
 * is followed by a semaphore release, and logging on the local session stays off until the loop
 * ends.
 */
package com.taltetec.G4100.views;

import java.sql.ResultSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.SortOrder;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.Call;
import com.taltetec.G4100.tables.GeographicsTable;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

class CallDetailLoader extends Thread {
	final CalendarDate fromRange;
	final CalendarDate toRange;
	final ProgressDialog progress;
	final String tableSuffix;
	final SutilImportPanel owner;

	CallDetailLoader(SutilImportPanel owner, String name, String tableSuffix, CalendarDate fromRange, CalendarDate toRange, ProgressDialog progress) {
		super(name);

		this.owner = owner;
		this.tableSuffix = tableSuffix;
		this.fromRange = fromRange;
		this.toRange = toRange;
		this.progress = progress;
	}

	@Override
	public void run() {
		// column order matches the row layout built below
		Vector columns = new Vector();
		// Each row is built with ten values plus the appended recording sum, mapped in this order;
		// Call column 4 comes last because the recording sum is added to the row after the other
		// ten.
		columns.add(Call.getInstance().getColumn(0));
		columns.add(Call.getInstance().getColumn(1));
		columns.add(Call.getInstance().getColumn(2));
		columns.add(Call.getInstance().getColumn(3));
		columns.add(Call.getInstance().getColumn(5));
		columns.add(Call.getInstance().getColumn(6));
		columns.add(Call.getInstance().getColumn(7));
		columns.add(Call.getInstance().getColumn(8));
		columns.add(Call.getInstance().getColumn(10));
		columns.add(Call.getInstance().getColumn(11));
		columns.add(Call.getInstance().getColumn(4));

		HashMap<String, LongValue> placeLookupTable = new HashMap<>();
		Vector<FilterCondition> filters = new Vector<>();
		filters.add(new FilterCondition(GeographicsTable.getInstance().getPrimaryKey()));// ID
		filters.add(new FilterCondition(GeographicsTable.getInstance().getColumn(0)));// CODE
		Vector<FilterNode> filterNodes = new Vector<>();
		filterNodes.add(new FilterNode(new FilterCondition(GeographicsTable.getInstance().getColumn(5)), new BooleanValue(false)));
		filterNodes.add(new FilterNode(new FilterCondition(GeographicsTable.getInstance().getColumn(0)), new TextValue(""), 1));
		for (Vector<Value> columnData1 : (Vector<Vector<Value>>) DatabaseSession.getInstance().queryFromStart(GeographicsTable.getInstance(), filters, filterNodes)) {
			// Keys are trimmed so padded codes still match the trimmed service numbers looked up
			// later; a later duplicate code overwrites the earlier ID.
			placeLookupTable.put(columnData1.get(1).asText().trim(), (LongValue) columnData1.get(0));
		}

		HashMap<String, LongValue> agentLookupTable = new HashMap<>();
		Vector<FilterCondition> filters2 = new Vector<>();
		filters2.add(new FilterCondition(AgentTable.getInstance().getPrimaryKey()));// ID
		filters2.add(new FilterCondition(AgentTable.getInstance().getColumn(11)));// NICK
		Vector<FilterNode> filterNodes2 = new Vector<>();
		filterNodes2.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getColumn(12)), new BooleanValue(false)));
		filterNodes2.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getColumn(11)), new TextValue(""), 1));
		for (Vector<Value> columnData2 : (Vector<Vector<Value>>) DatabaseSession.getInstance().queryFromStart(AgentTable.getInstance(), filters2, filterNodes2)) {
			agentLookupTable.put(columnData2.get(1).asText().trim(), (LongValue) columnData2.get(0));
		}

		// highest call reference already stored
		int lastCall = 0;

		Vector<FilterCondition> filters3 = new Vector<>();
		filters3.add(new FilterCondition(Call.getInstance().getColumn(0)));
		// Sorting the reference column descending with a limit of 1 yields the largest stored
		// reference; an empty table leaves lastCall at 0, so every fetched row starts out as an
		// insert.
		Vector<Vector<Value>> lastCallRows = DatabaseSession.getInstance().queryFirstSorted(Call.getInstance(), filters3, new Vector(), 1, filters3.get(0), SortOrder.DESCENDING);
		if (!lastCallRows.isEmpty()) {
			lastCall = (Integer) lastCallRows.get(0).get(0).getValue();
		}

		// Marks the span between a Sutil query and its semaphore release, so the catch block
		// releases the semaphore only when a query has not yet been released.
		boolean sutilHeld = false;
		try {
			int limit = 1000;
			int offset = 0;
			int total = 0;
			int count;

			sutilHeld = true;
			// Uses the same table name and WHERE clause as the page query below, so total matches
			// the number of rows the loop visits.
			ResultSet rs = DatabaseSession.getSutilConnection().executeQuery("SELECT COUNT(*) FROM ei10800010" + tableSuffix + fromRange.getYear() + "08 WHERE FechaDesde >= '" + fromRange.toSqlString() + "' AND FechaDesde <= '" + toRange.toSqlString() + "' AND Tipo IN (69, 83)");

			if (rs.next()) {
				total = rs.getInt(1);
			}

			rs.close();
			DatabaseSession.getSutilConnection().semaphore.release();
			sutilHeld = false;

			DatabaseSession.getInstance().setLogEnabled(false);

			progress.setProgress(total);

			// A full page repeats the loop; for 2,500 source rows the pages hold 1,000, 1,000 and
			// 500, and the loop stops after the 500.
			do {
				count = 0;

				sutilHeld = true;
				// Ordering by Referencia keeps pages from overlapping and lets the first and last
				// rows bound the page; the second page, for example, reads "LIMIT 1000, 1000".
				rs = DatabaseSession.getSutilConnection().executeQuery("SELECT Referencia, NumeroServicio, NumeroExterno, NumeroExtension, FechaDesde, HoraDesde, Tipo, Duracion, DuracionConversacion FROM ei10800010" + tableSuffix + fromRange.getYear() + "08 WHERE FechaDesde >= '" + fromRange.toSqlString() + "' AND FechaDesde <= '" + toRange.toSqlString() + "' AND Tipo IN (69, 83)" + 
																																																	"ORDER BY Referencia ASC LIMIT " + offset + ", " + limit);

				Vector<Vector<Value>> forInsert = new Vector<>();
				Vector<Vector<Value>> forUpdate = new Vector<>();

				long firstReference = 0;
				long lastReference = 0;

				HashMap<Long, Vector<Value>> rowDataMap = new HashMap<>();

				while (rs.next()) {
					Vector<Value> row = new Vector<>();

					row.add(new IntValue(rs.getInt(1))); // REFERENCE
					row.add(new DateTime(rs.getString(5) + " " + rs.getString(6))); // DATE & TIME
					row.add(new IntValue(rs.getInt(8))); // DURATION
					row.add(new IntValue(rs.getInt(9))); // CONVERSATION DURATION
					row.add(new TextValue(rs.getString(2))); // SERVICE NUMBER
					row.add(new TextValue(rs.getString(3))); // EXTERNAL NUMBER
					row.add(new TextValue(rs.getString(4))); // EXTENSION
					// Only the result of the test against 69 is stored; rows of both types
					// accepted by the WHERE clause are kept.
					row.add(new BooleanValue(rs.getInt(7) == 69)); // TYPE 69
					// A missing code falls back to ID 0; a null column gives a null key, which the
					// maps never hold because their keys come from trim(), so it also gets 0.
					row.add(placeLookupTable.getOrDefault(trimmed(rs.getString(2)), new LongValue(0L))); // PLACE
					row.add(agentLookupTable.getOrDefault(trimmed(rs.getString(4)), new LongValue(0L))); // AGENT

					// References above the stored maximum are new for certain; the rest may or may
					// not be stored yet and are checked below.
					if (rs.getInt(1) > lastCall) {
						forInsert.add(row);
						// Each fetched row triggers exactly one progress.reset(), either here or
						// in the forUpdate loop, matching the total passed to setProgress.
						progress.reset();
					} else {
						forUpdate.add(row);
					}

					long reference = rs.getLong(1);

					if (count == 0) {
						firstReference = reference;
					}

					lastReference = reference;

					rowDataMap.put(reference, row);
					count++;
				}

				rs.close();
				DatabaseSession.getSutilConnection().semaphore.release();
				sutilHeld = false;

				offset += count;

				if (!forUpdate.isEmpty()) {
					StringBuilder STR_ALL_IDS = new StringBuilder();

					for (Vector<Value> row : forUpdate) {
						STR_ALL_IDS.append(row.get(0).asText()).append(", ");
					}

					String IDS_TO_UPDATE = STR_ALL_IDS.toString();
					// Strips the trailing ", "; references 12 and 15 give "12, 15".
					IDS_TO_UPDATE = IDS_TO_UPDATE.substring(0, IDS_TO_UPDATE.length() - 2);

					Vector<FilterCondition> updateFilter = new Vector<>();
					updateFilter.add(new FilterCondition(Call.getInstance().getColumn(0)));

					Vector<FilterNode> updateFilterNodes = new Vector<>();
					// The comma-joined references go in as one text value, and the query returns
					// the ones already stored in Call.
					updateFilterNodes.add(new FilterNode(new FilterCondition(Call.getInstance().getColumn(0)), new TextValue(IDS_TO_UPDATE), 10));

					Vector<Vector<Value>> ALREADY_ON_DB = DatabaseSession.getInstance().queryFromStart(Call.getInstance(), updateFilter, updateFilterNodes);

					HashSet<Integer> ALREADY_ON_DB_IDS = new HashSet<>();

					for (Vector<Value> row : ALREADY_ON_DB) {
						ALREADY_ON_DB_IDS.add((Integer) row.get(0).getValue());
					}

					// Rows not yet stored join the inserts; rows already stored are left as they
					// are.
					for (Vector<Value> row : forUpdate) {
						if (!ALREADY_ON_DB_IDS.contains((Integer) row.get(0).getValue())) {
							forInsert.add(row);
						}

						progress.reset();
					}

					// Merged rows were appended after the new ones, so sorting by reference
					// restores reference order for the insert.
					forInsert.sort(Comparator.comparing(Vector::firstElement));
				}

				sutilHeld = true;
				// Sums recording durations per reference and destination channel, limited to the
				// range of this page.
				rs = DatabaseSession.getSutilConnection().executeQuery("SELECT RefLlamada, NumLogicoCanalDestino, SUM(DuracionGrabacion) FROM ei10800011" + tableSuffix + fromRange.getYear() + "05 WHERE RefLlamada" + " >= " + firstReference + " AND RefLlamada <= " + lastReference + " GROUP BY RefLlamada, NumLogicoCanalDestino");

				while (rs.next()) {
					Vector<Value> row = rowDataMap.get(rs.getLong(1));

					if (row != null) {
						String code = rs.getString(2);

						// The sum is kept only when the channel equals the row's extension (index
						// 6), and it becomes the row's eleventh value.
						if (row.get(6).asText().equals(code)) {
							row.add(new IntValue(rs.getInt(3)));
						}
					}
				}

				rs.close();

				// Rows without a matching recording get 0, so every inserted row has eleven values
				// to match columns.
				for (Vector<Value> row : forInsert) {
					if (row.size() < 11) {
						row.add(new IntValue(0));
					}
				}

				// Released only after the result set is closed, ending the span guarded by
				// sutilHeld.
				DatabaseSession.getSutilConnection().semaphore.release();
				sutilHeld = false;

				if (!forInsert.isEmpty()) {
					DatabaseSession.getInstance().queryAll(Call.getInstance(), columns, forInsert, false);
				}
			} while (count == limit);
		} catch (Exception ex) {
			// The semaphore is released here only if a query was still open when the failure
			// happened.
			ex.printStackTrace();
			if (sutilHeld) {
				DatabaseSession.getSutilConnection().semaphore.release();
			}
		}

		// Because the catch block takes Exception, these lines run after a failure as well.
		DatabaseSession.getInstance().setLogEnabled(true);

		progress.close();
	}

	/**
	 * Returns null for null, so lookups with a missing column fall back to the default.
	 */
	private static String trimmed(String s) {
		return s == null ? null : s.trim();
	}
}
