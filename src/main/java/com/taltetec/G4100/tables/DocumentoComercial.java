/*
 * Declares the shared header layout of a commercial document, links the header to its line table
 * and its per-rate VAT breakdown table, and rebuilds stored amounts from the lines. defineFields
 * adds the columns in a fixed order, and every later fieldAt index in the class depends on that
 * order. addRelations joins lineas and desgloseIva through their field 0, which holds the document
 * key. refreshWith reads lines and header inputs in batches, computes amounts in fixed-point, and
 * writes the results back: mode 0 rebuilds line amounts, VAT rows and header totals, and mode 101
 * rebuilds the weight. Some steps change when the concrete instance is an InvoiceListView, which
 * reads and writes one extra column.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.util.Collections;
import java.util.Vector;

/**
 * Concrete subclasses must assign lineas and desgloseIva before addRelations or refreshWith runs,
 * because both dereference them.
 */
public abstract class DocumentoComercial extends BaseTable {
   /**
    * Line table of the document. Its field 0 holds the owning document's key: refreshWith filters
    * it by field 0 against batches of document keys and matches rows to headers on that column.
    */
   public DocumentLines lineas;
   /**
    * Per-rate VAT breakdown table, keyed to the document through field 0. In mode 0, refreshWith
    * deletes and reinserts its rows for each batch, writing fields 0 to 5 as document key, rate,
    * base, VAT, surcharge rate and surcharge amount.
    */
   public ArchivedDocumentBreakdownDef desgloseIva;
   /** The same line table as lineas, under the name some callers read it by; set from lineas in addRelations. */
   public DocumentLines lines;
   /**
    * Fixed in the constructor; it selects the "_arch" table name and the page-size cap.
    */
   boolean archivado;

   /**
    * Archived instances append "_arch" to the table name, so "docs" becomes "docs_arch", and build
    * the title from the "archivoDe1" message with the given title as its argument. tableId is
    * passed unchanged in both cases.
    */
   public DocumentoComercial(DatabaseSession session, String tableName, String title, long tableId, boolean archived) {
      super(session, archived ? tableName + "_arch" : tableName, archived ? Messages.format("archivoDe1", new String[]{title}) : title, true, tableId);
      this.popupListeners = true;
      this.refreshListeners = 1;
      this.archivado = archived;
   }

   @Override
   public int getPageSize() {
      int pageSize = super.getPageSize();
      // Archived instances show at most 3 rows per page: a base size of 50 becomes 3, and a base
      // size of 2 stays 2.
      if (this.archivado) {
         return Math.min(3, pageSize);
      }

      return pageSize;
   }

   public boolean isArchivado() {
      return this.archivado;
   }

   @Override
   public void defineFields() {
      // Positions follow this exact addField order, and addRelations and refreshWith use them by
      // number. For example, 13 to 15 are the three discount percentages, 19 to 21 are neto, iva
      // and total, 26 is retencion, 27 porcentaje_retencion, 29 descuentos, 30 suma, 32 peso and
      // 35 recargo_equivalencia. Inserting or reordering a field shifts all of them.
      this.addField(new ListField(this, "id_serie", Messages.get("serie"), Tables.DefinitionRegistry.getTable(88)));
      this.addField(new ImageField(this, "fecha", Messages.get("fecha"), new CalendarDate(true)));
      this.addField(new ListField(this, "id_tipo", Messages.get("tipo"), CvDocumentTypes.getInstance(), new LongValue(1L)));
      this.addField(new ListField(this, "id_persona", Messages.get("cliente"), Tables.DefinitionRegistry.getTable(57)));
      this.addField(new ListField(this, "id_agente", Messages.get("agente"), Tables.DefinitionRegistry.getTable(67)));
      this.addField(new ListField(this, "id_tecnico", Messages.get("tecnico"), Tables.DefinitionRegistry.getTable(67)));
      this.addField(new ListField(this, "id_forma_pago", Messages.get("formaDePago"), Tables.DefinitionRegistry.getTable(56)));
      // The default warehouse is the "almacen_por_defecto" setting cast to LongValue, so that
      // setting must hold a LongValue.
      this.addField(new ListField(this, "id_almacen", Messages.get("almacen"), Tables.DefinitionRegistry.getTable(87), (LongValue) Tables.Settings.find("almacen_por_defecto")));
      this.addField(new ListField(this, "id_tarifa", Messages.get("tarifa"), Tables.DefinitionRegistry.getTable(54)));
      this.addField(new LookupField(this, "referencia_externa", Messages.get("referenciaExterna"), 40));
      this.addField(new TextField(this, "notas_internas", Messages.get("notasInternas")));
      this.addField(new TextField(this, "notas", Messages.get("notasPublicas")));
      this.addField(new TextField(this, "notas_montaje", Messages.get("notasTecnicas")));
      this.addField(new NumberField(this, "descuento", "% " + Messages.get("descuento").toLowerCase()));
      this.addField(new NumberField(this, "descuento_2", "% " + Messages.get("descuento").toLowerCase() + " 2"));
      this.addField(new NumberField(this, "descuento_formapago", "% " + Messages.get("descuentoFormaPago").toLowerCase()));
      this.addField(new ListField(this, "id_situacion", Messages.get("situacion"), PurchaseSaleDocumentSituations.create()));
      this.addField(new ListField(this, "id_clase", Messages.get("clase"), Tables.DefinitionRegistry.getTable(121)));
      this.addField(new ImageField(this, "fecha_prevista", Messages.get("fechaPrevista"), new CalendarDate(false)));
      // Money totals take their decimal count from the "decimales_precios_totales" setting, read
      // each time a field is built here. The setting must hold an Integer or the cast throws.
      // Weights use "peso_articulos_decimales", and tara uses "peso_vehiculos_decimales".
      this.addField(new DecimalField(this, "neto", Messages.get("neto"), (Integer)Tables.Settings.find("decimales_precios_totales").getValue()));
      this.addField(new DecimalField(this, "iva", Messages.get("IVA"), (Integer)Tables.Settings.find("decimales_precios_totales").getValue()));
      this.addField(new DecimalField(this, "total", Messages.get("total"), (Integer)Tables.Settings.find("decimales_precios_totales").getValue()));
      this.addField(new ListField(this, "id_transportista", Messages.get("transportista"), Tables.DefinitionRegistry.getTable(166)));
      this.addField(new ImageField(this, "fecha_aceptacion", Messages.get("fechaAceptacion"), new CalendarDate(false)));
      this.addField(new ListField(this, "id_lugar", Messages.get("lugar"), Tables.DefinitionRegistry.getTable(138)));
      this.addField(new ListField(this, "id_procedencia", Messages.get("procedencia"), ProvenanceTypes.getInstance(), new LongValue(1L)));
      this.addField(new DecimalField(this, "retencion", Messages.get("retencion"), (Integer)Tables.Settings.find("decimales_precios_totales").getValue()));
      this.addField(new NumberField(this, "porcentaje_retencion", "% " + Messages.get("retencion").toLowerCase()));
      this.addField(new LookupField(this, "referencia_envio", Messages.get("referenciaEnvio"), 50));
      this.addField(new DecimalField(this, "descuentos", Messages.get("descuentos"), (Integer)Tables.Settings.find("decimales_precios_totales").getValue()));
      this.addField(new DecimalField(this, "suma", Messages.get("suma"), (Integer)Tables.Settings.find("decimales_precios_totales").getValue()));
      this.addField(new ListField(this, "id_forma_envio", Messages.get("formaDeEnvio"), Tables.DefinitionRegistry.getTable(175)));
      this.addField(new DecimalField(this, "peso", Messages.get("peso"), (Integer)Tables.Settings.find("peso_articulos_decimales").getValue()));
      this.addField(new ReferenceField(this, "comision_agente", Messages.get("comisionAgente"), new BooleanValue(false)));
      this.addField(new ReferenceField(this, "comision_colaborador", Messages.get("comisionColaborador"), new BooleanValue(false)));
      this.addField(new DecimalField(this, "recargo_equivalencia", Messages.get("recargo"), (Integer)Tables.Settings.find("decimales_precios_totales").getValue()));
      this.addField(new LookupField(this, "direccion1", Messages.get("direccion"), 50));
      this.addField(new LookupField(this, "direccion2", Messages.get("direccion2"), 50));
      this.addField(new LookupField(this, "poblacion", Messages.get("poblacion"), 50));
      this.addField(new ListField(this, "pais", Messages.get("pais"), CountryTypes.create(), new LongValue(724L)));
      this.addField(new LookupField(this, "cp", Messages.get("codigoPostal"), 8));
      this.addField(new ListField(this, "id_provincia", Messages.get("provincia"), Tables.DefinitionRegistry.getTable(53)));
      this.addField(new LookupField(this, "telefono", Messages.get("telefono"), 16, 6));
      this.addField(new LookupField(this, "email", Messages.get("email"), 50, 5));
      this.addField(new ListField(this, "contacto", Messages.get("contacto"), Tables.DefinitionRegistry.getTable(57)));
      this.addField(new ListField(this, "enlace_tp", Messages.get("enlace"), TipoAbc.getInstance()));
      this.addField(new ListField(this, "id_tercero", Messages.get("tercero"), Tables.DefinitionRegistry.getTable(57)));
      this.addField(new RelationField(this, "numero_bultos", Messages.get("numeroDeBultos"), 4));
      this.addField(new ListField(this, "id_ruta", Messages.get("ruta"), Tables.DefinitionRegistry.getTable(101)));
      this.addField(new ListField(this, "id_intervencion", Messages.get("intervencion"), Tables.DefinitionRegistry.getTable(150)));
      this.addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
      this.addField(new LookupField(this, "autorizacion", Messages.get("autorizacion"), 24));
      this.addField(new LookupField(this, "cobertura", Messages.get("cobertura"), 24));
      this.addField(new ImageField(this, "fecha_operacion", Messages.get("fechaDeOperacion"), new CalendarDate(false)));
      this.addField(new CheckField(this, "fecha_creacion", Messages.get("fechaDeCreacion"), new DateTime(true)));
      this.addField(new ListField(this, "proyecto", Messages.get("proyecto"), Tables.DefinitionRegistry.getTable(107)));
      this.addField(new DecimalField(this, "rentabilidad", Messages.get("rentabilidad"), (Integer)Tables.Settings.find("decimales_precios_totales").getValue()));
      this.addField(new LookupField(this, "nombre_destino", Messages.get("nombreDestino"), 50));
      this.addField(new ListField(this, "divisa", Messages.get("divisa"), CurrencyTypes.create(), new LongValue(1L)));
      // The exchange rate has a fixed 6 decimals and defaults to DecimalValue(1000000, 6), which
      // is 1 at that scale.
      this.addField(new DecimalField(this, "cambio_divisa", Messages.get("cambioDivisa"), 6, new DecimalValue(1000000L, 6)));
      this.addField(new ListField(this, "vehiculo", Messages.get("vehiculo"), Tables.DefinitionRegistry.getTable(290)));
      this.addField(new DecimalField(this, "peso_bruto", Messages.get("pesoBruto"), ((Integer)Tables.Settings.find("peso_articulos_decimales").getValue()).intValue()));
      this.addField(new ListField(this, "vehiculo2", Messages.get("vehiculo") + " 2", Tables.DefinitionRegistry.getTable(290)));
      this.addField(new DecimalField(this, "tara", Messages.get("tara"), ((Integer)Tables.Settings.find("peso_vehiculos_decimales").getValue()).intValue()));
      this.addField(new ListField(this, "condiciones", Messages.get("condiciones"), Tables.DefinitionRegistry.getTable(270)));
      // The locked positions are the amounts and weight that refreshWith writes (19, 20, 21, 26,
      // 29, 30, 35 and 32), plus 54, fecha_creacion. The same set is made unsortable below,
      // together with 16, id_situacion, which is also made non-editable.
      this.fieldAt(19).setLocked(true);
      this.fieldAt(20).setLocked(true);
      this.fieldAt(21).setLocked(true);
      this.fieldAt(26).setLocked(true);
      this.fieldAt(29).setLocked(true);
      this.fieldAt(30).setLocked(true);
      this.fieldAt(35).setLocked(true);
      this.fieldAt(16).setEditable(false);
      this.fieldAt(32).setLocked(true);
      this.fieldAt(54).setLocked(true);
      this.fieldAt(19).setSortable(false);
      this.fieldAt(20).setSortable(false);
      this.fieldAt(21).setSortable(false);
      this.fieldAt(26).setSortable(false);
      this.fieldAt(29).setSortable(false);
      this.fieldAt(30).setSortable(false);
      this.fieldAt(35).setSortable(false);
      this.fieldAt(16).setSortable(false);
      this.fieldAt(54).setSortable(false);
      // neto, iva and total are also read-only. The calls after selectedIndex extend this to
      // id_serie (0), id_persona (3), fecha (1), referencia_externa (9) and id_forma_pago (6).
      this.fieldAt(19).setReadOnly(true);
      this.fieldAt(20).setReadOnly(true);
      this.fieldAt(21).setReadOnly(true);
      // In the order above, index 9 is referencia_externa.
      this.selectedIndex = 9;
      this.fieldAt(0).setReadOnly(true);
      this.fieldAt(3).setReadOnly(true);
      this.fieldAt(1).setReadOnly(true);
      this.fieldAt(9).setReadOnly(true);
      this.fieldAt(6).setReadOnly(true);
      // fecha, id_persona and id_tarifa, at positions 1, 3 and 8, are required.
      this.fieldAt(1).setRequired(true);
      this.fieldAt(3).setRequired(true);
      this.fieldAt(8).setRequired(true);
      // The computed-amount positions 19, 20, 21, 26, 29, 30 and 35 are flagged unique, plus 56,
      // rentabilidad.
      this.fieldAt(19).setUnique(true);
      this.fieldAt(20).setUnique(true);
      this.fieldAt(21).setUnique(true);
      this.fieldAt(26).setUnique(true);
      this.fieldAt(29).setUnique(true);
      this.fieldAt(30).setUnique(true);
      this.fieldAt(35).setUnique(true);
      this.fieldAt(56).setUnique(true);
      // fecha is also made unsortable and calculated, and the two commission fields at 33 and 34
      // are made unsortable.
      this.fieldAt(1).setSortable(false);
      this.fieldAt(3).setVisible(true);
      this.fieldAt(33).setSortable(false);
      this.fieldAt(34).setSortable(false);
      this.fieldAt(1).setCalculated(true);
      // These two settings go after all 65 declared fields, so none of the positions used above
      // move.
      this.fields.add(Tables.Settings.defaultSetting("serie_de_v_por_defecto"));
      this.fields.add(Tables.Settings.defaultSetting("serie_de_cv_por_defecto"));
   }

   @Override
   public void addRelations() {
      // The alias is set first, so both names point at the same table before the base class's
      // addRelations runs at the end.
      this.lines = this.lineas;
      // Adds one child column for the lines and one for the VAT breakdown, each joined through its
      // field 0, the document-key column that refreshWith also filters on.
      this.addColumn(new FilterColumn(this.lineas, (ListField)this.lineas.fieldAt(0), false, false, true, Messages.get("lineas")));
      this.addColumn(new FilterColumn(this.desgloseIva, (ListField)this.desgloseIva.fieldAt(0), false, false, false, Messages.get("IVA")));
      // These are the header inputs that the mode 0 recalculation reads: the three discount
      // percentages (13 to 15) and porcentaje_retencion (27). The last entry is id_persona (3), or
      // position 78 when the line table is a FacturasLineasView.
      Vector sourceFields = new Vector<>();
      sourceFields.add(this.fieldAt(13));
      sourceFields.add(this.fieldAt(14));
      sourceFields.add(this.fieldAt(15));
      sourceFields.add(this.fieldAt(27));
      if (!(this.lineas instanceof FacturasLineasView)) {
         sourceFields.add(this.fieldAt(3));
      } else {
         sourceFields.add(this.fieldAt(78));
      }

      // Registers this table as its own source, conditioned on its key field and carrying the list
      // above. The base class's addRelations runs only after both columns and the source are
      // added.
      this.addSource(this, new FilterCondition(this.keyField()), 0, sourceFields);
      super.addRelations();
   }

   /**
    * Bulk recalculation over the document keys in ids, each cast to LongValue. Mode 0 rebuilds
    * line amounts, the VAT breakdown and the header totals, mode 101 rebuilds the weight, and any
    * other mode changes no data. Either progress dialog may be null.
    */
   @Override
   public void refreshWith(DatabaseSession session, Vector ids, int mode, int option, ProgressDialog progress, ProgressDialog subProgress) {
      // Verbose output is off for the whole run and turned back on at the end. The catch below
      // takes any Exception, so verbose is also restored after a failure.
      session.setVerbose(false);

      try {
         switch (mode) {
            case 0: {
               // Recalculates line amounts, the VAT breakdown and the document totals in batches of 500
               boolean vatIncluded = (Boolean) session.config.find("iva_incluido_en_ventas").getValue();
               // Example: 1203 ids give batches starting at 0, 500 and 1000, the last holding 203
               // keys. Each batch is queried, computed and written before the next one starts.
               for (int start = 0; start < ids.size(); start += 500) {
                  Vector batch = new Vector<>();
                  for (int i = start; i < ids.size() && i < start + 500; i++) {
                     batch.add((LongValue) ids.get(i));
                  }

                  // The column order fixes the row layout used below. Column 0 is the document
                  // key, 1 the line key, 2 to 5 the inputs to computeTotalPrice, 6 line field 7,
                  // and 7 line field 6, which is grouped on as the VAT rate. For InvoiceListView,
                  // column 8 is line field 20, which is grouped on as the extra rate.
                  Vector lineColumns = new Vector<>();
                  lineColumns.add(new FilterCondition(this.lineas.fieldAt(0)));
                  lineColumns.add(new FilterCondition(this.lineas.keyField()));
                  lineColumns.add(new FilterCondition(this.lineas.fieldAt(2)));
                  lineColumns.add(new FilterCondition(this.lineas.fieldAt(3)));
                  lineColumns.add(new FilterCondition(this.lineas.fieldAt(4)));
                  lineColumns.add(new FilterCondition(this.lineas.fieldAt(5)));
                  lineColumns.add(new FilterCondition(this.lineas.fieldAt(7)));
                  lineColumns.add(new FilterCondition(this.lineas.fieldAt(6)));
                  if (this instanceof InvoiceListView) {
                     lineColumns.add(new FilterCondition(this.lineas.fieldAt(20)));
                  }

                  Vector lineFilter = new Vector<>();
                  lineFilter.add(new FilterNode(new FilterCondition(this.lineas.fieldAt(0)), batch));
                  // One query returns all lines of all documents in the batch.
                  Vector lineRows = session.queryFromStart(this.lineas, lineColumns, lineFilter);
                  // Header row layout: 0 is the key, 1 to 3 the three discount percentages, and 4
                  // porcentaje_retencion. Column 5 is compared with 2 to decide the surcharge. For
                  // InvoiceListView it is header field 78; otherwise it is field 53 of table 57,
                  // reached through id_persona.
                  Vector headerColumns = new Vector<>();
                  headerColumns.add(new FilterCondition(this.keyField()));
                  headerColumns.add(new FilterCondition(this.fieldAt(13)));
                  headerColumns.add(new FilterCondition(this.fieldAt(14)));
                  headerColumns.add(new FilterCondition(this.fieldAt(15)));
                  headerColumns.add(new FilterCondition(this.fieldAt(27)));
                  if (this instanceof InvoiceListView) {
                     headerColumns.add(new FilterCondition(this.fieldAt(78)));
                  } else {
                     FilterList personFilter = new FilterList();
                     personFilter.addCriterion((ListField)this.fieldAt(3), true);
                     headerColumns.add(new FilterCondition(session.definitions.getTable(57).fieldAt(53), personFilter));
                  }

                  Vector headerFilter = new Vector<>();
                  headerFilter.add(new FilterNode(new FilterCondition(this.keyField()), batch));
                  Vector headerRows = session.query(this, headerColumns, headerFilter, 0, null, null, false);
                  // The two lists grow in step, so when updateAll pairs them, the n-th value list
                  // belongs to the n-th line key.
                  Vector lineIds = new Vector<>();
                  Vector lineValues = new Vector<>();
                  // A nested scan matches each line to its header by document key, so the cost
                  // grows as headers times lines per batch. Lines whose document returned no
                  // header row are never updated.
                  for (Vector header : (Vector<Vector>) headerRows) {
                     for (Vector line : (Vector<Vector>) lineRows) {
                        if (((Value)line.get(0)).equals(header.get(0))) {
                           // Four amounts are computed per line. The first is the plain total. The
                           // second is that total after the header's three discounts. The third is
                           // the total adjusted by column 7 with the VAT-included flag inverted.
                           // The fourth is that adjusted amount after the header discounts.
                           DecimalValue lineTotal = ArticleLookup.computeTotalPrice(session, (DecimalValue)line.get(2), (DecimalValue)line.get(3), (CurrencyValue)line.get(4), (CurrencyValue)line.get(5));
                           DecimalValue discountedTotal = ArticleLookup.computeTripleDiscount(session, lineTotal, (CurrencyValue)header.get(1), (CurrencyValue)header.get(2), (CurrencyValue)header.get(3));
                           DecimalValue adjustedTotal = ArticleLookup.applyDiscount(session, lineTotal, (CurrencyValue)line.get(7), !vatIncluded);
                           DecimalValue discountedAdjusted = ArticleLookup.computeTripleDiscount(session, adjustedTotal, (CurrencyValue)header.get(1), (CurrencyValue)header.get(2), (CurrencyValue)header.get(3));
                           Vector updated = new Vector<>();
                           updated.add(lineTotal);
                           updated.add(discountedTotal);
                           updated.add(adjustedTotal);
                           updated.add(discountedAdjusted);
                           lineIds.add((LongValue)line.get(1));
                           lineValues.add(updated);
                           // Column 6 is overwritten with the fresh total, the same value
                           // updateAll writes to line field 7. The VAT grouping below therefore
                           // sums recomputed totals, not the stored ones.
                           line.setElementAt(lineTotal, 6);
                        }
                     }
                  }

                  // This order must match the four values built above: field 7 gets the plain
                  // total, 17 the discounted total, 18 the adjusted total and 19 the discounted
                  // adjusted total.
                  Vector lineFields = new Vector<>();
                  lineFields.add(this.lineas.fieldAt(7));
                  lineFields.add(this.lineas.fieldAt(17));
                  lineFields.add(this.lineas.fieldAt(18));
                  lineFields.add(this.lineas.fieldAt(19));
                  session.updateAll(this.lineas, lineIds, lineFields, lineValues);
                  // The batch's existing breakdown rows are deleted before new ones are built, so
                  // a rerun replaces them instead of adding a second set.
                  Vector vatFilter = new Vector<>();
                  vatFilter.add(new FilterNode(new FilterCondition(this.desgloseIva.fieldAt(0)), batch));
                  session.removeRecords(this.desgloseIva, vatFilter);
                  Vector vatRows = new Vector<>();
                  Vector totals = new Vector<>();
                  // totals is filled in batch order, one list per key, because updateAll below
                  // pairs it with batch by position.
                  for (LongValue id : (Vector<LongValue>) batch) {
                     // Discount factors are scaled by 1000000
                     long discount1 = 1000000L;
                     long discount2 = 1000000L;
                     long discount3 = 1000000L;
                     long retention = 0L;
                     boolean applySurcharge = false;
                     // Without a matching header row, the defaults above stay in place: factors of
                     // 1000000 (no discount), retention 0 and no surcharge.
                     for (Vector header : (Vector<Vector>) headerRows) {
                        if (!((Value)header.get(0)).equals(id)) {
                           continue;
                        }

                        // A header discount whose getCents is 500 gives 1000000 - 50000 = 950000,
                        // the factor 0.95 at this scale. A discount of 0 leaves 1000000.
                        discount1 = 1000000L - ((CurrencyValue)header.get(1)).getCents() * 100L;
                        discount2 = 1000000L - ((CurrencyValue)header.get(2)).getCents() * 100L;
                        discount3 = 1000000L - ((CurrencyValue)header.get(3)).getCents() * 100L;
                        // The raw getCents value is kept here and divided by 10000 only when the
                        // retention amount is computed.
                        retention = ((CurrencyValue)header.get(4)).getCents();
                        // The surcharge applies only when header column 5 holds exactly 2, and the
                        // cast requires that value to be a Long.
                        applySurcharge = ((Long)((Value)header.get(5)).getValue()).longValue() == 2L;
                        break;
                     }

                     // These are parallel lists indexed by VAT rate in first-seen order: rate,
                     // surcharge rate and running base. extraRates and extraBases do the same for
                     // the InvoiceListView extra column.
                     Vector vatRates = new Vector<>();
                     Vector surchargeRates = new Vector<>();
                     Vector bases = new Vector<>();
                     Vector extraBases = new Vector<>();
                     Vector extraRates = new Vector<>();
                     for (Vector line : (Vector<Vector>) lineRows) {
                        if (((Value)line.get(0)).equals(id)) {
                           DecimalValue lineTotal = (DecimalValue)line.elementAt(6);
                           CurrencyValue vatRate = (CurrencyValue)line.elementAt(7);
                           // contains and indexOf compare with equals, so each rate is stored
                           // once. The first line of a rate stores a copy of its total, so later
                           // adds go into the copy and leave the line's own value untouched.
                           if (vatRates.contains(vatRate)) {
                              ((DecimalValue)bases.elementAt(vatRates.indexOf(vatRate))).add(lineTotal);
                           } else {
                              vatRates.add(vatRate);
                              bases.add(lineTotal.copy());
                              // The surcharge rate is fixed when a rate is first seen. It is
                              // looked up in session.validVatRates when the header asks for
                              // surcharge, and is zero with 2 decimals otherwise.
                              if (applySurcharge) {
                                 surchargeRates.add(session.validVatRates.findRate(vatRate));
                              } else {
                                 surchargeRates.add(new DecimalValue(0L, 2));
                              }
                           }

                           // Extra-rate grouping runs independently of the VAT grouping, so each
                           // line is counted once in each.
                           if (this instanceof InvoiceListView) {
                              CurrencyValue extraRate = (CurrencyValue)line.elementAt(8);
                              if (extraRates.contains(extraRate)) {
                                 ((DecimalValue)extraBases.elementAt(extraRates.indexOf(extraRate))).add(lineTotal);
                                 continue;
                              }

                              extraRates.add(extraRate);
                              extraBases.add(lineTotal.copy());
                           }
                        }
                     }

                     // The undiscounted group amounts are summed now, because the loops below
                     // overwrite bases with discounted bases. This sum later becomes suma and
                     // feeds descuentos.
                     long grossTotal = 0L;
                     for (int i = 0; i < bases.size(); i++) {
                        grossTotal += ((DecimalValue)bases.elementAt(i)).getAmount();
                     }

                     Vector vatAmounts = new Vector<>();
                     Vector surchargeAmounts = new Vector<>();
                     // With VAT included, the discounted group amount is a gross figure. The base
                     // is extracted as gross × 10000 / (10000 + rate), and VAT is the remainder,
                     // so base plus VAT equals the discounted gross with no rounding gap. For rate
                     // 2100 and a gross of 121, the base is 100 and VAT is 21.
                     if (vatIncluded) {
                        for (int i = 0; i < vatRates.size(); i++) {
                           long rate = ((CurrencyValue)vatRates.elementAt(i)).getCents();
                           long surchargeRate = ((DecimalValue)surchargeRates.elementAt(i)).getAmount();
                           // The three factors are applied in turn, each with rounding: 100 at
                           // 0.95, 0.90 and 1.0 becomes 95, then 85.5, then 85.5.
                           long lineGross = FixedPointMath.multiplyRoundMicros(FixedPointMath.multiplyRoundMicros(FixedPointMath.multiplyRoundMicros(((DecimalValue)bases.elementAt(i)).getAmount(), discount1), discount2), discount3);
                           long lineAmount = lineGross;
                           long lineBase = FixedPointMath.divideToMicrosPercent(FixedPointMath.multiplyRoundCents(lineGross, 10000L), 10000L + rate);
                           long lineVat = lineAmount - lineBase;
                           // The surcharge is taken on the extracted base, not on the gross: base
                           // × surchargeRate / 10000.
                           long lineSurcharge = FixedPointMath.divideToMicrosPercent(FixedPointMath.multiplyRoundMicros(lineBase, surchargeRate), 10000L);
                           // Each group's base is replaced in place at its own decimal count.
                           // vatAmounts and surchargeAmounts grow alongside it, so they stay
                           // parallel with vatRates.
                           bases.setElementAt(FixedPointMath.fromMicros(lineBase, ((DecimalValue)bases.elementAt(i)).getDecimals()), i);
                           vatAmounts.add(FixedPointMath.fromMicros(lineVat, ((DecimalValue)bases.elementAt(i)).getDecimals()));
                           surchargeAmounts.add(FixedPointMath.fromMicros(lineSurcharge, ((DecimalValue)bases.elementAt(i)).getDecimals()));
                        }
                     } else {
                        // Without VAT included, the discounted amount is already the base, and VAT
                        // is base × rate / 10000: a base of 100 at rate 2100 gives 21. Here base
                        // and VAT are rounded separately.
                        for (int i = 0; i < vatRates.size(); i++) {
                           long rate = ((CurrencyValue)vatRates.elementAt(i)).getCents();
                           long surchargeRate = ((DecimalValue)surchargeRates.elementAt(i)).getAmount();
                           long lineBase = FixedPointMath.multiplyRoundMicros(FixedPointMath.multiplyRoundMicros(FixedPointMath.multiplyRoundMicros(((DecimalValue)bases.elementAt(i)).getAmount(), discount1), discount2), discount3);
                           long lineVat = FixedPointMath.divideToMicrosPercent(FixedPointMath.multiplyRoundCents(lineBase, rate), 10000L);
                           long lineSurcharge = FixedPointMath.divideToMicrosPercent(FixedPointMath.multiplyRoundMicros(lineBase, surchargeRate), 10000L);
                           bases.setElementAt(FixedPointMath.fromMicros(lineBase, ((DecimalValue)bases.elementAt(i)).getDecimals()), i);
                           vatAmounts.add(FixedPointMath.fromMicros(lineVat, ((DecimalValue)bases.elementAt(i)).getDecimals()));
                           surchargeAmounts.add(FixedPointMath.fromMicros(lineSurcharge, ((DecimalValue)bases.elementAt(i)).getDecimals()));
                        }
                     }

                     // Sorting a clone leaves vatRates aligned with bases, vatAmounts and the
                     // surcharge lists. The sorted copy only sets the order of the breakdown rows.
                     Vector sortedRates = (Vector)vatRates.clone();
                     Collections.sort(sortedRates);
                     long extraAmount = 0L;
                     // extraAmount can be non-zero only for InvoiceListView, where extraBases was
                     // filled. It sums each extra group's discounted base times its rate over
                     // 10000.
                     for (int i = 0; i < extraBases.size(); i++) {
                        long rate = ((CurrencyValue)extraRates.elementAt(i)).getCents();
                        extraAmount += FixedPointMath.divideToMicrosPercent(FixedPointMath.multiplyRoundCents(FixedPointMath.multiplyRoundMicros(FixedPointMath.multiplyRoundMicros(FixedPointMath.multiplyRoundMicros(((DecimalValue)extraBases.elementAt(i)).getAmount(), discount1), discount2), discount3), rate), 10000L);
                     }

                     // Walking the ascending sort backwards inserts breakdown rows from the
                     // highest rate to the lowest. indexOf is unambiguous because each rate was
                     // stored once. A group whose discounted base is exactly 0 gets no row.
                     for (int i = sortedRates.size() - 1; i >= 0; i--) {
                        int index = vatRates.indexOf(sortedRates.elementAt(i));
                        if (((DecimalValue)bases.elementAt(index)).getAmount() != 0L) {
                           // Row order matches vatFields: document key, rate, base, VAT, surcharge
                           // rate, surcharge amount.
                           Vector vatRow = new Vector<>();
                           vatRow.add(id);
                           vatRow.add((Value)vatRates.elementAt(index));
                           vatRow.add((Value)bases.elementAt(index));
                           vatRow.add((Value)vatAmounts.elementAt(index));
                           vatRow.add((Value)surchargeRates.elementAt(index));
                           vatRow.add((Value)surchargeAmounts.elementAt(index));
                           vatRows.add(vatRow);
                        }
                     }

                     // net, vat and surcharge are summed at the precisions of neto (19), iva (20)
                     // and recargo_equivalencia (35).
                     DecimalValue net = new DecimalValue(0L, ((DecimalField)this.fieldAt(19)).getPrecision());
                     for (DecimalValue base : (Vector<DecimalValue>) bases) {
                        net.add(base);
                     }

                     DecimalValue vat = new DecimalValue(0L, ((DecimalField)this.fieldAt(20)).getPrecision());
                     for (DecimalValue amount : (Vector<DecimalValue>) vatAmounts) {
                        vat.add(amount);
                     }

                     DecimalValue surcharge = new DecimalValue(0L, ((DecimalField)this.fieldAt(35)).getPrecision());
                     for (DecimalValue amount : (Vector<DecimalValue>) surchargeAmounts) {
                        surcharge.add(amount);
                     }

                     // Retention is net × retention / 10000 at the total's precision: with
                     // retention 1500 and a net amount of 200000, it is 30000. total is net + VAT
                     // + surcharge − retention.
                     DecimalValue retentionAmount = FixedPointMath.fromMicros(net.getAmount() * retention / 10000L, ((DecimalField)this.fieldAt(21)).getPrecision());
                     DecimalValue total = FixedPointMath.fromMicros(net.getAmount() + vat.getAmount() + surcharge.getAmount() - retentionAmount.getAmount(), ((DecimalField)this.fieldAt(21)).getPrecision());
                     DecimalValue discounts;
                     // With VAT included, expanding total gives gross − net − vat, that is, the
                     // undiscounted gross minus the discounted gross. Otherwise it is simply gross
                     // − net; for example, 200 − 180 = 20.
                     if (vatIncluded) {
                        discounts = FixedPointMath.fromMicros(grossTotal - total.getAmount() - retentionAmount.getAmount() + surcharge.getAmount(), total.getDecimals());
                     } else {
                        discounts = FixedPointMath.fromMicros(grossTotal - net.getAmount(), total.getDecimals());
                     }

                     // suma is the undiscounted sum of the recomputed line totals.
                     DecimalValue sum = FixedPointMath.fromMicros(grossTotal, total.getDecimals());
                     // This order is a contract with totalFields below: neto, iva, total,
                     // retencion, descuentos, suma, recargo_equivalencia, then the extra amount at
                     // field 82 for InvoiceListView. A new total must go at the same position in
                     // both lists.
                     Vector headerValues = new Vector<>();
                     headerValues.add(net);
                     headerValues.add(vat);
                     headerValues.add(total);
                     headerValues.add(retentionAmount);
                     headerValues.add(discounts);
                     headerValues.add(sum);
                     headerValues.add(surcharge);
                     if (this instanceof InvoiceListView) {
                        headerValues.add(FixedPointMath.fromMicros(extraAmount, ((DecimalField)this.fieldAt(21)).getPrecision()));
                     }

                     totals.add(headerValues);
                  }

                  Vector vatFields = new Vector<>();
                  vatFields.add(this.desgloseIva.fieldAt(0));
                  vatFields.add(this.desgloseIva.fieldAt(1));
                  vatFields.add(this.desgloseIva.fieldAt(2));
                  vatFields.add(this.desgloseIva.fieldAt(3));
                  vatFields.add(this.desgloseIva.fieldAt(4));
                  vatFields.add(this.desgloseIva.fieldAt(5));
                  // One call inserts the breakdown rows for every document in the batch.
                  session.insertRecords(this.desgloseIva, vatFields, vatRows, false);
                  Vector totalFields = new Vector<>();
                  totalFields.add(this.fieldAt(19));
                  totalFields.add(this.fieldAt(20));
                  totalFields.add(this.fieldAt(21));
                  totalFields.add(this.fieldAt(26));
                  totalFields.add(this.fieldAt(29));
                  totalFields.add(this.fieldAt(30));
                  totalFields.add(this.fieldAt(35));
                  if (this instanceof InvoiceListView) {
                     totalFields.add(this.fieldAt(82));
                  }

                  // Writes one value list per key in batch, in the order of totalFields.
                  session.updateAll(this, batch, totalFields, totals);
                  // Progress advances once per document, but only after the batch has been
                  // written, and cancellation is checked at the same point. A cancel ends the loop
                  // over batches: the current batch is already written, and later batches are not
                  // processed.
                  if (progress != null) {
                     for (LongValue processed : (Vector<LongValue>) batch) {
                        progress.reset();
                     }

                     if (progress.isCancelled()) {
                        break;
                     }
                  }

                  // The sub-progress dialog is handled the same way, so a cancel on either dialog
                  // stops the batch loop.
                  if (subProgress != null) {
                     for (LongValue processed : (Vector<LongValue>) batch) {
                        subProgress.resetSubProgress();
                     }

                     if (subProgress.isCancelled()) {
                        break;
                     }
                  }
               }
               break;
            }
            case 101:
               // Recalculates the weight of each document from its lines in batches of 1000
               for (int start = 0; start < ids.size(); start += 1000) {
                  // Batching works as in mode 0 but with 1000 keys: 2500 ids give batches of 1000,
                  // 1000 and 500.
                  Vector batch = new Vector<>();
                  for (int i = start; i < ids.size() && i < start + 1000; i++) {
                     batch.add((LongValue) ids.get(i));
                  }

                  // Row layout: 0 is the document key, 1 line field 2, and 2 field 14 of table 64,
                  // reached through line field 1.
                  FilterList articleFilter = new FilterList();
                  articleFilter.addCriterion((ListField)this.lineas.fieldAt(1), true);
                  Vector columns = new Vector<>();
                  columns.add(new FilterCondition(this.lineas.fieldAt(0)));
                  columns.add(new FilterCondition(this.lineas.fieldAt(2)));
                  columns.add(new FilterCondition(session.definitions.getTable(64).fieldAt(14), articleFilter));
                  Vector filter = new Vector<>();
                  filter.add(new FilterNode(new FilterCondition(this.lineas.fieldAt(0)), batch));
                  Vector rows = session.queryFromStart(this.lineas, columns, filter);
                  Vector weights = new Vector<>();
                  // Every key gets a value, so a document with no lines is written a weight of 0.
                  // Each row adds column 1 × column 2 with rounding, and both values are cast to
                  // Long.
                  for (LongValue id : (Vector<LongValue>) batch) {
                     long weight = 0L;
                     for (Vector row : (Vector<Vector>) rows) {
                        if (((Value)row.get(0)).equals(id)) {
                           weight += FixedPointMath.multiplyRoundMicros((Long)((Value)row.elementAt(1)).getValue(), (Long)((Value)row.elementAt(2)).getValue());
                        }
                     }

                     Vector values = new Vector<>();
                     // The weight is stored at the precision of peso, position 32.
                     values.add(FixedPointMath.fromMicros(weight, ((DecimalField)this.fieldAt(32)).getPrecision()));
                     weights.add(values);
                  }

                  Vector weightFields = new Vector<>();
                  weightFields.add(this.fieldAt(32));
                  session.updateAll(this, batch, weightFields, weights);
               }
               break;
            // Any other mode writes nothing but still switches verbose off and back on.
            default:
               break;
         }
      } catch (Exception e) {
         // Any Exception, such as a failed cast or a null value, ends the run at that point: the
         // remaining batches are skipped and only the stack trace is printed.
         e.printStackTrace();
      }

      session.setVerbose(true);
   }
}
