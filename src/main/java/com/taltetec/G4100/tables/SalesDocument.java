/*
 * Defines the header table of a trade document and keeps its stored amounts in step with its line
 * rows. defineFields adds the columns in a fixed order, and every getItem(n) call in this class
 * depends on that order. addRelations ties the header to the line table in lines and the per-rate
 * breakdown table in totals; both fields must hold their tables before addRelations or refreshWith
 * runs, since both methods dereference them. refreshWith works through document keys in batches.
 * Mode 0 recomputes line totals, rebuilds the breakdown rows and rewrites the header amounts, and
 * mode 101 rewrites peso.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.report.FixedPointMath;

/**
 * The class is abstract, and several steps below branch on whether the instance is a
 * PurchaseInvoice. Only in that case do they read item 53 or 54 and line field 15.
 */
public abstract class SalesDocument
    extends com.taltetec.G4100.tables.BaseTable {
  /**
   * Line rows: line field 0 holds the header key each line belongs to, which is how refreshWith
   * selects and groups lines per document.
   */
  public PurchaseDocumentLineTable lines;
  /**
   * Per-rate breakdown rows: total field 0 holds the header key, and refreshWith deletes and
   * rewrites these rows for each batch of keys.
   */
  public AbstractVatBreakdownTable totals;
  /**
   * Passes true and fixedValue straight to BaseTable, then starts with rows expanded and count set
   * to 1.
   */
  public SalesDocument(com.taltetec.G4100.access.DatabaseSession
                       session, String sessionKey,
                       String tableKey, long fixedValue) {
    super(session, sessionKey, tableKey, true, fixedValue);
    expanded = true;
    count = 1;
  }

  /**
   * The addItem order fixes each column's index, so inserting, removing or moving a call shifts
   * every getItem(n) here, in addRelations and in refreshWith. The //n markers give the index of
   * the item that follows them. Indices used below: 0 id_serie, 1 fecha, 3 id_proveedor, 13 to 15
   * the discount percentages, 19 neto, 20 iva, 21 total, 26 retencion, 27 porcentaje_retencion, 29
   * descuentos, 30 suma, 32 peso and 35 recargo_equivalencia.
   */
  @Override
  public void defineFields() {
    // Index 0. The series column is later joined to column 0 of table 88 to reach a series-level
    // value used in the refresh.
    addItem(new com.taltetec.G4100.field.ListField(this, "id_serie",
        com.taltetec.G4100.app.text.Messages.get("serie"),
        Tables.registry.getDefinition(88)));
    //1
    addItem(new com.taltetec.G4100.field.ImageField(this, "fecha",
        com.taltetec.G4100.app.text.Messages.get("fecha"),
        new com.taltetec.G4100.datetime.CalendarDate(true)));
    //2
    addItem(new com.taltetec.G4100.field.ListField(this, "id_tipo",
        com.taltetec.G4100.app.text.Messages.get("tipo"),
        com.taltetec.G4100.tables.CvDocumentTypes.
        getInstance(), new com.taltetec.G4100.datetime.LongValue(1L)));
    //3
    addItem(new com.taltetec.G4100.field.ListField(this, "id_proveedor",
        com.taltetec.G4100.app.text.Messages.get("proveedor"),
        Tables.registry.getDefinition(68)));
    // id_agente and id_tecnico both list from the same definition, 67.
    addItem(new com.taltetec.G4100.field.ListField(this, "id_agente",
        com.taltetec.G4100.app.text.Messages.get("agente"),
        Tables.registry.getDefinition(67)));
    addItem(new com.taltetec.G4100.field.ListField(this, "id_tecnico",
        com.taltetec.G4100.app.text.Messages.get("tecnico"),
        Tables.registry.getDefinition(67)));
    // Index 6, made read-only further down.
    addItem(new com.taltetec.G4100.field.ListField(this,
        "id_forma_pago",
        com.taltetec.G4100.app.text.Messages.get("formaDePago"),
        Tables.registry.getDefinition(56)));
    // The default warehouse comes from the almacen_por_defecto setting cast to LongValue. A
    // setting of another type throws ClassCastException while the fields are being defined.
    addItem(new com.taltetec.G4100.field.ListField(this, "id_almacen",
        com.taltetec.G4100.app.text.Messages.get("almacen"),
        Tables.registry.getDefinition(87),
        (com.taltetec.G4100.datetime.LongValue)
        Tables.settings.getSetting(
            "almacen_por_defecto")));
    // Index 8, one of the three required columns.
    addItem(new com.taltetec.G4100.field.ListField(this, "id_tarifa",
        com.taltetec.G4100.app.text.Messages.get("tarifa"),
        Tables.registry.getDefinition(54)));
    // Index 9, a lookup limited to 40. It becomes selectedIndex and is read-only.
    addItem(new com.taltetec.G4100.field.LookupField(this,
        "referencia_externa",
        com.taltetec.G4100.app.text.Messages.get("referenciaExterna"), 40));
    //10
    addItem(new com.taltetec.G4100.field.TextField(this,
        "notas_internas",
        com.taltetec.G4100.app.text.Messages.get("notasInternas")));
    addItem(new com.taltetec.G4100.field.TextField(this, "notas",
        com.taltetec.G4100.app.text.Messages.get("notasPublicas")));
    addItem(new com.taltetec.G4100.field.TextField(this,
        "notas_montaje",
        com.taltetec.G4100.app.text.Messages.get("notasTecnicas")));
    // Indices 13 to 15 are the percentages that refreshWith turns into discount factors. Their
    // labels are the translated word in lower case, prefixed with "% ".
    addItem(new com.taltetec.G4100.field.NumberField(this, "descuento",
        "% " + com.taltetec.G4100.app.text.Messages.get("descuento").
        toLowerCase()));
    addItem(new com.taltetec.G4100.field.NumberField(this,
        "descuento_2",
        "% " + com.taltetec.G4100.app.text.Messages.get("descuento").
        toLowerCase() + " 2"));
    addItem(new com.taltetec.G4100.field.NumberField(this,
        "descuento_formapago",
        "% " +
        com.taltetec.G4100.app.text.Messages.get("descuentoFormaPago").
        toLowerCase()));
    //16
    addItem(new com.taltetec.G4100.field.ListField(this, "id_situacion",
        com.taltetec.G4100.app.text.Messages.get("situacion"),
        com.taltetec.G4100.tables.PurchaseSaleDocumentSituations
        .create()));
    // Index 17.
    addItem(new com.taltetec.G4100.field.ListField(this, "id_clase",
        com.taltetec.G4100.app.text.Messages.get("clase"),
        Tables.registry.getDefinition(121)));
    //18
    addItem(new com.taltetec.G4100.field.ImageField(this,
        "fecha_prevista",
        com.taltetec.G4100.app.text.Messages.get("fechaPrevista"),
        new com.taltetec.G4100.datetime.CalendarDate(false)));
    // All amount fields written by refreshWith take their decimals from decimales_precios_totales,
    // which must be an Integer for the cast to succeed. refreshWith rounds neto, iva and total to
    // these precisions.
    addItem(new com.taltetec.G4100.field.DecimalField(this, "neto",
        com.taltetec.G4100.app.text.Messages.get("neto"),
        ( (Integer) Tables.settings.getSetting(
        "decimales_precios_totales").getValue()).
        intValue()));
    //20
    addItem(new com.taltetec.G4100.field.DecimalField(this, "iva",
        com.taltetec.G4100.app.text.Messages.get("IVA"),
        ( (Integer) Tables.settings.getSetting(
        "decimales_precios_totales").getValue()).
        intValue()));
    //21
    addItem(new com.taltetec.G4100.field.DecimalField(this, "total",
        com.taltetec.G4100.app.text.Messages.get("total"),
        ( (Integer) Tables.settings.getSetting(
        "decimales_precios_totales").getValue()).
        intValue()));
    //22
    addItem(new com.taltetec.G4100.field.ListField(this,
        "id_transportista",
        com.taltetec.G4100.app.text.Messages.get("transportista"),
        Tables.registry.getDefinition(166)));
    //23
    addItem(new com.taltetec.G4100.field.ImageField(this,
        "fecha_aceptacion",
        com.taltetec.G4100.app.text.Messages.get("fechaAceptacion"),
        new com.taltetec.G4100.datetime.CalendarDate(false)));
    // Index 24.
    addItem(new com.taltetec.G4100.field.ListField(this, "id_lugar",
        com.taltetec.G4100.app.text.Messages.get("lugar"),
        Tables.registry.getDefinition(138)));
    //25
    addItem(new com.taltetec.G4100.field.ListField(this,
        "id_procedencia",
        com.taltetec.G4100.app.text.Messages.get("procedencia"),
        com.taltetec.G4100.tables.ProvenanceTypes.
        getInstance(),
        new com.taltetec.G4100.datetime.LongValue(1L)));
    // Index 26. refreshWith stores the amount it derives from porcentaje_retencion here.
    addItem(new com.taltetec.G4100.field.DecimalField(this, "retencion",
        com.taltetec.G4100.app.text.Messages.get("retencion"),
        ( (Integer) Tables.settings.getSetting(
        "decimales_precios_totales").getValue()).
        intValue()));
    // Index 27. refreshWith reads it in hundredths of a percent as desc4, and addRelations lists
    // it as a source column.
    addItem(new com.taltetec.G4100.field.NumberField(this,
        "porcentaje_retencion",
        "% " + com.taltetec.G4100.app.text.Messages.get("retencion").
        toLowerCase()));
    //28
    addItem(new com.taltetec.G4100.field.LookupField(this,
        "referencia_envio",
        com.taltetec.G4100.app.text.Messages.get("referenciaEnvio"), 50));
    //29
    addItem(new com.taltetec.G4100.field.DecimalField(this, "descuentos",
        com.taltetec.G4100.app.text.Messages.get("descuentos"),
        ( (Integer) Tables.settings.getSetting(
        "decimales_precios_totales").getValue()).
        intValue()));
    //30
    addItem(new com.taltetec.G4100.field.DecimalField(this, "suma",
        com.taltetec.G4100.app.text.Messages.get("suma"),
        ( (Integer) Tables.settings.getSetting(
        "decimales_precios_totales").getValue()).
        intValue()));
    //31
    addItem(new com.taltetec.G4100.field.ListField(this,
        "id_forma_envio",
        com.taltetec.G4100.app.text.Messages.get("formaDeEnvio"),
        Tables.registry.getDefinition(
            175)));
    // Index 32. Its decimals come from peso_articulos_decimales, and mode 101 of refreshWith
    // rounds its sum to them.
    addItem(new com.taltetec.G4100.field.DecimalField(this, "peso",
        com.taltetec.G4100.app.text.Messages.get("peso"),
        ( (Integer) Tables.settings.getSetting(
        "peso_articulos_decimales").getValue()).
        intValue()));
    // Indices 33 and 34 are flags defaulting to false and are excluded from sorting below.
    addItem(new com.taltetec.G4100.field.ReferenceField(this,
        "comision_agente",
        com.taltetec.G4100.app.text.Messages.get("comisionAgente"),
        new com.taltetec.G4100.datetime.BooleanValue(false)));
    // Index 34.
    addItem(new com.taltetec.G4100.field.ReferenceField(this,
        "comision_colaborador",
        com.taltetec.G4100.app.text.Messages.get("comisionColaborador"),
        new com.taltetec.G4100.datetime.BooleanValue(false)));
    // Index 35. It receives the summed recargo amounts and also sets their precision.
    addItem(new com.taltetec.G4100.field.DecimalField(this,
        "recargo_equivalencia",
        com.taltetec.G4100.app.text.Messages.get("recargo"),
        ( (Integer) Tables.settings.getSetting(
        "decimales_precios_totales").getValue()).
        intValue()));
    // Index 36, a lookup limited to 120.
    addItem(new com.taltetec.G4100.field.LookupField(this, "observaciones",
        com.taltetec.G4100.app.text.Messages.get("observaciones"), 120));
    // Index 37.
    addItem(new com.taltetec.G4100.field.ListField(this, "proyecto",
        com.taltetec.G4100.app.text.Messages.get("proyecto"),
        Tables.registry.getDefinition(107)));
    // Index 38.
    addItem(new com.taltetec.G4100.field.ListField(this, "id_intervencion",
        com.taltetec.G4100.app.text.Messages.get("intervencion"),
        Tables.registry.getDefinition(150)));
    // Index 39, the last column added here.
    addItem(new com.taltetec.G4100.field.ListField(this, "id_tercero",
        com.taltetec.G4100.app.text.Messages.get("tercero"),
        Tables.registry.getDefinition(57)));

    //campos visibilidad
    getItem(19).setLocked(true);
    // The amount columns 19, 20, 21, 26, 29 and 30 are locked, excluded from sorting and flagged
    // unique. Their values are written by refreshWith rather than typed in.
    getItem(20).setLocked(true);
    getItem(21).setLocked(true);
    getItem(26).setLocked(true);
    getItem(29).setLocked(true);
    getItem(30).setLocked(true);
    // id_situacion (16) cannot be edited and is also excluded from sorting.
    getItem(16).setEditable(false);
    // peso (32) is locked because mode 101 of refreshWith computes it.
    getItem(32).setLocked(true);
    getItem(19).setSortable(false);
    getItem(20).setSortable(false);
    getItem(21).setSortable(false);
    getItem(26).setSortable(false);
    getItem(29).setSortable(false);
    getItem(30).setSortable(false);
    getItem(16).setSortable(false);
    // neto, iva and total are also read-only.
    getItem(19).setReadOnly(true);
    getItem(20).setReadOnly(true);
    getItem(21).setReadOnly(true);
    // Preselects index 9, referencia_externa.
    selectedIndex = 9;
    // id_serie, id_proveedor, fecha, referencia_externa and id_forma_pago are read-only.
    getItem(0).setReadOnly(true);
    getItem(3).setReadOnly(true);

    getItem(1).setReadOnly(true);
    getItem(9).setReadOnly(true);
    getItem(6).setReadOnly(true);
    // fecha (1), id_proveedor (3) and id_tarifa (8) are required.
    getItem(1).setRequired(true);
    getItem(3).setRequired(true);
    getItem(8).setRequired(true);
    // Same six amount columns as locked above.
    getItem(19).setUnique(true);
    getItem(20).setUnique(true);
    getItem(21).setUnique(true);
    getItem(26).setUnique(true);
    getItem(29).setUnique(true);
    getItem(30).setUnique(true);
    // fecha is unsortable and marked calculated, while id_proveedor is forced visible.
    getItem(1).setSortable(false);
    getItem(3).setVisible(true);
    // The two commission flags are excluded from sorting.
    getItem(33).setSortable(false);
    getItem(34).setSortable(false);
    getItem(1).setCalculated(true);
    // Appends the values of two default-series settings to subtotals, in this order.
    subtotals.add(Tables.settings.getSettingValue("serie_de_c_por_defecto"));
    subtotals.add(Tables.settings.getSettingValue("serie_de_cv_por_defecto"));
  }


  /**
   * Registers the line and breakdown relations through field 0 of each, then the source columns,
   * then sumColumns. lines and totals must already be assigned.
   */
  @Override
  public void addRelations() {
    // The relation to lines is labelled "lineas" and differs from the breakdown relation only in
    // the last boolean flag and its label.
    addRelation(new com.taltetec.G4100.filter.FilterColumn(lines,
        (com.taltetec.G4100.field.ListField) lines.getLineField(0), false,
        false, true,
        com.taltetec.G4100.app.text.Messages.get("lineas")));
    addRelation(new com.taltetec.G4100.filter.FilterColumn(totals,
        (com.taltetec.G4100.field.ListField) totals.getTotalField(0), false,
        false, false,
        com.taltetec.G4100.app.text.Messages.get("IVA")));
    // Collects the source columns: the three discount percentages (13 to 15), porcentaje_retencion
    // (27) and a party column. The party column is id_proveedor (3) unless lines is a
    // PurchaseInvoiceLineTable, in which case item 53 is used.
    java.util.Vector vs = new java.util.Vector();
    vs.add(getItem(13));
    vs.add(getItem(14));
    vs.add(getItem(15));
    vs.add(getItem(27));
    if (! (lines instanceof PurchaseInvoiceLineTable))
      vs.add(getItem(3));
    else
      vs.add(getItem(53));
    // The source is keyed on the helper column at position 0.
    addSource(this, new com.taltetec.G4100.filter.FilterCondition(getHelper()),
              0,
              vs);
    // sumColumns is assigned after the superclass call, so this value replaces anything that call
    // leaves there.
    super.addRelations();
    // sumColumns reads column 1 of definition 68, reached from id_proveedor (3) through a
    // FilterList join.
    sumColumns = new com.taltetec.G4100.filter.FilterCondition(
        Tables.registry.getDefinition(68).getField(1),
        new com.taltetec.G4100.filter.FilterList( (com.taltetec.G4100.field.ListField)
        getItem(3),
        true));
  }


  /**
   * Recalculates stored values for the header keys in linesV, each of which must be a LongValue.
   * Mode 0 refreshes line totals, breakdown rows and header amounts, mode 101 refreshes peso, and
   * any other mode writes nothing. progress and progress2 may each be null.
   */
  @Override
  public void refreshWith(com.taltetec.G4100.access.DatabaseSession session,
                          java.util.Vector linesV, int mode, int tipo,
                          com.taltetec.G4100.dialog.ProgressDialog progress,
                          com.taltetec.G4100.dialog.ProgressDialog progress2) {
    // Verbose output is off for the whole run and turned back on after the try, whether the body
    // finishes or an Exception is caught. An Exception stops the remaining batches, and updates
    // from earlier batches are not undone here.
    session.setVerbose(false);

    try {
      switch (mode) {
        case 0:
          // Batches of 500 header keys. For example, 1,234 keys give batches 0 to 499, 500 to 999
          // and 1000 to 1233.
          for (int h = 0; h < linesV.size(); h += 500) {
            java.util.Vector lineMs = new java.util.Vector();
            for (int u = h; u < linesV.size() && u < h + 500; u++)
              lineMs.add( (com.taltetec.G4100.datetime.LongValue) linesV.get(u));
            // The column order fixes the row layout used below. 0 is the header key, 1 the line
            // key and 2 to 5 the inputs to computeTotalPrice. 6 is line field 7 (the stored line
            // total), 7 is line field 6 (the VAT rate) and 8 is line field 15 for a
            // PurchaseInvoice.
            java.util.Vector lineS = new java.util.Vector();
            lineS.add(new com.taltetec.G4100.filter.FilterCondition(lines.getLineField(0)));
            lineS.add(new com.taltetec.G4100.filter.FilterCondition(lines.getKeyField()));
            lineS.add(new com.taltetec.G4100.filter.FilterCondition(lines.getLineField(2)));
            lineS.add(new com.taltetec.G4100.filter.FilterCondition(lines.getLineField(3)));
            lineS.add(new com.taltetec.G4100.filter.FilterCondition(lines.getLineField(4)));
            lineS.add(new com.taltetec.G4100.filter.FilterCondition(lines.getLineField(5)));
            lineS.add(new com.taltetec.G4100.filter.FilterCondition(lines.getLineField(7)));
            lineS.add(new com.taltetec.G4100.filter.FilterCondition(lines.getLineField(6)));
            if (this instanceof PurchaseInvoice)
              lineS.add(new com.taltetec.G4100.filter.FilterCondition(lines.getLineField(15)));
            java.util.Vector conditions0 = new java.util.Vector();
            conditions0.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(lines.getLineField(0)),
                lineMs));
            java.util.Vector listF0 = session.query(lines, lineS,
                conditions0);
            java.util.Vector listFU = new java.util.Vector();
            java.util.Vector updateValues = new java.util.Vector();
            // Recomputes each line total from row columns 2 to 5. Only lines whose stored total
            // differs are queued for update. The in-memory row is patched as well, so the grouping
            // below uses the new value without querying again.
            for (java.util.Iterator i = listF0.iterator(); i.hasNext(); ) {
              java.util.Vector vz = (java.util.Vector) i.next();
              com.taltetec.G4100.datetime.DecimalValue precioTotal =
                  com.taltetec.G4100.pricing.ArticleLookup.
                  computeTotalPrice(session, (com.taltetec.G4100.datetime.DecimalValue)
                                    vz.elementAt(2),
                                    (com.taltetec.G4100.datetime.DecimalValue)
                                    vz.elementAt(3),
                                    (com.taltetec.G4100.datetime.CurrencyValue)
                                    vz.elementAt(4),
                                    (com.taltetec.G4100.datetime.CurrencyValue)
                                    vz.elementAt(5));
              if (!precioTotal.equals(vz.elementAt(6))) {
                java.util.Vector vxw = new java.util.Vector();
                vxw.add(precioTotal);
                listFU.add( (com.taltetec.G4100.datetime.LongValue) vz.get(1));
                updateValues.add(vxw);
                vz.setElementAt(precioTotal, 6);
              }
            }
            // One bulk update writes line field 7. listFU and updateValues are parallel: one line
            // key and one single-value row per changed line.
            java.util.Vector bpfis = new java.util.Vector();
            bpfis.add(lines.getLineField(7));
            session.updateAll(lines, listFU, bpfis, updateValues);
            // The header row layout is 0 key, 1 to 3 the discount percentages, 4
            // porcentaje_retencion and 5 the value read as iVAT. 6 is column 38 of table 86,
            // reached from id_serie.
            java.util.Vector ccs = new java.util.Vector();
            ccs.add(new com.taltetec.G4100.filter.FilterCondition(getHelper()));
            ccs.add(new com.taltetec.G4100.filter.FilterCondition(getItem(13)));
            ccs.add(new com.taltetec.G4100.filter.FilterCondition(getItem(14)));
            ccs.add(new com.taltetec.G4100.filter.FilterCondition(getItem(15)));
            ccs.add(new com.taltetec.G4100.filter.FilterCondition(getItem(27)));
            // For a PurchaseInvoice, column 5 is item 53. Otherwise it is column 53 of table 57,
            // joined from id_proveedor through column 1 of table 68.
            if (this instanceof PurchaseInvoice)
              ccs.add(new com.taltetec.G4100.filter.FilterCondition(getItem(53)));
            else {
              com.taltetec.G4100.filter.FilterList fl = new com.taltetec.G4100.filter.FilterList();
              fl.addCriterion( (com.taltetec.G4100.field.ListField) getItem(3),
                              true);
              fl.addCriterion( (com.taltetec.G4100.field.ListField)
                              session.sessionHelper.getTable(
                  68).getColumn(1), true);
              ccs.add(new com.taltetec.G4100.filter.FilterCondition(session.
                  sessionHelper.getTable(57
                  ).getColumn(
                  53), fl));
            }

            // Joins id_serie to column 0 of table 88, which then leads to column 38 of table 86.
            com.taltetec.G4100.filter.FilterList fxe = new com.taltetec.G4100.filter.FilterList();
            fxe.addCriterion( (com.taltetec.G4100.field.ListField) getItem(0),
                             true);
            fxe.addCriterion( (com.taltetec.G4100.field.ListField) session.
                             sessionHelper.getTable(88).getColumn(0),
                             true);
            ccs.add(new com.taltetec.G4100.filter.FilterCondition(session.
                sessionHelper.
                getTable(86).getColumn(38), fxe));
            // Selects only the headers whose key is in the current batch.
            java.util.Vector conditions = new java.util.Vector();
            conditions.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(getHelper()),
                lineMs));
            java.util.Vector multiTotales = session.queryOrderedFull(this, ccs,
                conditions, 0,
                null, null, false);
            // Collects breakdown rows for every header in the batch, inserted together after the
            // loop.
            java.util.Vector listF = new java.util.Vector();
            java.util.Vector conditions2 = new java.util.Vector();
            conditions2.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(totals.getTotalField(0)),
                lineMs));
            // The batch's old breakdown rows are deleted before new ones are built, so a header
            // whose discounted bases are all zero ends with no breakdown rows.
            session.removeRecords(totals, conditions2);
            java.util.Vector baseValues = new java.util.Vector();
            // baseValues gets one row per key in lineMs order, which keeps it parallel to lineMs
            // for the header update.
            for (java.util.Iterator i = lineMs.iterator();
                 i.hasNext(); ) {
              com.taltetec.G4100.datetime.LongValue actual = (com.taltetec.G4100.datetime.LongValue)
                  i.next();
              // Discount factors in millionths, starting at 1.0. Each one subtracts the
              // percentage's hundredths times 100, so a 10.00 % discount (1000) gives 1000000 −
              // 100000 = 900000, a factor of 0.9. A header missing from multiTotales keeps all
              // three factors at 1.0.
              long desc1 = 1000000;
              long desc2 = 1000000;
              long desc3 = 1000000;
              // desc4 stays 0 and iVAT stays null unless a header row matches. dirsGEInverso stays
              // false in that case, so no recargo rate is looked up.
              long desc4 = 0;
              boolean dirsGEInverso = false;
              com.taltetec.G4100.datetime.LongValue iVAT=null;
              // Only the first header row matching the key is used, because of the break.
              for (java.util.Iterator i2 = multiTotales.iterator();
                   i2.hasNext(); ) {
                java.util.Vector actualTotal = (java.util.Vector) i2.next();
                if ( ( (com.taltetec.G4100.datetime.Value) actualTotal.get(0)).
                    equals(actual)) {
                  desc1 -= ( (com.taltetec.G4100.datetime.CurrencyValue) actualTotal.get(1)).
                      getCents() * 100;
                  desc2 -= ( (com.taltetec.G4100.datetime.CurrencyValue) actualTotal.get(2)).
                      getCents() * 100;
                  desc3 -= ( (com.taltetec.G4100.datetime.CurrencyValue) actualTotal.get(3)).
                      getCents() * 100;
                  desc4 = ( (com.taltetec.G4100.datetime.CurrencyValue) actualTotal.get(4)).
                      getCents();
                  iVAT = ( (com.taltetec.G4100.datetime.LongValue)
                          actualTotal.get(5));
                  // The recargo rate is looked up only when the column 6 value equals 2.
                  dirsGEInverso = ( (Long) ( (com.taltetec.G4100.datetime.Value) actualTotal.get(
                      6)).
                              getValue()).longValue() == 2L;
                  break;
                }
              }
              // Parallel vectors indexed by VAT rate. cotUnit holds each distinct rate once, bases
              // its summed line totals and retRent its recargo rate. For a PurchaseInvoice,
              // baseCurrencies and bases2 do the same grouped by line field 15.
              java.util.Vector cotUnit = new java.util.Vector();
              java.util.Vector retRent = new java.util.Vector();
              java.util.Vector bases = new java.util.Vector();
              java.util.Vector bases2 = new java.util.Vector();
              java.util.Vector baseCurrencies = new java.util.Vector();
              for (java.util.Iterator i2 = listF0.iterator();
                   i2.hasNext(); ) {
                java.util.Vector actualTotal = (java.util.Vector) i2.next();
                if ( ( (com.taltetec.G4100.datetime.Value)
                      actualTotal.get(0)).equals(actual)) {
                  com.taltetec.G4100.datetime.DecimalValue base = (com.taltetec.
                      G4100.datetime.DecimalValue)
                      actualTotal.elementAt(6);
                  com.taltetec.G4100.datetime.CurrencyValue iva = (com.taltetec.
                      G4100.datetime.CurrencyValue) actualTotal.
                      elementAt(7);
                  // A repeated rate adds to the running sum. A new rate stores a copy, so the
                  // later add calls never change the line row's own value.
                  if (cotUnit.contains(iva)) {
                    ( (com.taltetec.G4100.datetime.DecimalValue)
                     bases.elementAt(cotUnit.indexOf(iva))).add(base);
                  }
                  else {
                    cotUnit.add(iva);
                    bases.add(base.copy());
                    // findRate gives the recargo rate for this VAT rate. Otherwise a zero with two
                    // decimals is stored.
                    if (dirsGEInverso)
                      retRent.add(session.validVatRates.findRate(iva));
                    else
                      retRent.add(new
                                  com.taltetec.G4100.datetime.DecimalValue(0L, 2));
                  }
                  if (this instanceof PurchaseInvoice) {
                    com.taltetec.G4100.datetime.CurrencyValue rec = (com.taltetec.
                        G4100.datetime.CurrencyValue) actualTotal.
                        elementAt(8);
                    // Groups by line field 15 independently of the VAT grouping, using a copy for
                    // the same reason as above.
                    int indexBase2 = baseCurrencies.indexOf(rec);
                    if (indexBase2!=-1)
                      ( (com.taltetec.G4100.datetime.DecimalValue)
                       bases2.elementAt(indexBase2)).add(base);
                    else {
                      baseCurrencies.add(rec);
                      bases2.add(base.copy());
                    }
                  }
                }
              }

              // Sums the undiscounted per-rate bases, that is, the recomputed line totals before
              // header discounts. This sum becomes suma and feeds descuentos.
              long totalBases = 0;
              for (int i23 = 0; i23 < bases.size(); i23++)
                totalBases +=
                    ( (com.taltetec.G4100.datetime.DecimalValue)
                     bases.
                     elementAt(i23)).getAmount();
              java.util.Vector netos = new java.util.Vector();
              java.util.Vector cuotas = new java.util.Vector();
              // Whether line totals include VAT. The parameter must hold a Boolean for the cast to
              // succeed.
              boolean iva_incluido_en_compras = ( (Boolean) session.config.getParameter(
                  "iva_incluido_en_compras").
                  getValue());
              // With VAT included, the discounted total is split into a VAT-free base and VAT. At
              // 21.00 % (2100), 121.00 gives sinIva 121.00 × 10000 / 12100 = 100.00 and neto
              // 21.00.
              if (iva_incluido_en_compras)
                 for (int i3 = 0; i3 < cotUnit.size(); i3++) {
                   long porcentajeIVA = ( (com.taltetec.G4100.datetime.CurrencyValue)
                              cotUnit.elementAt(i3)).
                     getCents();
                   long rec = ( (com.taltetec.G4100.datetime.
                                DecimalValue) retRent.elementAt(i3)).
                     getAmount();
                   // Applies the three factors in turn. For example, 100.00 with 10 % and 5 % and
                   // no payment discount gives 100.00 × 0.9 × 0.95 = 85.50.
                   long total = FixedPointMath.multiply(FixedPointMath.multiply(FixedPointMath.multiply(
                       ( (com.taltetec.G4100.datetime.
                         DecimalValue) bases.
                         elementAt(i3)).getAmount(),
                       desc1), desc2), desc3);
                   // base without VAT, taken out of the VAT-included amount
                   long sinIva = FixedPointMath.divide(FixedPointMath.multiplyUnscaled(total, 10000L),
                                       10000L + porcentajeIVA);
                   // neto holds the VAT amount, not the base. netos is summed into iva2 below.
                   long neto = total - sinIva;
                   // The surcharge is taken on the VAT-free base. rec is zero unless the series
                   // column equals 2; it is a percentage in millionths, so 5.20 % of 100.00 is 5.20.
                   long cuota = FixedPointMath.divideToMicrosPercent(FixedPointMath.multiply(sinIva, rec), 10000L);
                   // The group's entry in bases is replaced by the VAT-free discounted base,
                   // keeping that value's decimals.
                   bases.
                       setElementAt(FixedPointMath.fromMicros(sinIva,
                       ( (com.taltetec.G4100.datetime.DecimalValue)
                        bases.elementAt(i3)).
                       getDecimals()), i3);
                   // Both values are rounded to the decimals of the base just stored, which are
                   // the decimals of the original line value.
                   netos.add(FixedPointMath.fromMicros(neto,
                       ( (com.taltetec.G4100.datetime.DecimalValue)
                        bases.elementAt(i3)).
                       getDecimals()));
                   cuotas.add(FixedPointMath.fromMicros(cuota,
                                          ( (com.taltetec.G4100.datetime.
                        DecimalValue) bases.
                        elementAt(i3)).
                       getDecimals()));
                 }
               else
                for (int i3 = 0; i3 < cotUnit.size(); i3++) {
                  long porcentajeIVA = ( (com.taltetec.G4100.datetime.CurrencyValue)
                              cotUnit.elementAt(i3)).
                    getCents();
                  long rec = ( (com.taltetec.G4100.datetime.
                               DecimalValue) retRent.elementAt(i3)).
                    getAmount();
                  long total = FixedPointMath.multiply(FixedPointMath.multiply(FixedPointMath.multiply(
                      ( (com.taltetec.G4100.datetime.
                        DecimalValue) bases.
                        elementAt(i3)).getAmount(),
                      desc1), desc2), desc3);
                  // Without VAT included, the discounted total is the base and VAT is added on
                  // top. For example, 100.00 at 2100 gives 100.00 × 2100 / 10000 = 21.00.
                  long neto = FixedPointMath.divide(FixedPointMath.multiplyUnscaled(total, porcentajeIVA), 10000L);
                  // Uses the discounted base, the same base that is stored in bases below.
                  long cuota = FixedPointMath.divideToMicrosPercent(FixedPointMath.multiply(total, rec), 10000L);
                  bases.
                      setElementAt(FixedPointMath.fromMicros(total,
                      ( (com.taltetec.G4100.datetime.DecimalValue)
                       bases.elementAt(i3)).
                      getDecimals()), i3);
                  netos.add(FixedPointMath.fromMicros(neto,
                      ( (com.taltetec.G4100.datetime.DecimalValue)
                       bases.elementAt(i3)).
                      getDecimals()));
                  cuotas.add(FixedPointMath.fromMicros(cuota,
                                         ( (com.taltetec.G4100.datetime.
                       DecimalValue) bases.
                       elementAt(i3)).
                      getDecimals()));
                }
              // The sort works on a clone, so cotUnit keeps the order that indexes bases, netos,
              // retRent and cuotas.
              java.util.Vector cotUnitComp = (java.util.Vector) cotUnit.clone();
              java.util.Collections.sort(cotUnitComp);
              // For a PurchaseInvoice, each line-field-15 group's discounted base times its rate
              // in hundredths over 10000 is summed. For example, 200.00 at 150 gives 3.00, which
              // is stored in item 54.
              long baseTotal2 = 0;
              for (int i2 = 0; i2 < bases2.size(); i2++) {
                long cot = ( (com.taltetec.G4100.datetime.CurrencyValue)
                              baseCurrencies.elementAt(i2)).getCents();
                long total = FixedPointMath.multiply(FixedPointMath.multiply(FixedPointMath.multiply(
                    ( (com.taltetec.G4100.datetime.
                      DecimalValue) bases2.
                      elementAt(i2)).getAmount(),
                    desc1), desc2), desc3);
                baseTotal2 += FixedPointMath.divide(FixedPointMath.multiplyUnscaled(total, cot), 10000L);
              }
              // Walking the ascending copy backwards yields breakdown rows from highest rate to
              // lowest. A rate whose discounted base is exactly zero gets no row.
              for (int w = cotUnitComp.size() - 1; w >= 0; w--) {
                int indexSta = cotUnit.indexOf(cotUnitComp.elementAt(w));
                 if ( ( (com.taltetec.G4100.datetime.DecimalValue)
                      bases.elementAt(indexSta)).getAmount().longValue() != 0) {
                // The layout must match vcb: header key, rate, base, VAT amount, recargo rate and
                // recargo amount.
                java.util.Vector fxx = new java.util.Vector();
                fxx.add(actual);
                fxx.add( (com.taltetec.G4100.datetime.Value)
                        cotUnit.elementAt(indexSta));
                fxx.add( (com.taltetec.G4100.datetime.Value)
                        bases.elementAt(indexSta));
                fxx.add( (com.taltetec.G4100.datetime.Value)
                        netos.elementAt(indexSta));
                fxx.add( (com.taltetec.G4100.datetime.Value)
                        retRent.elementAt(indexSta));
                fxx.add( (com.taltetec.G4100.datetime.Value)
                        cuotas.elementAt(indexSta));
                listF.add(fxx);
                }
              }
              // neto2 sums the discounted bases at neto's precision (item 19).
              com.taltetec.G4100.datetime.DecimalValue neto2 = new
                  com.taltetec.G4100.datetime.DecimalValue(
                  0L,
                  ( (com.taltetec.G4100.field.DecimalField)
                   getItem(19)).
                  getPrecision());
              for (java.util.Iterator i2 = bases.iterator(); i2.hasNext(); )
                neto2.add( (com.taltetec.G4100.datetime.DecimalValue)
                          i2.next());
              // iva2 sums the per-rate VAT amounts at iva's precision (item 20).
              com.taltetec.G4100.datetime.DecimalValue iva2 = new
                  com.taltetec.G4100.datetime.DecimalValue(
                  0L,
                  ( (com.taltetec.G4100.field.DecimalField)
                   getItem(20)).
                  getPrecision());
              for (java.util.Iterator i2 = netos.iterator(); i2.hasNext(); )
                iva2.add( (com.taltetec.G4100.datetime.DecimalValue)
                         i2.next());
              // re2 sums the recargo amounts at the precision of recargo_equivalencia (item 35).
              com.taltetec.G4100.datetime.DecimalValue re2 = new com.taltetec.
                  G4100.datetime.DecimalValue(0L,
                                              ( (com.taltetec.G4100.field.
                  DecimalField) getItem(35)).
                                              getPrecision());
              for (java.util.Iterator i2 = cuotas.iterator(); i2.hasNext(); )
                re2.add( (com.taltetec.G4100.datetime.DecimalValue)
                        i2.next());
              // desc4 is in hundredths of a percent, so 15.00 % (1500) on a neto2 of 100.00 gives
              // 100.00 × 1500 / 10000 = 15.00. When iVAT is 7 or 8, the base for this amount also
              // includes iva2.
              com.taltetec.G4100.datetime.DecimalValue desc22;
              if (iVAT!=null && (iVAT.getLong().longValue()==7 || iVAT.getLong().longValue()==8))
                desc22 = FixedPointMath.fromMicros( (neto2.getAmount() + iva2.getAmount()) * desc4 / 10000L,
                               ( (com.taltetec.G4100.field.DecimalField) getItem(
                      21)).getPrecision());
              else
              desc22 = FixedPointMath.fromMicros(neto2.getAmount() * desc4 / 10000L,
                               ( (com.taltetec.G4100.field.DecimalField) getItem(
                      21)).getPrecision());
              com.taltetec.G4100.datetime.DecimalValue ft2;
              // When VAT is not included and iVAT is 15, total leaves out both VAT and recargo.
              // Otherwise total is neto2 + iva2 + re2 − desc22.
              if (!iva_incluido_en_compras && iVAT!=null && iVAT.getLong().longValue()==15)
                ft2 = FixedPointMath.fromMicros(neto2.getAmount() -
                               desc22.getAmount(),
                               ( (com.taltetec.G4100.field.DecimalField) getItem(
                      21)).getPrecision());
              else
                ft2 = FixedPointMath.fromMicros(neto2.getAmount() +
                               iva2.getAmount() +
                               re2.getAmount() -
                               desc22.getAmount(),
                               ( (com.taltetec.G4100.field.DecimalField) getItem(
                      21)).getPrecision());
              com.taltetec.G4100.datetime.DecimalValue rt2;
              // In the VAT-included case the terms reduce, up to rounding, to totalBases − (neto2
              // + iva2). For example, 121.00 of lines with a 10 % discount gives 121.00 − 108.90 =
              // 12.10. Otherwise the value is totalBases − neto2, for example 100.00 − 90.00 =
              // 10.00.
              if (iva_incluido_en_compras)
                rt2 = FixedPointMath.fromMicros(totalBases-ft2.getAmount()-desc22.getAmount()+re2.getAmount(),ft2.getDecimals());
              else
                rt2 = FixedPointMath.fromMicros(totalBases-neto2.getAmount(),ft2.getDecimals());
              // suma is the undiscounted line sum, stored at total's decimals.
              com.taltetec.G4100.datetime.DecimalValue t2 = FixedPointMath.fromMicros(totalBases,
                  ft2.getDecimals());
              // fi must follow the order of bps: neto, iva, total, retencion, descuentos, suma,
              // recargo_equivalencia, and item 54 for a PurchaseInvoice.
              java.util.Vector fi = new java.util.Vector();
              fi.add(neto2);
              fi.add(iva2);
              fi.add(ft2);
              fi.add(desc22);
              fi.add(rt2);
              fi.add(t2);
              fi.add(re2);
              if (this instanceof PurchaseInvoice)
                fi.add(FixedPointMath.fromMicros(baseTotal2,
               ( (com.taltetec.G4100.field.DecimalField) getItem(
                      21)).getPrecision()));
              baseValues.add(fi);
            }
            // These six columns receive the six values of each row in listF, in the same order.
            java.util.Vector vcb = new java.util.Vector();
            vcb.add(totals.getTotalField(0));
            vcb.add(totals.getTotalField(1));
            vcb.add(totals.getTotalField(2));
            vcb.add(totals.getTotalField(3));
            vcb.add(totals.getTotalField(4));
            vcb.add(totals.getTotalField(5));
            // Writes the rebuilt breakdown rows for the whole batch in one call.
            session.queryAll(totals, vcb, listF, false);
            java.util.Vector bps = new java.util.Vector();
            bps.add(getItem(19));
            bps.add(getItem(20));
            bps.add(getItem(21));
            bps.add(getItem(26));
            bps.add(getItem(29));
            bps.add(getItem(30));
            bps.add(getItem(35));
            if (this instanceof PurchaseInvoice)
              bps.add(getItem(54));
            // One bulk update writes each fi row to its header. lineMs and baseValues line up
            // because baseValues was built by iterating lineMs.
            session.updateAll(this, lineMs, bps, baseValues);
            // reset runs once per header in the batch. Cancellation is checked only after the
            // batch is written, and break leaves the batch loop, so earlier batches stay updated.
            if (progress != null) {
              for (java.util.Iterator i = lineMs.iterator(); i.hasNext(); ) {
                i.next();
                progress.reset();
              }
              if (progress.isCancelled())
                break;
            }
            // Same pattern for the second dialog. It is not reached once the first dialog reports
            // cancellation.
            if (progress2 != null) {
              for (java.util.Iterator i = lineMs.iterator(); i.hasNext(); ) {
                i.next();
                progress2.resetSubProgress();
              }
              if (progress2.isCancelled())
                break;
            }
          }

          break;
        // Batches of 1000 keys. peso (item 32) becomes the sum over each header's lines of line
        // field 2 times column 14 of table 64, which is joined from line field 1.
        case 101:
          for (int h = 0; h < linesV.size(); h += 1000) {
            java.util.Vector lineMs = new java.util.Vector();
            for (int u = h; u < linesV.size() && u < h + 1000; u++)
              lineMs.add( (com.taltetec.G4100.datetime.LongValue) linesV.get(u));
            com.taltetec.G4100.filter.FilterList fl = new com.taltetec.G4100.filter.FilterList();
            fl.addCriterion( (com.taltetec.G4100.field.ListField) lines.getLineField(1), true);
            java.util.Vector lineS = new java.util.Vector();
            lineS.add(new com.taltetec.G4100.filter.FilterCondition(lines.getLineField(0)));
            lineS.add(new com.taltetec.G4100.filter.FilterCondition(lines.getLineField(2)));
            lineS.add(new com.taltetec.G4100.filter.FilterCondition(
                session.sessionHelper.getTable(64).getColumn(14),
                fl));
            java.util.Vector conditions0 = new java.util.Vector();
            conditions0.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(lines.getLineField(0)),
                lineMs));
            java.util.Vector listF0 = session.query(lines, lineS,
                conditions0);
            // A header with no lines gets 0. For example, lines with (3, 1.500) and (2, 0.250)
            // give 4.500 + 0.500 = 5.000.
            java.util.Vector bi = new java.util.Vector();
            for (java.util.Iterator i = lineMs.iterator(); i.hasNext(); ) {
              com.taltetec.G4100.datetime.LongValue lve = (com.taltetec.
                  G4100.datetime.LongValue) i.
                  next();
              long base = 0;
              for (java.util.Iterator i2 = listF0.iterator(); i2.hasNext(); ) {
                java.util.Vector vrs = (java.util.Vector) i2.next();
                if ( ( (com.taltetec.G4100.datetime.Value) vrs.get(0)).
                    equals(lve)) {
                  base += FixedPointMath.multiply( (Long)
                             ( (com.taltetec.G4100.datetime.Value) vrs.
                              elementAt(1)).
                             getValue(),
                             (Long)
                             ( (com.taltetec.G4100.datetime.Value) vrs.
                              elementAt(2)).
                             getValue());
                }
              }
              java.util.Vector vtq = new java.util.Vector();
              vtq.add(FixedPointMath.fromMicros(base,
                                 ( (com.taltetec.G4100.field.
                                   DecimalField) getItem(32)).getPrecision()));
              bi.add(vtq);
            }
            // Only peso is written, one single-value row per key in lineMs order.
            java.util.Vector bpfis = new java.util.Vector();
            bpfis.add(getItem(32));
            session.updateAll(this, lineMs, bpfis, bi);
          }
          break;
      }
    }
    catch (Exception e) {
      // Exceptions are printed, not rethrown, so the caller gets no failure signal.
      e.printStackTrace();
    }
    session.setVerbose(true);
  }

  /** getAuxiliaryField() (the document's number) under the name the catalogue loaders read it by. */
  public com.taltetec.G4100.field.CodeField getHeader() {
    return getAuxiliaryField();
  }
}
