/*
 * Defines the payments table: its columns in a fixed index order, the related tables it is
 * filtered and refreshed through, and the batch jobs that recompute its derived columns.
 * defineFields fixes the positions that the other methods reach by number, such as 6 for importe,
 * 16 for contabilizado and 19 for importe_restante. addRelations registers refresh sources tagged
 * 0, 1, 100 and 101, the same numbers refreshWith switches on. refreshWith works through the given
 * keys in slices of 1000. For each slice it queries the linked tables and either writes a computed
 * column back with updateAll or passes the linked rows' keys on to other tables' refresh.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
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
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * addRelations and refreshWith fetch fields by index and cast some of them, so they depend on the
 * order in which defineFields adds them.
 */
public class PaymentTable extends BaseTable {

    /**
     * The table name "pagos", its localized title and the remaining arguments go straight to the
     * base table; the fields set after it adjust the base table's defaults for this table.
     */
    public PaymentTable(DatabaseSession sn) {
        super(sn, "pagos", Messages.get("pagos"), true, 80L);
        image = "pagos.png";
        popupListeners = true;
        refreshListeners = 2;
        displayName = Messages.get("pago");
    }

    /**
     * Looks the table up by registry number 79 in the current session's helper; the cast throws
     * ClassCastException if that slot holds another table type.
     */
    public static PaymentTable getInstance() {
        return (PaymentTable) DatabaseSession.getInstance().sessionHelper.getTable(79);
    }

    @Override
    public void defineFields() {
        // Each addField call takes the next index, from 0 (id_serie) to 20 (fecha_creacion), and
        // every getField number in this class refers to that order.
        addField(new ListField(this, "id_serie", Messages.get("serie"), Tables.registry.getTable(88)));
        addField(new ListField(this, "id_persona", Messages.get("persona"), Tables.registry.getTable(57)));
        addField(new ImageField(this, "fecha", Messages.get("fecha"), new CalendarDate(true)));
        addField(new ImageField(this, "fecha_documento", Messages.get("fechaDocumento"), new CalendarDate(false)));
        addField(new ImageField(this, "fecha_vencimiento", Messages.get("fechaVencimiento"), new CalendarDate(false)));
        addField(new ImageField(this, "fecha_gestion", Messages.get("fechaGestion"), new CalendarDate(false)));
        // The decimal count comes from the decimales_precios_totales setting; refreshWith reads a
        // setting of the same name when it builds values for importe_restante, so the two amount
        // columns use one scale.
        addField(new DecimalField(this, "importe", Messages.get("importe"), ((IntValue) Tables.settings.getSetting("decimales_precios_totales")).getInteger()));
        addField(new ListField(this, "id_medio_pago", Messages.get("medioDePago"), Tables.registry.getTable(55)));
        addField(new ListField(this, "id_situacion", Messages.get("situacion"), CollectionPaymentSituations.create()));
        addField(new ListField(this, "id_agente", Messages.get("agente"), Tables.registry.getTable(67)));
        addField(new LookupField(this, "concepto", Messages.get("concepto"), 80));
        addField(new ListField(this, "id_remesa", Messages.get("remesa"), Tables.registry.getTable(80)));
        addField(new LookupField(this, "domiciliacion", Messages.get("domiciliacion"), 34, 2));
        addField(new LookupField(this, "domiciliacion_bic", Messages.get("codigoBIC"), 11));
        addField(new TextField(this, "comentario", Messages.get("comentario")));
        addField(new ListField(this, "id_caja", Messages.get("caja"), Tables.registry.getTable(110)));
        addField(new ReferenceField(this, "contabilizado", Messages.get("contabilizado"), new BooleanValue(false)));
        addField(new ListField(this, "id_banco", Messages.get("banco"), Tables.registry.getTable(103)));
        addField(new ListField(this, "id_producto_financiero", Messages.get("productoFinanciero"), Tables.registry.getTable(78)));
        // importe_restante is index 19; refreshWith fills it by subtracting raw long amounts from
        // importe, so it shares importe's decimal setting.
        addField(new DecimalField(this, "importe_restante", Messages.get("importeRestante"), ((IntValue) Tables.settings.getSetting("decimales_precios_totales")).getInteger()));
        addField(new CheckField(this, "fecha_creacion", Messages.get("fechaDeCreacion"), new DateTime(true)));
        // Index 10 is the concepto field.
        selectedIndex = 10;
        // In addField order, 0 is id_serie, 1 is id_persona, 2 is fecha, 6 is importe and 10 is
        // concepto.
        getField(0).setReadOnly(true);
        getField(1).setReadOnly(true);
        getField(2).setReadOnly(true);
        getField(6).setReadOnly(true);
        getField(10).setReadOnly(true);
        // 20 is fecha_creacion, 19 is importe_restante and 16 is contabilizado; 19 and 16 are
        // locked here and written only by refreshWith tasks 1 and 0.
        getField(20).setLocked(true);
        getField(20).setSortable(false);
        getField(6).setUnique(true);
        getField(19).setUnique(true);
        getField(19).setLocked(true);
        getField(19).setSortable(false);
        getField(16).setLocked(true);
        getField(16).setSortable(false);
        getField(11).setSortable(false);
        getField(2).setSortable(false);
        getField(1).setVisible(true);
        ((DecimalField) getField(6)).setGrouped(true);
        getField(2).setCalculated(true);
        fields.add(Tables.settings.getDefaultValue("serie_pagos_defecto"));
        fields.add(Tables.settings.getDefaultValue("serie_de_cv_por_defecto"));
    }

    @Override
    public void addRelations() {
        // Each of these columns links a table through its field 1, the same field refreshWith
        // filters by payment key, so field 1 of tables 207, 208, 209, 210, 245, 299 and 387 refers
        // to the payment a row belongs to.
        addFilterColumn(new FilterColumn(Tables.registry.getTable(207), (ListField) Tables.registry.getTable(207).getField(1), Messages.get("presupuestosDeCompras")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(208), (ListField) Tables.registry.getTable(208).getField(1), Messages.get("pedidosAProveedor")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(209), (ListField) Tables.registry.getTable(209).getField(1), Messages.get("entradas")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(210), (ListField) Tables.registry.getTable(210).getField(1), Messages.get("facturasDeCompras")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(245), (ListField) Tables.registry.getTable(245).getField(1), Messages.get("gastos")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(299), (ListField) Tables.registry.getTable(299).getField(1), Messages.get("gastosLaborales")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(387), (ListField) Tables.registry.getTable(387).getField(1), Messages.get("gastosFinancieros")));
        // Table 136 is linked through its field 11 instead, the field that refresh task 0 counts
        // rows on; this column and the next pass false where the others pass a label.
        addFilterColumn(new FilterColumn(Tables.registry.getTable(136), (ListField) Tables.registry.getTable(136).getField(11), false));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(145), (ListField) Tables.registry.getTable(145).getField(1), false));
        // Source for task 0: rows of table 80 reached through id_remesa (field 11), listing
        // importe and id_remesa as the fields involved.
        Vector fl = new Vector();
        fl.add(getField(6));
        fl.add(getField(11));
        // The number passed matches a case in refreshWith: 0 here, then 1, 100 and 101 below.
        addSource(Tables.registry.getTable(80), new FilterCondition(getField(11)), 0, fl);
        // A fresh vector leaves the list already passed for task 0 unchanged.
        fl = new Vector();
        fl.add(getField(6));
        // Tasks 1 and 100 are sources on this table itself, matched by its own key, and both
        // receive the same one-field list holding importe.
        addSource(this, new FilterCondition(getSelfField()), 1, fl);
        addSource(this, new FilterCondition(getSelfField()), 100, fl);
        // A new list again, so adding field 8 does not alter the list already handed to tasks 1
        // and 100.
        fl = new Vector();
        // Task 101 is tied to field 8, id_situacion.
        fl.add(getField(8));
        addSource(this, new FilterCondition(getSelfField()), 101, fl);
        // The base class relations are added after this table's own.
        super.addRelations();
    }

    @Override
    public void refreshWith(DatabaseSession sn, Vector keys, int task, int subtask, ProgressDialog programProgress, ProgressDialog subtaskProgress) {
        // Verbose output stays off for the whole run. The call that turns it back on sits after
        // the catch, so it runs even when an Exception ends the work early.
        sn.setVerbose(false);
        try {
            //Procesa las claves en paquetes de 1000
            switch(task) {
                case 0: //contabilizado: el pago aparece en alguna fila de la tabla 136
                    // Slices keep each key-list filter to at most 1000 keys; with 2500 keys, j
                    // takes 0, 1000 and 2000, and the last slice holds 500.
                    final int LIMIT = 1000;
                    for(int j = 0; j < keys.size(); j += LIMIT) {
                        Vector keysSublist = new Vector();
                        for(int i = j; i < keys.size() && i < j + LIMIT; i++) keysSublist.add((LongValue) keys.get(i));
                        Vector clauses = new Vector();
                        // Filters table 136 on its field 11 against the slice and selects that
                        // field as the output column; each result row is read as a key at index 0
                        // and an Integer count at index 1.
                        clauses.add(new FilterNode(new FilterCondition(sn.sessionHelper.getTable(136).getField(11)), keysSublist));
                        Vector columns = new Vector();
                        columns.add(new FilterCondition(sn.sessionHelper.getTable(136).getField(11)));
                        Vector result = sn.queryByOperationFlag(sn.sessionHelper.getTable(136), null, columns, clauses, false);
                        Vector resultI = new Vector();
                        // resultI gets one single-value row per key, in the same order as
                        // keysSublist, matching how the two lists are passed together to
                        // updateAll.
                        for(Iterator i = keysSublist.iterator(); i.hasNext();) {
                            LongValue key = (LongValue) i.next();
                            // A key with no result row stays false, and a count of 0 is also
                            // false, so contabilizado becomes true only when table 136 has at
                            // least one row for the payment.
                            boolean add = false;
                            for(Iterator i2 = result.iterator(); i2.hasNext();) {
                                Vector v = (Vector) i2.next();
                                if(((Value)v.get(0)).equals(key)) {
                                    add = ((Integer)((Value)v.get(1)).getValue()).intValue() > 0;
                                    break;
                                }
                            }
                            resultI.add(new Vector());
                            ((Vector) resultI.lastElement()).add(new BooleanValue(add));
                        }
                        Vector fields = new Vector();
                        // Field 16 is contabilizado.
                        fields.add(getField(16));
                        sn.updateAll(this, keysSublist, fields, resultI);
                        // reset is called once for every key in the slice. The break inside leaves
                        // the slice loop, not the switch, and the case's own break then ends the
                        // task.
                        if(programProgress != null) {
                            for(Iterator i = keysSublist.iterator(); i.hasNext();) {
                                i.next();
                                programProgress.reset();
                            }
                            if(programProgress.isCancelled()) break;
                        }
                        // Same per-key call and cancel check for the subtask dialog; either dialog
                        // alone can stop the loop.
                        if(subtaskProgress != null) {
                            for(Iterator i = keysSublist.iterator(); i.hasNext();) {
                                i.next();
                                subtaskProgress.resetSubProgress();
                            }
                            if(subtaskProgress.isCancelled()) break;
                        }
                    }
                    break;
                // Builds, per payment, the amount already covered by linked documents in tables
                // 210, 245, 299 and 387. Payments with none of those fall back to a row count in
                // 209, 208 or 207. The result is subtracted from importe and written to
                // importe_restante.
                case 1: //importe restante: importe del pago menos lo cubierto por los documentos asociados
                    // Decimal count for the zero and difference values written back, read here
                    // from the session config.
                    int decs = (Integer) sn.config.getSetting("decimales_precios_totales").getValue();
                    final int LIMIT2 = 1000;
                    for(int j = 0; j < keys.size(); j += LIMIT2) {
                        Vector keysSublist = new Vector();
                        // payments maps a payment key (as long) to its covered amount; a key stays
                        // absent when no linked table supplies an amount for it.
                        HashMap payments = new HashMap();
                        for(int i = j; i < keys.size() && i < j + LIMIT2; i++) {
                            keysSublist.add((LongValue) keys.get(i));
                        }
                        // The operation targets field 2 of table 210, and the query selects field
                        // 1 as its column; each result row is read as a payment key at index 0 and
                        // a DecimalValue amount at index 1.
                        Cell2 operation = new Cell2(4);
                        operation.leftOutput = new FilterCondition(sn.sessionHelper.getTable(210).getField(2));
                        Vector clauses = new Vector();
                        clauses.add(new FilterNode(new FilterCondition(sn.sessionHelper.getTable(210).getField(1)), keysSublist));
                        Vector columns = new Vector();
                        columns.add(new FilterCondition(sn.sessionHelper.getTable(210).getField(1)));
                        Vector rowsCC = sn.queryByOperationFlag(sn.sessionHelper.getTable(210), operation, columns, clauses, false);
                        // Table 210 comes first, so its row value is stored as it is; the three
                        // later tables add onto that entry. The break keeps only the first
                        // matching row for each key.
                        for(int i = 0; i < keysSublist.size(); i++) {
                            for(Iterator i2 = rowsCC.iterator(); i2.hasNext();) {
                                Vector v = (Vector) i2.next();
                                if(((Value)v.get(0)).equals(keysSublist.get(i))) {
                                    payments.put(((LongValue)keysSublist.get(i)).getLong(), (Value) v.get(1));
                                    break;
                                }
                            }
                        }
                        // Table 245 is queried the same way. computeIfAbsent gives a key that
                        // table 210 did not supply a zero DecimalValue with decs decimals, and the
                        // row amount is then added to that entry.
                        operation = new Cell2(4);
                        operation.leftOutput = new FilterCondition(sn.sessionHelper.getTable(245).getField(2));
                        clauses = new Vector();
                        clauses.add(new FilterNode(new FilterCondition(sn.sessionHelper.getTable(245).getField(1)), keysSublist));
                        columns = new Vector();
                        columns.add(new FilterCondition(sn.sessionHelper.getTable(245).getField(1)));
                        rowsCC = sn.queryByOperationFlag(sn.sessionHelper.getTable(245), operation, columns, clauses, false);
                        for(int i = 0; i < keysSublist.size(); i++) {
                            for(Iterator i2 = rowsCC.iterator(); i2.hasNext();) {
                                Vector v = (Vector) i2.next();
                                if(((Value)v.get(0)).equals(keysSublist.get(i))) {
                                    ((DecimalValue) payments.computeIfAbsent(((LongValue)keysSublist.get(i)).getLong(), k -> new DecimalValue(0L, decs))).add((DecimalValue) v.get(1));
                                    break;
                                }
                            }
                        }
                        // Same query and accumulation for table 299.
                        operation = new Cell2(4);
                        operation.leftOutput = new FilterCondition(sn.sessionHelper.getTable(299).getField(2));
                        clauses = new Vector();
                        clauses.add(new FilterNode(new FilterCondition(sn.sessionHelper.getTable(299).getField(1)), keysSublist));
                        columns = new Vector();
                        columns.add(new FilterCondition(sn.sessionHelper.getTable(299).getField(1)));
                        rowsCC = sn.queryByOperationFlag(sn.sessionHelper.getTable(299), operation, columns, clauses, false);
                        for(int i = 0; i < keysSublist.size(); i++) {
                            for(Iterator i2 = rowsCC.iterator(); i2.hasNext();) {
                                Vector v = (Vector) i2.next();
                                if(((Value)v.get(0)).equals(keysSublist.get(i))) {
                                    ((DecimalValue) payments.computeIfAbsent(((LongValue)keysSublist.get(i)).getLong(), k -> new DecimalValue(0L, decs))).add((DecimalValue) v.get(1));
                                    break;
                                }
                            }
                        }
                        // Same query and accumulation for table 387, the last of the amount
                        // tables.
                        operation = new Cell2(4);
                        operation.leftOutput = new FilterCondition(sn.sessionHelper.getTable(387).getField(2));
                        clauses = new Vector();
                        clauses.add(new FilterNode(new FilterCondition(sn.sessionHelper.getTable(387).getField(1)), keysSublist));
                        columns = new Vector();
                        columns.add(new FilterCondition(sn.sessionHelper.getTable(387).getField(1)));
                        rowsCC = sn.queryByOperationFlag(sn.sessionHelper.getTable(387), operation, columns, clauses, false);
                        for(int i = 0; i < keysSublist.size(); i++) {
                            for(Iterator i2 = rowsCC.iterator(); i2.hasNext();) {
                                Vector v = (Vector) i2.next();
                                if(((Value)v.get(0)).equals(keysSublist.get(i))) {
                                    ((DecimalValue) payments.computeIfAbsent(((LongValue)keysSublist.get(i)).getLong(), k -> new DecimalValue(0L, decs))).add((DecimalValue) v.get(1));
                                    break;
                                }
                            }
                        }
                        // cashPurchases maps each payment key in the slice to its own importe
                        // (field 6) read from this table. A key missing here is written as zero at
                        // the end, whatever payments holds for it.
                        HashMap cashPurchases = new HashMap();
                        clauses = new Vector();
                        clauses.add(new FilterCondition(getSelfField()));
                        clauses.add(new FilterCondition(getField(6)));
                        Vector where = new Vector();
                        where.add(new FilterNode(new FilterCondition(getSelfField()), keysSublist));
                        rowsCC = sn.queryOrderedFull(this, clauses, where, 0, null, null, false);
                        for(Iterator i = rowsCC.iterator(); i.hasNext();) {
                            Vector v = (Vector) i.next();
                            cashPurchases.put((Long)((Value)v.get(0)).getValue(), (Value)v.get(1));
                        }
                        // Keys still without a covered amount are checked against table 209, then
                        // 208, then 207. Each step queries only keys that are still absent, so the
                        // first of these tables with a positive count for a key decides its value.
                        Vector keysNext = new Vector();
                        for(Iterator i = keysSublist.iterator(); i.hasNext();) {
                            Object key = i.next();
                            if(!payments.containsKey(((LongValue)key).getLong())) keysNext.add((LongValue) key);
                        }
                        if(!keysNext.isEmpty()) {
                            Section t = sn.sessionHelper.getTable(209);
                            clauses = new Vector();
                            clauses.add(new FilterNode(new FilterCondition(t.getField(1)), keysNext));
                            where = new Vector();
                            where.add(new FilterCondition(t.getField(1)));
                            // In this call the selected column is the third argument and the key
                            // filter the fourth; each row is read as a key at index 0 and an
                            // Integer count at index 1.
                            rowsCC = sn.queryByOperation(t, (Cell2) null, where, clauses);
                            for(Iterator i = rowsCC.iterator(); i.hasNext();) {
                                Vector v = (Vector) i.next();
                                // A positive count stores the payment's own importe as its covered
                                // amount, which makes its importe_restante zero; a count of 0
                                // leaves the key for the next table.
                                if(((Integer)((Value)v.get(1)).getValue()).intValue() > 0) payments.put((Long)((Value)v.get(0)).getValue(), (Value)cashPurchases.get(((Value)v.get(0)).getValue()));
                            }
                        }
                        // Recollects the keys still absent after table 209 before table 208 is
                        // tried.
                        keysNext = new Vector();
                        for(Iterator i = keysSublist.iterator(); i.hasNext();) {
                            Object key = i.next();
                            if(!payments.containsKey(((LongValue)key).getLong())) keysNext.add((LongValue) key);                        }
                        if(!keysNext.isEmpty()) {
                            // Table 208 is checked with the same count rule.
                            Section t = sn.sessionHelper.getTable(208);
                            clauses = new Vector();
                            clauses.add(new FilterNode(new FilterCondition(t.getField(1)), keysNext));
                            where = new Vector();
                            where.add(new FilterCondition(t.getField(1)));
                            rowsCC = sn.queryByOperation(t, (Cell2) null, where, clauses);
                            for(Iterator i = rowsCC.iterator(); i.hasNext();) {
                                Vector v = (Vector) i.next();
                                if(((Integer)((Value)v.get(1)).getValue()).intValue() > 0) payments.put((Long)((Value)v.get(0)).getValue(), (Value)cashPurchases.get(((Value)v.get(0)).getValue()));
                            }
                        }
                        // Recollects the keys still absent after table 208 before table 207 is
                        // tried.
                        keysNext = new Vector();
                        for(Iterator i = keysSublist.iterator(); i.hasNext();) {
                            Object key = i.next();
                            if(!payments.containsKey(((LongValue)key).getLong())) keysNext.add((LongValue) key);
                        }
                        if(!keysNext.isEmpty()) {
                            // Table 207 is the last fallback; keys it does not match keep importe
                            // as their remaining amount.
                            Section t = sn.sessionHelper.getTable(207);
                            clauses = new Vector();
                            clauses.add(new FilterNode(new FilterCondition(t.getField(1)), keysNext));
                            where = new Vector();
                            where.add(new FilterCondition(t.getField(1)));
                            rowsCC = sn.queryByOperation(t, (Cell2) null, where, clauses);
                            for(Iterator i = rowsCC.iterator(); i.hasNext();) {
                                Vector v = (Vector) i.next();
                                if(((Integer)((Value)v.get(1)).getValue()).intValue() > 0) payments.put((Long)((Value)v.get(0)).getValue(), (Value)cashPurchases.get(((Value)v.get(0)).getValue()));
                            }
                        }
                        // Q holds one single-value row per key, in slice order. It is importe
                        // minus the covered amount when both are known, importe alone when nothing
                        // covers the payment, and a zero with decs decimals when the payment row
                        // was not read. For example, raw importe 5000 and raw covered 3000 give
                        // fromMicros(2000, decs), and a key matched through table 209 gives
                        // fromMicros(0, decs).
                        Vector Q = new Vector();
                        for(Iterator i = keysSublist.iterator(); i.hasNext();) {
                            Q.add(new Vector());
                            LongValue key = (LongValue) i.next();
                            if(cashPurchases.containsKey(key.getLong())) {
                                if(payments.containsKey(key.getLong())) ((Vector) Q.lastElement()).add(FixedPointMath.fromMicros(((Long)((Value)cashPurchases.get(key.getLong())).getValue()) - ((Long)((Value)payments.get(key.getLong())).getValue()), decs));
                                else ((Vector) Q.lastElement()).add((Value)cashPurchases.get(key.getLong()));
                            } else {
                                ((Vector) Q.lastElement()).add(new DecimalValue(0L, decs));
                            }
                        }
                        Vector fields = new Vector();
                        // Field 19 is importe_restante.
                        fields.add(getField(19));
                        sn.updateAll(this, keysSublist, fields, Q);
                        // Same per-key progress calls and cancel checks as task 0, ending the
                        // slice loop.
                        if(programProgress != null) {
                            for(Iterator i = keysSublist.iterator(); i.hasNext();) {
                                i.next();
                                programProgress.reset();
                            }
                            if(programProgress.isCancelled()) break;
                        }
                        if(subtaskProgress != null) {
                            for(Iterator i = keysSublist.iterator(); i.hasNext();) {
                                i.next();
                                subtaskProgress.resetSubProgress();
                            }
                            if(subtaskProgress.isCancelled()) break;
                        }
                    }
                    break;
                case 100:
                    // Any subtask other than 3 leaves case 100 without doing anything.
                    if(subtask == 3) {
                        final int LIMIT3 = 1000;
                        for(int j = 0; j < keys.size(); j += LIMIT3) {
                            Vector keysSubList = new Vector();
                            for(int i = j; i < keys.size() && i < j + LIMIT3; i++) {
                                keysSubList.add((LongValue) keys.get(i));
                            }
                            // For each slice, the keys (field 0) of rows in table 207 whose field
                            // 1 is a payment in the slice are collected and passed on for refresh.
                            Section t = sn.sessionHelper.getTable(207);
                            Vector fields = new Vector();
                            fields.add(new FilterCondition(t.getField(0)));
                            Vector where = new Vector();
                            where.add(new FilterNode(new FilterCondition(t.getField(1)), keysSubList));
                            Vector result = sn.queryOrdered(t, fields, where, 0, null, null, false);
                            Vector keysFC = new Vector();
                            for(Iterator i = result.iterator(); i.hasNext();) {
                                Vector v = (Vector) i.next();
                                keysFC.add((LongValue) v.firstElement());
                            }
                            // Table 123 is refreshed with those keys and arguments 3 and 3, even
                            // when the list is empty because no row matched.
                            sn.sessionHelper.getTable(123).refresh(sn, keysFC, 3, 3);
                            // Same lookup on table 208; its row keys feed the refresh of table
                            // 125.
                            t = sn.sessionHelper.getTable(208);
                            fields = new Vector();
                            fields.add(new FilterCondition(t.getField(0)));
                            where = new Vector();
                            where.add(new FilterNode(new FilterCondition(t.getField(1)), keysSubList));
                            result = sn.queryOrdered(t, fields, where, 0, null, null, false);
                            keysFC = new Vector();
                            for(Iterator i = result.iterator(); i.hasNext();) {
                                Vector v = (Vector) i.next();
                                keysFC.add((LongValue) v.firstElement());
                            }
                            sn.sessionHelper.getTable(125).refresh(sn, keysFC, 3, 3);
                            // Same lookup on table 209; its row keys feed the refresh of table
                            // 127.
                            t = sn.sessionHelper.getTable(209);
                            fields = new Vector();
                            fields.add(new FilterCondition(t.getField(0)));
                            where = new Vector();
                            where.add(new FilterNode(new FilterCondition(t.getField(1)), keysSubList));
                            result = sn.queryOrdered(t, fields, where, 0, null, null, false);
                            keysFC = new Vector();
                            for(Iterator i = result.iterator(); i.hasNext();) {
                                Vector v = (Vector) i.next();
                                keysFC.add((LongValue) v.firstElement());
                            }
                            sn.sessionHelper.getTable(127).refresh(sn, keysFC, 3, 3);
                            // Cancelling either dialog ends the slice loop after all three
                            // refreshes for the current slice.
                            if(programProgress != null) {
                                for(Iterator i = keysSubList.iterator(); i.hasNext();) {
                                    i.next();
                                    programProgress.reset();
                                }
                                if(programProgress.isCancelled()) break;
                            }
                            if(subtaskProgress != null) {
                                for(Iterator i = keysSubList.iterator(); i.hasNext();) {
                                    i.next();
                                    subtaskProgress.resetSubProgress();
                                }
                                if(subtaskProgress.isCancelled()) break;
                            }
                        }
                    }
                    break;
                case 101:
                    final int LIMIT4 = 1000;
                    // Works like case 100 without any subtask check: rows of 210, 245, 299 and 387
                    // linked through field 1 are refreshed in tables 129, 184, 295 and 340, each
                    // with arguments 2 and 3.
                    for(int j = 0; j < keys.size(); j += LIMIT4) {
                        Vector keysSubList = new Vector();
                        for(int i = j; i < keys.size() && i < j + LIMIT4; i++) {
                            keysSubList.add((LongValue) keys.get(i));
                        }
                        // Collects the keys of table 210 rows belonging to payments in the slice.
                        Section t = sn.sessionHelper.getTable(210);
                        Vector fields = new Vector();
                        fields.add(new FilterCondition(t.getField(0)));
                        Vector where = new Vector();
                        where.add(new FilterNode(new FilterCondition(t.getField(1)), keysSubList));
                        Vector result = sn.queryOrdered(t, fields, where, 0, null, null, false);
                        Vector keysFC = new Vector();
                        for(Iterator i = result.iterator(); i.hasNext();) {
                            Vector v = (Vector) i.next();
                            keysFC.add((LongValue) v.firstElement());
                        }
                        sn.sessionHelper.getTable(129).refresh(sn, keysFC, 2, 3);
                        // Table 245 rows feed the refresh of table 184.
                        t = sn.sessionHelper.getTable(245);
                        fields = new Vector();
                        fields.add(new FilterCondition(t.getField(0)));
                        where = new Vector();
                        where.add(new FilterNode(new FilterCondition(t.getField(1)), keysSubList));
                        result = sn.queryOrdered(t, fields, where, 0, null, null, false);
                        keysFC = new Vector();
                        for(Iterator i = result.iterator(); i.hasNext();) {
                            Vector v = (Vector) i.next();
                            keysFC.add((LongValue) v.firstElement());
                        }
                        sn.sessionHelper.getTable(184).refresh(sn, keysFC, 2, 3);
                        // Table 299 rows feed the refresh of table 295.
                        t = sn.sessionHelper.getTable(299);
                        fields = new Vector();
                        fields.add(new FilterCondition(t.getField(0)));
                        where = new Vector();
                        where.add(new FilterNode(new FilterCondition(t.getField(1)), keysSubList));
                        result = sn.queryOrdered(t, fields, where, 0, null, null, false);
                        keysFC = new Vector();
                        for(Iterator i = result.iterator(); i.hasNext();) {
                            Vector v = (Vector) i.next();
                            keysFC.add((LongValue) v.firstElement());
                        }
                        sn.sessionHelper.getTable(295).refresh(sn, keysFC, 2, 3);
                        // Table 387 rows feed the refresh of table 340.
                        t = sn.sessionHelper.getTable(387);
                        fields = new Vector();
                        fields.add(new FilterCondition(t.getField(0)));
                        where = new Vector();
                        where.add(new FilterNode(new FilterCondition(t.getField(1)), keysSubList));
                        result = sn.queryOrdered(t, fields, where, 0, null, null, false);
                        keysFC = new Vector();
                        for(Iterator i = result.iterator(); i.hasNext();) {
                            Vector v = (Vector) i.next();
                            keysFC.add((LongValue) v.firstElement());
                        }
                        sn.sessionHelper.getTable(340).refresh(sn, keysFC, 2, 3);
                        // Cancelling either dialog ends the slice loop after all four refreshes
                        // for the current slice.
                        if(programProgress != null) {
                            for(Iterator i = keysSubList.iterator(); i.hasNext();) {
                                i.next();
                                programProgress.reset();
                            }
                            if(programProgress.isCancelled()) break;
                        }
                        if(subtaskProgress != null) {
                            for(Iterator i = keysSubList.iterator(); i.hasNext();) {
                                i.next();
                                subtaskProgress.resetSubProgress();
                            }
                            if(subtaskProgress.isCancelled()) break;
                        }
                    }
                    break;

            }
        } catch(Exception e) {
            // The exception is only printed; the caller gets no exception, and any slices left in
            // the current task are skipped.
            e.printStackTrace();
        }

        // Restores verbose output whether the switch finished normally or through the catch.
        sn.setVerbose(true);
    }

    /** The key field, under the name this table's refresh sources use for it. */
    public IdField getSelfField() {
        // Used wherever this table is matched by its own key, as in the self sources of
        // addRelations and the importe lookup of task 1.
        return getHelper();
    }
}
