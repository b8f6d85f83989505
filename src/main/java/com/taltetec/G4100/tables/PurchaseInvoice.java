/*
 * Defines a purchase invoice table on top of SalesDocument. The constructor passes the session and
 * the table name "facturasC" to the parent. defineFields appends nineteen fields after the
 * inherited ones, and addRelations links five other tables and registers two sources. After the
 * inherited refresh, refreshWith recomputes stored fields for the given invoice keys in batches of
 * at most 1000, with one or more session queries per batch and one session.updateAll write per
 * batch. Fields are addressed by position everywhere, so refreshWith and addRelations depend on
 * the order in which defineFields adds them.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Indices below 40 belong to fields defined in super.defineFields; this class appends 40 to 58 and
 * refers to every field by position, never by name.
 */
public class PurchaseInvoice extends SalesDocument {

	public PurchaseInvoice(DatabaseSession session) {
		super(session, "facturasC", Messages.get("facturasDeCompras"), 130L);
		// These assignments run after the parent constructor, so any value it set for image or
		// displayName is replaced here.
		image = "factura.png";
		displayName = Messages.get("facturaDeCompras");
		count = 4;
	}

	/**
	 * Looks up table 129 through the singleton session and casts it, so a different table type in
	 * that slot ends in a ClassCastException.
	 */
	public static PurchaseInvoice getInstance() {
		return (PurchaseInvoice)DatabaseSession.getInstance().sessionHelper.getTable(129);
	}

	@Override
	public void defineFields() {
		// lines and totals are assigned before super.defineFields() runs, so both are already set
		// while the inherited fields are defined.
		lines = (PurchaseDocumentLineTable)database.sessionHelper.getTable(128);
		totals = (AbstractVatBreakdownTable)database.sessionHelper.getTable(22);
		super.defineFields();
		// The LongValue 3 given here is the same code refreshWith assigns when an invoice's total
		// equals its paid amount.
		addItem(new ListField(this, "id_situacion_pago", Messages.format("situacionDe1", new String[]{Messages.get("pago")}), InvoicePaymentSituations.create(), new LongValue(3L)));
		// The money fields 41, 51 and 54 take their decimal places from decimales_precios_totales,
		// the same setting refreshWith reads, so stored and recomputed amounts share one scale.
		addItem(new DecimalField(this, "importe_pagado", Messages.get("importePagado"), (Integer)database.config.mapByName("decimales_precios_totales").getValue()));
		addItem(new ImageField(this, "fecha_prevista_pago", Messages.get("fechaPrevistaDePago"), new CalendarDate(false)));
		addItem(new ReferenceField(this, "contabilizada", Messages.get("contabilizado"), new BooleanValue(false)));
		addItem(new LookupField(this, "csv_sii", "CSV SII", 16));
		addItem(new CheckField(this, "fecha_presentacion_sii", Messages.get("fechaPresentacion") + " SII", new DateTime(false)));
		addItem(new ImageField(this, "fecha_gestion", Messages.get("fechaGestion"), new CalendarDate(true)));
		addItem(new ListField(this, "tipo_factura", Messages.format("tiposDe1", new String[]{Messages.get("factura")}), ReceivedInvoiceTypesSii.getInstance()));
		addItem(new ListField(this, "regimen_iva", Messages.get("regimenIVA") + " SII", ReceivedVatKeyTypesSii.getInstance()));
		addItem(new ImageField(this, "fecha_referencia", Messages.get("fechaReferencia"), new CalendarDate(false)));
		addItem(new ImageField(this, "fecha_operacion", Messages.get("fechaDeOperacion"), new CalendarDate(false)));
		addItem(new DecimalField(this, "importe_pendiente", Messages.get("importePendiente"), (Integer)database.config.mapByName("decimales_precios_totales").getValue()));
		// The LongValue 1 given here is also the value refreshWith falls back to when an invoice
		// has no payment row or its first one carries a code outside 1 to 4.
		addItem(new ListField(this, "seguimiento_pago", Messages.format("seguimiento1", new String[]{Messages.get("pago")}), CollectionPaymentSituations.create(), new LongValue(1L)));
		addItem(new ListField(this, "remgimen_iva_prov", Messages.get("regimenIVA"), VatRegimeTypes.getInstance(), new LongValue(1L)));
		addItem(new DecimalField(this, "iva_especial", Messages.get("IVAEspecial"), (Integer)database.config.mapByName("decimales_precios_totales").getValue()));
		addItem(new ListField(this, "centro_coste", Messages.get("centroDeCoste"), database.sessionHelper.getTable(164)));
		addItem(new ListField(this, "contrato", Messages.get("contrato"), database.sessionHelper.getTable(100)));
		addItem(new ReferenceField(this, "presentado_sii", Messages.format("presentadoEn1", new String[]{"SII"}), new BooleanValue(false)));
		addItem(new TextField(this, "descripcion_operacion", Messages.get("descripcionOperacion")));
		// indices 40 to 58 are the fields added above, in order
		getField(40).setLocked(true);
		// The locked fields 40, 41, 43, 51 and 52 are exactly the ones refreshWith writes, apart
		// from 42 (fecha_prevista_pago), which refreshWith also writes but which stays unlocked.
		getField(41).setLocked(true);
		getField(43).setLocked(true);
		getField(51).setLocked(true);
		getField(52).setLocked(true);
		getField(40).setSortable(false);
		getField(41).setSortable(false);
		getField(42).setSortable(false);
		getField(43).setSortable(false);
		getField(46).setSortable(false);
		getField(51).setSortable(false);
		getField(52).setSortable(false);
		// This is the only inherited field this method changes; every other index touched here is
		// 40 or above.
		getField(16).setDefaultValue(new LongValue(5L));
		getField(44).setSortable(false);
		getField(45).setSortable(false);
		getField(57).setSortable(false);
		// Field 54 (iva_especial) is the only field here that is given a uniqueness rule.
		getField(54).setLocked(true);
		getField(54).setUnique(true);
		getField(54).setSortable(false);
	}

	@Override
	public void addRelations() {
		super.addRelations();
		// Each FilterColumn pairs another table with one of its ListFields and a label: field 1 of
		// 206, field 0 of 210, 10 of 136, 0 of 379 and 0 of 391. refreshWith filters tables 210
		// and 136 by invoice keys through those same fields.
		addColumn(new FilterColumn(database.sessionHelper.getTable(206), (ListField)database.sessionHelper.getTable(206).getField(1), Messages.format("trazabilidad1", new String[]{Messages.get("entradas")})));
		addColumn(new FilterColumn(database.sessionHelper.getTable(210), (ListField)database.sessionHelper.getTable(210).getField(0), Messages.get("pagos")));
		addColumn(new FilterColumn(database.sessionHelper.getTable(136), (ListField)database.sessionHelper.getTable(136).getField(10), Messages.get("asientos")));
		addColumn(new FilterColumn(database.sessionHelper.getTable(379), (ListField)database.sessionHelper.getTable(379).getField(0), Messages.get("imagenes")));
		addColumn(new FilterColumn(database.sessionHelper.getTable(391), (ListField)database.sessionHelper.getTable(391).getField(0), Messages.get("recursos")));
		// The first source pairs fields 1 and 6, the same two fields that operation 1 of
		// refreshWith reads to derive fecha_prevista_pago.
		Vector condition = new Vector();
		condition.add(getField(1));
		condition.add(getField(6));
		addSource(this, new FilterCondition(primaryField()), 1, condition);
		// A fresh Vector is built rather than clearing the first one, so the list already passed
		// to addSource is left unchanged.
		condition = new Vector();
		condition.add(getField(53));
		addSource(this, new FilterCondition(primaryField()), 0, condition);
	}

	/**
	 * Runs the inherited refresh, then recomputes fields by operation, and passes type only to the
	 * parent. Operations other than 0 to 3 do nothing more. Any Exception is printed and ends the
	 * remaining batches, but batches already written keep their updates.
	 */
	@Override
	public void refreshWith(DatabaseSession session, Vector keys, int operation, int type, ProgressDialog progress, ProgressDialog subProgress) {
		super.refreshWith(session, keys, operation, type, progress, subProgress);
		session.setVerbose(false);
		try {
			switch (operation) {
				case 1:
					// recompute fecha_prevista_pago
					for (int i = 0; i < keys.size(); i += 1000){
						// keys are sliced into batches of up to 1000: with 2500 keys the batches
						// are 0–999, 1000–1999 and 2000–2499. An empty keys vector runs no query
						// and no update, and each element must be a LongValue or the cast fails.
						Vector batchKeys = new Vector();
						for (int j = i; j < keys.size() && j < i + 1000; j++){
							batchKeys.add((LongValue)keys.get(j));
						}
						// Selects field 1, field 5 of table 56 with a FilterList on field 6, and
						// the key, so the loop below reads each row as a CalendarDate, an IntValue
						// day count and the LongValue key.
						Vector filter = new Vector();
						filter.add(new FilterCondition(getField(1)));
						FilterList list = new FilterList();
						list.addCriterion((ListField)getField(6), true);
						filter.add(new FilterCondition(session.sessionHelper.getTable(56).getField(5), list));
						filter.add(new FilterCondition(primaryField()));
						Vector usedKeys = new Vector();
						usedKeys.add(new FilterNode(new FilterCondition(primaryField()), batchKeys));
						Vector result = session.queryFromStart((Section)this, filter, usedKeys);
						Vector data = new Vector();
						Vector updated = new Vector();
						for (Vector row : (Vector<Vector>)result){
							// The due date is the field 1 date moved by the day count: a date with
							// 30 gives the date 30 days later. If addDays returns null, a new
							// CalendarDate(false) is stored instead.
							CalendarDate dueDate = ((CalendarDate)row.elementAt(0)).addDays(((IntValue)row.elementAt(1)).getInteger().intValue());
							if (dueDate == null){
								dueDate = new CalendarDate(false);
							}
							Vector values = new Vector();
							values.add(dueDate);
							updated.add(values);
							// data holds the keys of the returned rows, parallel to updated, so
							// only invoices present in the query result are written.
							data.add((LongValue)row.get(2));
						}
						Vector fields = new Vector();
						fields.add(getField(42));
						session.updateAll(this, data, fields, updated);
						// progress gets one reset() call per key in the batch. A cancel is only
						// seen after the batch is written, and break leaves the batch loop, so
						// later batches are skipped while the current one stays saved.
						if (progress != null){
							for (LongValue key : (Vector<LongValue>)batchKeys){
								progress.reset();
							}
							if (progress.isCancelled()){
								break;
							}
						}
						// subProgress is only consulted when progress did not cancel, because that
						// cancel already left the loop.
						if (subProgress != null){
							for (LongValue key : (Vector<LongValue>)batchKeys){
								subProgress.resetSubProgress();
							}
							if (subProgress.isCancelled()){
								break;
							}
						}
					}
					break;
				case 0:
				case 2:
					// recompute importe_pagado, importe_pendiente, id_situacion_pago and seguimiento_pago from the payments,
					// also after the totals (0), so that an invoice is unpaid with its new total pending
					for (int i = 0; i < keys.size(); i += 1000){
						Vector batchKeys = new Vector();
						for (int j = i; j < keys.size() && j < i + 1000; j++){
							batchKeys.add((LongValue)keys.get(j));
						}
						// Queries table 210 for the batch's invoices with field 2 as the Cell2
						// output; the loop below reads each row as the invoice key from field 0
						// and a Long taken as the paid amount.
						Cell2 cell2 = new Cell2(4);
						cell2.leftOutput = new FilterCondition(session.sessionHelper.getTable(210).getField(2));
						Vector nodes = new Vector();
						nodes.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(210).getField(0)), batchKeys));
						Vector fields = new Vector();
						fields.add(new FilterCondition(session.sessionHelper.getTable(210).getField(0)));
						Vector paidTotals = session.queryByOperationFlag(session.sessionHelper.getTable(210), cell2, fields, nodes, false);
						// Reads field 21 of each invoice in the batch as its total, with the key
						// in column 0.
						Vector filter = new Vector();
						filter.add(new FilterCondition(primaryField()));
						filter.add(new FilterCondition(getField(21)));
						Vector usedKeys = new Vector();
						usedKeys.add(new FilterNode(new FilterCondition(primaryField()), batchKeys));
						Vector invoiceTotals = session.queryFromStart((Section)this, filter, usedKeys);
						// Reads the invoice key and field 8 of table 79, reached with a FilterList
						// on field 1 of table 210, for each matching row of 210, sorted ascending
						// by invoice key.
						Vector paymentFilter = new Vector();
						FilterList list = new FilterList();
						list.addCriterion((ListField)session.sessionHelper.getTable(210).getField(1), true);
						paymentFilter.add(new FilterCondition(session.sessionHelper.getTable(210).getField(0)));
						paymentFilter.add(new FilterCondition(session.sessionHelper.getTable(79).getField(8), list));
						Vector paymentKeys = new Vector();
						paymentKeys.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(210).getField(0)), batchKeys));
						Vector payments = session.querySorted(session.sessionHelper.getTable(210), paymentFilter, paymentKeys, 0, (FilterCondition)paymentFilter.firstElement(), SortOrder.ASCENDING, false);
						Vector updated = new Vector();
						for (LongValue key : (Vector<LongValue>)batchKeys){
							// An invoice with no row in paidTotals counts as paid 0; only the
							// first matching row is used.
							long paid = 0L;
							for (Vector row : (Vector<Vector>)paidTotals){
								if (((Value)row.get(0)).equals(key)){
									paid = (Long)((Value)row.get(1)).getValue();
									break;
								}
							}
							DecimalValue paidAmount = new DecimalValue(paid, (Integer)session.config.mapByName("decimales_precios_totales").getValue());
							Vector values = new Vector();
							values.add(paidAmount);
							// A missing total likewise counts as 0.
							long total = 0L;
							for (Vector row : (Vector<Vector>)invoiceTotals){
								if (((Value)row.get(0)).equals(key)){
									total = (Long)((Value)row.get(1)).getValue();
									break;
								}
							}
							// Pending is total minus paid at the configured scale: a total of
							// 12000 with 5000 paid leaves 7000, and an overpayment gives a
							// negative amount.
							values.add(FixedPointMath.toDecimal(total - paid, ((Integer)session.config.mapByName("decimales_precios_totales").getValue()).intValue()));
							// With a total of 12000, a paidUnits of 0 gives situation 1, 5000
							// gives 2, 12000 gives 3 and 15000 gives 4. With a total of 0 and
							// paidUnits 0, the first test fails on the zero total, so the result
							// is 3.
							long paidUnits = paidAmount.getLongValue();
							LongValue situation;
							if (paidUnits == 0L && total != 0L){
								situation = new LongValue(1L);
							}
							else if (total > paidUnits){
								situation = new LongValue(2L);
							}
							else if (total == paidUnits){
								situation = new LongValue(3L);
							}
							else {
								situation = new LongValue(4L);
							}
							values.add(situation);
							// tracking starts at 1 and takes the value of the invoice's first
							// payment row only when that value lies between 1 and 4: a 3 gives 3,
							// while a 0 or a 7 keeps 1. The scan stops at the first row for the
							// key whatever its value.
							LongValue tracking = new LongValue(1L);
							for (Vector row : (Vector<Vector>)payments){
								if (!((Value)row.get(0)).equals(key)){
									continue;
								}
								if ((Long)((Value)row.get(1)).getValue() > 0L && (Long)((Value)row.get(1)).getValue() < 5L){
									tracking = (LongValue)row.get(1);
								}
								break;
							}
							values.add(tracking);
							updated.add(values);
						}
						// This field order must match the order of values in each row: paid (41),
						// pending (51), situation (40) and tracking (52).
						Vector condition = new Vector();
						condition.add(getField(41));
						condition.add(getField(51));
						condition.add(getField(40));
						condition.add(getField(52));
						// Every batch key gets a row, so a key with no invoice or payments is
						// written with paid 0, pending 0 and situation 3.
						session.updateAll(this, batchKeys, condition, updated);
						if (progress != null){
							for (LongValue key : (Vector<LongValue>)batchKeys){
								progress.reset();
							}
							if (progress.isCancelled()){
								break;
							}
						}
						if (subProgress != null){
							for (LongValue key : (Vector<LongValue>)batchKeys){
								subProgress.resetSubProgress();
							}
							if (subProgress.isCancelled()){
								break;
							}
						}
					}
					break;
				case 3:
					// contabilizada is true when the invoice has accounting entries
					for (int i = 0; i < keys.size(); i += 1000){
						Vector batchKeys = new Vector();
						for (int j = i; j < keys.size() && j < i + 1000; j++){
							batchKeys.add((LongValue)keys.get(j));
						}
						// Queries table 136 by its field 10 for the batch's invoices, without a
						// Cell2; each row is read as the invoice key and an Integer in column 1.
						Vector nodes = new Vector();
						nodes.add(new FilterNode(new FilterCondition(session.sessionHelper.getTable(136).getField(10)), batchKeys));
						Vector fields = new Vector();
						fields.add(new FilterCondition(session.sessionHelper.getTable(136).getField(10)));
						Vector update = session.queryByOperationFlag(session.sessionHelper.getTable(136), null, fields, nodes, false);
						Vector data = new Vector();
						for (LongValue key : (Vector<LongValue>)batchKeys){
							// An invoice counts as posted when that Integer is above 0, so 2 gives
							// true. A key with no row, or with 0, gives false.
							boolean posted = false;
							for (Vector values : (Vector<Vector>)update){
								if (((Value)values.get(0)).equals(key)){
									posted = ((Integer)((Value)values.get(1)).getValue()).intValue() > 0;
									break;
								}
							}
							// Each key gets a one-element row in batchKeys order, matching the
							// single field 43 written below.
							data.add(new Vector());
							((Vector)data.lastElement()).add(new BooleanValue(posted));
						}
						Vector condition = new Vector();
						condition.add(getField(43));
						session.updateAll(this, batchKeys, condition, data);
						if (progress != null){
							for (LongValue key : (Vector<LongValue>)batchKeys){
								progress.reset();
							}
							if (progress.isCancelled()){
								break;
							}
						}
						if (subProgress != null){
							for (LongValue key : (Vector<LongValue>)batchKeys){
								subProgress.resetSubProgress();
							}
							if (subProgress.isCancelled()){
								break;
							}
						}
					}
					break;
				default:
					break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// This runs after a caught Exception too, so verbose output is restored after a failed
		// batch.
		session.setVerbose(true);
	}

	/** The key field, under the name this table's refresh code uses for it. */
	public IdField primaryField() {
		// Returns getHelper() unchanged. refreshWith uses it both as a selected column and as the
		// column that the batch keys filter on.
		return getHelper();
	}
}
