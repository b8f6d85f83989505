/*
 * Defines the invoice table view, in a current or an archived variant, and keeps several of its
 * stored columns up to date. The constructor and defineFields pick the linked line and breakdown
 * definitions from the archived flag, add the invoice fields, and lock or mark unsortable the
 * columns that refreshWith fills. addRelations registers related tables and three search groups
 * over the view's own key. refreshWith runs the superclass refresh and then, by refresh type,
 * recalculates due dates, collection amounts and status, the posted flag, or per-classification
 * totals, working through the ids 1000 at a time. Progress dialogs are reset per id and can cancel
 * between batches, and the static accessors return session entries 98 or 322.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.compile.FormulaBuilder;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import javax.swing.SortOrder;
import com.taltetec.G4100.field.CodeField;

/**
 * Extends DocumentoComercial, and defineFields branches on the inherited archivado flag to choose
 * which line and breakdown definitions it binds.
 */
public class InvoiceListView extends DocumentoComercial {
    public InvoiceListView(DatabaseSession db, boolean archived) {
        // The numeric argument is 1 plus 322 when archived and 1 plus 98 otherwise, so 323 or 99;
        // 322 and 98 are the session entries that the static accessors return.
        super(db, "facturasV", Messages.get("facturas"), 1 + (archived?322:98), archived);
        image = "factura.png";
        displayName = Messages.get("factura");
        this.count = 5;
    }

    /**
     * Looks up entry 98 in the current session's helper and casts it, which throws
     * ClassCastException if that entry holds another type; getInstance, getStandardInstance,
     * getCurrent and instance all delegate here.
     */
    public static InvoiceListView getInvoiceView() {
        return (InvoiceListView) DatabaseSession.getInstance().sessionHelper.get(98);
    }
    /**
     * Does the same lookup with entry 322; getAlternateInstance and getArchived delegate here.
     */
    public static InvoiceListView getAltInvoiceView() {
        return (InvoiceListView) DatabaseSession.getInstance().sessionHelper.get(322);
    }
    /**
     * Builds the field list in a fixed order, and the numbered getField calls at the end and
     * throughout refreshWith rely on that order.
     */
    @Override
    public void defineFields() {
        // Archived views bind line definition 321 and breakdown 328, while current ones bind 97
        // and 17; refreshWith's classification pass queries and updates the line definition chosen
        // here.
        if (archivado) {
            lineas=(DocumentLines)Tables.DefinitionRegistry.get(321);
            desgloseIva=(ArchivedDocumentBreakdownDef)Tables.DefinitionRegistry.get(328);
        } else {
            lineas=(DocumentLines)Tables.DefinitionRegistry.get(97);
            desgloseIva=(ArchivedDocumentBreakdownDef)Tables.DefinitionRegistry.get(17);
        }

        // Added before super.defineFields runs, so this subtotals descriptor is already in fields
        // when the superclass adds its own.
        fields.add(Tables.subtotals.findDescriptor("serie_facturas_defecto"));
        super.defineFields();
        addField(new ListField(this, "id_situacion_cobro", Messages.format("situacionDe1",new String[] { Messages.get("cobro") }), CollectionPaymentSituations.create(), new LongValue( 3L)));
        // Every decimal amount field here takes its scale from the subtotals setting
        // decimales_precios_totales, read as an Integer, so a value of another type throws
        // ClassCastException while the fields are being defined.
        addField(new DecimalField(this, "importe_cobrado", Messages.get("importeCobrado"), ((Integer) Tables.subtotals.find("decimales_precios_totales").getValue()).intValue()));
        addField(new ImageField(this, "fecha_prevista_cobro", Messages.get("fechaPrevistaDeCobro"),new CalendarDate(false)));
        addField(new ReferenceField(this, "contabilizada", Messages.get("contabilizado"), new BooleanValue(false)));
        addField(new LookupField(this, "csv_sii", "CSV SII", 16));
        addField(new CheckField(this, "fecha_presentacion_sii", Messages.get("fechaPresentacion")+" SII",new DateTime(false)));
        addField(new ListField(this, "tipo_factura", Messages.format("tipoDe1",new String[] { Messages.get("factura") }), InvoiceTypesGov.getInstance()));
        addField(new ListField(this, "regimen_iva", Messages.format("claveDe1",new String[] { Messages.get("regimen") }), VatKeyTypesGov.getInstance()));
        addField(new ListField(this, "clave_operacion", Messages.format("claveDe1",new String[] { Messages.get("operacion") }), OperationKeys.create(), new LongValue( 1L)));
        addField(new ListField(this, "causa_exencion", Messages.get("causaDeExencion"), TipoCausasExencion.create()));
        addField(new DecimalField(this, "importe_pendiente", Messages.get("importePendiente"),((Integer) Tables.subtotals.find("decimales_precios_totales").getValue()).intValue()));
        addField(new ListField(this, "seguimiento_cobro", Messages.format("seguimiento1",new String[] { Messages.get("cobro") }), CollectionPaymentSituations.create(), new LongValue( 1L)));
        addField(new ReferenceField(this, "comisionable", Messages.get("comisionable"),new BooleanValue(false)));
        addField(new ListField(this, "remgimen_iva_cliente",Messages.get("regimenIVA"),VatRegimeTypes.getInstance(),new LongValue(1L)));
        addField(new DecimalField(this, "retencion_garantia", Messages.get("retencionGarantia"), ((Integer) Tables.subtotals.find("decimales_precios_totales").getValue()).intValue()));
        addField(new ListField(this, "id_cobrador", Messages.get("cobrador"),Tables.DefinitionRegistry.get(67)));
        addField(new DecimalField(this, "total_clasificaciones", Messages.get("totalClasificaciones"), ((Integer) Tables.subtotals.find("decimales_precios_totales").getValue()).intValue()));
        addField(new DecimalField(this, "iva_especial", Messages.get("IVAEspecial"), ((Integer) Tables.subtotals.find("decimales_precios_totales").getValue()).intValue()));
        addField(new ListField(this, "centro_coste", Messages.get("centroDeCoste"),Tables.DefinitionRegistry.get(164)));
        addField(new LookupField(this, "tbai_id", "TBAI "+Messages.get("codigo"), 39));
        addField(new LookupField(this, "tbai_url", "TBAI QR", 200, 1));
        addField(new LookupField(this, "tbai_sig_value", "TBAI FIRMA", 100));
        addField(new LookupField(this, "tbai_fichero", "TBAI "+Messages.get("fichero"), 100));
        // Points at this same view, so a record can reference another record of the same table.
        addField(new ListField(this, "factura_rectificada", Messages.get("facturaRectificada"), this));
        addField(new ListField(this, "contrato", Messages.get("contrato"),Tables.DefinitionRegistry.get(100)));
        addField(new ReferenceField(this, "presentado_sii", Messages.format("presentadoEn1", new String[] { "SII" }), new BooleanValue(false)));
        addField(new TextField(this, "descripcion_operacion", Messages.get("descripcionOperacion")));
        (getField(65)).setLocked(true);
        (getField(66)).setLocked(true);
        (getField(68)).setLocked(true);
        (getField(75)).setLocked(true);
        (getField(76)).setLocked(true);
        (getField(65)).setSortable(false);
        (getField(66)).setSortable(false);
        (getField(67)).setSortable(false);
        (getField(68)).setSortable(false);
        (getField(75)).setSortable(false);
        (getField(76)).setSortable(false);
        (getField(88)).setSortable(false);
        // 66 is marked unique, and so are 81 and 82 further down.
        getField(66).setUnique(true);
        // Field 16 comes from the superclass, and its default is replaced here with 5.
        getField(16).setDefaultValue(new LongValue(5L));
        (getField(69)).setSortable(false);
        (getField(70)).setSortable(false);
        getField(90).setSortable(false);
        // 81 is the column that the classification pass of refreshWith fills with each record's
        // summed classification total.
        getField(81).setLocked(true);
        getField(81).setUnique(true);

        getField(81).setSortable(false);
        getField(82).setLocked(true);
        getField(82).setUnique(true);

        getField(82).setSortable(false);
        getField(84).setLocked(true);
        getField(84).setSortable(false);
        getField(85).setLocked(true);
        getField(85).setSortable(false);
        getField(86).setLocked(true);
        getField(86).setSortable(false);
        getField(87).setLocked(true);
        getField(87).setSortable(false);
    }
    /**
     * Adds this view's sources after the superclass ones, so they follow the inherited sources in
     * registration order.
     */
    @Override
    public void addRelations() {
        super.addRelations();
            // The classification source depends on the subtotals setting clasificaciones_facturas,
            // the same key that refreshWith case 4 checks in the session config before it
            // recalculates classifications.
            if (((Boolean)Tables.subtotals.find("clasificaciones_facturas").getValue()).booleanValue())
                addSource(new FilterColumn(Tables.DefinitionRegistry.get(289), (ListField) (Tables.DefinitionRegistry.get(289)).getField(0), false, false, false, Messages.get("clasificaciones")));
            addSource(new FilterColumn(Tables.DefinitionRegistry.get(198), (ListField) (Tables.DefinitionRegistry.get(198)).getField(1), Messages.format("trazabilidad1", new String[]{Messages.get("albaranes")})));
            addSource(new FilterColumn(Tables.DefinitionRegistry.get(203), (ListField) (Tables.DefinitionRegistry.get(203)).getField(1), Messages.format("trazabilidad1", new String[]{Messages.get("contratos")})));
            // Field 0 of table 202 and field 7 of table 136 are also the columns refreshWith
            // groups and filters by when it reads those tables for a batch.
            addSource(new FilterColumn(Tables.DefinitionRegistry.get(202),(ListField)(Tables.DefinitionRegistry.get(202)).getField(0), Messages.get("cobros")));
            addSource(new FilterColumn(Tables.DefinitionRegistry.get(136), (ListField)(Tables.DefinitionRegistry.get(136)).getField(7), Messages.get("asientos")));
            addSource(new FilterColumn(Tables.DefinitionRegistry.get(222), (ListField)(Tables.DefinitionRegistry.get(222)).getField(0), Messages.get("emisiones")));
            addSource(new FilterColumn(Tables.DefinitionRegistry.get(352), (ListField)(Tables.DefinitionRegistry.get(352)).getField(12), false));
            addSource(new FilterColumn(Tables.DefinitionRegistry.get(374), (ListField)(Tables.DefinitionRegistry.get(374)).getField(0), Messages.get("imagenes")));
        // Sets up three search groups over this view's own key: group 1 searches fields 1 and 6,
        // group 2 fields 13, 14, 15, 27 and 3, and group 0 field 78. A fresh Vector is built for
        // each group so that the groups do not share one list.
        Vector<Field> searchFields=new Vector<Field>();
        searchFields.add(getField(1));
        searchFields.add(getField(6));
        addSource(this,new FilterCondition(getTable()),1,searchFields);
        searchFields=new Vector<Field>();
        searchFields.add(getField(13));
        searchFields.add(getField(14));
        searchFields.add(getField(15));
        searchFields.add(getField(27));
        searchFields.add(getField(3));
        addSource(this,new FilterCondition(getTable()),2,searchFields);
        searchFields=new Vector<Field>();
        searchFields.add(getField(78));
        addSource(this,new FilterCondition(getTable()),0,searchFields);
    }
        /**
         * Recalculates one group of stored columns for the given record ids, chosen by
         * refreshType: 1 the date in 67, 2 the amounts and status in 66, 75, 65 and 76, 3 the flag
         * in 68 from rows of table 136, and 4 the classification rows, the total in 81 and the
         * line values.
         */
        @Override
        public void refreshWith(DatabaseSession dbSession, Vector recordIdList, int refreshType, int reportType, ProgressDialog mainProgress, ProgressDialog progressDialog) {
        // The ids are document keys; the raw parameter keeps the override of DocumentoComercial.
        Vector<LongValue> recordIds = recordIdList;
        // The superclass refresh runs first for every refresh type; the cases below only add this
        // view's own recalculations, and a type other than 1 to 4 stops after this call.
        super.refreshWith(dbSession, recordIds, refreshType, reportType, mainProgress, progressDialog);
        // Verbose output is off for the whole recalculation; because the catch below swallows
        // exceptions, the restore at the end runs whether or not a step fails.
        dbSession.setVerbose(false);
        try {
            // Each case slices the ids into runs of 1000. With 2500 ids the batches cover
            // positions 0 to 999, 1000 to 1999 and 2000 to 2499, and an empty list makes no batch
            // and writes nothing.
            int batchSize = 1000; // Tamaño del lote

            switch (refreshType) {
                case 1:
                    // PROCESAMIENTO EN LOTES: evita cargar todas las facturas juntas
                    for (int start = 0; start < recordIds.size(); start += batchSize) {
                        Vector<LongValue> currentBatch = new Vector<>();
                        for (int i = start; i < recordIds.size() && i < start + batchSize; i++) {
                            currentBatch.add(recordIds.get(i));
                        }

                        // Construir filtros y obtener fechas vencimiento
                        Vector<FilterCondition> selectFields = new Vector<>();
                        // Each row has three columns: field 1 read as a date, field 5 of session
                        // table 56 reached through list field 6 and read as a day count, and the
                        // key at position 2.
                        selectFields.add(new FilterCondition(getField(1)));
                        FilterList facturaBooleanFilter = new FilterList();
                        facturaBooleanFilter.addCriterion((ListField) getField(6), true);
                        selectFields.add(new FilterCondition(dbSession.sessionHelper.get(56).getField(5), facturaBooleanFilter));
                        selectFields.add(new FilterCondition(getTable()));

                        Vector<FilterNode> filterNodes = new Vector<>();
                        filterNodes.add(new FilterNode(new FilterCondition(getTable()), currentBatch));

                        Vector<Vector<Value>> datos = dbSession.queryFromStart(this, selectFields, filterNodes);

                        Vector<LongValue> ids = new Vector<>();
                        Vector<Vector<Value>> fechas = new Vector<>();
                        for (Vector<Value> datosFactura : datos) {
                            // The reference date is the row's date moved forward by the day count,
                            // so a count of 30 gives the date 30 days later; when addDays returns
                            // null, an empty date is stored instead.
                            CalendarDate fechaRef = ((CalendarDate) datosFactura.elementAt(0)).addDays(((IntValue) datosFactura.elementAt(1)).getInteger());
                            if (fechaRef == null) {
                                fechaRef = new CalendarDate(false);
                            }
                            Vector<Value> fecha = new Vector<>();
                            fecha.add(fechaRef);
                            fechas.add(fecha);
                            // The ids come from the query rows rather than from currentBatch, so
                            // each date lands on the record it was computed from, and ids that the
                            // query returned no row for are left as they were.
                            ids.add((LongValue) datosFactura.get(2));
                        }

                        Vector<Field> cargos = new Vector<>();
                        cargos.add(getField(67)); // fecha de vencimiento
                        // Each inner Vector of fechas is one row, and updateAll pairs it with ids
                        // by position.
                        dbSession.updateAll(this, ids, cargos, fechas);

                        // reset is called once per id of the batch, and then a cancelled dialog
                        // ends the batch loop; the batch just written stays written, and the break
                        // after the loop leaves the switch.
                        if (mainProgress != null) {
                            for (LongValue numeroFactura : currentBatch) {
                                mainProgress.reset();
                            }
                            if (mainProgress.isCancelled()) break;
                        }
                        if (progressDialog != null) {
                            for (LongValue numeroFactura : currentBatch) {
                                progressDialog.resetSubProgress();
                            }
                            if (progressDialog.isCancelled()) break;
                        }
                    }
                    break;

                case 2:
                    // PROCESAMIENTO EN LOTES para estado de cobros
                    for (int start = 0; start < recordIds.size(); start += batchSize) {
                        Vector<LongValue> currentBatch = new Vector<>();
                        for (int i = start; i < recordIds.size() && i < start + batchSize; i++) {
                            currentBatch.add(recordIds.get(i));
                        }

                        // Consultas por lote
                        Cell2 facturaPegadas = new Cell2(4);
                        // The output column is field 2 of table 202, wrapped in a Cell2 built with
                        // 4. Grouped by field 0 and filtered on field 0 by the batch, each result
                        // row holds an invoice id followed by one amount that is read as a Long.
                        facturaPegadas.leftOutput = new FilterCondition(dbSession.sessionHelper.get(202).getField(2));
                        Vector<FilterNode> filters = new Vector<>();
                        filters.add(new FilterNode(new FilterCondition(dbSession.sessionHelper.get(202).getField(0)), currentBatch));
                        Vector<FilterCondition> order = new Vector<>();
                        order.add(new FilterCondition(dbSession.sessionHelper.get(202).getField(0)));
                        Vector<Vector<Value>> totalCobrado = dbSession.queryByOperationFlag(dbSession.sessionHelper.get(202), facturaPegadas, order, filters, false);

                        Vector<FilterCondition> fieldsQ3 = new Vector<>();
                        fieldsQ3.add(new FilterCondition(getTable()));
                        // The key plus field 21 of this view give the billed amount per invoice,
                        // read as a raw Long.
                        fieldsQ3.add(new FilterCondition(getField(21)));
                        Vector<FilterNode> filters3 = new Vector<>();
                        filters3.add(new FilterNode(new FilterCondition(getTable()), currentBatch));
                        Vector<Vector<Value>> totalFacturado = dbSession.queryFromStart(this, fieldsQ3, filters3);

                        Vector<FilterCondition> fieldsQ4 = new Vector<>();
                        FilterList fl = new FilterList();
                        // Field 8 of session table 76, reached through list field 1 of table 202,
                        // comes back next to the invoice id, and the rows are sorted ascending by
                        // that id.
                        fl.addCriterion((ListField) dbSession.sessionHelper.get(202).getField(1), true);
                        fieldsQ4.add(new FilterCondition(dbSession.sessionHelper.get(202).getField(0)));
                        fieldsQ4.add(new FilterCondition(dbSession.sessionHelper.get(76).getField(8), fl));
                        Vector<FilterNode> filters4=new Vector<>();
                        filters4.add(new FilterNode(new FilterCondition(dbSession.sessionHelper.get(202).getField(0)),currentBatch));
                        Vector<Vector<Value>> tiposCobro=dbSession.queryOrderedFull(dbSession.sessionHelper.get(202), fieldsQ4, filters4, 0, fieldsQ4.firstElement(), SortOrder.ASCENDING, false);

                        Vector<Vector<Value>> datos = new Vector<>();
                        // Produces one output row per batch id, in batch order, because updateAll
                        // below pairs datos with currentBatch by position; an id with no payment
                        // row or no billed row counts as 0.
                        for (LongValue numeroFactura : currentBatch) {
                            long totalCobrado2 = 0;
                            for (Vector<Value> totalC : totalCobrado) {
                                if (totalC.get(0).equals(numeroFactura)) {
                                    // Only the first matching row is used, and the same holds for
                                    // the billed lookup below.
                                    totalCobrado2 = (Long) totalC.get(1).getValue();
                                    break;
                                }
                            }

                            DecimalValue importe = new DecimalValue(totalCobrado2, (int)dbSession.config.find("decimales_precios_totales").getValue());
                            Vector<Value> rdatos = new Vector<>();
                            rdatos.add(importe);

                            long totalFacturado2 = 0;
                            for (Vector<Value> totalC : totalFacturado) {
                                if (totalC.get(0).equals(numeroFactura)) {
                                    totalFacturado2 = (Long) totalC.get(1).getValue();
                                    break;
                                }
                            }
                            // The pending amount is billed minus collected, in the same raw units:
                            // billed 100 and collected 40 give 60, and an overpayment gives a
                            // negative value.
                            rdatos.add(FixedPointMath.fromMicros(totalFacturado2-totalCobrado2, (int)dbSession.config.find("decimales_precios_totales").getValue()));

                            // Situación de cobro según lo cobrado frente a lo facturado
                            LongValue situacionCobro;
                            // B is the billed amount and C the collected amount. C equal to 0 with
                            // B not 0 gives 1, B greater than C gives 2, B equal to C gives 3
                            // (both 0 included), and otherwise C is greater than B, giving 4. With
                            // B at 100: C 0 gives 1, C 40 gives 2, C 100 gives 3, and C 120 gives
                            // 4.
                            if (importe.getAmount()==0L && totalFacturado2!=0L)
                                situacionCobro=new LongValue(1L);
                            else if (totalFacturado2 > importe.getAmount())
                                situacionCobro=new LongValue(2L);
                            else if (totalFacturado2 == importe.getAmount())
                                situacionCobro=new LongValue(3L);
                            else
                                situacionCobro=new LongValue(4L);
                            rdatos.add(situacionCobro);
                            
                            // The type defaults to 1. Only the first row for this invoice is
                            // looked at, and its value replaces the default only when it lies from
                            // 1 to 4, so 0, a negative value, or 5 and above keeps 1.
                            LongValue tipoCobro=new LongValue(1L);
                            for (Vector<Value> cv:tiposCobro) {
                                if (!cv.get(0).equals(numeroFactura))
                                    continue;
                                if (((Long)cv.get(1).getValue())>0L && ((Long)cv.get(1).getValue())<5L)
                                    tipoCobro=(LongValue)cv.get(1);
                                break;
                            }
                            rdatos.add(tipoCobro);

                            datos.add(rdatos);
                        }
                        // The order 66, 75, 65, 76 matches the order of each rdatos: collected
                        // amount, pending amount, status, type. Changing only one of the two lists
                        // writes values into the wrong fields.
                        Vector<Field> updFields2 = new Vector<>();
                        updFields2.add(getField(66));
                        updFields2.add(getField(75));
                        updFields2.add(getField(65));
                        updFields2.add(getField(76));
                        dbSession.updateAll(this, currentBatch, updFields2, datos);

                        // Handles progress and cancelling the same way as the due-date pass.
                        if (mainProgress != null) {
                            for (LongValue numeroFactura : currentBatch) {
                                mainProgress.reset();
                            }
                            if (mainProgress.isCancelled()) break;
                        }
                        if (progressDialog != null) {
                            for (LongValue numeroFactura : currentBatch) {
                                progressDialog.resetSubProgress();
                            }
                            if (progressDialog.isCancelled()) break;
                        }
                    }
                    break;

                case 3:
                    // PROCESAMIENTO EN LOTES para asientos
                    for (int start = 0; start < recordIds.size(); start += batchSize) {
                        Vector<LongValue> currentBatch = new Vector<>();
                        for (int i = start; i < recordIds.size() && i < start + batchSize; i++) {
                            currentBatch.add(recordIds.get(i));
                        }

                        Vector<FilterNode> filtros = new Vector<>();
                        // Rows of table 136 are grouped by field 7, the same field addRelations
                        // links that table by, with no output cell; each result row holds the
                        // invoice id and an Integer count.
                        filtros.add(new FilterNode(new FilterCondition(dbSession.sessionHelper.get(136).getField(7)), currentBatch));
                        Vector<FilterCondition> nodos = new Vector<>();
                        nodos.add(new FilterCondition(dbSession.sessionHelper.get(136).getField(7)));
                        Vector<Vector<Value>> apuntes = dbSession.queryByOperationFlag(dbSession.sessionHelper.get(136), null, nodos, filtros, false);
                        Vector<Vector<Value>> datos = new Vector<>();
                        for (LongValue numeroFactura : currentBatch) {
                            boolean tiene = false;
                            for (Vector<Value> apunte : apuntes) {
                                if (apunte.get(0).equals(numeroFactura)) {
                                    // An invoice with no row, or with a count of 0, gets false.
                                    tiene = (Integer) apunte.get(1).getValue() > 0;
                                    break;
                                }
                            }
                            datos.add(new Vector());
                            datos.lastElement().add(new BooleanValue(tiene));
                        }
                        Vector<Field> updFields = new Vector<>();
                        // The flag goes to 68, with one row per batch id in batch order.
                        updFields.add(getField(68));
                        dbSession.updateAll(this, currentBatch, updFields, datos);

                        if (mainProgress != null) {
                            for (LongValue numeroFactura : currentBatch) {
                                mainProgress.reset();
                            }
                            if (mainProgress.isCancelled()) break;
                        }
                        if (progressDialog != null) {
                            for (LongValue numeroFactura : currentBatch) {
                                progressDialog.resetSubProgress();
                            }
                            if (progressDialog.isCancelled()) break;
                        }
                    }
                    break;

                case 4:
                    // The whole classification pass runs only when clasificaciones_facturas is set
                    // in the session config; when it is not set, only the progress reset after
                    // this block runs.
                    if (((Boolean) dbSession.config.find("clasificaciones_facturas").getValue()).booleanValue()) {
                        Articles articulos = (Articles) dbSession.sessionHelper.get(64);
                        Composition componentes = (Composition) dbSession.sessionHelper.get(167);
                        InvoiceClassificationsTable clasificacionesFacturas = (InvoiceClassificationsTable) dbSession.sessionHelper.get(289);
                        ArticleClassificationTable clasificaciones = (ArticleClassificationTable) dbSession.sessionHelper.get(254);
                        // Uses three scales: unit values take the precision of field 2 of the
                        // classification rows, per-classification totals that of field 3, and the
                        // record total that of field 21 of this view.
                        int decimales = ((DecimalField) clasificacionesFacturas.getField(2)).getPrecision();
                        int decimales_totales = ((DecimalField) clasificacionesFacturas.getField(3)).getPrecision();
                        int decimales_base = ((DecimalField) getField(21)).getPrecision();
                        HashMap<Long, Long> hm_clasificaciones = new HashMap<>();
                        HashMap<Long, Vector<Value>> padres = new HashMap<>();
                        // Key 0 maps to an empty filter list from the start, so classifications
                        // whose field 8 holds 0 never get a formula built and later match every
                        // invoice in the batch.
                        padres.put(0L, new Vector<>());
                        Vector<FilterCondition> fields3 = new Vector<>();
                        fields3.add(new FilterCondition(clasificaciones.getHelper()));
                        fields3.add(new FilterCondition(clasificaciones.getField(8)));
                        Vector<Vector<Value>> datos = dbSession.queryOrderedFull(clasificaciones, fields3, new Vector<>(), 0, null, null, false);
                        for (Vector<Value> dat : datos) {
                            // One filter is built per distinct field 8 value, by FormulaBuilder
                            // with a 0 value, and shared by every classification that uses that
                            // value; hm_clasificaciones records which value each classification id
                            // uses.
                            padres.computeIfAbsent((Long) dat.get(1).getValue(), n -> FormulaBuilder.buildTokens(this, (LongValue) dat.get(1), new NumericValue(0L)));
                            hm_clasificaciones.put((Long) dat.get(0).getValue(), (Long) dat.get(1).getValue());
                        }

                        // PROCESAMIENTO EN LOTES para clasificaciones
                        for (int start = 0; start < recordIds.size(); start += batchSize) {
                            Vector<LongValue> currentBatch = new Vector<>();
                            for (int i = start; i < recordIds.size() && i < start + batchSize; i++) {
                                currentBatch.add(recordIds.get(i));
                            }

                            // Both maps are rebuilt for every batch because their sets hold only
                            // ids of the current batch. hm_alb_r caches the matching ids per field
                            // 8 value, so each distinct filter is queried once per batch, and
                            // hm_alb maps each classification id to its set.
                            HashMap<Long, HashSet<String>> hm_alb = new HashMap<>();
                            HashMap<Long, HashSet<String>> hm_alb_r = new HashMap<>();
                            for (Map.Entry<Long, Long> p : hm_clasificaciones.entrySet()) {
                                HashSet<String> st = hm_alb_r.computeIfAbsent(p.getValue(), n -> {
                                    // The cached filter list is cloned before the batch node is
                                    // added. Without the clone every batch would append its key
                                    // filter to the shared list, and later batches would also be
                                    // narrowed to the ids of earlier ones.
                                    Vector<FilterNode> padresLotes = (Vector<FilterNode>) padres.get(p.getValue()).clone();
                                    if (padresLotes.isEmpty()) {
                                        // Si no hay padres, todas las facturas del lote pertenecen a la clasificación
                                        HashSet<String> result = new HashSet<>();
                                        for (LongValue lote : currentBatch) {
                                            // Ids are kept as text, and the membership test
                                            // further down compares getText values as well.
                                            result.add(lote.getText());
                                        }
                                        return result;
                                    } else {
                                        padresLotes.add(new FilterNode(new FilterCondition(getTable()), currentBatch));
                                        Vector<LongValue> datosLote = dbSession.queryUnsorted(this, padresLotes);
                                        HashSet<String> result = new HashSet<>();
                                        for (LongValue numeroFactura : datosLote) {
                                            result.add(numeroFactura.getText());
                                        }
                                        return result;
                                    }
                                });
                                hm_alb.put(p.getKey(), st);
                            }
                            // These are the column positions of the line query built below, in the
                            // order its conditions are added; the composition query reuses
                            // positions 0 to 5 for its own columns, so both lists must keep the
                            // same order there.
                            int art=0;
                            int mat=1;
                            int base=2;
                            int fam=3;
                            int pco=4;
                            int dto=5;
                            int uds=6;
                            int ofe=7;
                            int id=8;
                            int cv=9;
                            int orden=10;
                            // fl_fields5 reaches the record behind line field 1, and fl_fields6
                            // goes one step further through field 84 of that record, so the
                            // classification columns come from the record that field 84 points at.
                            FilterList fl_fields5=new FilterList((ListField)lineas.getField(1),true);
                            FilterList fl_fields6=fl_fields5.copy();
                            fl_fields6.addCriterion((ListField)articulos.getField(84),true);
                            Vector<FilterCondition> fields_lineas_clas7=new Vector<>();
                            fields_lineas_clas7.add(new FilterCondition(articulos.getField(84),fl_fields5));
                            fields_lineas_clas7.add(new FilterCondition(clasificaciones.getField(5),fl_fields6));
                            fields_lineas_clas7.add(new FilterCondition(clasificaciones.getField(4),fl_fields6));
                            fields_lineas_clas7.add(new FilterCondition(clasificaciones.getField(9),fl_fields6));
                            fields_lineas_clas7.add(new FilterCondition(lineas.getField(2)));
                            fields_lineas_clas7.add(new FilterCondition(articulos.getField(14),fl_fields5));
                            fields_lineas_clas7.add(new FilterCondition(lineas.getField(13)));
                            fields_lineas_clas7.add(new FilterCondition(lineas.getField(7)));
                            fields_lineas_clas7.add(new FilterCondition(lineas.getField(0)));
                            fields_lineas_clas7.add(new FilterCondition(lineas.getField(1)));
                            fields_lineas_clas7.add(new FilterCondition(lineas.getHelper()));
                            Vector<FilterNode> filters6=new Vector<>();
                            filters6.add(new FilterNode(new FilterCondition(lineas.getField(0)),currentBatch));
                            // Each row is one line of an invoice in the batch, filtered by line
                            // field 0; the line key at position 10 is kept so that the value
                            // computed for the line can be written back.
                            Vector<Vector<Value>> datos7=dbSession.queryOrderedFull(lineas, fields_lineas_clas7, filters6, 0, null, null, false);
                            Vector<Vector<Value>> cv_valores=new Vector<>();
                            // Component rows are fetched only when composicion_clasificaciones is
                            // set; otherwise cv_valores stays empty and the component loop below
                            // adds nothing.
                            if (((Boolean)dbSession.config.find("composicion_clasificaciones").getValue()).booleanValue()) {
                                Vector<LongValue> codes=new Vector<>();
                                // The distinct values of line field 1, at position cv, become the
                                // parent filter for the component query, which matches them
                                // against its own column 6.
                                for (Vector<Value> dd:datos7) {
                                    if (!codes.contains(dd.get(cv)))
                                        codes.add((LongValue)dd.get(cv));
                                }
                                FilterList fl_fields8=new FilterList((ListField)componentes.getField(1),true);
                                FilterList fl_fields9=fl_fields8.copy();
                                fl_fields9.addCriterion((ListField)articulos.getField(84),true);
                                Vector<FilterCondition> fields_lineas_clas10=new Vector<>();
                                fields_lineas_clas10.add(new FilterCondition(articulos.getField(84),fl_fields8));
                                fields_lineas_clas10.add(new FilterCondition(clasificaciones.getField(5),fl_fields9));
                                fields_lineas_clas10.add(new FilterCondition(clasificaciones.getField(4),fl_fields9));
                                fields_lineas_clas10.add(new FilterCondition(clasificaciones.getField(9),fl_fields9));
                                fields_lineas_clas10.add(new FilterCondition(componentes.getField(3)));
                                fields_lineas_clas10.add(new FilterCondition(articulos.getField(14),fl_fields8));
                                fields_lineas_clas10.add(new FilterCondition(componentes.getField(0)));
                                Vector<FilterNode> filters9=new Vector<>();
                                filters9.add(new FilterNode(fields_lineas_clas10.get(6),codes));
                                filters9.add(new FilterNode(fields_lineas_clas10.get(0),new LongValue(0L),8));
                                cv_valores=dbSession.queryOrderedFull(componentes, fields_lineas_clas10, filters9, 0, null, null, false);
                            }
                            Vector<FilterNode> filtros3 = new Vector<>();
                            filtros3.add(new FilterNode(new FilterCondition(clasificacionesFacturas.getField(0)), currentBatch));
                            // The existing classification rows of the batch are removed before new
                            // ones are written, so each run starts from no rows for these
                            // invoices.
                            dbSession.removeRecords(clasificacionesFacturas, filtros3);
                            Vector<Vector<Value>> datos8 = new Vector<>();
                            Vector<Vector<Value>> datos2 = new Vector<>();
                            Vector<Vector<Value>> datos4 = new Vector<>();
                            Vector<LongValue> datos5 = new Vector<>();
                            // For each invoice, clasificaciones2 lists classification ids in the
                            // order first seen, and precios and beneficios hold the running unit
                            // value and total at the same index.
                            for (LongValue numeroFactura : currentBatch) {
                                Vector<Long> clasificaciones2 = new Vector<>();
                                Vector<DecimalValue> precios = new Vector<>();
                                Vector<DecimalValue> beneficios = new Vector<>();
                                // Every line row is scanned for every batch invoice, and only rows
                                // whose position id matches the current invoice are kept.
                                for (Vector<Value> d : datos7) {
                                    if (!d.get(id).equals(numeroFactura)) {
                                        continue;
                                    }
                                    DecimalValue beneficio = new DecimalValue(0L, decimales_totales);
                                    long cv0=((Long)d.get(art).getValue());
                                    // A line whose classification at position art is 0 or less
                                    // adds nothing directly, but its components below are still
                                    // processed.
                                    if (cv0>0L) {
                                        // The classification is registered with zero totals before
                                        // the inclusion test, so it can appear with zero values
                                        // even when this line is skipped.
                                        int index = clasificaciones2.indexOf(cv0);
                                        if (index == -1) {
                                            clasificaciones2.add(cv0);
                                            precios.add(new DecimalValue(0L, decimales));
                                            beneficios.add(new DecimalValue(0L, decimales_totales));
                                            index = clasificaciones2.size() - 1;
                                        }
                                        // The line counts when the flag at position 3 is false, or
                                        // when position ofe is not 0.
                                        if (!((Boolean)d.get(3).getValue()) || (!(((Long)d.get(ofe).getValue()) == 0L)) ) {
                                            DecimalValue importe = (DecimalValue) d.elementAt(base);
                                            DecimalValue beneficio2 = new DecimalValue(0L, decimales);
                                            // The mode at position mat chooses the unit value: 1
                                            // takes position pco, 2 takes position uds, 3 takes
                                            // pco times dto rounded to decimales, and 4 takes
                                            // position ofe; any other mode leaves 0.
                                            switch (((Long)d.elementAt(mat).getValue()).intValue()){
                                                case 1:
                                                    beneficio2=(DecimalValue) d.elementAt(pco);
                                                    break;
                                                case 2:
                                                    beneficio2=(DecimalValue) d.elementAt(uds);
                                                    break;
                                                case 3:
                                                    beneficio2=FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros((long)d.elementAt(pco).getValue() , (long)d.elementAt(dto).getValue()),decimales);
                                                    break;
                                                case 4:
                                                    beneficio2=(DecimalValue)d.elementAt(ofe);
                                                    break;
                                            }
                                            // The line total is the unit value times position
                                            // base, rounded to decimales_totales, and it is added
                                            // to the classification's totals and to the line's own
                                            // value.
                                            DecimalValue beneficiototal = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(beneficio2.getAmount(),importe.getAmount()),decimales_totales);
                                            precios.elementAt(index).add(beneficio2);
                                            beneficios.elementAt(index).add(beneficiototal);
                                            beneficio.add(beneficiototal);
                                        }
                                    }
                                        // Walks the component rows whose column 6 equals this
                                        // line's cv value. A component's classification is
                                        // registered before the skip test, and the component is
                                        // skipped when its flag at 3 is true and the line's ofe is
                                        // 0.
                                        for (Vector<Value> d2 : cv_valores) {
                                            if (!d2.get(6).equals(d.get(cv))) {
                                                continue;
                                            }
                                            long cv3 = (Long) d2.get(0).getValue();
                                            int index2 = clasificaciones2.indexOf(cv3);
                                            if (index2 == -1) {
                                                clasificaciones2.add(cv3);
                                                precios.add(new DecimalValue(0L, decimales));
                                                beneficios.add(new DecimalValue(0L, decimales_totales));
                                                index2 = clasificaciones2.size() - 1;
                                            }
                                            if (((Boolean) d2.get(3).getValue()).booleanValue() && (((Long) d.get(ofe).getValue()) == 0L)) {
                                                continue;
                                            }
                                            DecimalValue importe = (DecimalValue) d2.elementAt(base);
                                            DecimalValue beneficio4 = new DecimalValue(0L, decimales);
                                            // Uses the same modes, mixing the line and component
                                            // rows. Mode 1 multiplies the line's pco by the
                                            // component's pco, 3 also multiplies by the
                                            // component's dto, and 2 and 4 take the line's uds and
                                            // ofe; the total then multiplies by the component's
                                            // base.
                                            switch (((Long)d2.elementAt(mat).getValue()).intValue()) {
                                                case 1:
                                                    beneficio4 = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros((long) d.elementAt(pco).getValue() , (long) d2.elementAt(pco).getValue()), decimales);
                                                    break;
                                                case 2:
                                                    beneficio4 = (DecimalValue) d.elementAt(uds);
                                                    break;
                                                case 3:
                                                    beneficio4 = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(FixedPointMath.multiplyRoundMicros((long) d.elementAt(pco).getValue() , (long) d2.elementAt(pco).getValue()),(long)d2.elementAt(dto).getValue()),decimales);
                                                    break;
                                                case 4:
                                                    beneficio4 = (DecimalValue) d.elementAt(ofe);
                                                    break;
                                            }
                                            DecimalValue beneficiototal = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(beneficio4.getAmount(),importe.getAmount()),decimales_totales);
                                            precios.elementAt(index2).add(beneficio4);
                                            beneficios.elementAt(index2).add(beneficiototal);
                                            beneficio.add(beneficiototal);
                                        }
                                        // Each line's key and summed value are appended in
                                        // matching order, so the line update below pairs datos5
                                        // with datos4 by position.
                                        datos5.add((LongValue) d.get(orden));
                                        datos4.add(new Vector());
                                        datos4.lastElement().add(beneficio);
                                    }
                                    // The invoice total sums only the classifications whose filter
                                    // set holds this invoice; the others are dropped and get no
                                    // stored row.
                                    DecimalValue beneficiototal = new DecimalValue(0L, decimales_base);
                                    for (int i = 0; i < clasificaciones2.size(); i++) {
                                        if (hm_alb.get(clasificaciones2.get(i)).contains(numeroFactura.getText())) {
                                            datos8.add(new Vector());
                                            datos8.lastElement().add(numeroFactura);
                                            datos8.lastElement().add(new LongValue(clasificaciones2.elementAt(i)));
                                            datos8.lastElement().add((Value) precios.elementAt(i));
                                            datos8.lastElement().add((Value) beneficios.elementAt(i));
                                            beneficiototal.add(beneficios.get(i));
                                        }
                                    }
                                    // Adds one total per batch invoice, in batch order, for the
                                    // update of 81.
                                    datos2.add(new Vector());
                                    datos2.lastElement().add(beneficiototal);
                                }
                                Vector<Field> fields4 = new Vector<>();
                                fields4.add(clasificacionesFacturas.getField(0));
                                fields4.add(clasificacionesFacturas.getField(1));
                                fields4.add(clasificacionesFacturas.getField(2));
                                fields4.add(clasificacionesFacturas.getField(3));
                                // Each row holds invoice id, classification id, unit value and
                                // total, matching fields 0 to 3 of the classification table.
                                dbSession.queryAll(clasificacionesFacturas, fields4, datos8, false);
                                Vector<Field> fields_articulo_valor = new Vector<>();
                                fields_articulo_valor.add(getField(81));
                                dbSession.updateAll(this, currentBatch, fields_articulo_valor, datos2);
                                Vector<Field> fields_articulo_cv = new Vector<>();
                                fields_articulo_cv.add(lineas.getField(21));
                                // The per-line values go to line field 21, keyed by the line keys
                                // gathered above.
                                dbSession.updateAll(lineas, datos5, fields_articulo_cv, datos4);

                                if (mainProgress != null) {
                                    for (LongValue numeroFactura : currentBatch) {
                                        mainProgress.reset();
                                    }
                                    if (mainProgress.isCancelled()) break;
                                }
                                if (progressDialog != null) {
                                    for (LongValue numeroFactura : currentBatch) {
                                        progressDialog.resetSubProgress();
                                    }
                                    if (progressDialog.isCancelled()) break;
                                }
                            }
                            // This break leaves the switch, so the progress reset below is skipped
                            // whenever the classification pass ran.
                            break;
                        }
                    // Runs only when the classification setting is off, and resets progress once
                    // for each id in the whole list.
                    if (mainProgress != null) {
                        for (LongValue numeroFactura : recordIds) {
                            mainProgress.reset();
                        }
                        if (mainProgress.isCancelled()) break;
                    }
                    if (progressDialog != null) {
                        for (LongValue numeroFactura : recordIds) {
                            progressDialog.resetSubProgress();
                        }
                        if (progressDialog.isCancelled()) break;
                    }
                    break;
            }
        } catch (Exception ex) {
            // Any failure is printed and swallowed, and the loop stops at the failing step;
            // updates from earlier batches are not undone here.
            ex.printStackTrace();
        }
        dbSession.setVerbose(true);
    }

    /** Same as {@link #getInvoiceView()}, under the name its callers use. */
    public static InvoiceListView getInstance() {
        return getInvoiceView();
    }

    /** Same as {@link #getInvoiceView()}, under the name its callers use. */
    public static InvoiceListView getStandardInstance() {
        return getInvoiceView();
    }

    /** Same as {@link #getInvoiceView()}, under the name its callers use. */
    public static InvoiceListView getCurrent() {
        return getInvoiceView();
    }

    /** Same as {@link #getInvoiceView()}, under the name its callers use. */
    public static InvoiceListView instance() {
        return getInvoiceView();
    }

    /** Same as {@link #getAltInvoiceView()}, under the name its callers use. */
    public static InvoiceListView getAlternateInstance() {
        return getAltInvoiceView();
    }

    /** Same as {@link #getAltInvoiceView()}, under the name its callers use. */
    public static InvoiceListView getArchived() {
        return getAltInvoiceView();
    }
    /** The key field, under the name this table's refresh code uses for it. */
    public IdField getTable() {
        // refreshWith filters each batch on this key and, in the due-date pass, reads it back as
        // the id to update.
        return getHelper();
    }

    /**
     * The invoice's series (item 0), the reference the record menu follows to reach the formats
     * assigned to the series.
     */
    public ListField getStatusField() {
        // The cast throws ClassCastException if item 0 is not a ListField.
        return (ListField) getItem(0);
    }

    /**
     * The invoice number (the code field), which the collection screens show in brackets before
     * the invoice's other data.
     */
    public CodeField getDisplayColumn() {
        return getAuxiliaryField();
    }

    /** getTableName() under the name the format settings match the stored formats' parent table by. */
    public String getCode() {
        return getTableName();
    }
}
