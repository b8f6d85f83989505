/*
 * Defines the journal-entry table "asientos" with 26 columns, three child sources and a set of
 * refresh triggers, and recomputes stored entry data in refreshWith. Type 0 reloads the ledger
 * lines of the given entries and writes their total, debit and credit sums, and it sets situation
 * 3 on entries whose lines balance. Type 100 gives document numbers to entries that lack one,
 * continuing from the highest number already used for the same journal and accounting. The trigger
 * this table registers on itself uses index 100, the same value the numbering case handles. Both
 * cases work in batches of 1000 ids and stop early when a progress dialog is cancelled.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class JournalEntries extends BaseTable
{
	public JournalEntries(DatabaseSession session)
	{
		super(session, "asientos", com.taltetec.G4100.app.text.Messages.get("asientos"), true, 137L);
		image = "asientos.png";
		popupListeners = true;
		refreshListeners = 1;
		displayName = com.taltetec.G4100.app.text.Messages.get("asiento");
	}
	public static JournalEntries getInstance()
	{
		return (JournalEntries) DatabaseSession.getInstance().sessionHelper.getTable(136);
	}
	@Override
	public void defineFields()
	{
		addItem(new ListField(this, "id_contabilidad", com.taltetec.G4100.app.text.Messages.get("contabilidad"), Tables.DefinitionRegistry.getTable(131)));
		addItem(new ImageField(this, "fecha", com.taltetec.G4100.app.text.Messages.get("fecha"), new CalendarDate(true)));
		addItem(new TextField(this, "referencia", com.taltetec.G4100.app.text.Messages.get("referencia"), 60));
		// The situation column defaults to 1. refreshWith case 0 overwrites it with 3 for balanced
		// entries.
		addItem(new ListField(this, "id_situacion", com.taltetec.G4100.app.text.Messages.get("situacion"), SituacionAsientos.getInstance(), new LongValue(1L)));
		addItem(new ListField(this, "id_diario", com.taltetec.G4100.app.text.Messages.get("diario"), Tables.DefinitionRegistry.getTable(134)));
		addItem(new TextField(this, "descripcion", com.taltetec.G4100.app.text.Messages.get("descripcion"), 60));
		addItem(new TextField(this, "observacioens", com.taltetec.G4100.app.text.Messages.get("observaciones")));
		addItem(new ListField(this, "id_factura", com.taltetec.G4100.app.text.Messages.get("factura"), Tables.DefinitionRegistry.getTable(98)));
		addItem(new ListField(this, "id_cobro", com.taltetec.G4100.app.text.Messages.get("cobro"), Tables.DefinitionRegistry.getTable(76)));
		addItem(new ListField(this, "id_remesa_cobro", com.taltetec.G4100.app.text.Messages.get("remesasDeCobros"), Tables.DefinitionRegistry.getTable(77)));
		addItem(new ListField(this, "id_factura_compra", com.taltetec.G4100.app.text.Messages.get("facturaDeCompras"), Tables.DefinitionRegistry.getTable(129)));
		addItem(new ListField(this, "id_pago", com.taltetec.G4100.app.text.Messages.get("pago"), Tables.DefinitionRegistry.getTable(79)));
		addItem(new ListField(this, "id_remesa_pago", com.taltetec.G4100.app.text.Messages.get("remesasDePagos"), Tables.DefinitionRegistry.getTable(80)));
		// The three sum columns (13 suma, 22 suma_debe, 23 suma_haber) take their decimals from
		// decimales_precios_totales. refreshWith converts its fixed-point sums with the same
		// parameter, so both must read the same setting.
		addItem(new DecimalField(this, "suma", com.taltetec.G4100.app.text.Messages.get("suma"), (Integer) Tables.settings.getParameter("decimales_precios_totales").getValue()));
		addItem(new ReferenceField(this, "manual", com.taltetec.G4100.app.text.Messages.get("manual"), new BooleanValue(true)));
		addItem(new CheckField(this, "fecha_contabilizacion", com.taltetec.G4100.app.text.Messages.get("fechaDeContabilizacion"), new DateTime(true)));
		addItem(new ListField(this, "id_amortizacion_fiscal", com.taltetec.G4100.app.text.Messages.get("amortizacionFiscal"), Tables.DefinitionRegistry.getTable(236)));
		addItem(new ListField(this, "id_amortizacion_contable", com.taltetec.G4100.app.text.Messages.get("amortizacionContable"), Tables.DefinitionRegistry.getTable(237)));
		addItem(new ListField(this, "id_factura_gastos", com.taltetec.G4100.app.text.Messages.get("facturasDeGastos"), Tables.DefinitionRegistry.getTable(184)));
		addItem(new RelationField(this, "numero_documento", com.taltetec.G4100.app.text.Messages.get("numeroDeDocumento"), 9));
		addItem(new ListField(this, "id_trasvase", com.taltetec.G4100.app.text.Messages.get("trasvase"), Tables.DefinitionRegistry.getTable(262)));
		addItem(new ListField(this, "id_gasto_laboral", com.taltetec.G4100.app.text.Messages.get("gastoLaboral"), Tables.DefinitionRegistry.getTable(295)));
		addItem(new DecimalField(this, "suma_debe", com.taltetec.G4100.app.text.Messages.get("sumaDebe"), (Integer) Tables.settings.getParameter("decimales_precios_totales").getValue()));
		addItem(new DecimalField(this, "suma_haber", com.taltetec.G4100.app.text.Messages.get("sumaHaber"), (Integer) Tables.settings.getParameter("decimales_precios_totales").getValue()));
		addItem(new CheckField(this, "fecha_cambio", com.taltetec.G4100.app.text.Messages.get("fechaDeCambio"), new DateTime(true)));
		addItem(new ListField(this, "gasto_financiero", com.taltetec.G4100.app.text.Messages.get("gastoFinanciero"), Tables.DefinitionRegistry.getTable(340)));
		// Position 5 is descripcion, the column selected at start.
		selectedIndex = 5;
		getItem(22).setReadOnly(true);
		getItem(23).setReadOnly(true);
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(5).setReadOnly(true);
		getItem(3).setReadOnly(true);
		// Positions 7 to 12, 16 to 18, 20, 21 and 25 link an entry to other tables. Each is
		// locked, unsortable and indexed, and each is the column one of the refresh triggers in
		// addRelations filters on.
		getItem(7).setLocked(true);
		getItem(8).setLocked(true);
		getItem(9).setLocked(true);
		getItem(10).setLocked(true);
		getItem(11).setLocked(true);
		getItem(12).setLocked(true);
		getItem(18).setLocked(true);
		getItem(16).setLocked(true);
		getItem(17).setLocked(true);
		getItem(13).setLocked(true);
		getItem(22).setLocked(true);
		getItem(23).setLocked(true);
		getItem(14).setLocked(true);
		getItem(15).setLocked(true);
		getItem(20).setLocked(true);
		getItem(21).setLocked(true);
		getItem(25).setLocked(true);
		getItem(7).setSortable(false);
		getItem(8).setSortable(false);
		getItem(9).setSortable(false);
		getItem(10).setSortable(false);
		getItem(11).setSortable(false);
		getItem(12).setSortable(false);
		getItem(18).setSortable(false);
		getItem(16).setSortable(false);
		getItem(17).setSortable(false);
		getItem(13).setSortable(false);
		getItem(22).setSortable(false);
		getItem(23).setSortable(false);
		getItem(14).setSortable(false);
		getItem(15).setSortable(false);
		// numero_documento (19) is only made unsortable here. It is not locked or indexed, unlike
		// the link columns around it.
		getItem(19).setSortable(false);
		getItem(20).setSortable(false);
		getItem(21).setSortable(false);
		getItem(25).setSortable(false);
		getItem(7).setIndexed(true);
		getItem(8).setIndexed(true);
		getItem(9).setIndexed(true);
		getItem(10).setIndexed(true);
		getItem(11).setIndexed(true);
		getItem(12).setIndexed(true);
		getItem(18).setIndexed(true);
		getItem(16).setIndexed(true);
		getItem(17).setIndexed(true);
		getItem(20).setIndexed(true);
		getItem(21).setIndexed(true);
		getItem(25).setIndexed(true);
		getItem(24).setLocked(true);
		getItem(24).setSortable(false);
		// fecha is both read-only and marked calculated.
		getItem(1).setCalculated(true);
		lastItem = getItem(24);
		selectedRow = false;
		// The subtotal descriptor is looked up by name in ValueCache.
		subtotals.add(ValueCache.findDescriptor("contabilidad_por_defecto"));
	}
	@Override
	public void addRelations()
	{
		// The three child sources use tables 137, 163 and 165, each through its list field at
		// position 0, with a caption. Table 137 is also the line table that refreshWith loads and
		// filters by that same position.
		addSource(new FilterColumn(Tables.DefinitionRegistry.getTable(137), (ListField) Tables.DefinitionRegistry.getTable(137).getItem(0), false, false, true, com.taltetec.G4100.app.text.Messages.get("apuntes")));
		addSource(new FilterColumn(Tables.DefinitionRegistry.getTable(163), (ListField) Tables.DefinitionRegistry.getTable(163).getItem(0), false, false, true, com.taltetec.G4100.app.text.Messages.get("IVA")));
		addSource(new FilterColumn(Tables.DefinitionRegistry.getTable(165), (ListField) Tables.DefinitionRegistry.getTable(165).getItem(0), false, false, true, com.taltetec.G4100.app.text.Messages.get("coste")));
		super.addRelations();
		// A new Vector is built before each trigger, so each trigger gets its own list of this
		// table's fields.
		Vector fields;
		fields = new Vector();
		fields.add(getItem(7));
		// Each trigger pairs a source table with a condition on the matching link column here and
		// an index. Index 3 is used for tables 98, 129 and 184.
		addRefreshTrigger(Tables.DefinitionRegistry.getTable(98), new FilterCondition(getItem(7)), 3, fields);
		fields = new Vector();
		fields.add(getItem(8));
		addRefreshTrigger(Tables.DefinitionRegistry.getTable(76), new FilterCondition(getItem(8)), 0, fields);
		fields = new Vector();
		fields.add(getItem(9));
		addRefreshTrigger(Tables.DefinitionRegistry.getTable(77), new FilterCondition(getItem(9)), 1, fields);
		fields = new Vector();
		fields.add(getItem(10));
		addRefreshTrigger(Tables.DefinitionRegistry.getTable(129), new FilterCondition(getItem(10)), 3, fields);
		fields = new Vector();
		fields.add(getItem(11));
		addRefreshTrigger(Tables.DefinitionRegistry.getTable(79), new FilterCondition(getItem(11)), 0, fields);
		fields = new Vector();
		fields.add(getItem(12));
		addRefreshTrigger(Tables.DefinitionRegistry.getTable(80), new FilterCondition(getItem(12)), 1, fields);
		fields = new Vector();
		fields.add(getItem(18));
		addRefreshTrigger(Tables.DefinitionRegistry.getTable(184), new FilterCondition(getItem(18)), 3, fields);
		fields = new Vector();
		fields.add(getItem(16));
		addRefreshTrigger(Tables.DefinitionRegistry.getTable(236), new FilterCondition(getItem(16)), 0, fields);
		fields = new Vector();
		fields.add(getItem(17));
		addRefreshTrigger(Tables.DefinitionRegistry.getTable(237), new FilterCondition(getItem(17)), 0, fields);
		fields = new Vector();
		// The self-trigger lists id_diario and id_contabilidad and filters on getHelper(), the
		// column refreshWith reads as the entry id.
		fields.add(getItem(4));
		fields.add(getItem(0));
		addRefreshTrigger(this, new FilterCondition(getHelper()), 100, fields);
		fields = new Vector();
		fields.add(getItem(20));
		addRefreshTrigger(Tables.DefinitionRegistry.getTable(262), new FilterCondition(getItem(20)), 0, fields);
		fields = new Vector();
		fields.add(getItem(21));
		addRefreshTrigger(Tables.DefinitionRegistry.getTable(295), new FilterCondition(getItem(21)), 1, fields);
		fields = new Vector();
		fields.add(getItem(25));
		addRefreshTrigger(Tables.DefinitionRegistry.getTable(340), new FilterCondition(getItem(25)), 1, fields);
	}
	/**
	 * Runs the recomputation selected by type for the given LongValue entry ids. Unknown types do
	 * nothing. Verbose output is turned off for the work and turned back on after the try. Any
	 * Exception is printed and swallowed, so callers get no failure signal, and batches already
	 * written stay written.
	 */
	@Override
	public void refreshWith(DatabaseSession session, Vector ids, int type, int mode, ProgressDialog progress, ProgressDialog subProgress)
	{
		session.setVerbose(false);
		try
		{
			int start;
			switch (type)
			{
			// recalculates the totals of each entry from its lines, in batches of 1000 entries
			case 0:
				// Ids are taken 1000 at a time. For example, 2500 ids give batches 0 to 999, 1000
				// to 1999 and 2000 to 2499, each with its own query and updates.
				for (start=0;start<ids.size();start+=1000)
				{
					int index;
					Vector batch = new Vector();
					for (index=start;index<ids.size()&&index<start+1000;index++)
					{
						batch.add((LongValue) ids.get(index));
					}
					LedgerEntry lines;
					ConceptTable accounts;
					Vector updateFields;
					// Both tables come from the session passed in, not from the singleton used by
					// getInstance.
					lines = (LedgerEntry) session.sessionHelper.getTable(137);
					accounts = (ConceptTable) session.sessionHelper.getTable(135);
					Vector filters = new Vector();
					// The query loads every line whose entry id is in the batch. Each row holds
					// the account type (looked up through the line's account field at position 2),
					// the line amount (position 4) and the entry id (position 0), in that order.
					filters.add(new FilterNode(new FilterCondition(lines.getItem(0)), batch));
					Vector columns = new Vector();
					columns.add(new FilterCondition(accounts.getTypeField(), new FilterList((ListField) lines.getItem(2), Boolean.TRUE)));
					columns.add(new FilterCondition(lines.getItem(4)));
					columns.add(new FilterCondition(lines.getItem(0)));
					Vector rows = session.queryOrderedFull(lines, columns, filters, 0, null, null, false);
					Vector otherIds = new Vector();
					Vector balancedIds = new Vector();
					Vector otherValues = new Vector();
					Vector balancedValues = new Vector();
					// For each entry in the batch, all rows are scanned and only those whose third
					// element equals the entry id are summed.
					Iterator it = batch.iterator();
					while (it.hasNext())
					{
						LongValue entryId;
						entryId = (LongValue) it.next();
						// The sums are fixed-point longs from getValue. They are turned back into
						// values with the configured decimals.
						long total = 0L;
						long debit = 0L;
						long credit = 0L;
						int found = 0;
						Iterator it2 = rows.iterator();
						while (it2.hasNext())
						{
							Vector row;
							row = (Vector) it2.next();
							if (((Value) row.get(2)).equals(entryId))
							{
								found = 1;
								// total adds every amount, whatever its type.
								total += (Long) ((Value) row.elementAt(1)).getValue();
								// an odd type counts as debit, an even one as credit
								if (((NumericValue) row.elementAt(0)).longValue() % 2L == 1L)
								{
									debit += (Long) ((Value) row.elementAt(1)).getValue();
								}
								else
								{
									// credit subtracts each even-type amount. For example, a
									// type-1 line of 500 and a type-2 line of -500 give total 0,
									// debit 500 and credit 500.
									credit -= (Long) ((Value) row.elementAt(1)).getValue();
								}
							}
						}
						Vector sums;
						sums = new Vector();
						// The three values are in the same order as updateFields below: suma,
						// suma_debe, suma_haber.
						sums.add(FixedPointMath.toValue(total, ((Integer) session.config.getParameter("decimales_precios_totales").getValue()).intValue()));
						sums.add(FixedPointMath.toValue(debit, ((Integer) session.config.getParameter("decimales_precios_totales").getValue()).intValue()));
						sums.add(FixedPointMath.toValue(credit, ((Integer) session.config.getParameter("decimales_precios_totales").getValue()).intValue()));
						// entries with lines that add up to zero also get situation 3
						if (((Long) ((Value) sums.firstElement()).getValue()).longValue() == 0L&&found != 0)
						{
							sums.add(new LongValue(3L));
							balancedValues.add(sums);
							balancedIds.add(entryId);
						}
						else
						{
							// Entries with a nonzero total land here, and so do entries with no
							// lines at all (found 0, total 0). Their situation is left unchanged.
							otherValues.add(sums);
							otherIds.add(entryId);
						}
					}
					updateFields = new Vector();
					updateFields.add(getItem(13));
					updateFields.add(getItem(22));
					updateFields.add(getItem(23));
					if (!otherValues.isEmpty())
					{
						session.updateAll(this, otherIds, updateFields, otherValues);
					}
					// The situation column is appended only after the first update. updateFields
					// is one shared list, so appending it earlier would give the other group four
					// fields for three values. The balanced group gets the 3 added to its sums as
					// the fourth value.
					updateFields.add(getItem(3));
					if (!balancedValues.isEmpty())
					{
						session.updateAll(this, balancedIds, updateFields, balancedValues);
					}
					// reset is called once per id in the batch. Cancellation is checked only after
					// the batch is written, and break then leaves the batch loop.
					if (progress != null)
					{
						Iterator done;
						done = batch.iterator();
						while (done.hasNext())
						{
							done.next();
							progress.reset();
						}
						if (progress.isCancelled())
						{
							break;
						}
					}
					// The sub-progress dialog is advanced and checked the same way, after the main
					// dialog.
					if (subProgress != null)
					{
						Iterator done;
						done = batch.iterator();
						while (done.hasNext())
						{
							done.next();
							subProgress.resetSubProgress();
						}
						if (subProgress.isCancelled())
						{
							break;
						}
					}
				}
				break;
			// numbers the entries without a document number after the highest number of their journal and accounting
			case 100:
				// Only modes 0 and 3 number entries. Any other mode leaves the ids untouched.
				if (mode == 0||mode == 3)
				{
					for (start=0;start<ids.size();start+=1000)
					{
						int index;
						Vector columns;
						Vector filters;
						HashMap numbers;
						FilterNode groups;
						Cell2 maximum;
						Vector updateFields;
						Vector rows;
						Vector values;
						Vector updateIds;
						Vector batch;
						batch = new Vector();
						for (index=start;index<ids.size()&&index<start+1000;index++)
						{
							batch.add((LongValue) ids.get(index));
						}
						// Rows hold the entry id, id_diario and id_contabilidad, in that order.
						// The later code reads them as positions 0, 1 and 2.
						columns = new Vector();
						columns.add(new FilterCondition(getHelper()));
						columns.add(new FilterCondition(getItem(4)));
						columns.add(new FilterCondition(getItem(0)));
						filters = new Vector();
						filters.add(new FilterNode(new FilterCondition(getHelper()), batch));
						// Only entries in the batch whose numero_documento equals 0 are selected.
						// A third filter compares id_diario with 0 using mode 1.
						filters.add(new FilterNode(new FilterCondition(getItem(19)), new IntValue(0)));
						filters.add(new FilterNode(new FilterCondition(getItem(4)), new LongValue(0L), 1));
						rows = session.queryOrderedFull(this, columns, filters, 0, null, null, false);
						if (!rows.isEmpty())
						{
							numbers = new HashMap();
							Vector groupFilters = new Vector();
							// A single node of kind 6 collects, for each row, a node of kind 7
							// holding that row's journal and accounting conditions. Together they
							// restrict the maximum query to the groups present in the batch.
							groupFilters.add(new FilterNode(6));
							Iterator it2 = rows.iterator();
							while (it2.hasNext())
							{
								Vector row;
								FilterNode pair;
								row = (Vector) it2.next();
								pair = new FilterNode(7);
								pair.children.add(new FilterNode(new FilterCondition(getItem(4)), (Value) row.get(1)));
								pair.children.add(new FilterNode(new FilterCondition(getItem(0)), (Value) row.get(2)));
								groups = (FilterNode) groupFilters.lastElement();
								groups.children.add(pair);
							}
							// The Cell2 of kind 8 takes numero_documento as its output and is
							// evaluated grouped by journal and accounting. Each result row holds
							// the journal, the accounting and the aggregate.
							maximum = new Cell2(8);
							maximum.leftOutput = new FilterCondition(getItem(19));
							Vector groupColumns;
							groupColumns = new Vector();
							groupColumns.add(new FilterCondition(getItem(4)));
							groupColumns.add(new FilterCondition(getItem(0)));
							Vector maximums = session.queryByOperationFlag(this, maximum, groupColumns, groupFilters, false);
							it2 = maximums.iterator();
							// The key is the journal text, "-" and the accounting text. The
							// fixed-point aggregate is divided by 1000000, so 42000000 becomes 42.
							while (it2.hasNext())
							{
								Vector row;
								row = (Vector) it2.next();
								// the maximum comes back as a fixed-point long
								numbers.put(((Value) row.get(0)).asText() + "-" + ((Value) row.get(1)).asText(), Integer.valueOf((int) ((Long) ((Value) row.get(2)).getValue() / 1000000L)));
							}
							updateFields = new Vector();
							updateFields.add(getItem(19));
							values = new Vector();
							updateIds = new Vector();
							it2 = rows.iterator();
							while (it2.hasNext())
							{
								Vector row;
								String key;
								int number;
								row = (Vector) it2.next();
								// The key is built exactly as in the map, so lookups match. The
								// map is updated after each assignment, so entries sharing a group
								// get consecutive numbers: a maximum of 42 and three entries give
								// 43, 44 and 45.
								key = ((Value) row.get(1)).asText() + "-" + ((Value) row.get(2)).asText();
								number = ((Integer) numbers.get(key)).intValue() + 1;
								Vector value;
								value = new Vector();
								value.add(new IntValue(number));
								values.add(value);
								updateIds.add((LongValue) row.get(0));
								numbers.put(key, Integer.valueOf(number));
							}
							// Writes all the numbers for the batch in one update, and only when
							// the batch had unnumbered rows.
							session.updateAll(this, updateIds, updateFields, values);
						}
						// Progress is handled as in case 0. A cancellation after this batch stops
						// numbering the rest.
						if (progress != null)
						{
							Iterator done;
							done = batch.iterator();
							while (done.hasNext())
							{
								done.next();
								progress.reset();
							}
							if (progress.isCancelled())
							{
								break;
							}
						}
						if (subProgress != null)
						{
							Iterator done;
							done = batch.iterator();
							while (done.hasNext())
							{
								done.next();
								subProgress.resetSubProgress();
							}
							if (subProgress.isCancelled())
							{
								break;
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		session.setVerbose(true);
	}
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static JournalEntries instance() {
		return getInstance();
	}

	/** addSource under the name this table uses to register the refreshes it triggers. */
	public void addRefreshTrigger(Section section, FilterCondition reference, int index, Vector fields) {
		// Passes the section, condition, index and fields to addSource unchanged and in the same
		// order.
		addSource(section, reference, index, fields);
	}
}
