/*
 * Defines a table of money entries: the order of its fields, which fields are listed, read-only or
 * not copyable, and its links to payment rows in table 387 and to rows in table 136 whose field 25
 * points here. refreshWith picks a pass by flags. Flag 0 recomputes importe, IVA, deductible IVA
 * and total from the stored amounts and percentages. Flag 2 recomputes the paid amount and payment
 * status from table 387. Flags 0 and 1 then recompute contabilizado from table 136; each pass
 * reads keys in batches, builds one value row per key, writes them with session.updateAll and
 * advances the progress dialogs.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Vector;

public class BankEntryTable extends BaseTable {

	// Constructor
	public BankEntryTable(DatabaseSession s) {
		// The numeric id passed to BaseTable here is 341L, which differs from the 340 that
		// getInstance uses for its lookup.
		super(s, "gastos_financieros", Messages.get("gastosFinancieros"), true, 341L);
		popupListeners = true;
		refreshListeners = 3;
		hasReports = true;
		displayName = Messages.get("gastoFinanciero");
		// Appends the session's default-series parameter straight to the field list, outside
		// defineFields and its addField calls.
		fields.add(s.config.findParameter("serie_de_cv_por_defecto"));
	}

	// This method returns the unique instance of the table
	public static BankEntryTable getInstance() {
		// The cast expects table 340 of the session helper to be this class; any other type throws
		// ClassCastException.
		return (BankEntryTable) DatabaseSession.getInstance().sessionHelper.getTable(340);
	}

	// This method defines the fields
	@Override
	public void defineFields() {
		// Going by this addField order, getField indices used below mean: 6-8 the three amounts, 9
		// importe, 10 IVA percentage, 11 IVA, 12 deductible percentage, 13 deductible IVA, 14
		// total, 15 paid, 17 payment situation, 18 contabilizado. Inserting a field shifts them
		// all.
		addField(new ListField(this, "id_serie", Messages.get("serie"), Globals.tables.getTable(88)));
		addField(new ListField(this, "producto_financiero", Messages.get("productoFinanciero"), Globals.tables.getTable(78)));
		addField(new ImageField(this, "fecha", Messages.get("fecha"), new CalendarDate(false)));
		addField(new LookupField(this, "ref_externa", Messages.get("referenciaExterna"), 40));
		addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		addField(new DecimalField(this, "por_interes", "% " + Messages.get("interes"), 3));
		// Money fields take their decimals from decimales_precios_totales, the same parameter
		// refreshWith reads as dec, so stored and computed amounts share one scale.
		addField(new DecimalField(this, "amortizacion", Messages.get("amortizacion"), ((Integer) Globals.config.getParameter("decimales_precios_totales").getValue()).intValue()));
		addField(new DecimalField(this, "intereses", Messages.get("intereses"), ((Integer) Globals.config.getParameter("decimales_precios_totales").getValue()).intValue()));
		addField(new DecimalField(this, "comisiones", Messages.get("comisiones"), ((Integer) Globals.config.getParameter("decimales_precios_totales").getValue()).intValue()));
		addField(new DecimalField(this, "importe", Messages.get("importe"), ((Integer) Globals.config.getParameter("decimales_precios_totales").getValue()).intValue()));
		addField(new NumberField(this, "por_iva", "% " + Messages.get("IVA"), ((Integer) Globals.config.getParameter("decimales_porcentaje_iva").getValue()).intValue()));
		addField(new DecimalField(this, "iva", Messages.get("IVA"), ((Integer) Globals.config.getParameter("decimales_precios_totales").getValue()).intValue()));
		addField(new NumberField(this, "por_deducible", "% " + Messages.get("deducible"), 2, new CurrencyValue(10000L, 2)));
		addField(new DecimalField(this, "iva_deducible", Messages.get("ivaDeducible"), ((Integer) Globals.config.getParameter("decimales_precios_totales").getValue()).intValue()));
		addField(new DecimalField(this, "total", Messages.get("total"), ((Integer) Globals.config.getParameter("decimales_precios_totales").getValue()).intValue()));
		addField(new DecimalField(this, "importe_pagado", Messages.get("importePagado"), ((Integer) Globals.config.getParameter("decimales_precios_totales").getValue()).intValue()));
		addField(new ListField(this, "forma_pago", Messages.get("formaDePago"), Globals.tables.getTable(56)));
		// Payment situation defaults to 3, the same code refreshWith writes when the paid amount
		// equals the total.
		addField(new ListField(this, "id_situacion_pago", Messages.format("situacionDe1", new String[] { Messages.get("pago") }), InvoicePaymentSituations.create(), new LongValue(3L)));
		addField(new ReferenceField(this, "contabilizado", Messages.get("contabilizado"), new BooleanValue(false)));
		addField(new ListField(this, "tipo_factura", Messages.format("tiposDe1", new String[] { Messages.get("factura") }), ReceivedInvoiceTypesSii.getInstance(), new LongValue(1L)));
		addField(new ListField(this, "remgimen_iva", Messages.get("regimenIVA"), VatRegimeTypes.getInstance(), new LongValue(1L)));
		addField(new ListField(this, "regimen_iva_sii", Messages.get("regimenIVA") + " SII", ReceivedVatKeyTypesSii.getInstance(), new LongValue(1L)));
		addField(new LookupField(this, "csv_sii", "CSV SII", 16));
		addField(new CheckField(this, "fecha_presentacion_sii", Messages.get("fechaPresentacion") + " SII", new DateTime(false)));
		addField(new ReferenceField(this, "presentado_sii", Messages.format("presentadoEn1", new String[] { "SII" }), new BooleanValue(false)));
		selectedIndex = 4;
		getField(1).setListed(true);
		getField(2).setListed(true);
		getField(4).setListed(true);
		getField(14).setListed(true);
		// Importe, IVA, deductible IVA and total are read-only; refreshWith flag 0 computes them
		// from fields 6, 7, 8, 10 and 12.
		getField(9).setReadOnly(true);
		getField(11).setReadOnly(true);
		getField(13).setReadOnly(true);
		getField(14).setReadOnly(true);
		// Contabilizado, payment situation and paid amount are read-only and not copied, since
		// refreshWith derives them from table 136 (field 18) and table 387 (fields 15 and 17).
		getField(18).setReadOnly(true);
		getField(18).setCopyable(false);
		getField(17).setReadOnly(true);
		getField(17).setCopyable(false);
		getField(15).setReadOnly(true);
		getField(15).setCopyable(false);
	}
	
	// This method adds existing relations
	@Override
	public void addRelations() {
		Vector fromFields;
		fromFields = new Vector();
		// These five fields are exactly the inputs of the flag-0 calculation in refreshWith.
		fromFields.add(getField(6));
		fromFields.add(getField(7));
		fromFields.add(getField(8));
		fromFields.add(getField(10));
		fromFields.add(getField(12));
		addSource(this, new FilterCondition(getKeyField()), 0, fromFields);
		// Field 0 of table 387 holds this table's key; refreshWith flag 2 filters payments by that
		// same field.
		addRelation(new FilterColumn(Globals.tables.getTable(387), (ListField) Globals.tables.getTable(387).getField(0), Messages.get("pagos")));
		// Field 25 of table 136 references this table; the contabilizado pass reads a per-key
		// number through it.
		addRelation(new FilterColumn(Globals.tables.getTable(136), (ListField) Globals.tables.getTable(136).getField(25), false));
		super.addRelations();
	}

	// This method is called to perform specific actions to the given records
	@Override
	public void refreshWith(DatabaseSession session, Vector keys, int flags, int count, ProgressDialog dlg1, ProgressDialog dlg2) {
		Vector batch;
		Vector<Value> values;
		Vector<Vector<Value>> valuesVector;
		Vector<Vector<Value>> allValues;
		Vector columns;
		Cell2 cell;
		Vector whereNodes;
		Vector<Vector> result;
		long value1, value2, value3;
		DecimalValue prc, amp, iva, rec;
		int dec;
		int i, j;

		// Verbose output stays off for the whole refresh and is switched back on after the try,
		// also when an Exception was caught and printed.
		session.setVerbose(false);
		// Flag 2 and unknown flags skip the contabilizado update
		refresh: try {
			switch (flags) {
				case 0:
					dec = ((Integer) session.config.getParameter("decimales_precios_totales").getValue()).intValue();
					// Batches of 500 here, while the other passes slice the keys into batches of
					// 1000 by hand.
					batch = DatabaseSession.partitionList(keys, 500);
					
					// The order of these columns fixes the rs indices below: 0 key, 1-3 the three
					// amounts, 4 IVA percentage, 5 deductible percentage.
					columns = new Vector();
					columns.add(new FilterCondition(getKeyField()));
					columns.add(new FilterCondition(getField(6)));
					columns.add(new FilterCondition(getField(7)));
					columns.add(new FilterCondition(getField(8)));
					columns.add(new FilterCondition(getField(10)));
					columns.add(new FilterCondition(getField(12)));

					// Calculated fields to update
					Vector filterColumns2 = new Vector();
					// These are the targets in the order each valuesVector row is filled: importe,
					// IVA, deductible IVA, total.
					filterColumns2.add(getField(9));
					filterColumns2.add(getField(11));
					filterColumns2.add(getField(13));
					filterColumns2.add(getField(14));

					// Fill table
					for (Vector v : (Vector<Vector>) batch) {
						whereNodes = new Vector();
						whereNodes.add(new FilterNode(new FilterCondition(getKeyField()), v));
						result = session.queryFromStart((Section) this, columns, whereNodes);

						values = new Vector<Value>();
						valuesVector = new Vector<Vector<Value>>();
						for (Vector rs : result) {
							// Importe is the plain sum of the three raw longs, for example 10000 +
							// 2500 + 500 = 13000 at dec decimals. All three are declared with the
							// same decimal parameter.
							prc = new DecimalValue((Long) ((Value) rs.get(1)).getValue() + (Long) ((Value) rs.get(2)).getValue() + (Long) ((Value) rs.get(3)).getValue(), dec);
							// IVA is importe times the IVA percentage's raw long multiplied by
							// 100, computed by FixedPointMath.multiplyRoundMicros; the next line
							// applies the deductible percentage to the IVA the same way.
							amp = new DecimalValue(FixedPointMath.multiplyRoundMicros(prc.getAmount(), Long.valueOf(((Long) ((Value) rs.get(4)).getValue()).longValue() * 100L)), dec);
							rec = new DecimalValue(FixedPointMath.multiplyRoundMicros(amp.getAmount(), Long.valueOf(((Long) ((Value) rs.get(5)).getValue()).longValue() * 100L)), dec);
							// The variable iva holds the total (importe plus IVA), while the IVA
							// itself is in amp. Deductible IVA is not part of the total.
							iva = new DecimalValue(prc.getAmount() + amp.getAmount(), dec);
							// Keys are taken from the result rows, not from v, so a key without a
							// row is left unchanged, and values and valuesVector stay aligned
							// index by index.
							values.add((LongValue) rs.get(0));
							valuesVector.add(new Vector<Value>());
							valuesVector.lastElement().add(prc);
							valuesVector.lastElement().add(amp);
							valuesVector.lastElement().add(rec);
							valuesVector.lastElement().add(iva);
						}
						session.updateAll(this, values, filterColumns2, valuesVector);

						// Each dialog is reset once per key and checked for cancel after the batch
						// is written. A cancel ends only this loop; the switch break still lets
						// the contabilizado pass run.
						if (dlg1 != null) {
							for (LongValue k : (Vector<LongValue>) v) {
								dlg1.reset();
							}
							if (dlg1.isCancelled()) {
								break;
							}
						}
						if (dlg2 != null) {
							for (LongValue k : (Vector<LongValue>) v) {
								dlg2.resetSubProgress();
							}
							if (dlg2.isCancelled()) {
								break;
							}
						}
					}
					break;
				case 1:
					// Flag 1 has no work of its own and goes straight on to the contabilizado
					// pass.
					break;
				case 2:
					for (i = 0; i < keys.size(); i += 1000) {
						batch = new Vector<LongValue>();
						for (j = i; j < keys.size() && j < i + 1000; ++j) {
							batch.add((LongValue) keys.get(j));
						}

						// Get payments
						cell = new Cell2(4);
						// The payments query runs on table 387, filtered by field 0 in the batch,
						// with Cell2(4) taking field 2 as its output. Rows are read as key, then
						// amount.
						cell.leftOutput = new FilterCondition(session.sessionHelper.getTable(387).getField(2));
						columns = new Vector();
						columns.add(new FilterCondition(session.sessionHelper.getTable(387).getField(0)));
						whereNodes = new Vector();
						whereNodes.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(387).getField(0)), batch));
						Vector rcv = session.queryByOperationFlag(session.sessionHelper.getTable(387), cell, columns, whereNodes, false);

						// Get totals
						columns = new Vector();
						columns.add(new FilterCondition(getKeyField()));
						// The total is read as stored in field 14, so it reflects the last flag-0
						// run.
						columns.add(new FilterCondition(getField(14)));
						whereNodes = new Vector();
						whereNodes.add(new FilterNode(new FilterCondition(getKeyField()), batch));
						Vector result2 = session.queryFromStart((Section) this, columns, whereNodes);

						// Fill table
						allValues = new Vector<Vector<Value>>();
						for (LongValue k : (Vector<LongValue>) batch) {
							// A key with no payment row keeps 0; if several rows match, the last
							// one wins.
							value1 = 0;
							for (Vector rs : (Vector<Vector>) rcv) {
								if (((Value) rs.get(0)).equals(k)) {
									value1 = (Long) ((Value) rs.get(1)).getValue();
								}
							}
							values = new Vector<Value>();
							amp = new DecimalValue(value1, ((Integer) session.config.getParameter("decimales_precios_totales").getValue()).intValue());
							values.add(amp);
							value2 = 0;
							for (Vector rs : (Vector<Vector>) result2) {
								if (((Value) rs.get(0)).equals(k)) {
									value2 = (Long) ((Value) rs.get(1)).getValue();
								}
							}
							value3 = amp.getAmount();
							// Compares total (value2) with paid (value3). For a total of 10000:
							// paid 0 gives 1, paid 4000 gives 2, paid 10000 gives 3, paid 12000
							// gives 4. A total of 0 with paid 0 falls to the equal branch and
							// gives 3.
							if (value3 == 0 && value2 != 0) {
								values.add(new LongValue(1L));
							} else if (value2 > value3) {
								values.add(new LongValue(2L));
							} else if (value2 == value3) {
								values.add(new LongValue(3L));
							} else {
								values.add(new LongValue(4L));
							}
							allValues.add(values);
						}

						// Fields to update
						columns = new Vector();
						// Each allValues row holds the paid amount and then the status, matching
						// fields 15 and 17 in this order.
						columns.add(getField(15));
						columns.add(getField(17));
						session.updateAll(this, batch, columns, allValues);

						// Progress
						if (dlg1 != null) {
							for (LongValue k : (Vector<LongValue>) batch) {
								dlg1.reset();
							}
							if (dlg1.isCancelled()) {
								break;
							}
						}
						if (dlg2 != null) {
							for (LongValue k : (Vector<LongValue>) batch) {
								dlg2.resetSubProgress();
							}
							if (dlg2.isCancelled()) {
								break;
							}
						}
					}
					break refresh;
				default:
					break refresh;
			}

			// Update contabilizado
			for (i = 0; i < keys.size(); i += 1000) {
				batch = new Vector<LongValue>();
				for (j = i; j < keys.size() && j < i + 1000; ++j) {
					batch.add((LongValue) keys.get(j));
				}

				// Count linked records
				whereNodes = new Vector();
				whereNodes.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(136).getField(25)), batch));
				columns = new Vector();
				columns.add(new FilterCondition(session.sessionHelper.getTable(136).getField(25)));
				// With no Cell2, each row is read as the referencing key and an Integer in column
				// 1.
				Vector result2 = session.queryByOperationFlag(session.sessionHelper.getTable(136), null, columns, whereNodes, false);

				// Fill table
				allValues = new Vector<Vector<Value>>();
				for (LongValue k : (Vector<LongValue>) batch) {
					// A key is set true only when its matching row holds a number above zero; no
					// row, or zero, writes false. The break stops at the first matching row.
					value1 = 0;
					for (Vector rs : (Vector<Vector>) result2) {
						if (((Value) rs.get(0)).equals(k)) {
							if (((Integer) ((Value) rs.get(1)).getValue()).intValue() > 0) {
								value1 = 1;
							}
							break;
						}
					}
					allValues.add(new Vector<Value>());
					allValues.lastElement().add(new BooleanValue(value1 != 0));
				}

				// Fields to update
				columns = new Vector();
				// Only field 18 is written, one BooleanValue per key in batch order.
				columns.add(getField(18));
				session.updateAll(this, batch, columns, allValues);

				// Progress
				if (dlg1 != null) {
					for (LongValue k : (Vector<LongValue>) batch) {
						dlg1.reset();
					}
					if (dlg1.isCancelled()) {
						break;
					}
				}
				if (dlg2 != null) {
					for (LongValue k : (Vector<LongValue>) batch) {
						dlg2.resetSubProgress();
					}
					if (dlg2.isCancelled()) {
						break;
					}
				}
			}
		} catch (Exception e) {
			// The stack trace is printed and the method returns normally, so callers get no
			// failure signal.
			e.printStackTrace();
		}
		session.setVerbose(true);
	}
	
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static BankEntryTable instance() {
		return getInstance();
	}
}
