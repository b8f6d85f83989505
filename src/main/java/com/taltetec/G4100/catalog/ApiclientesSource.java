/*
 * Connects a supplier's SOAP customer service to the import framework. Each remote call is
 * authenticated with a Login built from the owner's row in priceTable. A failed result is shown in
 * an error dialog, while exceptions are printed and a partial or empty result is returned.
 * getFilter turns the remote catalog into ArticleRows, queryRows turns remote stock into ItemRows,
 * and listEntries lists remote delivery notes and invoices as keys prefixed A or F. listByKeys
 * fetches those documents and flattens each into a Base64-encoded serialized vector of 8 header
 * fields plus 12 fields per line, which importSeriesOne and importSeriesTwo decode and write as a
 * document with lines, creating missing articles and lots.
 */
package com.taltetec.G4100.catalog;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.pricing.DocumentConversion;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.core.importing.ArticleRow;
import com.taltetec.G4100.core.importing.DocumentRecord;
import com.taltetec.G4100.core.importing.ImportBatch;
import com.taltetec.G4100.catalog.ImportOptions;
import com.taltetec.G4100.core.importing.ItemRow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.apiclientes.AlbaranRequest;
import com.taltetec.apiclientes.AlbaranResponse;
import com.taltetec.apiclientes.AlbaranesRequest;
import com.taltetec.apiclientes.AlbaranesResponse;
import com.taltetec.apiclientes.Apiclientes_Service;
import com.taltetec.apiclientes.CatalogoRequest;
import com.taltetec.apiclientes.CatalogoResponse;
import com.taltetec.apiclientes.ExistenciasRequest;
import com.taltetec.apiclientes.ExistenciasResponse;
import com.taltetec.apiclientes.FacturaRequest;
import com.taltetec.apiclientes.FacturaResponse;
import com.taltetec.apiclientes.FacturasRequest;
import com.taltetec.apiclientes.FacturasResponse;
import com.taltetec.apiclientes.Linea;
import com.taltetec.apiclientes.Login;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Each instance method opens a new service port for its request and sends a freshly built Login
 * with it; the static import methods work only from the flattened records and the database.
 */
public class ApiclientesSource
       extends CatalogHandler {

  public ApiclientesSource(DatabaseSession database, LongValue entityId) {
    super(database, entityId);
  }

  @Override
  public ImportOptions createResult() {
    ImportOptions item = new ImportOptions();

    // All three flags are set here; any other ImportOptions field keeps the value its constructor
    // gives.
    item.canImportCatalog = true;
    item.canImportFiles = true;
    item.canUpdateAvailability = true;

    return item;
  }

  @Override
  public ImportBatch getFilter() {
    // These settings must be stored as Integer. They are read outside the try block, so a missing
    // or differently typed setting throws out of the method instead of returning an empty batch.
    int colpup = ((Integer) dataSource.settings.getValueByName("decimales_precios_compras").getValue()).intValue();
    int colpuv = ((Integer) dataSource.settings.getValueByName("decimales_precios_ventas").getValue()).intValue();
    int colcan = ((Integer) dataSource.settings.getValueByName("decimales_cantidades_compras").getValue()).intValue();
    int colivp = ((Integer) dataSource.settings.getValueByName("decimales_porcentaje_iva").getValue()).intValue();
    int colpes = ((Integer) dataSource.settings.getValueByName("peso_articulos_decimales").getValue()).intValue();
    int collon = ((Integer) dataSource.settings.getValueByName("longitud_articulos_decimales").getValue()).intValue();
    ImportBatch item;
    CatalogoRequest request;
    CatalogoResponse response;
    ArticleRow itemi;
    int i;

    item = new ImportBatch();
    try {
      request = new CatalogoRequest();
      request.setLogin(createLogin(ownerKey));
      response = new Apiclientes_Service().getApiclientesSOAP().catalogo(request);
      // On a failed result the batch comes back empty after the message is shown; an exception
      // inside the loop keeps the articles already added.
      if (response.getResultado().isExito()) {
        for (i=0; i<response.getCatalogo().getArticulo().size(); i++) {
          itemi = new ArticleRow(dataSource);
          itemi.code = new TextValue(response.getCatalogo().getArticulo().get(i).getCodigo());
          itemi.manufacturerRef = new TextValue(response.getCatalogo().getArticulo().get(i).getReferenciaFabricante());
          itemi.secondRef = new TextValue(response.getCatalogo().getArticulo().get(i).getReferenciaAlternativa());
          itemi.barcode = new TextValue(response.getCatalogo().getArticulo().get(i).getCodigoBarras());
          itemi.description = new TextValue(response.getCatalogo().getArticulo().get(i).getDescripcion());
          itemi.annotation = new TextValue(response.getCatalogo().getArticulo().get(i).getAcotacion());
          itemi.detailedDescription = new TextValue(response.getCatalogo().getArticulo().get(i).getDescripcionDetallada());
          itemi.brand = new TextValue(response.getCatalogo().getArticulo().get(i).getMarca());
          itemi.model = new TextValue(response.getCatalogo().getArticulo().get(i).getModelo());
          itemi.packaging = new TextValue(response.getCatalogo().getArticulo().get(i).getEnvase());
          itemi.family = new TextValue(response.getCatalogo().getArticulo().get(i).getFamilia());
          itemi.discontinued =
                    new BooleanValue(response.getCatalogo().getArticulo().get(i).isDescatalogado());
          // Each numeric field has its own try, so one missing or bad value leaves only that field
          // unset, not the row. The double is scaled by a million and rounded, e.g. a weight of
          // 1.25 becomes 1250000 before fromMicros applies the weight decimals.
          try {
            itemi.weight = FixedPointMath.fromMicros(Math.round(response.getCatalogo().getArticulo().get(i).getPeso() * 1000000.0), colpes);
          } catch (Exception onte) {
          }
          try {
            itemi.height = FixedPointMath.fromMicros(Math.round(response.getCatalogo().getArticulo().get(i).getAlto() * 1000000.0), collon);
          } catch (Exception onte) {
          }
          try {
            itemi.front = FixedPointMath.fromMicros(Math.round(response.getCatalogo().getArticulo().get(i).getFrente() * 1000000.0), collon);
          } catch (Exception onte) {
          }
          try {
            itemi.depth = FixedPointMath.fromMicros(Math.round(response.getCatalogo().getArticulo().get(i).getFondo() * 1000000.0), collon);
          } catch (Exception onte) {
          }
          try {
            itemi.diameter = FixedPointMath.fromMicros(Math.round(response.getCatalogo().getArticulo().get(i).getDiametro() * 1000000.0), collon);
          } catch (Exception onte) {
          }
          try {
            itemi.salePrice = FixedPointMath.fromMicros(Math.round(response.getCatalogo().getArticulo().get(i).getPrecioVenta() * 1000000.0), colpuv);
          } catch (Exception onte) {
          }
          try {
            itemi.purchasePrice = FixedPointMath.fromMicros(Math.round(response.getCatalogo().getArticulo().get(i).getPrecioCompra() * 1000000.0), colpup);
          } catch (Exception onte) {
          }
          try {
            itemi.minQuantity = FixedPointMath.fromMicros(Math.round(response.getCatalogo().getArticulo().get(i).getCantidadMinima() * 1000000.0), colcan);
          } catch (Exception onte) {
          }
          try {
            // VAT is scaled by a hundred instead, so 21.0 becomes 2100 for fromCents with the VAT
            // decimal count.
            itemi.vatRate = FixedPointMath.fromCents(Math.round(response.getCatalogo().getArticulo().get(i).getIva() * 100.0), colivp);
          } catch (Exception onte) {
          }
          // Unlike the numbers, this is not wrapped: a missing update date throws into the outer
          // catch and ends the loop, so this article and every later one are left out.
          itemi.updatedAt =
                            new DateTime(response.getCatalogo().getArticulo().get(i).getFechaActualizacion().toGregorianCalendar().getTime());
          item.articles.add(itemi);
        }
      } else {
        Dialogs.showError(response.getResultado().getMensaje());
      }
    } catch (Exception onte) {
      onte.printStackTrace();
    }

    return item;
  }

  @Override
  public Vector listEntries() {
    Vector item = new Vector();
    AlbaranesRequest request1;
    AlbaranesResponse response1;
    FacturasRequest request2;
    FacturasResponse response2;
    int i;

    try {
      request1 = new AlbaranesRequest();
      request1.setLogin(createLogin(ownerKey));
      response1 = new Apiclientes_Service().getApiclientesSOAP().albaranes(request1);
      if (response1.getResultado().isExito()) {
        for (i=0; i<response1.getAlbaranes().getAlbaran().size(); i++) {
          // The prefix lets listByKeys pick the right service call for a reference, e.g. delivery
          // note 123 becomes A123.
          item.add("A" + response1.getAlbaranes().getAlbaran().get(i));
        }
      } else {
        Dialogs.showError(response1.getResultado().getMensaje());
      }
      // The invoice request runs even after a failed delivery-note result, so invoices can still
      // be listed.
      request2 = new FacturasRequest();
      request2.setLogin(createLogin(ownerKey));
      response2 = new Apiclientes_Service().getApiclientesSOAP().facturas(request2);
      for (i=0; i<response2.getFacturas().getFactura().size(); i++) {
        item.add("F" + response2.getFacturas().getFactura().get(i));
      }
    } catch (Exception onte) {
      onte.printStackTrace();
    }

    return item;
  }

  @Override
  public Vector listByKeys(HashSet keys) {
    // Dates are flattened as dd-MM-yyyy text, which importDocument later hands to CalendarDate for
    // the document date and each lot expiry.
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
    Vector item = new Vector();
    AlbaranRequest request1;
    AlbaranResponse response1;
    FacturaRequest request2;
    FacturaResponse response2;
    DocumentRecord regist;
    Vector collin;
    Iterator iter;
    String str;

    try {
      iter = keys.iterator();
      while (iter.hasNext()) {
        // Keys must be Strings, as listEntries builds them; a key with neither prefix produces no
        // record.
        str = (String) iter.next();
        // "A" prefixes delivery notes, "F" prefixes invoices
        if (str.startsWith("A")) {
          request1 = new AlbaranRequest();
          request1.setLogin(createLogin(ownerKey));
          // The prefix is stripped so the service receives the bare reference.
          request1.setReferencia(str.substring(1));
          response1 = new Apiclientes_Service().getApiclientesSOAP().albaran(request1);
          if (response1.getResultado().isExito()) {
            regist = new DocumentRecord();
            // Every record gets id 1; records differ by number, which holds the full prefixed key.
            regist.id = new LongValue(1L);
            regist.parentId = ownerKey;
            regist.date = new DateTime(response1.getAlbaran().getFecha().toGregorianCalendar().getTime());
            regist.description = new TextValue(Messages.get("entrada") + ": " + response1.getAlbaran().getReferencia());
            // Field order is what importDocument reads: reference, date, type ordinal, three
            // discounts, observations, notes, then per line article reference, description,
            // quantity, price, VAT, two discounts, lot reference, lot expiry, finishing, serial
            // and observations.
            collin = new Vector();
            collin.add(response1.getAlbaran().getReferencia());
            collin.add(sdf.format(response1.getAlbaran().getFecha().toGregorianCalendar().getTime()));
            // Stored as the enum ordinal, which importDocument parses as a number for the
            // document's column 2.
            collin.add(String.valueOf(response1.getAlbaran().getTipo().ordinal()));
            collin.add(String.valueOf(response1.getAlbaran().getDescuento()));
            collin.add(String.valueOf(response1.getAlbaran().getDescuento2()));
            collin.add(String.valueOf(response1.getAlbaran().getDescuento3()));
            collin.add(response1.getAlbaran().getObservaciones());
            collin.add(response1.getAlbaran().getNotas());
            for (Linea linea : response1.getAlbaran().getLineas()) {
              collin.add(linea.getArticulo().getReferencia());
              collin.add(linea.getArticulo().getDescripcion());
              collin.add(String.valueOf(linea.getCantidad()));
              collin.add(String.valueOf(linea.getPrecio()));
              collin.add(String.valueOf(linea.getIva()));
              collin.add(String.valueOf(linea.getDescuento()));
              collin.add(String.valueOf(linea.getDescuento2()));
              // Each line needs a lot with an expiry date here; without one the call throws and
              // the outer catch stops processing of this key and all remaining ones.
              collin.add(linea.getLote().getReferencia());
              collin.add(sdf.format(linea.getLote().getCaducidad().toGregorianCalendar().getTime()));
              collin.add(linea.getAcabado());
              collin.add(linea.getSerial());
              collin.add(linea.getObservaciones());
            }
            // The serialized vector is written first, then the same file is overwritten with the
            // Base64 text of those bytes.
            regist.attachment = FileDialogs.createTempFile("alb", ".inter");
            FileDialogs.writeObjectVector(regist.attachment, collin);
            // The file's text is stored in the files table and read back as text: in Base64 the
            // serialized bytes come back whole whatever the platform's charset.
            Files.write(regist.attachment.toPath(), Base64.getEncoder().encode(Files.readAllBytes(regist.attachment.toPath())));
            // Series repeats the description text, and number keeps the prefixed key, e.g. A123.
            regist.series = regist.description;
            regist.number = new TextValue(str);
            item.add(regist);
          } else {
            Dialogs.showError(response1.getResultado().getMensaje());
          }
        } else if (str.startsWith("F")) {
          // Same layout as the delivery-note branch, so importDocument reads both alike; only the
          // service call, the message label and the prefix differ.
          request2 = new FacturaRequest();
          request2.setLogin(createLogin(ownerKey));
          request2.setReferencia(str.substring(1));
          response2 = new Apiclientes_Service().getApiclientesSOAP().factura(request2);
          if (response2.getResultado().isExito()) {
            regist = new DocumentRecord();
            regist.id = new LongValue(1L);
            regist.parentId = ownerKey;
            regist.date = new DateTime(response2.getFactura().getFecha().toGregorianCalendar().getTime());
            regist.description = new TextValue(Messages.get("factura") + ": " + response2.getFactura().getReferencia());
            collin = new Vector();
            collin.add(response2.getFactura().getReferencia());
            collin.add(sdf.format(response2.getFactura().getFecha().toGregorianCalendar().getTime()));
            collin.add(String.valueOf(response2.getFactura().getTipo().ordinal()));
            collin.add(String.valueOf(response2.getFactura().getDescuento()));
            collin.add(String.valueOf(response2.getFactura().getDescuento2()));
            collin.add(String.valueOf(response2.getFactura().getDescuento3()));
            collin.add(response2.getFactura().getObservaciones());
            collin.add(response2.getFactura().getNotas());
            for (Linea linea : response2.getFactura().getLineas()) {
              collin.add(linea.getArticulo().getReferencia());
              collin.add(linea.getArticulo().getDescripcion());
              collin.add(String.valueOf(linea.getCantidad()));
              collin.add(String.valueOf(linea.getPrecio()));
              collin.add(String.valueOf(linea.getIva()));
              collin.add(String.valueOf(linea.getDescuento()));
              collin.add(String.valueOf(linea.getDescuento2()));
              collin.add(linea.getLote().getReferencia());
              collin.add(sdf.format(linea.getLote().getCaducidad().toGregorianCalendar().getTime()));
              collin.add(linea.getAcabado());
              collin.add(linea.getSerial());
              collin.add(linea.getObservaciones());
            }
            regist.attachment = FileDialogs.createTempFile("alb", ".inter");
            FileDialogs.writeObjectVector(regist.attachment, collin);
            // The file's text is stored in the files table and read back as text: in Base64 the
            // serialized bytes come back whole whatever the platform's charset.
            Files.write(regist.attachment.toPath(), Base64.getEncoder().encode(Files.readAllBytes(regist.attachment.toPath())));
            regist.series = regist.description;
            regist.number = new TextValue(str);
            item.add(regist);
          } else {
            Dialogs.showError(response2.getResultado().getMensaje());
          }
        }
      }
    } catch (Exception onte) {
      onte.printStackTrace();
    }

    return item;
  }

  @Override
  public Vector queryRows(Vector codes) {
    // Resolved once before the request and shared by every returned row.
    ReferenceValue refart = dataSource.findReference(priceTable, ownerKey);
    int colcan = ((Integer) dataSource.settings.getValueByName("decimales_cantidades_compras").getValue()).intValue();
    ExistenciasRequest request1;
    ExistenciasResponse response1;
    Vector item = new Vector();
    ItemRow itemi;
    int i;

    try {
      request1 = new ExistenciasRequest();
      request1.setLogin(createLogin(ownerKey));
      response1 = new Apiclientes_Service().getApiclientesSOAP().existencias(request1);
      if (response1.getResultado().isExito()) {
        for (i=0; i<response1.getExistencias().getArticulo().size(); i++) {
          itemi = new ItemRow();
          itemi.code = new TextValue(response1.getExistencias().getArticulo().get(i).getCodigo());
          itemi.reference = refart;
          try {
            // Stock uses the purchase-quantity decimals: 7.5 becomes 7500000 before fromMicros. A
            // failed conversion leaves stock unset but keeps the row.
            itemi.stock = FixedPointMath.fromMicros(Math.round(response1.getExistencias().getArticulo().get(i).getExistencias() * 1000000.0), colcan);
          } catch (Exception onte) {
          }
          // A null codes vector returns every remote article; otherwise only rows whose code text
          // is contained in codes, so codes must hold Strings for contains to match.
          if (codes == null) {
            item.add(itemi);
          } else {
            if (codes.contains(itemi.code.asText())) {
              item.add(itemi);
            }
          }
        }
      } else {
        Dialogs.showError(response1.getResultado().getMensaje());
      }
    } catch (Exception onte) {
      onte.printStackTrace();
    }

    return item;
  }

  /**
   * Maps three values of the owner's priceTable row, in order, to user, password and the
   * installation/company pair.
   */
  private Login createLogin(LongValue ownerKey) {
    Vector filters = new Vector();
    Vector collin;
    Login item;
    String[] parts;

    filters.add(new FilterCondition(priceTable.columnAt(17)));
    filters.add(new FilterCondition(priceTable.columnAt(18)));
    filters.add(new FilterCondition(priceTable.columnAt(23)));
    // The get(0), get(1) and get(2) below assume the values come back in the order of these
    // filters.
    collin = dataSource.queryValues(priceTable, filters, ownerKey);
    if (collin != null) {
      try {
        item = new Login();
        item.setUsuario(((Value) collin.get(0)).asText());
        item.setClave(((Value) collin.get(1)).asText());
        // Third value holds "installation,company"
        parts = ((Value) collin.get(2)).asText().split(",");
        // For example "3, 12" gives installation 3 and company 12; text without a comma or with
        // non-numeric parts throws.
        item.setInstalacion(Integer.parseInt(parts[0].trim()));
        item.setEmpresa(Integer.parseInt(parts[1].trim()));
      } catch (Exception onte) {
        // Any failure yields null rather than a half-filled login.
        item = null;
      }
    } else {
      item = null;
    }

    return item;
  }

  /**
   * Writes the decoded record into the DeliveryNotes document table; pricings caches remote
   * catalogs by owner across calls that share the map.
   */
  public static LongValue importSeriesOne(String key, LongValue ownerKey,
                                          boolean updateMode, HashMap pricings) {
    return importDocument(DeliveryNotes.getInstance(), key, ownerKey, updateMode, pricings);
  }

  /**
   * Same as importSeriesOne, but the document and its lines go to PurchaseInvoice.
   */
  public static LongValue importSeriesTwo(String key, LongValue ownerKey,
                                          boolean updateMode, HashMap pricings) {
    return importDocument(PurchaseInvoice.getInstance(), key, ownerKey, updateMode, pricings);
  }

  /**
   * Rebuilds one document from the Base64 text in key and returns its id. The result is null if a
   * failure comes before the document is created; a later failure is printed and leaves the
   * document with the lines written so far.
   */
  private static LongValue importDocument(SalesDocument docTable, String key,
                                          LongValue ownerKey, boolean updateMode,
                                          HashMap pricings) {
    PurchaseDocumentLineTable linTable = docTable.lines;
    ImportBatch catalog;
    CurrencyValue valiva;
    CurrencyValue valiv0;
    CurrencyValue valiv1;
    DecimalValue valcan;
    DecimalValue valpre;
    LongValue idseserie;
    LongValue iddoc = null;
    LongValue idart;
    LongValue idpro;
    LongValue idlote;
    Vector collin;
    Vector vcols;
    Vector vvals;
    Vector lotcols;
    Vector lotvals;
    String linac;
    int itemi;

    try {
      // The serie_de_c_por_defecto value is used unless it is missing or below 1, in which case
      // serie_de_cv_por_defecto is taken.
      idseserie = (LongValue) ValueCache.getByName("serie_de_c_por_defecto");
      if ((idseserie == null) || (idseserie.getLong() < 1)) {
        idseserie = (LongValue) ValueCache.getByName("serie_de_cv_por_defecto");
      }
      File serialized = FileDialogs.createTempFile("temp", ".temp");
      // The MIME decoder skips line breaks, so wrapped or unwrapped Base64 both decode; the bytes
      // must be a serialized vector in the layout listByKeys writes.
      Files.write(serialized.toPath(), Base64.getMimeDecoder().decode(key));
      collin = FileDialogs.readObjectVector(serialized);
      vcols = new Vector();
      vvals = new Vector();
      // Creates the document from the reference and dd-MM-yyyy date fields and returns the id that
      // the header update and every line below use.
      iddoc = DocumentConversion.buildPricingParams(docTable,
                                                    ownerKey, idseserie,
                                                    (String) collin.get(0),
                                                    new CalendarDate((String) collin.get(1)));
      // The third field, the type ordinal in listByKeys' layout, is parsed as a long and stored in
      // column 2.
      idpro = new LongValue(Long.parseLong((String) collin.get(2)));
      vcols.add(docTable.columnAt(2));
      vvals.add(idpro);
      vcols.add(docTable.columnAt(13));
      // Header discounts are fixed at two decimals: "5.5" becomes 550 before fromCents. These
      // parses have no fallback, so a bad value ends the import after the document exists but
      // before any line.
      valiv0 = FixedPointMath.fromCents(Math.round(Double.parseDouble((String) collin.get(3)) * 100), 2);
      vvals.add(valiv0);
      vcols.add(docTable.columnAt(14));
      valiv1 = FixedPointMath.fromCents(Math.round(Double.parseDouble((String) collin.get(4)) * 100), 2);
      vvals.add(valiv1);
      vcols.add(docTable.columnAt(15));
      valiva = FixedPointMath.fromCents(Math.round(Double.parseDouble((String) collin.get(5)) * 100), 2);
      vvals.add(valiva);
      vcols.add(docTable.columnAt(36));
      vvals.add(new TextValue((String) collin.get(6)));
      vcols.add(docTable.columnAt(10));
      vvals.add(new TextValue((String) collin.get(7)));
      // All header values are written in one call; vcols and vvals must stay index-aligned, column
      // n paired with value n.
      DatabaseSession.getInstance().updateLinks(docTable, iddoc, vcols, vvals);
      itemi = 1;
      // After the 8 header fields, each line takes 12 consecutive fields
      for (int i=8; i<collin.size(); i+=12) {
        // A new source with this owner's key is built for each line so findByCode, getFilter and
        // buildSyncRows work on that owner, and the lambda below can capture it.
        CatalogHandler source = new ApiclientesSource(DatabaseSession.getInstance(), ownerKey);
        idart = source.findByCode((String) collin.get(i));
        if (idart == null) {
          // The remote catalog, a full download through getFilter, is fetched at most once per
          // owner for as long as the caller reuses the pricings map.
          catalog = (ImportBatch) pricings.computeIfAbsent(ownerKey.getLong(), (key2) -> source.getFilter());
          for (ArticleRow rowenc : (Vector<ArticleRow>) catalog.articles) {
            if (((String) collin.get(i)).equals(rowenc.code.asText())) {
              vcols = new Vector();
              vcols.add(rowenc);
              // buildSyncRows gets only the matching row, and its first result is taken as the
              // article id.
              idart = (LongValue) source.buildSyncRows(catalog, vcols, null).get(0);
              break;
            }
          }
          // An article missing from the catalog too is created from the line itself: code,
          // description, price and VAT, plus a supplier link that records this owner and code for
          // it.
          if (idart == null) {
            vcols = new Vector();
            vvals = new Vector();
            vcols.add(Articles.getInstance().columnAt(1));
            vvals.add(new TextValue((String) collin.get(i)));
            vcols.add(Articles.getInstance().columnAt(0));
            vvals.add(new TextValue((String) collin.get(i + 1)));
            vcols.add(Articles.getInstance().columnAt(29));
            try {
              // An unparsable price falls back to zero.
              valpre = FixedPointMath.fromMicros(Math.round(Double.parseDouble((String) collin.get(i + 3)) * 1000000.0), ((Integer) ValueCache.getByName("decimales_precios_compras").getValue()).intValue());
            } catch (Exception onte) {
              valpre = new DecimalValue(0, 0);
            }
            vvals.add(valpre);
            vcols.add(Articles.getInstance().columnAt(36));
            try {
              // An unparsable VAT falls back to the iva_por_defecto setting.
              valiva = FixedPointMath.fromCents(Math.round(Double.parseDouble((String) collin.get(i + 4)) * 100), ((Integer) ValueCache.getByName("decimales_porcentaje_iva").getValue()).intValue());
            } catch (Exception onte) {
              valiva = (CurrencyValue) ValueCache.getByName("iva_por_defecto");
            }
            vvals.add(valiva);
            idart = DatabaseSession.getInstance().firstRecord(Articles.getInstance(),
                                                              vcols, vvals, true);
            vcols = new Vector();
            vvals = new Vector();
            vcols.add(ArticleSupplierTable.getInstance().columnAt(0));
            vvals.add(idart);
            vcols.add(ArticleSupplierTable.getInstance().columnAt(1));
            vvals.add(ownerKey);
            vcols.add(ArticleSupplierTable.getInstance().columnAt(4));
            vvals.add(new TextValue((String) collin.get(i)));
            DatabaseSession.getInstance().firstRecord(ArticleSupplierTable.getInstance(),
                                                      vcols, vvals, false);
          }
        }
        // Line values: document, article, quantity, price and VAT, then columns 4 and 5 for the
        // two line discounts.
        vcols = new Vector();
        vvals = new Vector();
        vcols.add(linTable.columnAt(0));
        vvals.add(iddoc);
        vcols.add(linTable.columnAt(1));
        vvals.add(idart);
        vcols.add(linTable.columnAt(2));
        try {
          // Index example: the second line starts at i = 20, so its quantity is field 22, price 23
          // and VAT 24; "2" becomes 2000000 before fromMicros.
          valcan = FixedPointMath.fromMicros(Math.round(Double.parseDouble((String) collin.get(i + 2)) * 1000000.0), ((Integer) ValueCache.getByName("decimales_cantidades_compras").getValue()).intValue());
        } catch (Exception onte) {
          valcan = new DecimalValue(0, 0);
        }
        vvals.add(valcan);
        vcols.add(linTable.columnAt(3));
        try {
          valpre = FixedPointMath.fromMicros(Math.round(Double.parseDouble((String) collin.get(i + 3)) * 1000000.0), ((Integer) ValueCache.getByName("decimales_precios_compras").getValue()).intValue());
        } catch (Exception onte) {
          valpre = new DecimalValue(0, 0);
        }
        vvals.add(valpre);
        vcols.add(linTable.columnAt(6));
        try {
          valiva = FixedPointMath.fromCents(Math.round(Double.parseDouble((String) collin.get(i + 4)) * 100), ((Integer) ValueCache.getByName("decimales_porcentaje_iva").getValue()).intValue());
        } catch (Exception onte) {
          valiva = (CurrencyValue) ValueCache.getByName("iva_por_defecto");
        }
        vvals.add(valiva);
        vcols.add(linTable.columnAt(4));
        try {
          // Line discounts are kept at two decimals; an unparsable value becomes zero instead of
          // ending the import.
          valiv0 = FixedPointMath.fromCents(Math.round(Double.parseDouble((String) collin.get(i + 5)) * 100), 2);
        } catch (Exception onte) {
          valiv0 = new CurrencyValue(0, 0);
        }
        vvals.add(valiv0);
        vcols.add(linTable.columnAt(5));
        try {
          valiv1 = FixedPointMath.fromCents(Math.round(Double.parseDouble((String) collin.get(i + 6)) * 100), 2);
        } catch (Exception onte) {
          valiv1 = new CurrencyValue(0, 0);
        }
        vvals.add(valiv1);
        // An empty lot reference leaves column 9 unset. Otherwise a lot already found for this
        // article and reference is reused, and only a missing one, with null or zero id, is
        // created with its expiry date.
        if (!((String) collin.get(i + 7)).isEmpty()) {
          idlote = ArticleLookup.findLotByUsage(idart, (String) collin.get(i + 7), true);
          if ((idlote == null) || (idlote.getLong() == 0)) {
            lotcols = new Vector();
            lotcols.add(Lot.getInstance().columnAt(3));
            lotcols.add(Lot.getInstance().columnAt(0));
            lotcols.add(Lot.getInstance().columnAt(6));
            lotvals = new Vector();
            lotvals.add(idart);
            lotvals.add(new TextValue((String) collin.get(i + 7)));
            lotvals.add(new CalendarDate((String) collin.get(i + 8)));
            idlote = DatabaseSession.getInstance().firstRecord(Lot.getInstance(),
                                                               lotcols, lotvals, true);
          }
          vcols.add(linTable.columnAt(9));
          vvals.add(idlote);
        }
        // A finishing text, when present, is appended to the observations with the translated
        // acabado label: "Fragile" and "Matt" give "Fragile", a space, the label and ": Matt".
        // trim drops the leading space when observations are empty.
        linac = "";
        if (!((String) collin.get(i + 9)).isEmpty()) {
          linac = " " + Messages.get("acabado") + ": " + (String) collin.get(i + 9);
        }
        vcols.add(linTable.columnAt(11));
        vvals.add(new TextValue((String) collin.get(i + 10)));
        vcols.add(linTable.columnAt(10));
        vvals.add(new TextValue(((String) collin.get(i + 11) + linac).trim()));
        vcols.add(linTable.columnAt(12));
        // Positions count up from 1 in the order the lines appear in the record.
        vvals.add(new IntValue(itemi++));
        // Each line is inserted on its own, so a failure in a later line keeps the earlier ones.
        DatabaseSession.getInstance().firstRecord(linTable,
                                                  vcols, vvals, false);
      }
    } catch (Exception onte) {
      onte.printStackTrace();
    }

    return iddoc;
  }

}
