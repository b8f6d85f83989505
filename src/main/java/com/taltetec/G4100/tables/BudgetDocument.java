/*
 * Defines the budget document table on top of DocumentoComercial. defineFields picks the line and
 * breakdown tables from the registry according to archivado and adds an importe_cobrado decimal
 * field. addRelations links three more registry tables. refreshWith first runs the inherited
 * refresh. For operation 3 it then queries the advances table at slot 199 in batches of 1000 ids
 * and writes each id's total into field 65. The static accessors return the instances registered
 * at slots 92 and 316.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.dialog.ProgressDialog;
import java.util.Vector;

public class BudgetDocument extends DocumentoComercial
{
	@SuppressWarnings("unchecked")
	public BudgetDocument(DatabaseSession session, boolean supplier)
	{
		// The last argument is one above the slot read by the matching static accessor. It is 93
		// when supplier is false and 317 when it is true, while getStandardInstance and
		// getAlternateInstance read slots 92 and 316.
		super(session, "presupuestosV", Messages.get("presupuestos"), (supplier ? 316 : 92) + 1, supplier);
		image = "presupuestos.png";
		displayName = Messages.get("presupuesto");
		count = 2;
	}

	public static BudgetDocument getStandardInstance()
	{
		// The registry entry is cast unchecked, so a ClassCastException follows if slot 92 holds a
		// different table type.
		return (BudgetDocument)DatabaseSession.getInstance().registry.tableAt(92);
	}

	public static BudgetDocument getAlternateInstance()
	{
		return (BudgetDocument)DatabaseSession.getInstance().registry.tableAt(316);
	}

	@Override
	public void defineFields()
	{
		// Both tables are set before super.defineFields() runs, so they are already in place
		// during the inherited setup. With archivado set they come from slots 315 and 325,
		// otherwise from 91 and 14.
		if (archivado)
		{
			lineas = (DocumentLines)Tables.registry.tableAt(315);
			desgloseIva = (ArchivedDocumentBreakdownDef)Tables.registry.tableAt(325);
		}
		else
		{
			lineas = (DocumentLines)Tables.registry.tableAt(91);
			desgloseIva = (ArchivedDocumentBreakdownDef)Tables.registry.tableAt(14);
		}
		// The default-series descriptor is also added to subtotals ahead of the inherited field
		// setup.
		subtotals.add(Tables.config.findDescriptor("serie_presupestos_defecto"));
		super.defineFields();
		// The decimal count is read from the decimales_precios_totales configuration entry, which
		// must hold an Integer. refreshWith reads the same entry when it builds the values written
		// to field 65.
		addField(new DecimalField(this,
			"importe_cobrado",
			Messages.get("importeCobrado"),
			((Integer)Tables.config.lookupValue("decimales_precios_totales").getValue())
					.intValue()));
		getField(16).setDefaultValue(new LongValue(1L));
		// Field 65 is the column that refreshWith case 3 overwrites with computed totals. Here it
		// is locked, marked unique and excluded from sorting.
		getField(65).setLocked(true);
		getField(65).setUnique(true);
		getField(65).setSortable(false);
	}

	@Override
	public void addRelations()
	{
		// The inherited relations are registered first. The three added below are each matched on
		// field 0 of the table at slots 196, 199 and 371.
		super.addRelations();
		addRelation(new FilterColumn(Tables.registry.tableAt(196),
			(ListField)Tables.registry.tableAt(196).getField(0),
			Messages.format("trazabilidad1", new String[] { Messages.get("pedidos") })));
		addRelation(new FilterColumn(Tables.registry.tableAt(199),
			(ListField)Tables.registry.tableAt(199).getField(0), Messages.get("entregasACuenta")));
		addRelation(new FilterColumn(Tables.registry.tableAt(371),
			(ListField)Tables.registry.tableAt(371).getField(0), Messages.get("imagenes")));
	}

	@Override
	public void refreshWith(
		DatabaseSession session,
		Vector ids,
		int operation,
		int lastOperation,
		ProgressDialog generalProgress,
		ProgressDialog specificProgress)
	{
		super.refreshWith(
			session,
			ids,
			operation,
			lastOperation,
			generalProgress,
			specificProgress);
		// Verbose output stays off for the whole extra pass. The catch swallows every Exception,
		// so the restore after it runs on failure as well. Only operation 3 does extra work; any
		// other value ends after the inherited refresh.
		session.setVerbose(false);
		try
		{
			switch (operation)
			{
				case 3:
				{
					Section advances = session.registry.tableAt(199);
					Section sales = session.registry.tableAt(76);
					// ids are processed in batches of 1000
					int start = -1, last;
					// Each pass takes ids from index 1000*start up to but not including
					// 1000*(start+1). For 2500 ids the passes take 0–999, 1000–1999 and 2000–2499,
					// and the fourth pass finds temp empty and leaves the loop.
					for (; ;)
					{
						Vector<LongValue> temp = new Vector<LongValue>();
						start = start + 1;
						last = 1000 * (start + 1);
						for (int i = 1000 * start; i < ids.size(); i++)
						{
							if (i >= last)
							{
								break;
							}
							temp.add((LongValue)ids.get(i));
						}
						if (!temp.isEmpty())
						{
							// The query returns advances rows whose field 0 is in this batch, with
							// field 0 as the first column. The Cell2 carries a condition pairing
							// sales field 6 with a list over advances field 1. The second column
							// of each result row is read below as a Long.
							Cell2 cell = new Cell2(4);
							cell.leftOutput = new FilterCondition(
								sales.getField(6),
								new FilterList((ListField)advances
										.getField(1), true));
							Vector<FilterNode> where = new Vector<FilterNode>();
							where.add(new FilterNode(
								new FilterCondition(advances.getField(0)),
								temp));
							Vector<FilterCondition> columns = new Vector<FilterCondition>();
							columns.add(new FilterCondition(advances.getField(0)));
							Vector<Vector<Value>> result = session.queryByOperationFlag(
								advances,
								cell,
								columns,
								where,
								false);
							Vector<LongValue> filtered = new Vector<LongValue>();
							Vector<Vector<Value>> totals = new Vector<Vector<Value>>();
							// Every id in the batch gets an output row. An id with no result row
							// is written as a total of 0, and when several rows match, the first
							// one is used.
							for (LongValue id : temp)
							{
								long total = 0;
								for (Vector<Value> row : result)
								{
									if (row.get(0).equals(id))
									{
										total = ((Long)row.get(1).getValue()).longValue();
										break;
									}
								}
								DecimalValue out = new DecimalValue(
									total,
									((Integer)session.config.lookupValue(
										"decimales_precios_totales").getValue()).intValue());
								Vector<Value> row = new Vector<Value>();
								row.add(out);
								filtered.add(id);
								totals.add(row);
							}
							// filtered and totals follow the order of temp, so the n-th id is
							// paired with the n-th single-value row for field 65.
							Vector fields = new Vector();
							fields.add(getField(65));
							session.updateAll(
								this,
								filtered,
								fields,
								totals);
							// reset is called once per id in the batch. A cancel on either dialog
							// ends the loop only after the current batch has already been saved.
							if (generalProgress != null)
							{
								for (LongValue id : temp)
								{
									generalProgress.reset();
								}
								if (generalProgress.isCancelled())
								{
									break;
								}
							}
							if (specificProgress != null)
							{
								for (LongValue id : temp)
								{
									specificProgress.resetSubProgress();
								}
								if (specificProgress.isCancelled())
								{
									break;
								}
							}
						}
						else
						{
							break;
						}
					}
					break;
				}
			}
		}
		catch (Exception ex)
		{
			// A failure is printed and dropped, and batches written before it stay written.
			ex.printStackTrace();
		}
		session.setVerbose(true);
	}
	/** Same as {@link #getStandardInstance()}, under the name its callers use. */
	public static BudgetDocument getInstance() {
		return getStandardInstance();
	}

	/** Same as {@link #getStandardInstance()}, under the name its callers use. */
	public static BudgetDocument getCurrent() {
		return getStandardInstance();
	}

	/** Same as {@link #getAlternateInstance()}, under the name its callers use. */
	public static BudgetDocument getArchived() {
		return getAlternateInstance();
	}
}
