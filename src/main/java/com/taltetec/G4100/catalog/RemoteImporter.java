/*
 * Pulls supplier data from a token-protected remote JSON web service and turns it into catalogue
 * rows, stock rows and purchase documents. The catalogue, stock and document-list methods each
 * call login first, and return an empty batch or vector when no token can be had. listByKeys packs
 * each chosen delivery note or invoice into "@@##@@"-separated text inside a temporary attachment.
 * The static importPurchaseNote and importPurchaseInvoice later split that text back apart to
 * create the header and its lines, adding any article not yet known. login keeps the token and its
 * expiry in the supplier's priceTable record so later calls can reuse it.
 */
package com.taltetec.G4100.catalog;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.pricing.DocumentConversion;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.core.importing.ArticleRow;
import com.taltetec.G4100.core.importing.DocumentRecord;
import com.taltetec.G4100.core.importing.ImportBatch;
import com.taltetec.G4100.catalog.ImportOptions;
import com.taltetec.G4100.core.importing.ItemRow;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseInvoiceLineTable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Relies on dataSource, ownerKey, priceTable, findByCode and buildSyncRows, which come from
 * CatalogHandler since none is declared here.
 */
public class RemoteImporter extends CatalogHandler {

  public RemoteImporter(DatabaseSession dataSource, LongValue ownerKey) {
    super(dataSource,ownerKey);
  }

  @Override
  public ImportOptions createResult() {
    // The three flags are set to true and every other option keeps the ImportOptions default.
    ImportOptions params=new ImportOptions();
    params.canImportCatalog=true;
    params.canImportFiles=true;
    params.canUpdateAvailability=true;
    return params;
  }

  @Override
  public ImportBatch getFilter() {
    // Decimal places for prices, weight and dimensions are read once, before any request; each
    // preference value is cast to Integer, so it must hold one.
    int purchaseDec=(Integer)dataSource.preferences.getValueByName("decimales_precios_compras").getValue(),
        saleDec=(Integer)dataSource.preferences.getValueByName("decimales_precios_ventas").getValue(),
        weightDec=(Integer)dataSource.preferences.getValueByName("peso_articulos_decimales").getValue(),
        dimensionDec=(Integer)dataSource.preferences.getValueByName("longitud_articulos_decimales").getValue();
    ImportBatch rows=new ImportBatch();
    JSONObject jsonObj;
    // With no token the batch is returned with no rows.
    String token=login();
    if(token!=null) {
      try {
        jsonObj=new JSONObject(new JSONTokener(HttpConnector.getText("https://ws.gammaasociados.com/v1/asociado/productos?token="+token,120000)));
        JSONArray arrData=jsonObj.getJSONArray("data");
        // article code -> position in rows.rows, used to attach the prices below
        HashMap<String, Integer> index=new HashMap();
        for(int i=0;i<arrData.length();i++) {
          // One row is appended per product before its fields are filled, so lastElement() in the
          // following lines always refers to this product's row.
          rows.rows.add(new ArticleRow(dataSource));
          ((ArticleRow)rows.rows.lastElement()).code=new TextValue(arrData.getJSONObject(i).getString("COD_ARTICULO"));
          ((ArticleRow)rows.rows.lastElement()).barcode=new TextValue(arrData.getJSONObject(i).getString("COD_EAN"));
          ((ArticleRow)rows.rows.lastElement()).description=new TextValue(arrData.getJSONObject(i).getString("DESCRIPCION_ERP"));
          ((ArticleRow)rows.rows.lastElement()).brand=new TextValue(arrData.getJSONObject(i).getString("COD_MARCA"));
          // org.json's getString throws when a key is missing, and that jumps to the outer catch,
          // which ends the loop; rows already added are still returned.
          String image=arrData.getJSONObject(i).getString("URL_imagen");
          if(image!=null && !image.isEmpty())
            ((ArticleRow)rows.rows.lastElement()).images.add(new TextValue(image));
          // Each measure is optional: a missing or non-numeric value leaves that field unset and
          // keeps the row. A weight of 1.25 is passed on as 1250000 micro-units together with
          // weightDec.
          try {
            ((ArticleRow)rows.rows.lastElement()).weight=FixedPointMath.fromMicros(Math.round(arrData.getJSONObject(i).getDouble("PESO")*1E06),weightDec);
          } catch(Exception e) {
          }
          try {
            ((ArticleRow)rows.rows.lastElement()).height=FixedPointMath.fromMicros(Math.round(arrData.getJSONObject(i).getDouble("VOLUMEN_ALTURA")*1E06),dimensionDec);
          } catch(Exception e) {
          }
          try {
            ((ArticleRow)rows.rows.lastElement()).width=FixedPointMath.fromMicros(Math.round(arrData.getJSONObject(i).getDouble("VOLUMEN_ANCHO")*1E06),dimensionDec);
          } catch(Exception e) {
          }
          try {
            ((ArticleRow)rows.rows.lastElement()).length=FixedPointMath.fromMicros(Math.round(arrData.getJSONObject(i).getDouble("VOLUMEN_LONGITUD")*1E06),dimensionDec);
          } catch(Exception e) {
          }
          // rows.rows starts empty and gains exactly one row per product, so i is also the row's
          // position. With duplicate codes the later product overwrites the entry, and prices go
          // to that later row.
          index.put(((ArticleRow)rows.rows.lastElement()).code.asText(), i);
        }
        // The tariff list is a second request with the same token; tariff entries whose code was
        // not in the product list are ignored.
        arrData=new JSONObject(new JSONTokener(HttpConnector.getText("https://ws.gammaasociados.com/v1/asociado/tarifas?token="+token,120000))).getJSONArray("data");
        for(int i=0;i<arrData.length();i++) {
          String code=arrData.getJSONObject(i).getString("COD_ARTICULO");
          if(index.containsKey(code)) {
            int n=index.get(code);
            // Both prices share one try: if PVP_UNIDAD fails, neither price is set, but if only
            // PVP_RECOMENDADO fails, the purchase price already assigned stays.
            try {
              ((ArticleRow)rows.rows.elementAt(n)).purchasePrice=FixedPointMath.fromMicros(Math.round(arrData.getJSONObject(i).getDouble("PVP_UNIDAD")*1E06),purchaseDec);
              ((ArticleRow)rows.rows.elementAt(n)).salePrice=FixedPointMath.fromMicros(Math.round(arrData.getJSONObject(i).getDouble("PVP_RECOMENDADO")*1E06),saleDec);
            } catch(Exception e) {
            }
          }
        }
      } catch(Exception e) {
        // A failed request or parse keeps whatever rows were built before the failure.
        e.printStackTrace();
      }
    }
    return rows;
  }

  @Override
  public Vector queryRows(Vector codes) {
    // Every row gets the same supplier reference, looked up once from priceTable for ownerKey.
    ReferenceValue supplier=dataSource.lookup(priceTable, ownerKey);
    // Stock is scaled with the purchase-quantity decimals preference.
    int qtyDec=(Integer)dataSource.preferences.getValueByName("decimales_cantidades_compras").getValue();
    Vector rows=new Vector();
    JSONObject jsonObj;
    Object[] keys;
    String token=login();
    if(token!=null) {
      try {
        // Unlike the product list, the stock "data" value is an object keyed by article code, each
        // value holding a "Qty" number.
        jsonObj=new JSONObject(new JSONTokener(HttpConnector.getText("https://ws.gammaasociados.com/v1/asociado/stocks?token="+token,120000))).getJSONObject("data");
        keys=jsonObj.keySet().toArray();
        for(Object key : keys) {
          ItemRow row=new ItemRow();
          row.code=new TextValue((String)key);
          row.reference=supplier;
          try {
            // A missing or non-numeric Qty leaves stock unset, and the row is still added.
            row.stock=FixedPointMath.fromMicros(Math.round(jsonObj.getJSONObject((String)key).getDouble("Qty")*1E06),qtyDec);
          } catch(Exception e) {
          }
          // The filter is matched with contains on the String key, so codes must hold Strings for
          // any row to match.
          if(codes==null)
            rows.add(row);
          else if(codes.contains(key))
            rows.add(row);
        }
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
    return rows;
  }

  @Override
  public Vector listEntries() {
    Vector list=new Vector();
    try {
      String token=login();
      JSONObject jsonObj,jsonData;
      JSONArray arrData;
      if(token!=null) {
        try {
          // delivery notes are listed with an "A" prefix, invoices with "F"
          jsonObj=new JSONObject(new JSONTokener(HttpConnector.getText("https://ws.gammaasociados.com/v1/asociado/albaranes/?token="+token,120000)));
          // "data" is an object whose values are arrays of document summaries; the group names are
          // only used to reach those arrays.
          jsonData=jsonObj.getJSONObject("data");
          Iterator<String> fields=jsonData.keySet().iterator();
          while(fields.hasNext()) {
            String field=fields.next();
            arrData=jsonData.getJSONArray(field);
            for(int i=0;i<arrData.length();i++) {
              String key="A"+arrData.getJSONObject(i).getLong("DocNumDesglose");
              // A number met in several groups is kept only once; contains is a linear search over
              // the list.
              if(!list.contains(key))
                list.add(key);
            }
          }
          jsonObj=new JSONObject(new JSONTokener(HttpConnector.getText("https://ws.gammaasociados.com/v1/asociado/facturas/?token="+token,120000)));
          jsonData=jsonObj.getJSONObject("data");
          fields=jsonData.keySet().iterator();
          while(fields.hasNext()) {
            String field=fields.next();
            arrData=jsonData.getJSONArray(field);
            for(int i=0;i<arrData.length();i++) {
              String key="F"+arrData.getJSONObject(i).getLong("DocNum");
              if(!list.contains(key))
                list.add(key);
            }
          }
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  @Override
  public Vector listByKeys(HashSet keys) {
    DocumentRecord dr;
    Vector records=new Vector();
    // saved holds the prefixed numbers already turned into records, so a document listed under
    // several groups gives one record.
    HashSet saved=new HashSet();
    try {
      String token=login();
      String html;
      JSONObject jsonObj,jsonData;
      JSONArray arrData;
      if(token!=null) {
        try {
          html=HttpConnector.getText("https://ws.gammaasociados.com/v1/asociado/albaranes/?token="+token,120000);
          jsonObj=new JSONObject(new JSONTokener(html));
          jsonData=jsonObj.getJSONObject("data");
          Iterator<String> fields=jsonData.keySet().iterator();
          while(fields.hasNext()) {
            String field=fields.next();
            arrData=jsonData.getJSONArray(field);
            for(int i=0;i<arrData.length();i++) {
              // jsonObj now holds the summary entry, and the date and comments come from it; the
              // separate detail response is kept as raw text in html.
              jsonObj=arrData.getJSONObject(i);
              String docNum=String.valueOf(jsonObj.getLong("DocNumDesglose"));
              if(keys.contains("A"+docNum) && !saved.contains("A"+docNum)) {
                html=HttpConnector.getText("https://ws.gammaasociados.com/v1/asociado/albaran/"+docNum+"?token="+token,120000);
                // An empty detail response skips the document, and it is not marked as saved.
                if(!html.isEmpty()) {
                  dr=new DocumentRecord();
                  dr.id=new LongValue(6L);
                  dr.parentId=ownerKey;
                  // A missing DocDate throws here and, through the outer catch, ends the whole
                  // listing with the records built so far.
                  dr.date=new DateTime(jsonObj.getString("DocDate"));
                  dr.description=new TextValue(Messages.get("entrada")+": "+docNum);
                  // attachment text: number, date, comments and the raw detail JSON, separated by "@@##@@"
                  StringBuilder sb=new StringBuilder();
                  sb.append(docNum);
                  sb.append("@@##@@");
                  // A missing date or comment leaves its part empty but keeps its separator, so
                  // the parts stay in place. For example "123@@##@@2024-01-05@@##@@REF@@##@@{...}"
                  // splits into number, date, comments and detail.
                  try { sb.append(jsonObj.getString("DocDate")); } catch(Exception e) {}
                  sb.append("@@##@@");
                  try { sb.append(jsonObj.getString("Comments")); } catch(Exception e) {}
                  sb.append("@@##@@");
                  sb.append(html);
                  dr.attachment=FileDialogs.createTempExportable("factura", ".txt", new TextValue(sb.toString()));
                  dr.attachment=FileDialogs.createTempExportable("entrada", ".txt", new TextValue(sb.toString()));
                  // series reuses the same text as description.
                  dr.series=dr.description;
                  dr.number=new TextValue("A"+docNum);
                  records.add(dr);
                  saved.add(dr.number.asText());
                }
              }
            }
          }
          // Invoices are read the same way from their own list and detail requests.
          html=HttpConnector.getText("https://ws.gammaasociados.com/v1/asociado/facturas/?token="+token,120000);
          jsonObj=new JSONObject(new JSONTokener(html));
          jsonData=jsonObj.getJSONObject("data");
          fields=jsonData.keySet().iterator();
          while(fields.hasNext()) {
            String field=fields.next();
            arrData=jsonData.getJSONArray(field);
            for(int i=0;i<arrData.length();i++) {
              jsonObj=arrData.getJSONObject(i);
              String docNum=String.valueOf(jsonObj.getLong("DocNum"));
              if(keys.contains("F"+docNum) && !saved.contains("F"+docNum)) {
                html=HttpConnector.getText("https://ws.gammaasociados.com/v1/asociado/factura/"+docNum+"?token="+token,120000);
                if(!html.isEmpty()) {
                  dr=new DocumentRecord();
                  dr.id=new LongValue(6L);
                  dr.parentId=ownerKey;
                  dr.date=new DateTime(jsonObj.getString("DocDate"));
                  dr.description=new TextValue(Messages.get("factura")+": "+docNum);
                  // Invoice text has six parts, in this order: number, date, DocDudeDate,
                  // ReferenciaBase, Comments and the detail JSON. importPurchaseInvoice reads them
                  // at indexes 0 to 5.
                  StringBuilder sb=new StringBuilder();
                  sb.append(docNum);
                  sb.append("@@##@@");
                  try { sb.append(jsonObj.getString("DocDate")); } catch(Exception e) {}
                  sb.append("@@##@@");
                  try { sb.append(jsonObj.getString("DocDudeDate")); } catch(Exception e) {}
                  sb.append("@@##@@");
                  try { sb.append(jsonObj.getString("ReferenciaBase")); } catch(Exception e) {}
                  sb.append("@@##@@");
                  try { sb.append(jsonObj.getString("Comments")); } catch(Exception e) {}
                  sb.append("@@##@@");
                  sb.append(html);
                  dr.attachment=FileDialogs.createTempExportable("factura", ".txt", new TextValue(sb.toString()));
                  dr.series=dr.description;
                  dr.number=new TextValue("F"+docNum);
                  records.add(dr);
                  saved.add(dr.number.asText());
                }
              }
            }
          }
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    return records;
  }

  /**
   * Creates a purchase delivery note from the text built by listByKeys, with one line per detail
   * line, and returns the new header key. The key is null if the header was not created, and it
   * can come with only part of the lines when a later step throws. list caches the catalogue per
   * supplier across calls and must be a non-null, mutable map.
   */
  public static LongValue importPurchaseNote(String data, LongValue ownerKey, boolean withDocuments, HashMap list) {
    LongValue key=null;
    try {
      RemoteImporter process=new RemoteImporter(DatabaseSession.getInstance(),ownerKey);
      // The first default series is used unless it is missing or below 1, and then the second is
      // tried.
      LongValue series=(LongValue)ValueCache.getByName("serie_de_c_por_defecto");
      if(series==null || series.getValue5()<1)
        series=(LongValue)ValueCache.getByName("serie_de_cv_por_defecto");
      // Part 2 (ref) is the comments text; part 3 is the detail JSON, whose lines sit under
      // data.lines.
      String[] arrData=data.split("@@##@@");
      String docNum=arrData[0];
      String dDate=arrData[1];
      String ref=arrData[2];
      JSONObject jsonObj;
      JSONArray arrLines;
      // buildPricingParams creates the header from the series, the supplier document number and
      // its date, and returns its key.
      key=DocumentConversion.buildPricingParams(DeliveryNotes.getInstance(),ownerKey,series,docNum,new CalendarDate(dDate));
      Vector fields=new Vector();
      // Field 36 of the new note is then set to the comments text.
      fields.add(DeliveryNotes.getInstance().field(36));
      Vector values=new Vector();
      values.add(new TextValue(ref));
      DatabaseSession.getInstance().updateLinks(DeliveryNotes.getInstance(), key, fields, values);
      jsonObj=new JSONObject(new JSONTokener(arrData[3])).getJSONObject("data");
      arrLines=jsonObj.getJSONArray("lines");
      for(int i=0;i<arrLines.length();i++) {
        jsonObj=arrLines.getJSONObject(i);
        String code=jsonObj.getString("ItemCode");
        // Article lookup is by this supplier's code; the catalogue and the fallback below are used
        // only when nothing is found.
        LongValue articleKey=process.findByCode(code);
        if(articleKey==null) {
          // unknown article: take it from the supplier catalogue, loaded once per supplier
          ImportBatch rows;
          // The catalogue is downloaded at most once per supplier key for a given map, even across
          // many documents. If login fails, an empty batch is cached and every later miss goes
          // straight to the fallback.
          rows=(ImportBatch)list.computeIfAbsent(ownerKey.getValue5(),k->process.getFilter());
          for(ArticleRow row : (Vector<ArticleRow>)rows.rows) {
            if(code.equals(row.code.asText())) {
              Vector articles=new Vector();
              articles.add(row);
              // buildSyncRows is given only the matching row, and the first element of its result
              // is taken as the new article's key.
              articleKey=(LongValue)process.buildSyncRows(rows, articles, null).get(0);
              break;
            }
          }
          if(articleKey==null) {
            // Fallback article: code, description ("Dscription"), purchase price (0 with 0
            // decimals if Price is missing) and the default VAT; then a supplier link holding this
            // supplier's code.
            fields=new Vector();
            values=new Vector();
            fields.add(Articles.getInstance().field(1));
            values.add(new TextValue(code));
            fields.add(Articles.getInstance().field(0));
            values.add(new TextValue(jsonObj.getString("Dscription")));
            fields.add(Articles.getInstance().field(29));
            DecimalValue nPurchasePrice=new DecimalValue(0L,0);
            try {
              nPurchasePrice=FixedPointMath.fromMicros(Math.round(jsonObj.getDouble("Price")*1E06),(Integer)ValueCache.getByName("decimales_precios_compras").getValue());
            } catch(Exception e) {
            }
            values.add(nPurchasePrice);
            fields.add(Articles.getInstance().field(36));
            values.add((CurrencyValue)ValueCache.getByName("iva_por_defecto"));
            articleKey=DatabaseSession.getInstance().firstRecord(Articles.getInstance(), fields, values, true);
            fields=new Vector();
            values=new Vector();
            fields.add(ArticleSupplierTable.getInstance().field(0));
            values.add(articleKey);
            fields.add(ArticleSupplierTable.getInstance().field(1));
            values.add(ownerKey);
            fields.add(ArticleSupplierTable.getInstance().field(4));
            values.add(new TextValue(code));
            DatabaseSession.getInstance().firstRecord(ArticleSupplierTable.getInstance(), fields, values, false);
          }
        }
        // Each line stores the header key, the article, quantity, price, discount, default VAT and
        // field 12, a 1-based position (i+1).
        fields=new Vector();
        values=new Vector();
        fields.add(PurchaseDeliveryNoteLineTable.getInstance().field(0));
        values.add(key);
        fields.add(PurchaseDeliveryNoteLineTable.getInstance().field(1));
        values.add(articleKey);
        fields.add(PurchaseDeliveryNoteLineTable.getInstance().field(2));
        DecimalValue nQuantity=new DecimalValue(0L,0);
        try {
          nQuantity=FixedPointMath.fromMicros(Math.round(jsonObj.getDouble("Quantity")*1E06),(Integer)ValueCache.getByName("decimales_cantidades_compras").getValue());
        } catch(Exception e) {
        }
        values.add(nQuantity);
        fields.add(PurchaseDeliveryNoteLineTable.getInstance().field(3));
        DecimalValue nPurchasePrice=new DecimalValue(0L,0);
        try {
          nPurchasePrice=FixedPointMath.fromMicros(Math.round(jsonObj.getDouble("Price")*1E06),(Integer)ValueCache.getByName("decimales_precios_compras").getValue());
        } catch(Exception e) {
        }
        values.add(nPurchasePrice);
        fields.add(PurchaseDeliveryNoteLineTable.getInstance().field(4));
        // The discount is read outside any try, so a missing DiscPrcnt ends the import at this
        // line, keeping the header and earlier lines. A value of 12.5 becomes 1250 with 2
        // decimals.
        values.add(FixedPointMath.fromCents(Math.round(jsonObj.getDouble("DiscPrcnt")*100),2));
        fields.add(PurchaseDeliveryNoteLineTable.getInstance().field(6));
        values.add((CurrencyValue)ValueCache.getByName("iva_por_defecto"));
        fields.add(PurchaseDeliveryNoteLineTable.getInstance().field(12));
        values.add(new IntValue(i+1));
        // Lines are written one by one, so any exception leaves the lines before it in place.
        DatabaseSession.getInstance().firstRecord(PurchaseDeliveryNoteLineTable.getInstance(), fields, values, false);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    return key;
  }

  /**
   * Creates a purchase invoice from the six-part text in the same way importPurchaseNote does for
   * notes, and returns its key under the same rules for null and partial results.
   */
  public static LongValue importPurchaseInvoice(String data, LongValue ownerKey, boolean withDocuments, HashMap list) {
    LongValue key=null;
    try {
      RemoteImporter process=new RemoteImporter(DatabaseSession.getInstance(),ownerKey);
      LongValue series=(LongValue)ValueCache.getByName("serie_de_c_por_defecto");
      if(series==null || series.getValue5()<1)
        series=(LongValue)ValueCache.getByName("serie_de_cv_por_defecto");
      String[] arrData=data.split("@@##@@");
      String docNum=arrData[0];
      String dDate=arrData[1];
      String dPayDate=arrData[2];
      String ref=arrData[3];
      // This part is the Comments text, placed at index 4 by listByKeys.
      String nDeliveryNoteNo=arrData[4];
      JSONArray arrLines;
      JSONObject jsonObj;
      key=DocumentConversion.buildPricingParams(PurchaseInvoice.getInstance(),ownerKey,series,docNum,new CalendarDate(dDate));
      Vector fields=new Vector();
      // Field 36 receives the comments part and field 42 the due date parsed from part 2.
      fields.add(PurchaseInvoice.getInstance().field(36));
      fields.add(PurchaseInvoice.getInstance().field(42));
      Vector values=new Vector();
      values.add(new TextValue(nDeliveryNoteNo));
      values.add(new CalendarDate(dPayDate));
      DatabaseSession.getInstance().updateLinks(PurchaseInvoice.getInstance(), key, fields, values);
      // link the invoice to the supplier's delivery note it is based on, if it exists
      Vector filters=new Vector();
      // The note is found by supplier (field 3) and field 9 equal to ReferenciaBase; at most one
      // key is requested, and the invoice is still imported when none matches.
      filters.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().field(3)),ownerKey));
      filters.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().field(9)),new TextValue(ref)));
      Vector matchingNotes=DatabaseSession.getInstance().queryIndexedDefault(DeliveryNotes.getInstance(), filters, 1);
      if(matchingNotes.size()>0)
        PaymentAllocator.applyUpdate(DeliveryNotes.getInstance(), (LongValue)matchingNotes.firstElement(), PurchaseInvoice.getInstance(), key);
      jsonObj=new JSONObject(new JSONTokener(arrData[5]));
      // The invoice detail holds its lines directly as the "data" array, unlike the delivery
      // note's data.lines.
      arrLines=jsonObj.getJSONArray("data");
      for(int i=0;i<arrLines.length();i++) {
        jsonObj=arrLines.getJSONObject(i);
        String code=jsonObj.getString("ItemCode");
        LongValue articleKey=process.findByCode(code);
        if(articleKey==null) {
          ImportBatch rows;
          // Shares the same per-supplier catalogue cache, so notes and invoices imported with the
          // same map download it once.
          rows=(ImportBatch)list.computeIfAbsent(ownerKey.getValue5(),k->process.getFilter());
          for(ArticleRow row : (Vector<ArticleRow>)rows.rows) {
            if(code.equals(row.code.asText())) {
              Vector articles=new Vector();
              articles.add(row);
              articleKey=(LongValue)process.buildSyncRows(rows, articles, null).get(0);
              break;
            }
          }
          if(articleKey==null) {
            fields=new Vector();
            values=new Vector();
            fields.add(Articles.getInstance().field(1));
            values.add(new TextValue(code));
            fields.add(Articles.getInstance().field(0));
            values.add(new TextValue(jsonObj.getString("Dscription")));
            fields.add(Articles.getInstance().field(29));
            DecimalValue nPurchasePrice=new DecimalValue(0L,0);
            try {
              nPurchasePrice=FixedPointMath.fromMicros(Math.round(jsonObj.getDouble("Price")*1E06),(Integer)ValueCache.getByName("decimales_precios_compras").getValue());
            } catch(Exception e) {
            }
            values.add(nPurchasePrice);
            fields.add(Articles.getInstance().field(36));
            values.add((CurrencyValue)ValueCache.getByName("iva_por_defecto"));
            articleKey=DatabaseSession.getInstance().firstRecord(Articles.getInstance(), fields, values, true);
            fields=new Vector();
            values=new Vector();
            fields.add(ArticleSupplierTable.getInstance().field(0));
            values.add(articleKey);
            fields.add(ArticleSupplierTable.getInstance().field(1));
            values.add(ownerKey);
            fields.add(ArticleSupplierTable.getInstance().field(4));
            values.add(new TextValue(code));
            DatabaseSession.getInstance().firstRecord(ArticleSupplierTable.getInstance(), fields, values, false);
          }
        }
        // Invoice lines use the same columns and position rule as delivery note lines.
        fields=new Vector();
        values=new Vector();
        fields.add(PurchaseInvoiceLineTable.getInstance().field(0));
        values.add(key);
        fields.add(PurchaseInvoiceLineTable.getInstance().field(1));
        values.add(articleKey);
        fields.add(PurchaseInvoiceLineTable.getInstance().field(2));
        DecimalValue nQuantity=new DecimalValue(0L,0);
        try {
          nQuantity=FixedPointMath.fromMicros(Math.round(jsonObj.getDouble("Quantity")*1E06),(Integer)ValueCache.getByName("decimales_cantidades_compras").getValue());
        } catch(Exception e) {
        }
        values.add(nQuantity);
        fields.add(PurchaseInvoiceLineTable.getInstance().field(3));
        DecimalValue nPurchasePrice=new DecimalValue(0L,0);
        try {
          nPurchasePrice=FixedPointMath.fromMicros(Math.round(jsonObj.getDouble("Price")*1E06),(Integer)ValueCache.getByName("decimales_precios_compras").getValue());
        } catch(Exception e) {
        }
        values.add(nPurchasePrice);
        fields.add(PurchaseInvoiceLineTable.getInstance().field(4));
        values.add(FixedPointMath.fromCents(Math.round(jsonObj.getDouble("DiscPrcnt")*100),2));
        fields.add(PurchaseInvoiceLineTable.getInstance().field(6));
        values.add((CurrencyValue)ValueCache.getByName("iva_por_defecto"));
        fields.add(PurchaseInvoiceLineTable.getInstance().field(12));
        values.add(new IntValue(i+1));
        DatabaseSession.getInstance().firstRecord(PurchaseInvoiceLineTable.getInstance(), fields, values, false);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    return key;
  }

  /**
   * Returns a usable token for ownerKey, or null. The five queried columns come back in order:
   * user, password, stored token, expiry date and expiry time.
   */
  private String login() {
    JSONObject jsonData;
    String token,user,password;
    Vector fields=new Vector();
    fields.add(new FilterCondition(priceTable.field(17)));
    fields.add(new FilterCondition(priceTable.field(18)));
    fields.add(new FilterCondition(priceTable.field(23)));
    fields.add(new FilterCondition(priceTable.field(20)));
    fields.add(new FilterCondition(priceTable.field(22)));
    Vector values=dataSource.queryByAgent(priceTable, fields, ownerKey);
    // If the supplier record cannot be read, null is returned without trying to log in.
    if(values!=null) {
      token=((Value)values.elementAt(2)).asText();
      // reuse the stored token while its expiry date and time are still ahead
      if(!token.isEmpty()) {
        CalendarDate dToDate=(CalendarDate)values.elementAt(3);
        TimeOfDay tToTime=(TimeOfDay)values.elementAt(4);
        // An empty expiry date or time forces a fresh login even when a token is stored.
        if(!dToDate.isEmpty2() && !tToTime.isEmpty2()) {
          // Both checks compare the current date and time with the stored expiry. The token is
          // reused when the date comparison is negative, or when it is zero and the time
          // comparison is negative.
          int nDateResult=new CalendarDate(true).compareWith(dToDate),
              nTimeResult=new TimeOfDay(true).compareWith(tToTime);
          if(nDateResult<0 || (nDateResult==0 && nTimeResult<0))
            return token;
        }
      }
      try {
        HttpURLConnection conn=(HttpURLConnection) new URL("https://ws.gammaasociados.com/v1/asociado/login").openConnection();
        conn.setRequestMethod("POST");
        user=((Value)values.elementAt(0)).asText();
        password=((Value)values.elementAt(1)).asText();
        // Both values are URL-encoded with UTF-8, so the body is plain ASCII, and writeBytes,
        // which writes only the low byte of each char, loses nothing.
        String urlParameters=("user="+URLEncoder.encode(user,"UTF-8")+"&"+"password="+URLEncoder.encode(password,"UTF-8"));
        conn.setDoOutput(true);
        DataOutputStream stream=new DataOutputStream(conn.getOutputStream());
        stream.writeBytes(urlParameters);
        stream.flush();
        stream.close();
        BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
        jsonData=new JSONObject(new JSONTokener(in));
        // A response without "token" throws and the method returns null.
        token=jsonData.getString("token");
        // store the new token together with its expiry
        DateTime token_expires=new DateTime(true);
        // The new expiry is 25 minutes from now, stored as separate date and time so the check
        // above can compare each; for example, 10:00 gives 10:25.
        token_expires=token_expires.addMinutes(25);
        fields=new Vector();
        fields.add(priceTable.field(23));
        fields.add(priceTable.field(20));
        fields.add(priceTable.field(22));
        values=new Vector();
        values.add(new TextValue(token));
        values.add(token_expires.toDateOnly());
        values.add(token_expires.toTimeOfDay());
        // The token and expiry are saved in the record, so calls within the next 25 minutes skip
        // the login request.
        dataSource.updateRecord(priceTable, ownerKey, fields, values);
        return token;
      } catch(Exception e) {
        // Any network, parse or save failure ends up returning null, and callers then return empty
        // results.
        e.printStackTrace();
      }
    }
    return null;
  }

}
