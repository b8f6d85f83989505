/*
 * Defines the order document table on top of DocumentoComercial. defineFields picks the line and
 * breakdown tables by archivado and adds two status list fields and an importe_cobrado decimal
 * field. addRelations links six more registry tables. After the inherited refresh, refreshWith
 * handles two operations in batches of 1000 ids. Operation 1 counts lines per order in the lineas
 * table and stores status codes 1–3 in fields 65 and 66. Operation 3 sums advances from slot 200
 * into field 67. The static accessors return the instances at slots 94 and 318.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.datetime.BooleanValue;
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

public class OrderDocument extends DocumentoComercial
{
	@SuppressWarnings("unchecked")
	public OrderDocument(DatabaseSession session, boolean supplier)
	{
		// The last argument is one above the slot read by the matching accessor. It is 95 when
		// supplier is false and 319 when it is true, while the accessors read slots 94 and 318.
		super(session, "pedidosV", Messages.get("pedidos"), (supplier ? 318 : 94) + 1, supplier);
		image = "pedidos.png";
		displayName = Messages.get("pedido");
		count = 3;
	}

	public static OrderDocument getStandardInstance()
	{
		// The registry entry is cast unchecked, so a ClassCastException follows if slot 94 holds
		// another table type.
		return (OrderDocument)DatabaseSession.getInstance().registry.tableAt(94);
	}

	public static OrderDocument getAlternateInstance()
	{
		return (OrderDocument)DatabaseSession.getInstance().registry.tableAt(318);
	}

	@Override
	public void defineFields()
	{
		// With archivado set the tables come from slots 317 and 326, otherwise from 93 and 15.
		// lineas is also the table that refreshWith case 1 counts. Both are set before
		// super.defineFields() runs.
		if (archivado)
		{
			lineas = (DocumentLines)Tables.registry.tableAt(317);
			desgloseIva = (ArchivedDocumentBreakdownDef)Tables.registry.tableAt(326);
		}
		else
		{
			lineas = (DocumentLines)Tables.registry.tableAt(93);
			desgloseIva = (ArchivedDocumentBreakdownDef)Tables.registry.tableAt(15);
		}
		subtotals.add(Tables.config.findDescriptor("serie_pedidos_defecto"));
		super.defineFields();
		// Both status lists default to LongValue(1). That is the same code refreshWith case 1
		// writes when no line of an order carries the checked flag.
		addField(new ListField(this,
			"id_situacion_trazabilidad",
			Messages.format("situacionDe1", new String[] {Messages.get("trazabilidad")}),
			TraceabilityStatusFilter.getInstance(), new LongValue(1L)));
		addField(new ListField(this,
			"id_situacion_preparacion",
			Messages.format("situacionDe1", new String[] { Messages.get("preparacion") }),
			TraceabilityStatusFilter.getInstance(), new LongValue(1L)));
		addField(new DecimalField(
			this,
			"importe_cobrado",
			Messages.get("importeCobrado"),
			((Integer)Tables.config.lookupValue("decimales_precios_totales").getValue())
					.intValue()));
		// The default here is 3, where BudgetDocument sets 1 on the same field index.
		getField(16).setDefaultValue(new LongValue(3L));
		// refreshWith case 1 overwrites fields 65 and 66 with status codes, and case 3 overwrites
		// field 67 with totals. All three are locked and unsortable, and only 67 is marked unique.
		getField(65).setLocked(true);
		getField(65).setSortable(false);
		getField(66).setLocked(true);
		getField(66).setSortable(false);
		getField(67).setLocked(true);
		getField(67).setUnique(true);
		getField(67).setSortable(false);
	}

	@Override
	public void addRelations()
	{
		// Slot 196 is matched on its field 1 here, while BudgetDocument matches the same slot on
		// field 0. Every other relation below uses field 0 of its table.
		super.addRelations();
		addRelation(new FilterColumn(Tables.registry.tableAt(196),
			(ListField)Tables.registry.tableAt(196).getField(1),
			Messages.format("trazabilidad1", new String[] { Messages.get("presupuestos") })));
		addRelation(new FilterColumn(Tables.registry.tableAt(197),
			(ListField)Tables.registry.tableAt(197).getField(0),
			Messages.format("trazabilidad1", new String[] { Messages.get("albaranes") })));
		addRelation(new FilterColumn(Tables.registry.tableAt(200),
			(ListField)Tables.registry.tableAt(200).getField(0), Messages.get("entregasACuenta")));
		addRelation(new FilterColumn(Tables.registry.tableAt(231),
			(ListField)Tables.registry.tableAt(231).getField(0), Messages.get("pedidosAProveedor")));
		addRelation(new FilterColumn(Tables.registry.tableAt(232),
			(ListField)Tables.registry.tableAt(232).getField(0), Messages.get("fabricacion")));
		addRelation(new FilterColumn(Tables.registry.tableAt(372),
			(ListField)Tables.registry.tableAt(372).getField(0), Messages.get("imagenes")));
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
		// Verbose output stays off for both extra operations. It is restored after the catch, so
		// it is also restored after a swallowed failure. Operations other than 1 and 3 do no extra
		// work.
		session.setVerbose(false);
		try
		{
			switch (operation)
			{
				case 1:
				{
					// ids are processed in batches of 1000
					int start = -1, last;
					// Batches run as in case 3: indices 0–999, then 1000–1999, and so on, until a
					// pass finds temp empty. This loop neither touches the progress dialogs nor
					// checks for cancellation, so it continues until the ids are used up or an
					// exception ends it.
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
							// The first query returns lineas rows whose field 0 is in the batch,
							// with field 0 as the first column. The second column is read below as
							// an Integer count per id.
							Vector<FilterCondition> columns = new Vector<FilterCondition>();
							columns.add(new FilterCondition(lineas.getField(0)));
							Vector<FilterNode> where = new Vector<FilterNode>();
							where.add(new FilterNode(
								new FilterCondition(lineas.getField(0)),
								temp));
							Vector<Vector<Value>> result = session.queryByOperationFlag(
								lineas,
								null,
								columns,
								where,
								false);
							where.add(new FilterNode(new FilterCondition(lineas
									.getField(20)), new BooleanValue(true)));
							// The where list now also requires lineas field 20 to equal true, so
							// these counts cover only lines with that flag set.
							Vector<Vector<Value>> result2 = session.queryByOperationFlag(
								lineas,
								null,
								columns,
								where,
								false);
							where.lastElement().expression.column = lineas.getField(21);
							// The database code reads field, the copy of column that the constructors set.
							where.lastElement().expression.field = lineas.getField(21);
							// The flag node was retargeted in place to field 21 rather than a new
							// node being added. So this query filters on field 0 in the batch and
							// field 21 true, with no field 20 condition.
							Vector<Vector<Value>> result3 = session.queryByOperationFlag(
								lineas,
								null,
								columns,
								where,
								false);
							Vector<Vector<Value>> statuses = new Vector<Vector<Value>>();
							// Each count defaults to 0 when its query returned no row for the id.
							// Otherwise the first matching row is used.
							for (LongValue id : temp)
							{
								int total = 0;
								for (Vector<Value> row : result)
								{
									if (row.get(0).equals(id))
									{
										total = ((Integer)row.get(1).getValue())
												.intValue();
										break;
									}
								}
								int partial = 0;
								for (Vector<Value> row : result2)
								{
									if (row.get(0).equals(id))
									{
										partial = ((Integer)row.get(1).getValue())
												.intValue();
										break;
									}
								}
								int pending = 0;
								for (Vector<Value> row : result3)
								{
									if (row.get(0).equals(id))
									{
										pending = ((Integer)row.get(1).getValue())
												.intValue();
										break;
									}
								}
								Vector<Value> row = new Vector<Value>();
								// The code is 1 when partial is 0, 3 when partial equals total,
								// and 2 otherwise. With total 5: partial 0 gives 1, 5 gives 3 and
								// 2 gives 2. With total 0, partial is also 0 and the first branch
								// gives 1.
								if (partial == 0)
								{
									row.add(new LongValue(1L));
								}
								else if (partial == total)
								{
									row.add(new LongValue(3L));
								}
								else
								{
									row.add(new LongValue(2L));
								}
								// The same three-way rule is applied to the field 21 count to
								// build the row's second value.
								if (pending == 0)
								{
									row.add(new LongValue(1L));
								}
								else if (pending == total)
								{
									row.add(new LongValue(3L));
								}
								else
								{
									row.add(new LongValue(2L));
								}
								statuses.add(row);
							}
							// The field order matches the value order in each row: field 65 takes
							// the field 20 code and field 66 the field 21 code, for every id in
							// temp.
							Vector fields = new Vector();
							fields.add(getField(65));
							fields.add(getField(66));
							session.updateAll(
								this,
								temp,
								fields,
								statuses);
						}
						else
						{
							break;
						}
					}
					break;
				}
				case 3:
				{
					// The logic matches BudgetDocument's case 3, but it reads the advances table
					// at slot 200 and writes to field 67.
					Section advances = session.registry.tableAt(200);
					Section sales = session.registry.tableAt(76);
					// ids are processed in batches of 1000
					int start = -1, last;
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
							// Every id in the batch gets a total, which is 0 when no result row
							// matches. The first row whose first value equals the id is used.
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
							Vector fields = new Vector();
							fields.add(getField(67));
							session.updateAll(
								this,
								filtered,
								fields,
								totals);
							// reset is called once per id. A cancel on either dialog stops further
							// batches after the current one has been saved.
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
			// A failure is printed and dropped, and batches already written in this or an earlier
			// case stay written.
			ex.printStackTrace();
		}
		session.setVerbose(true);
	}
	/** Same as {@link #getStandardInstance()}, under the name its callers use. */
	public static OrderDocument getInstance() {
		return getStandardInstance();
	}

	/** Same as {@link #getStandardInstance()}, under the name its callers use. */
	public static OrderDocument getCurrent() {
		return getStandardInstance();
	}

	/** Same as {@link #getAlternateInstance()}, under the name its callers use. */
	public static OrderDocument getArchived() {
		return getAlternateInstance();
	}
}
