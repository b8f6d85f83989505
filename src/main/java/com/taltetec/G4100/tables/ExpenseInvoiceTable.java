/*
 * Defines an expense-invoice table: its columns and their flags, its links to related sections,
 * and a batch recalculation routine. defineFields builds the column list, and addRelations and
 * refreshWith both address those columns by position, so they depend on its order. addRelations
 * registers related sections as filter columns and pairs source indexes 0 and 1 with the header
 * fields that refreshWith cases 0 and 1 read. refreshWith takes a listener number and a list of
 * invoice ids and works through them in batches of 1000 using the shared DatabaseSession. It
 * writes computed totals, dates, statuses or flags back, and optional progress dialogs can cancel
 * it between batches.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.SortOrder;

public class ExpenseInvoiceTable extends BaseTable
{
	/**
	 * The session helper and the constant arguments go to BaseTable. The three assignments after
	 * super then adjust inherited settings for this table.
	 */
	public ExpenseInvoiceTable(DatabaseSession sessionHelper)
	{
		super(sessionHelper, "facturas_gastos", Messages.get("gastos"), true, 185L);
		this.popupListeners = true;
		// refreshWith acts on listener values 0 through 3 and ignores any other value through its
		// default branch.
		this.refreshListeners = 4;
		this.displayName = Messages.get("gasto");
	}

	/**
	 * Returns the instance held under key 184 in the global session's helper. The cast throws
	 * ClassCastException if a different type is stored there.
	 */
	public static ExpenseInvoiceTable getInstance()
	{
		return (ExpenseInvoiceTable) DatabaseSession.getInstance().sessionHelper.get(184);
	}

	/**
	 * Adds the columns in a fixed order, because every later getField(n) call in this class counts
	 * from that order. Inserting or removing an addField shifts every index used below, in
	 * addRelations and in refreshWith. After the columns are added, it sets lock, sort, read-only,
	 * required, unique, filter and subtotal flags by position.
	 */
	@Override
	public void defineFields()
	{
		// Each ListField built with Tables.sections.get(n) links the column to another section.
		// Field 2, linked to section 153, is reused in addRelations to build sumColumns.
		this.addField(new ListField(this, "id_serie", Messages.get("serie"), Tables.sections.get(88)));
		this.addField(new ImageField(this, "fecha", Messages.get("fecha"), new CalendarDate(true)));
		this.addField(new ListField(this, "id_acreedor", Messages.get("acreedor"), Tables.sections.get(153)));
		this.addField(new LookupField(this, "referencia_externa", Messages.get("referenciaExterna"), 40));
		this.addField(new ListField(this, "id_forma_pago", Messages.get("formaDePago"), Tables.sections.get(56)));
		this.addField(new ListField(this, "id_gasto", Messages.format("categoriaDe1", new String[] { Messages.get("gasto") }), Tables.sections
				.get(161)));
		this.addField(new ListField(this, "id_agente", Messages.get("responsable"), Tables.sections.get(67)));
		this.addField(new NumberField(this, "porcentaje_retencion", "% " + Messages.get("retencion").toLowerCase()));
		this.addField(new TextField(this, "notas", Messages.get("notas")));
		// Each DecimalField takes its precision from the configuration entry
		// "decimales_precios_totales" when the field is defined. Case 2 of refreshWith scales paid
		// amounts with the same key, so the raw amounts it compares share one scale.
		this.addField(new DecimalField(
				this,
				"neto",
				Messages.get("neto"),
				((Integer) Tables.configuration.get("decimales_precios_totales").getValue()).intValue()));
		this.addField(new DecimalField(
				this,
				"iva",
				Messages.get("IVA"),
				((Integer) Tables.configuration.get("decimales_precios_totales").getValue()).intValue()));
		this.addField(new DecimalField(
				this,
				"retencion",
				Messages.get("retencion"),
				((Integer) Tables.configuration.get("decimales_precios_totales").getValue()).intValue()));
		this.addField(new DecimalField(
				this,
				"total",
				Messages.get("total"),
				((Integer) Tables.configuration.get("decimales_precios_totales").getValue()).intValue()));
		// The LongValue argument supplies the column's initial value, here 3, from the list built
		// by InvoicePaymentSituations.create().
		this.addField(new ListField(this, "id_situacion_pago", Messages.format(
				"situacionDe1",
				new String[] { Messages.get("pago") }), InvoicePaymentSituations.create(), new LongValue(3L)));
		this.addField(new DecimalField(
				this,
				"importe_pagado",
				Messages.get("importePagado"),
				((Integer) Tables.configuration.get("decimales_precios_totales").getValue()).intValue()));
		this.addField(new ImageField(this, "fecha_prevista_pago", Messages.get("fechaPrevistaDePago"), new CalendarDate(
				false)));
		this.addField(new ReferenceField(this, "contabilizado", Messages.get("contabilizado"), new BooleanValue(false)));
		this.addField(new LookupField(this, "csv_sii", "CSV SII", 16));
		this.addField(new CheckField(this, "fecha_presentacion_sii", Messages.get("fechaPresentacion") + " SII", new DateTime(false)));
		this.addField(new ImageField(this, "fecha_gestion", Messages.get("fechaGestion"), new CalendarDate(true)));
		this.addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
		this.addField(new ListField(this, "tipo_factura", Messages.format("tiposDe1", new String[] { Messages.get("factura") }), ReceivedInvoiceTypesSii
				.getInstance(), new LongValue(1L)));
		this.addField(new ListField(this, "regimen_iva", Messages.get("regimenIVA") + " SII", ReceivedVatKeyTypesSii
				.getInstance(), new LongValue(1L)));
		this.addField(new ImageField(this, "fecha_referencia", Messages.get("fechaReferencia"), new CalendarDate(false)));
		this.addField(new ImageField(this, "fecha_operacion", Messages.get("fechaDeOperacion"), new CalendarDate(false)));
		this.addField(new ListField(this, "seguimiento_pago", Messages.format("seguimiento1", new String[] { Messages.get("pago") }), CollectionPaymentSituations
				.create(), new LongValue(1L)));
		this.addField(new DecimalField(
				this,
				"iva_deducible",
				Messages.get("ivaDeducible"),
				((Integer) Tables.configuration.get("decimales_precios_totales").getValue()).intValue()));
		this.addField(new ListField(this, "id_tercero", Messages.get("tercero"), Tables.sections.get(57)));
		this.addField(new ListField(this, "remgimen_iva_acre", Messages.get("regimenIVA"), VatRegimeTypes.getInstance(), new LongValue(
				1L)));
		this.addField(new DecimalField(
				this,
				"iva_especial",
				Messages.get("IVAEspecial"),
				((Integer) Tables.configuration.get("decimales_precios_totales").getValue()).intValue()));
		this.addField(new ListField(this, "proyecto", Messages.get("proyecto"), Tables.sections.get(107)));
		this.addField(new ListField(this, "recurso", Messages.get("recurso"), Tables.sections.get(302)));
		this.addField(new ListField(this, "persona", Messages.get("persona"), Tables.sections.get(57)));
		this.addField(new ListField(this, "centro_coste", Messages.get("centroDeCoste"), Tables.sections.get(164)));
		this.addField(new ListField(this, "id_clase", Messages.get("clase"), Tables.sections.get(121)));
		this.addField(new ListField(this, "contrato", Messages.get("contrato"), Tables.sections.get(100)));
		// SII
		this.addField(new ReferenceField(this, "presentado_sii", Messages.format("presentadoEn1", new String[] { "SII" }),
				new BooleanValue(false)));
		this.addField(new TextField(this, "descripcion_operacion", Messages.get("descripcionOperacion")));

		// Fields 9 to 14, 16, 25 and 26 are the ones refreshWith writes. Here all of them except
		// 15 are locked.
		this.getField(9).setLocked(true);
		this.getField(10).setLocked(true);
		this.getField(12).setLocked(true);
		this.getField(11).setLocked(true);
		this.getField(13).setLocked(true);
		this.getField(14).setLocked(true);
		this.getField(16).setLocked(true);

		this.getField(25).setLocked(true);
		this.getField(26).setLocked(true);

		// Sorting is turned off for the computed columns and for several SII and date columns.
		// Field 15 is included here even though it is not locked above.
		this.getField(9).setSortable(false);
		this.getField(10).setSortable(false);
		this.getField(12).setSortable(false);
		this.getField(11).setSortable(false);
		this.getField(13).setSortable(false);
		this.getField(14).setSortable(false);
		this.getField(15).setSortable(false);
		this.getField(16).setSortable(false);
		this.getField(25).setSortable(false);
		this.getField(19).setSortable(false);
		this.getField(26).setSortable(false);
		this.getField(17).setSortable(false);
		this.getField(18).setSortable(false);
		this.getField(36).setSortable(false);

		// Field 12 is made read-only before the header fields 0 to 4 get the same flag.
		this.getField(12).setReadOnly(true);
		// selectedIndex is set between the read-only calls. The value 3 is an index into the
		// fields defined above.
		this.selectedIndex = 3;
		this.getField(0).setReadOnly(true);
		this.getField(2).setReadOnly(true);
		this.getField(1).setReadOnly(true);
		this.getField(3).setReadOnly(true);
		this.getField(4).setReadOnly(true);

		// Fields 1 and 2 are marked required. The unique flag then goes to the same computed
		// amount columns that were locked above.
		this.getField(1).setRequired(true);
		this.getField(2).setRequired(true);
		this.getField(9).setUnique(true);
		this.getField(10).setUnique(true);
		this.getField(12).setUnique(true);
		this.getField(11).setUnique(true);
		this.getField(26).setUnique(true);
		this.getField(1).setSortable(false);
		// Field 2 is set visible explicitly even though it is also required.
		this.getField(2).setVisible(true);

		// Field 29 gets the same locked, unique and unsortable treatment as the other computed
		// amounts because case 0 of refreshWith writes it.
		this.getField(29).setLocked(true);
		this.getField(29).setUnique(true);
		this.getField(29).setSortable(false);

		// Field 31 is the only column made filterable here.
		this.getField(31).setFilterable(true);

		// The subtotal descriptor comes from configuration, not from a field of this table.
		this.subtotals.add(Tables.configuration.findDescriptor("serie_de_cv_por_defecto"));
	}

	/**
	 * Registers related sections as filter columns and adds two refresh sources on this table. It
	 * then calls the superclass and finally sets sumColumns. The fields handed to addSource must
	 * match the columns refreshWith reads for the same index.
	 */
	@Override
	public void addRelations()
	{
		// Each FilterColumn pairs a related section with the ListField in that section that holds
		// this table's id. For sections 185, 33, 245 and 390 that is field 0. For section 136 it
		// is field 18 and for section 352 field 13, the same fields that refreshWith queries.
		this.addFilterColumn(new FilterColumn(Tables.sections
				.get(185), (ListField) Tables.sections
				.get(185).getField(0), false, false, true, Messages.get("lineas")));
		this.addFilterColumn(new FilterColumn(Tables.sections.get(33), (ListField) Tables.sections
				.get(33).getField(0), false, false, false, Messages.get("IVA")));
		this.addFilterColumn(new FilterColumn(Tables.sections.get(245), (ListField) Tables.sections
				.get(245).getField(0), Messages.get("pagos")));
		this.addFilterColumn(new FilterColumn(Tables.sections.get(136), (ListField) Tables.sections.get(
				136).getField(18), Messages.get("asientos")));
		this.addFilterColumn(new FilterColumn(Tables.sections
				.get(352), (ListField) Tables.sections
				.get(352).getField(13), false));
		this.addFilterColumn(new FilterColumn(Tables.sections
				.get(390), (ListField) Tables.sections
				.get(390).getField(0), Messages.get("recursos")));
		// Source 0 lists fields 7 and 28, the two header values case 0 of refreshWith loads for
		// each invoice.
		Vector vec = new Vector();
		vec.add(this.getField(7));
		vec.add(this.getField(28));
		this.addSource(this, new FilterCondition(this.getKeyField()), 0, vec);
		// Source 1 lists fields 1 and 4, the date and the link that case 1 uses to compute the
		// expected payment date.
		vec = new Vector();
		vec.add(this.getField(1));
		vec.add(this.getField(4));
		this.addSource(this, new FilterCondition(this.getKeyField()), 1, vec);

		super.addRelations();

		// sumColumns reads field 1 of section 153 through field 2 of this table, which
		// defineFields linked to section 153.
		this.sumColumns = new FilterCondition(
				Tables.sections.get(153).getField(1),
				new FilterList((ListField) this.getField(2), true));
	}

	/**
	 * Recomputes stored values for the invoice ids in ids, according to listener: 0 for totals and
	 * VAT rows, 1 for the expected payment date, 2 for payment status, 3 for the posted flag. ids
	 * must hold LongValue keys. Every case slices them into batches of 1000, so 2500 ids give
	 * batches 0–999, 1000–1999 and 2000–2499. arg2 is not read.
	 */
	@Override
	public void refreshWith(DatabaseSession sessionHelper, Vector ids, int listener,
			int arg2, ProgressDialog mainDialog, ProgressDialog subDialog)
	{
		Section subTable = sessionHelper.sessionHelper.get(185);
		Section vatTable = sessionHelper.sessionHelper.get(33);
		// Verbose output is turned off for the whole run. It is turned back on after the
		// try/catch, so it is restored even when an exception ends the work early.
		sessionHelper.setVerbose(false);
		Vector subIds;
		Vector fieldVector;
		Vector conditions;
		Vector result;
		Vector updateValues;
		Vector updateSubValues;

		try
		{
			switch (listener)
			{
				case 0:
					// Case 0 works per batch. It loads the lines and header values and deletes the
					// batch's VAT rows. It then rebuilds the groups and totals in memory and
					// writes VAT rows, header totals and line prices back.
					for (int i = 0; i < ids.size(); i += 1000)
					{
						Vector batchIds = new Vector();
						for (int k = i; k < ids.size() && k < i + 1000; k++)
						{
							batchIds.add((LongValue) ids.get(k));
						}
						// Column positions in each returned line row: 0 line key, 1 VAT type, 2
						// flag, 3 surcharge type, 4 special tax type, 5 owning invoice id, 6 to 8
						// price inputs. The loop below reads them by these positions.
						fieldVector = new Vector();
						fieldVector.add(new FilterCondition(subTable.getKeyField()));
						fieldVector.add(new FilterCondition(subTable.getField(7)));
						fieldVector.add(new FilterCondition(subTable.getField(9)));
						fieldVector.add(new FilterCondition(subTable.getField(10)));
						fieldVector.add(new FilterCondition(subTable.getField(11)));
						fieldVector.add(new FilterCondition(subTable.getField(0)));
						fieldVector.add(new FilterCondition(subTable.getField(3)));
						fieldVector.add(new FilterCondition(subTable.getField(4)));
						fieldVector.add(new FilterCondition(subTable.getField(5)));
						conditions = new Vector();
						conditions.add(new FilterNode(new FilterCondition(subTable.getField(0)), batchIds));
						Vector subTableResult = sessionHelper.queryOrderedFull(
								subTable, fieldVector, conditions, 0, null, null, false);
						// Header rows give the key, field 7 and field 28 of each invoice in the
						// batch.
						fieldVector = new Vector();
						fieldVector.add(new FilterCondition(this.getKeyField()));
						fieldVector.add(new FilterCondition(this.getField(7)));
						fieldVector.add(new FilterCondition(this.getField(28)));
						conditions = new Vector();
						conditions.add(new FilterNode(new FilterCondition(this.getKeyField()), batchIds));
						Vector headerResult = sessionHelper.queryOrderedFull(this, fieldVector,
						    conditions, 0, null, null, false);
						// Existing VAT rows for the batch are removed before new ones are built.
						// If an exception happens later, this batch is left without VAT rows.
						conditions = new Vector();
						conditions.add(new FilterNode(new FilterCondition(vatTable.getField(0)), batchIds));
						sessionHelper.removeRecords(vatTable, conditions);
						//
						Vector vatUpdateValues = new Vector();
						Vector updateResult = new Vector();
						//
						Vector subUpdateIds = new Vector();
						Vector subUpdateValues = new Vector();
						//
						for (LongValue pkId : (Vector<LongValue>) batchIds)
						{
							// The defaults apply when an id has no header row. A zero value and 1
							// decimal place never select the 7-or-8 branch below.
							long costoUnitario = 0L;
							int costoUnitarioDecimalPlaces = 1;
							// The header list is scanned linearly for each id. The first row whose
							// key matches wins.
							if (headerResult != null)
							{
								for (Iterator iter = headerResult.iterator(); iter.hasNext();)
								{
									Vector<Value> element = (Vector<Value>) iter.next();
									if (element.get(0).equals(pkId))
									{
										costoUnitario = ((CurrencyValue) element.elementAt(1)).getCents();
										costoUnitarioDecimalPlaces = ((Long) element.elementAt(2).getValue()).intValue();
										break;
									}
								}
							}
							// articleIds holds each distinct VAT type. baseSums, vatSumTaxRates,
							// and later vatSums and surchargeSums share its positions.
							// baseTotalTaxTypes and baseTotal form a second parallel pair keyed by
							// special tax type.
							Vector<CurrencyValue> articleIds = new Vector<CurrencyValue>();
							Vector<DecimalValue> baseSums = new Vector<DecimalValue>();
							Vector<DecimalValue> vatSums = new Vector<DecimalValue>();
							Vector<DecimalValue> surchargeSums = new Vector<DecimalValue>();
							Vector<DecimalValue> baseTotal = new Vector<DecimalValue>();
							Vector<CurrencyValue> baseTotalTaxTypes = new Vector<CurrencyValue>();
							Vector<HashMap<Long, DecimalValue>> vatSumTaxRates = new Vector<HashMap<Long, DecimalValue>>();
							long invoiceTotal = 0L;
							// Every line in the batch is checked against the current id, so the
							// work grows with batch size times line count.
							for (Vector<Value> line : (Vector<Vector<Value>>) subTableResult)
							{
								if (line.get(5).equals(pkId))
								{
									// The computed price is kept for three purposes: summing into
									// the groups, feeding the amount in invoiceTotal, and writing
									// back to the line.
									DecimalValue price = ArticleLookup.computeTotalPrice(sessionHelper,
									    (DecimalValue) line.get(6), (DecimalValue) line.get(7),
									    (CurrencyValue) line.get(8), new CurrencyValue(0L, 0));
									CurrencyValue vatTaxType = (CurrencyValue) line.elementAt(1);
									CurrencyValue surchargeTaxType = (CurrencyValue) line.elementAt(3);
									// Line prices
									if (articleIds.contains(vatTaxType))
									{
										// add changes the stored sum in place, and its return
										// value is not used. Example: lines with types A, A, B
										// give articleIds [A, B] and baseSums [A1+A2, B1].
										baseSums.elementAt(articleIds.indexOf(vatTaxType)).add(price);
										vatSumTaxRates.elementAt(articleIds.indexOf(vatTaxType))
										    .computeIfAbsent(surchargeTaxType.getCents(),
										        key -> new DecimalValue(0L, price.getDecimals()))
										    .add(price);
									}
									else
									{
										articleIds.add(vatTaxType);
										// A copy is stored because later add calls change the
										// group sum in place. Without the copy they would also
										// change price, which is written back to the line.
										baseSums.add(price.copy());
										//
										vatSumTaxRates.add(new HashMap<Long, DecimalValue>());
										// Inside each VAT group, prices are also summed per
										// surcharge type key. computeIfAbsent starts a missing key
										// at zero with the price's decimals.
										vatSumTaxRates.lastElement()
										    .computeIfAbsent(surchargeTaxType.getCents(),
										        key -> new DecimalValue(0L, price.getDecimals()))
										    .add(price);
									}
									// Only lines whose flag in column 2 is false add to
									// invoiceTotal. Flagged lines still count in the bases and
									// VAT.
									if (!((Boolean) line.elementAt(2).getValue()).booleanValue())
									{
										// When field 28 of the header is 7 or 8, the price is
										// first scaled by 1000000 + VAT cents × 100 before field
										// 7's value is applied. For any other value, field 7's
										// value is applied to the bare price.
										if (costoUnitarioDecimalPlaces == 7
										    || costoUnitarioDecimalPlaces == 8)
										{
											invoiceTotal += FixedPointMath
											    .multiplyRoundMicros(
											        FixedPointMath.multiplyRoundMicros(price.getAmount(),
											            Long.valueOf(1000000L + vatTaxType.getCents().longValue() * 100L)),
											        Long.valueOf(costoUnitario * 100L));
										}
										else
										{
											invoiceTotal += FixedPointMath.multiplyRoundMicros(price.getAmount(),
											    Long.valueOf(costoUnitario * 100L));
										}
									}
									// Taxes
									CurrencyValue specialTaxType = (CurrencyValue) line.elementAt(4);
									// Bases are also grouped by the special tax type in column 4,
									// independently of the VAT grouping. This feeds the total
									// written to field 29.
									if (baseTotalTaxTypes.contains(specialTaxType))
									{
										baseTotal.elementAt(baseTotalTaxTypes.indexOf(specialTaxType)).add(price);
									}
									else
									{
										baseTotalTaxTypes.add(specialTaxType);
										baseTotal.add(price.copy());
									}
									// Vars for update at final loop
									Vector<Value> vec = new Vector<Value>();
									// Each one-element row holds the price for the line key added
									// beside it.
									vec.add(price);
									subUpdateIds.add((LongValue) line.get(0));
									subUpdateValues.add(vec);
								}
							}
							// Set final values
							for (int j = 0; j < articleIds.size(); j++)
							{
								// For each VAT group, vatSum adds a surcharge amount for every
								// surcharge key. The VAT on that key's subtotal is computed and
								// converted first, then multiplied by the key and divided by
								// 10000.
								long percentage = articleIds.elementAt(j).getCents();
								long vatSum = 0L;
								HashMap<Long, DecimalValue> map = vatSumTaxRates.elementAt(j);
								for (Map.Entry<Long, DecimalValue> entry : map.entrySet())
								{
									// VAT of the group, rounded, then scaled by the group's percentage
									vatSum += FixedPointMath
									    .fromMicros(
									        FixedPointMath
									            .divideToMicrosPercent(
									                FixedPointMath.multiplyRoundCents(
									                    Long.valueOf(FixedPointMath
									                        .fromMicros(
									                            FixedPointMath
									                                .divideToMicrosPercent(
									                                    FixedPointMath.multiplyRoundCents(entry.getValue().getAmount(),
									                                        Long.valueOf(percentage)),
									                                    10000L)
									                                .longValue(),
									                            baseSums.elementAt(j).getDecimals())
									                        .getAmount()
									                        .longValue()),
									                    entry.getKey()),
									                10000L)
									            .longValue(),
									        baseSums.elementAt(j).getDecimals())
									    .getAmount();
								}
								// The base is read before setElementAt replaces it. The VAT
								// therefore uses the unconverted amount, and only the stored base
								// is converted with fromMicros.
								long baseAmount = baseSums.elementAt(j).getAmount();
								long vatAmount = FixedPointMath
								    .divideToMicrosPercentValue(FixedPointMath.multiplyRoundCents(Long.valueOf(baseAmount),
								        Long.valueOf(percentage)), 10000L);
								// After this loop, baseSums, vatSums and surchargeSums all have
								// one converted entry per position in articleIds.
								baseSums.setElementAt(
								    FixedPointMath.fromMicros(baseAmount, baseSums.elementAt(j).getDecimals()), j);
								vatSums.add(
								    FixedPointMath.fromMicros(vatAmount, baseSums.elementAt(j).getDecimals()));
								surchargeSums.add(
								    FixedPointMath.fromMicros(vatSum, baseSums.elementAt(j).getDecimals()));
							}
							// The VAT types are sorted on a clone so the parallel vectors keep
							// their order. The loop further down walks the sorted copy from the
							// end.
							Vector temp = (Vector) articleIds.clone();
							Collections.sort(temp);
							long total = 0L;
							// Each special-tax base is multiplied by its type with
							// multiplyRoundCents and divided by 10000, and the results are summed
							// into total.
							for (int index1 = 0; index1 < baseTotal.size(); index1++)
							{
								CurrencyValue valueRe = baseTotalTaxTypes.elementAt(index1);
								long p = valueRe.getCents();
								total += FixedPointMath
								    .divideToMicrosPercentValue(FixedPointMath.multiplyRoundCents(
								        Long.valueOf(baseTotal.elementAt(index1).getAmount().longValue()), Long.valueOf(p)), 10000L);
							}
							// Vat value
							for (int j = temp.size() - 1; j >= 0; j--)
							{
								// indexOf maps the sorted type back to its position in the
								// parallel vectors. VAT rows are therefore added from the last
								// sorted type to the first.
								int n = articleIds.indexOf(temp.elementAt(j));
								// Groups whose base came to zero get no VAT row.
								if (baseSums.elementAt(n).getAmount().longValue() != 0L)
								{
									Vector<Object> vec = new Vector<Object>();
									vec.add(pkId);
									vec.add(articleIds.elementAt(n));
									vec.add(baseSums.elementAt(n));
									vec.add(vatSums.elementAt(n));
									vec.add(surchargeSums.elementAt(n));
									// Vars for update at final loop
									vatUpdateValues.add(vec);
								}
							}
							//
							DecimalValue baseImponible = new DecimalValue(0L, ((DecimalField) this.getField(9))
							    .getPrecision());
							// The converted group bases are added into one value at field 9's
							// precision. The same is done for VAT at field 10's precision and for
							// surcharge at field 26's.
							for (Iterator it = baseSums.iterator(); it.hasNext();)
							{
								DecimalValue v = (DecimalValue) it.next();
								baseImponible.add(v);
							}
							//
							DecimalValue cuotaIva = new DecimalValue(0L, ((DecimalField) this.getField(10))
							    .getPrecision());
							for (Iterator it = vatSums.iterator(); it.hasNext();)
							{
								DecimalValue v = (DecimalValue) it.next();
								cuotaIva.add(v);
							}
							DecimalValue cuotaRe = new DecimalValue(0L, ((DecimalField) this.getField(26))
							    .getPrecision());
							for (Iterator it = surchargeSums.iterator(); it.hasNext();)
							{
								DecimalValue v = (DecimalValue) it.next();
								cuotaRe.add(v);
							}
							//
							DecimalValue totalFactura = FixedPointMath.fromMicros(invoiceTotal, ((DecimalField) this
							    .getField(12)).getPrecision());
							// total0 combines the base amount plus the VAT amount minus the amount
							// in totalFactura, then converts with field 12's precision.
							DecimalValue total0 = FixedPointMath.fromMicros(
							    baseImponible.getAmount().longValue() + cuotaIva.getAmount().longValue()
							        - totalFactura.getAmount().longValue(),
							    ((DecimalField) this.getField(12)).getPrecision());
							// Update
							Vector<DecimalValue> vec = new Vector<DecimalValue>();
							// The order of this row must match the field order handed to updateAll
							// below: 9, 10, 12, 11, 26, 29.
							vec.add(baseImponible);
							vec.add(cuotaIva);
							vec.add(total0);
							vec.add(totalFactura);
							vec.add(cuotaRe);
							vec.add(FixedPointMath.fromMicros(total, ((DecimalField) this.getField(12)).getPrecision()));
							updateResult.add(vec);
						}
						// The VAT rows were built as invoice id, type, base, VAT, surcharge,
						// matching vatTable fields 0 to 4 in this list.
						fieldVector = new Vector();
						fieldVector.add(vatTable.getField(0));
						fieldVector.add(vatTable.getField(1));
						fieldVector.add(vatTable.getField(2));
						fieldVector.add(vatTable.getField(3));
						fieldVector.add(vatTable.getField(4));
						sessionHelper.queryAll(vatTable, fieldVector, vatUpdateValues, false);
						// Update invoice headers with the totals
						fieldVector = new Vector();
						// updateAll takes batchIds as keys, so it relies on updateResult having
						// one row per id in the same order.
						fieldVector.add(this.getField(9));
						fieldVector.add(this.getField(10));
						fieldVector.add(this.getField(12));
						fieldVector.add(this.getField(11));
						fieldVector.add(this.getField(26));
						fieldVector.add(this.getField(29));
						sessionHelper.updateAll(this, batchIds, fieldVector, updateResult);
						//
						// Update the lines with their computed price
						fieldVector = new Vector();
						// Field 6 of the expense-lines section receives the prices collected in
						// subUpdateValues, keyed by subUpdateIds.
						fieldVector.add(InvoiceExpenseLines.getInvoiceExpenseLines().getField(6));
						sessionHelper.updateAll(InvoiceExpenseLines.getInvoiceExpenseLines(), subUpdateIds, fieldVector,
						    subUpdateValues);
						// reset is called once per id in the batch. Cancellation is checked only
						// after a whole batch is written. break leaves the batch loop, so earlier
						// batches stay saved.
						if (mainDialog != null)
						{
							for (Object record : batchIds)
							{
								mainDialog.reset();
							}
							if (mainDialog.isCancelled())
							{
								break;
							}
						}
						if (subDialog != null)
						{
							for (Object record : batchIds)
							{
								subDialog.resetSubProgress();
							}
							if (subDialog.isCancelled())
							{
								break;
							}
						}
					}
					break;
				// Case 1 sets field 15 to the date in field 1 plus the number of days read from
				// field 5 of section 56, reached through field 4.
				case 1:
					// Expected payment date
					for (int i = 0; i < ids.size(); i += 1000)
					{
						Vector batchIds = new Vector();
						for (int k = i; k < ids.size() && k < i + 1000; k++)
						{
							batchIds.add((LongValue) ids.get(k));
						}
						fieldVector = new Vector();
						fieldVector.add(new FilterCondition(this.getField(1)));
						FilterList params = new FilterList();
						params.addCriterion((ListField) this.getField(4), true);
						fieldVector.add(new FilterCondition(sessionHelper.sessionHelper
						    .get(56).getField(5), params));
						fieldVector.add(new FilterCondition(this.getKeyField()));
						conditions = new Vector();
						conditions.add(new FilterNode(new FilterCondition(this.getKeyField()), batchIds));
						// The result rows hold the date, the day count and the key, in that order.
						result = sessionHelper.queryFromStart((Section) this, fieldVector, conditions);
						//
						updateValues = new Vector();
						subIds = new Vector();
						for (Iterator iter = result.iterator(); iter.hasNext();)
						{
							Vector<Value> element = (Vector<Value>) iter.next();
							// If addDays returns null, an empty CalendarDate(false) is stored
							// instead.
							CalendarDate date = ((CalendarDate) element.elementAt(0)).addDays(((IntValue) element
							    .elementAt(1)).getInteger().intValue());
							if (date == null)
							{
								date = new CalendarDate(false);
							}
							Vector<CalendarDate> vec = new Vector<CalendarDate>();
							vec.add(date);
							updateValues.add(vec);
							subIds.add((LongValue) element.get(2));
						}
						//
						fieldVector = new Vector();
						// Keys come from the result rows, not from batchIds, so only invoices the
						// query returned are updated.
						fieldVector.add(this.getField(15));
						sessionHelper.updateAll(this, subIds, fieldVector, updateValues);
						//
						if (mainDialog != null)
						{
							for (Object record : batchIds)
							{
								mainDialog.reset();
							}
							if (mainDialog.isCancelled())
							{
								break;
							}
						}
						if (subDialog != null)
						{
							for (Object record : batchIds)
							{
								subDialog.resetSubProgress();
							}
							if (subDialog.isCancelled())
							{
								break;
							}
						}
					}
					break;
				// Case 2 derives paid amount, payment status and a follow-up code for each invoice
				// from related section 245. It writes them to fields 14, 13 and 25.
				case 2:
					for (int i = 0; i < ids.size(); i += 1000)
					{
						Vector batchIds = new Vector();
						for (int j = i; j < ids.size() && j < i + 1000; j++)
						{
							batchIds.add((LongValue) ids.get(j));
						}
						// The Cell2 with leftOutput on field 2 of section 245 is grouped by field
						// 0. Each result row gives an invoice id and a Long that is read as that
						// invoice's paid amount.
						Cell2 innerCell = new Cell2(4);
						innerCell.leftOutput = new FilterCondition(sessionHelper.sessionHelper.get(
						    245).getField(2));
						//
						Vector filters = new Vector();
						filters.add(new FilterNode(new FilterCondition(sessionHelper.sessionHelper
						    .get(245).getField(0)), batchIds));
						Vector outputFields = new Vector();
						outputFields.add(new FilterCondition(sessionHelper.sessionHelper
						    .get(245).getField(0)));
						//
						result = sessionHelper.queryByOperationFlag(sessionHelper.sessionHelper
						    .get(245), innerCell, outputFields, filters, false);
						// vals holds each invoice's key and its amount in field 12, used as the
						// invoice total.
						Vector fs = new Vector();
						fs.add(new FilterCondition(this.getKeyField()));
						fs.add(new FilterCondition(this.getField(12)));
						conditions = new Vector();
						conditions.add(new FilterNode(new FilterCondition(this.getKeyField()), batchIds));
						Vector vals = sessionHelper.queryFromStart((Section) this, fs, conditions);
						//
						fieldVector = new Vector();
						// result2 pairs each section-245 row's invoice id with field 8 of section
						// 79, reached through field 1. It is sorted ascending by invoice id.
						FilterList myFilterList = new FilterList();
						myFilterList.addCriterion((ListField) sessionHelper.sessionHelper.get(
						    245).getField(1), true);
						fieldVector.add(new FilterCondition(sessionHelper.sessionHelper
						    .get(245).getField(0))); // 0
						fieldVector.add(new FilterCondition(sessionHelper.sessionHelper.get(
						    79).getField(8), myFilterList)); // 1
						filters = new Vector();
						filters.add(new FilterNode(new FilterCondition(sessionHelper.sessionHelper.get(
						    245).getField(0)), batchIds));
						Vector result2 = sessionHelper.queryOrderedFull(
						    sessionHelper.sessionHelper.get(245), fieldVector, filters,
						    0, (FilterCondition) fieldVector.firstElement(), SortOrder.ASCENDING, false);
						//
						updateValues = new Vector();
						// Ids missing from result get a paid amount of 0. If several rows match,
						// the last matching row in result or vals wins.
						for (LongValue lngVal : (Vector<LongValue>) batchIds)
						{
							long totalOperaciones = 0L;
							for (Iterator iterator = result.iterator(); iterator.hasNext();)
							{
								Vector<Value> val = (Vector<Value>) iterator.next();
								if (val.get(0).equals(lngVal))
								{
									totalOperaciones = ((Long) val.get(1).getValue()).longValue();
								}
							}
							// The raw Long is wrapped with the configured total-price decimals,
							// the same setting that fixes field 12's precision. That lets the two
							// raw amounts below be compared directly.
							DecimalValue totalOpsDec = new DecimalValue(totalOperaciones, ((Integer) sessionHelper.config
							    .get("decimales_precios_totales").getValue()));
							// Totals
							Vector<Value> vec = new Vector<Value>();
							vec.add(totalOpsDec);
							long totalFactura = 0L;
							for (Vector<Value> dato : (Vector<Vector<Value>>) vals)
							{
								if (dato.get(0).equals(lngVal))
								{
									totalFactura = (Long) dato.get(1).getValue();
								}
							}
							long paidAmount = totalOpsDec.getAmount();
							LongValue estadoTotalOperaciones;
							// Status 1: nothing paid on a nonzero total. Status 2: total above
							// paid. Status 3: equal. Status 4: paid above total. Examples: total
							// 500, paid 0 gives 1; total 500, paid 200 gives 2; total 0, paid 0
							// gives 3, since the first test needs a nonzero total.
							if (paidAmount == 0L && totalFactura != 0L)
							{
								estadoTotalOperaciones = new LongValue(1L);
							}
							else if (totalFactura > paidAmount)
							{
								estadoTotalOperaciones = new LongValue(2L);
							}
							else if (totalFactura == paidAmount)
							{
								estadoTotalOperaciones = new LongValue(3L);
							}
							else
							{
								estadoTotalOperaciones = new LongValue(4L);
							}
							vec.add(estadoTotalOperaciones);
							//
							LongValue importePagado = new LongValue(1L);
							// Only the first result2 row for the id is examined. Its value is kept
							// if it lies between 1 and 4; otherwise, or with no row, the code
							// stays 1.
							for (Iterator iterator = result2.iterator(); iterator.hasNext();)
							{
								Vector<Value> val2 = (Vector<Value>) iterator.next();
								if (!val2.get(0).equals(lngVal))
								{
									continue;
								}
								if ((Long) val2.get(1).getValue() > 0L
								    && (Long) val2.get(1).getValue() < 5L)
								{
									importePagado = (LongValue) val2.get(1);
								}
								break;
							}
							vec.add(importePagado);
							updateValues.add(vec);
						}
						//
						fieldVector = new Vector();
						// The row values go in as paid amount, status and code, matching fields
						// 14, 13 and 25 in this order.
						fieldVector.add(this.getField(14));
						fieldVector.add(this.getField(13));
						fieldVector.add(this.getField(25));
						sessionHelper.updateAll(this, batchIds, fieldVector, updateValues);
						//
						if (mainDialog != null)
						{
							for (Object record : batchIds)
							{
								mainDialog.reset();
							}
							if (mainDialog.isCancelled())
							{
								break;
							}
						}
						if (subDialog != null)
						{
							for (Object record : batchIds)
							{
								subDialog.resetSubProgress();
							}
							if (subDialog.isCancelled())
							{
								break;
							}
						}
					}
					break;
				// Case 3 sets field 16 for each invoice to whether section 136 has rows whose
				// field 18 points to it.
				case 3:
					for (int i = 0; i < ids.size(); i += 1000)
					{
						Vector batchIds = new Vector();
						for (int j = i; j < ids.size() && j < i + 1000; j++)
						{
							batchIds.add((LongValue) ids.get(j));
						}
						fieldVector = new Vector();
						fieldVector.add(new FilterNode(new FilterCondition(sessionHelper.sessionHelper.get(
						    136).getField(18)), batchIds));
						Vector outputVector = new Vector();
						outputVector.add(new FilterCondition(sessionHelper.sessionHelper
						    .get(136).getField(18)));
						// With no Cell2 given, each result row holds a field-18 id and an Integer
						// count. The flag is true only when that count is above zero.
						result = sessionHelper.queryByOperationFlag(sessionHelper.sessionHelper
						    .get(136), null, outputVector, fieldVector, false);
						//
						updateValues = new Vector();
						// Ids with no result row get false, so a previously set flag is cleared
						// when the matching rows are gone.
						for (Iterator iter = batchIds.iterator(); iter.hasNext();)
						{
							LongValue line = (LongValue) iter.next();
							//
							boolean contabilizado = false;
							for (Iterator iter2 = result.iterator(); iter2.hasNext();)
							{
								Vector<Value> element = (Vector<Value>) iter2.next();
								if (element.get(0).equals(line))
								{
									contabilizado = ((Integer) element.get(1).getValue()).intValue() > 0;
									break;
								}
							}
							updateSubValues = new Vector();
							updateSubValues.add(new BooleanValue(contabilizado));
							updateValues.add(updateSubValues);
						}
						fieldVector = new Vector();
						// The one-element rows in updateValues line up with batchIds, which
						// supplies the keys.
						fieldVector.add(this.getField(16));
						//
						sessionHelper.updateAll(this, batchIds, fieldVector, updateValues);
						//
						if (mainDialog != null)
						{
							for (Object record : batchIds)
							{
								mainDialog.reset();
							}
							if (mainDialog.isCancelled())
							{
								break;
							}
						}
						if (subDialog != null)
						{
							for (Object record : batchIds)
							{
								subDialog.resetSubProgress();
							}
							if (subDialog.isCancelled())
							{
								break;
							}
						}
					}
					break;
				// Listener values outside 0 to 3 change nothing.
				default:
					break;
			}
		}
		catch (Exception e)
		{
			// Any exception ends the remaining work and is only printed. Batches already written
			// stay written, and the caller is not told.
			e.printStackTrace();
		}
		sessionHelper.setVerbose(true);
	}
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static ExpenseInvoiceTable instance() {
		return getInstance();
	}
}
