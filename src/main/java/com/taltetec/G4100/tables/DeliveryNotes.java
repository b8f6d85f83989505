/*
 * Defines the delivery-note table and keeps two of its derived columns current. It adds
 * traceability-state, amount-paid, vehicle, gross-weight and contract fields to the inherited
 * sales-document fields, and links several other tables as filter columns. refreshWith is where
 * the upkeep happens: its sourceID picks the work, and 100 and 101 are the IDs addRelations
 * registers with addSource. Each branch takes the incoming record codes in blocks of 1000. It
 * queries the line table or the payment table, then either writes results back here with updateAll
 * or hands codes to table 64's refresh. defineFields must have set lines before refreshWith runs.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.field.IdField;
import java.util.Iterator;
import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

public class DeliveryNotes extends SalesDocument {
    public DeliveryNotes(DatabaseSession session) {
        super(session, "albaranesC", Messages.get("entradas"), 128L);
        image = "albaran.png";
        displayName = Messages.get("entrada");
        count = 3;
    }

    /**
     * Returns the session-wide instance held at 127 in the session's table registry, so callers
     * share the fields and relations set up on it; the cast throws if that entry is another class.
     */
    public static DeliveryNotes getInstance() {
        return (DeliveryNotes) DatabaseSession.getInstance().sessionHelper.getTable(127);
    }

    @Override
    public void defineFields() {
        // lines and totals are taken from the registry before super.defineFields() runs, so they
        // are already set for the inherited definitions and for refreshWith, which queries lines
        // in its 1, 100 and 101 branches.
        lines = (PurchaseDocumentLineTable) Tables.registry.getTable(126);
        totals = (AbstractVatBreakdownTable) Tables.registry.getTable(21);

        super.defineFields();

        // The default of 1 is the same state refreshWith's source-1 branch writes for a document
        // with no marked line.
        addField(new ListField(this, "id_situacion_trazabilidad",
                Messages.format("situacionDe1", new String[] { Messages.get("trazabilidad") }), TraceabilityStatusFilter
                        .getInstance(), new LongValue(1L)));
        // Precision comes from the decimales_precios_totales setting; refreshWith's payment branch
        // builds its values with the same setting.
        addField(new DecimalField(this, "importe_pagado", Messages.get("importePagado"), ((Integer) Tables.config
                .mapByName("decimales_precios_totales").getValue()).intValue()));
        addField(new ListField(this, "vehiculo", Messages.get("vehiculo"), Tables.registry.getTable(290)));
        addField(new DecimalField(this, "peso_bruto", Messages.get("pesoBruto"), ((Integer) Tables.config
                .mapByName("peso_articulos_decimales").getValue()).intValue()));
        addField(new ListField(this, "vehiculo2", Messages.get("vehiculo") + " 2", Tables.registry
                .getTable(290)));
        addField(new ListField(this, "contrato", Messages.get("contrato"), Tables.registry.getTable(100)));
        getField(16).setDefaultValue(new LongValue(5L));
        // Indices count the inherited fields too; 40 and 41 are the columns refreshWith writes
        // (traceability state and amount paid), so both are locked and not sortable, and 41 is
        // also marked unique.
        getField(40).setLocked(true);
        getField(40).setSortable(false);
        getField(41).setLocked(true);
        getField(41).setUnique(true);
        getField(41).setSortable(false);
    }

    @Override
    public void addRelations() {
        // The inherited relations are registered first, then the filter columns and sources below.
        super.addRelations();
        // Each filter column pairs another table with one of its list fields and a label for the
        // filter chooser: order traceability, purchase-invoice traceability, payments on account,
        // manufacturing and images.
        addFilterColumn(new FilterColumn(Tables.registry.getTable(205),
                (ListField) Tables.registry.getTable(205).getField(1), Messages.format("trazabilidad1",
                        new String[] { Messages.get("pedidosAProveedor") })));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(206),
                (ListField) Tables.registry.getTable(206).getField(0), Messages.format(
                        "trazabilidad1", new String[] { Messages.get("facturasDeCompras") })));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(209),
                (ListField) Tables.registry.getTable(209).getField(0), Messages.get("pagosACuenta")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(221),
                (ListField) Tables.registry.getTable(221).getField(1), Messages.get("fabricacion")));
        addFilterColumn(new FilterColumn(Tables.registry.getTable(378),
                (ListField) Tables.registry.getTable(378).getField(0), Messages.get("imagenes")));
        // Registers this table as source 100 with field 1 alone, and below as source 101 with
        // fields 1, 13, 14 and 15; refreshWith receives these IDs in its 100 and 101 branches.
        Vector vector = new Vector();
        vector.add(getField(1));
        addSource(this, new FilterCondition(getTable()), 100, vector);

        vector = new Vector();
        vector.add(getField(1));
        vector.add(getField(13));
        vector.add(getField(14));
        vector.add(getField(15));
        addSource(this, new FilterCondition(getTable()), 101, vector);
    }

    @Override
    public void refreshWith(DatabaseSession session, Vector records,
            int sourceID, int operation, ProgressDialog progress,
            ProgressDialog subprogress) {
        // The inherited refresh runs first; the switch below only adds this table's own work for
        // the same sourceID.
        super.refreshWith(session, records, sourceID, operation, progress, subprogress);

        // Verbose output stays off for the whole batch; an Exception from any branch is printed
        // and swallowed, so the call returns normally and verbose is switched back on at the end.
        session.setVerbose(false);
        try {
            switch (sourceID) {
            // Source 1 recomputes the traceability state in field 40 for each given document from
            // how many of its lines have field 15 set.
            case 1:
                // Se procesan los registros en bloques de 1000
                for (int i = 0; i < records.size(); i += 1000) {
                    Vector<LongValue> subVector = new Vector<LongValue>();
                    // With 2500 records the blocks are 0-999, 1000-1999 and 2000-2499; the j <
                    // records.size() bound trims the last one.
                    for (int j = i; j < records.size() && j < i + 1000; j++)
                        subVector.add((LongValue) records.get(j));

                    Vector<FilterCondition> filterColumns = new Vector<FilterCondition>();
                    // Pedimos la primera columna (agrupar por padre)
                    filterColumns.add(new FilterCondition(lines.getField(0)));
                    Vector<FilterNode> v = new Vector<FilterNode>();
                    // Restricts lines to those whose parent is in this block; each result row is a
                    // parent code followed by its line count, read back below as an Integer.
                    v.add(new FilterNode(new FilterCondition(lines.getField(0)), subVector));
                    // Todas las lineas de cada documento
                    Vector<Vector<Value>> values = session.queryByOperationFlag(lines, null, filterColumns, v, false);

                    // Ahora solo las lineas marcadas
                    v.add(new FilterNode(new FilterCondition(lines.getField(15)), new BooleanValue(true)));
                    // v still holds the parent filter, so this second query counts only the marked
                    // lines of the same documents; a document with none is absent and keeps a
                    // count of 0 below.
                    Vector<Vector<Value>> values2 = session.queryByOperationFlag(lines, null, filterColumns, v, false);

                    Vector<Vector<Value>> newValues = new Vector<Vector<Value>>();
                    for (LongValue code : subVector) {
                        // Cuantas lineas tiene el documento
                        int l1 = 0;
                        // A linear scan per document; a document missing from values, having no
                        // lines, keeps l1 = 0.
                        for (Vector<Value> row : values) {
                            if (row.get(0).equals(code)) {
                                l1 = ((Integer) row.get(1).getValue()).intValue();
                                break;
                            }
                        }

                        // Cuantas lineas del documento estan marcadas
                        int l2 = 0;
                        for (Vector<Value> row : values2) {
                            if (row.get(0).equals(code)) {
                                l2 = ((Integer) row.get(1).getValue()).intValue();
                                break;
                            }
                        }

                        Vector<Value> v2 = new Vector<Value>();
                        // Example: 5 lines with 2 marked gives 2, all 5 marked gives 3, none
                        // marked gives 1; a document with no lines has l1 = l2 = 0 and gets 1.
                        if (l2 == 0) { // Si no hay ninguna linea marcada
                            v2.add(new LongValue(1L));
                        } else {
                            if (l2 == l1) // Si estan todas las lineas
                                // marcadas
                                v2.add(new LongValue(3L));
                            else
                                v2.add(new LongValue(2L)); // Si estan algunas
                            // marcadas
                        }
                        // Value rows are added in subVector order, so the nth one-column row
                        // belongs to the nth code passed to updateAll.
                        newValues.add(v2);
                    }

                    Vector v2 = new Vector();
                    v2.add(getField(40));
                    // Only field 40 is written, once per block.
                    session.updateAll(this, subVector, v2, newValues);
                } // Fin del for
                break;

            // Source 101 acts only on operation 3. It gathers field 1 of the given documents'
            // lines and passes those codes to table 64's refresh with arguments 2 and 4.
            case 101:
                if (operation == 3) {
                    for (int i = 0; i < records.size(); i += 1000) {
                        Vector<LongValue> subVector = new Vector<LongValue>();
                        for (int j = i; j < records.size() && j < i + 1000; j++)
                            subVector.add((LongValue) records.get(j));

                        Vector<FilterCondition> filterColumns = new Vector<FilterCondition>();
                        filterColumns.add(new FilterCondition(lines.getField(1)));
                        Vector<FilterNode> v = new Vector<FilterNode>();
                        v.add(new FilterNode(new FilterCondition(lines.getField(0)), subVector));
                        // The query also gets operator 8 against 0 on field 1, and the loop below
                        // still keeps only values above 0.
                        v.add(new FilterNode(new FilterCondition(lines.getField(1)), new LongValue(0L), 8));
                        Vector<Vector<Value>> values = session.queryOrderedLimited(lines, filterColumns, v, 0, null,
                                null, false);

                        // Codigos mayores que cero a refrescar
                        Vector<LongValue> codes = new Vector<LongValue>();
                        for (Iterator<Vector<Value>> it = values.iterator(); it.hasNext();) {
                            Vector<Value> row = it.next();
                            if (((Long) row.firstElement().getValue()).longValue() > 0L) {
                                codes.add((LongValue) row.firstElement());
                            }
                        }

                        // Called once per block with only that block's codes, even when none were
                        // found.
                        session.sessionHelper.getTable(64).refresh(session, codes, 2, 4);
                    } // Fin del for
                }
                break;
            // Same gathering as source 101, but table 64 is refreshed twice, with second argument
            // 0 and then 1.
            case 100:
                if (operation == 3) {
                    for (int i = 0; i < records.size(); i += 1000) {
                        Vector<LongValue> subVector = new Vector<LongValue>();
                        for (int j = i; j < records.size() && j < i + 1000; j++)
                            subVector.add((LongValue) records.get(j));

                        Vector<FilterCondition> filterColumns = new Vector<FilterCondition>();
                        filterColumns.add(new FilterCondition(lines.getField(1)));
                        Vector<FilterNode> v = new Vector<FilterNode>();
                        v.add(new FilterNode(new FilterCondition(lines.getField(0)), subVector));
                        v.add(new FilterNode(new FilterCondition(lines.getField(1)), new LongValue(0L), 8));
                        Vector<Vector<Value>> values = session.queryOrderedLimited(lines, filterColumns, v, 0, null,
                                null, false);

                        // Codigos mayores que cero a refrescar
                        Vector<LongValue> codes = new Vector<LongValue>();
                        for (Iterator<Vector<Value>> it = values.iterator(); it.hasNext();) {
                            Vector<Value> row = it.next();
                            if (((Long) row.firstElement().getValue()).longValue() > 0L) {
                                codes.add((LongValue) row.firstElement());
                            }
                        }

                        session.sessionHelper.getTable(64).refresh(session, codes, 0, 4);
                        session.sessionHelper.getTable(64).refresh(session, codes, 1, 4);
                    } // Fin del for
                }
                break;
            // Source 3 has no operation check. It recomputes the amount paid in field 41 of each
            // document from table 209, whose field 0 is matched against the block's codes.
            case 3: {
                Section paymentsTable = session.sessionHelper.getTable(209);
                Section amountsTable = session.sessionHelper.getTable(79);
                for (int i = 0; i < records.size(); i += 1000) {
                    Vector<LongValue> subVector = new Vector<LongValue>();
                    for (int j = i; j < records.size() && j < i + 1000; j++)
                        subVector.add((LongValue) records.get(j));

                    // leftOutput pairs table 79 field 6 with a FilterList over table 209 field 1,
                    // and the query receives it together with the block filter.
                    Cell2 options = new Cell2(4);
                    options.leftOutput = new FilterCondition(amountsTable.getField(6),
                            new FilterList((ListField) paymentsTable.getField(1), true));
                    Vector<FilterNode> v = new Vector<FilterNode>();
                    v.add(new FilterNode(new FilterCondition(paymentsTable.getField(0)), subVector));
                    Vector<FilterCondition> filterColumns = new Vector<FilterCondition>();
                    filterColumns.add(new FilterCondition(paymentsTable.getField(0)));
                    // Each result row is a document code followed by its amount, read back below
                    // as a Long.
                    Vector<Vector<Value>> values = session.queryByOperationFlag(paymentsTable, options, filterColumns,
                            v, false);

                    Vector<LongValue> codes = new Vector<LongValue>();
                    Vector<Vector<Value>> newValues = new Vector<Vector<Value>>();
                    for (LongValue code : subVector) {
                        // Importe pagado del documento
                        long amount = 0L;
                        for (Vector<Value> row : values) {
                            if (row.get(0).equals(code)) {
                                amount = (Long) row.get(1).getValue();
                                break;
                            }
                        }
                        // Every document in the block gets a value, 0 when it has no payment row,
                        // so codes ends up equal to subVector.
                        DecimalValue paid = new DecimalValue(amount,
                                (Integer) session.config.mapByName("decimales_precios_totales").getValue());
                        Vector<Value> v2 = new Vector<Value>();
                        v2.add(paid);
                        codes.add(code);
                        newValues.add(v2);
                    }

                    Vector v2 = new Vector();
                    v2.add(getField(41));
                    session.updateAll(this, codes, v2, newValues);
                    // Only this branch reports progress: one step per document after its block is
                    // written. A cancel then leaves the block loop, and the blocks already written
                    // stay saved.
                    if (progress != null) {
                        for (LongValue code : subVector) {
                            progress.increment();
                        }
                        if (progress.isCancelled()) {
                            break;
                        }
                    }
                    // subprogress counts the same documents on its secondary counter and can
                    // cancel the same way.
                    if (subprogress != null) {
                        for (LongValue code : subVector) {
                            subprogress.incrementSecondary();
                        }
                        if (subprogress.isCancelled()) {
                            break;
                        }
                    }
                } // Fin del for
                break;
            }
            default:
                break;
            } // Fin del switch
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        session.setVerbose(true);
    }

    /** The key field, under the name this table's refresh code uses for it. */
    public IdField getTable() {
        return getHelper();
    }
}
