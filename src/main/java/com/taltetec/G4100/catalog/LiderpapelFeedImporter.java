/*
 * Downloads a supplier's catalog, stock and document CSV files over SFTP and maps them into import
 * objects, imports delivery CSV data as purchase delivery notes, and exports stored purchase
 * orders as XML. Every instance method first loads login values from priceTable for ownerKey, then
 * connects, downloads the CSV files it needs and maps columns by fixed index into ArticleRow,
 * ItemRow or DocumentRecord objects. The SFTP and parsing work sits in a try block that prints any
 * exception and returns null or whatever was collected so far. importOrdersCsv groups CSV rows
 * into delivery notes and creates missing articles, either from the catalog built by getFilter or
 * from the row itself. buildOrderXml reads orders and their lines through column lists whose order
 * fixes the row indexes it reads.
 */
package com.taltetec.G4100.catalog;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.SftpClient;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.pricing.DocumentConversion;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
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
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.tables.Series;
import com.jcraft.jsch.ChannelSftp.LsEntry;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.SortOrder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handler bound to one ownerKey. importOrdersCsv passes the supplier key as ownerKey. The
 * dataSource, priceTable and ownerKey fields used by the instance methods are not declared in this
 * class.
 */
public class LiderpapelFeedImporter extends CatalogHandler {

   public LiderpapelFeedImporter(DatabaseSession dataSource, LongValue ownerKey) {
      // ownerKey later selects the priceTable values that hold this handler's SFTP login and
      // header token.
      super(dataSource, ownerKey);
   }

   @Override
   public ImportOptions createResult() {
      // All three capability flags are switched on: catalog import, file import and availability
      // update.
      ImportOptions result = new ImportOptions();
      
      // Definir ajustes iniciales del resultado
      result.canImportCatalog = true;
      result.canImportFiles = true;
      result.canUpdateAvailability = true;
      
      return result;
   }

   @Override
   public ImportBatch getFilter() {

      // Cargar configuración de decimales e IVA
      int purchaseCostDecimals = (Integer) dataSource.config.getValueByName("decimales_precios_compras").getValue();
      int saleCostDecimals = (Integer) dataSource.config.getValueByName("decimales_precios_ventas").getValue();
      int vatRateDecimals = (Integer) dataSource.config.getValueByName("decimales_porcentaje_iva").getValue();
      int purchaseQuantityDecimals = (Integer) dataSource.config.getValueByName("decimales_cantidades_compras").getValue();
      int weightDecimals = (Integer) dataSource.config.getValueByName("peso_articulos_decimales").getValue();
      boolean purchasesIncludeVat = (Boolean) dataSource.config.getValueByName("iva_incluido_en_compras").getValue();
      boolean salesIncludeVat = (Boolean) dataSource.config.getValueByName("iva_incluido_en_ventas").getValue();

      // Red SFTP
      Vector priceFilters = new Vector();
      priceFilters.add(new FilterCondition(priceTable.getItem(17))); 
      priceFilters.add(new FilterCondition(priceTable.getItem(18))); 
      priceFilters.add(new FilterCondition(priceTable.getItem(23))); 
      // priceRow holds the selected values in filter order. Elements 0 and 1 are passed to connect
      // after host and port, and element 2, trimmed, is sent as the client token header.
      Vector priceRow = dataSource.loadRows(priceTable, priceFilters, ownerKey);

      try {
         ImportBatch result = new ImportBatch();
         result.headers.put("X-CSP-Client-Token", ((Value) priceRow.get(2)).asText().trim());
         // Maps article code text to its index in result.articles, so each row of the later files
         // finds its article without a scan.
         HashMap articleCodes = new HashMap();

         // Conectar al SFTP
         SftpClient sftp = new SftpClient();
         sftp.connect("sftp.liderpapel.com", 22, ((Value) priceRow.elementAt(0)).asText(), ((Value) priceRow.elementAt(1)).asText());
         sftp.changeDirectory("download");
         Vector entryList = sftp.listFiles("Catalog*.csv");
         // firstElement throws NoSuchElementException when no file matches the pattern, which
         // makes the method return null. When several files match, only the first one listed is
         // used.
         File catalogFile = sftp.downloadFile(((LsEntry) entryList.firstElement()).getFilename());
         entryList = sftp.listFiles("Descriptions*.csv");
         File descriptionsFile = sftp.downloadFile(((LsEntry) entryList.firstElement()).getFilename());
         entryList = sftp.listFiles("Prices*.csv");
         File pricesFile = sftp.downloadFile(((LsEntry) entryList.firstElement()).getFilename());
         entryList = sftp.listFiles("MultimediaLinks*.csv");
         File linksFile = sftp.downloadFile(((LsEntry) entryList.firstElement()).getFilename());
         sftp.disconnect();

         // Leer catálogo
         Vector catalogRows = FileDialogs.readCsvFile(catalogFile, ';', '"', "UTF-8");
         // Row 0 of each CSV is the header, so every loop starts at 1.
         for (int i = 1; i < catalogRows.size(); ++i) {
            result.articles.add(new ArticleRow(dataSource));
            ((ArticleRow) result.articles.lastElement()).updatedAt = new DateTime(((Value) ((Vector) catalogRows.elementAt(i)).elementAt(1)).asText());
            ((ArticleRow) result.articles.lastElement()).code = (TextValue) ((Vector) catalogRows.elementAt(i)).elementAt(2);
            ((ArticleRow) result.articles.lastElement()).description = (TextValue) ((Vector) catalogRows.elementAt(i)).elementAt(3);
            ((ArticleRow) result.articles.lastElement()).family = (TextValue) ((Vector) catalogRows.elementAt(i)).elementAt(7);
            ((ArticleRow) result.articles.lastElement()).discontinued = new BooleanValue(((Value) ((Vector) catalogRows.elementAt(i)).elementAt(10)).asText().equals("0"));
            ((ArticleRow) result.articles.lastElement()).barcode = (TextValue) ((Vector) catalogRows.elementAt(i)).elementAt(15);
            // Falls back to column 13 when column 15 is blank.
            if (((ArticleRow) result.articles.lastElement()).barcode.isBlank())
               ((ArticleRow) result.articles.lastElement()).barcode = (TextValue) ((Vector) catalogRows.elementAt(i)).elementAt(13);
            // An unparsable weight leaves the ArticleRow's default weight in place instead of
            // aborting the import.
            try {
               ((ArticleRow) result.articles.lastElement()).weight = FixedPointMath.parseMicros(((Value) ((Vector) catalogRows.elementAt(i)).elementAt(18)).asText(), weightDecimals);
            }
            catch (Exception exc) {
            }
            // A duplicated code overwrites the index. Later files then update only the last
            // catalog row with that code, and earlier rows keep only their catalog data.
            articleCodes.put(((ArticleRow) result.articles.lastElement()).code.asText(), result.articles.size() - 1);
         }

         // Leer descripciones
         Vector descriptionRows = FileDialogs.readCsvFile(descriptionsFile, ';', '"', "UTF-8");
         for (int i = 1; i < descriptionRows.size(); ++i) {
            // -1 means "not found". For an unknown code, get returns null and the unboxing throws
            // NullPointerException. That exception is swallowed, so the row is skipped. A row too
            // short for column 2 is skipped the same way.
            int position = -1;
            try {
               position = ((Integer) articleCodes.get(((Value) ((Vector) descriptionRows.elementAt(i)).elementAt(2)).asText())).intValue(); // Código de artículo
            }
            catch (Exception exc) {
            }
            if (position > -1) {
               ((ArticleRow) result.articles.elementAt(position)).name = (TextValue) ((Vector) descriptionRows.elementAt(i)).elementAt(3); // Nombre
               ((ArticleRow) result.articles.elementAt(position)).detailedDescription = (TextValue) ((Vector) descriptionRows.elementAt(i)).elementAt(4); // Descripción
               ((ArticleRow) result.articles.elementAt(position)).category = (TextValue) ((Vector) descriptionRows.elementAt(i)).elementAt(5); // Categoría
            }
         }

         // Leer precios
         Vector priceRows = FileDialogs.readCsvFile(pricesFile, ';', '"', "UTF-8");
         // An article may have several price rows. Column 3 selects the handling, and rows of any
         // other type are ignored.
         for (int i = 1; i < priceRows.size(); ++i) {
            int position = -1;
            try {
               position = ((Integer) articleCodes.get(((Value) ((Vector) priceRows.elementAt(i)).elementAt(2)).asText())).intValue(); // Código de artículo
            }
            catch (Exception exc) {
            }
            if (position > -1) {
               switch (((Value) ((Vector) priceRows.elementAt(i)).elementAt(3)).asText()) {
                  case "purchase":
                     // Quedarse con el precio de compra más bajo
                     DecimalValue newPurchasePrice = FixedPointMath.parseMicros(((Value) ((Vector) priceRows.elementAt(i)).elementAt(7)).asText(), purchaseQuantityDecimals);
                     // A zero purchase price means none has been seen yet; otherwise the lower
                     // price is kept. Example: rows of 5.20 then 4.80 keep 4.80, and a later 6.00
                     // changes nothing. VAT rate and cost price are replaced only together with
                     // the price, so all three always come from the same row.
                     if (((ArticleRow) result.articles.elementAt(position)).purchasePrice.getAmount() == 0 || ((ArticleRow) result.articles.elementAt(position)).purchasePrice.getAmount() > newPurchasePrice.getAmount()) {
                        ((ArticleRow) result.articles.elementAt(position)).purchasePrice = newPurchasePrice;
                        ((ArticleRow) result.articles.elementAt(position)).vatRate = FixedPointMath.parseCents(((Value) ((Vector) priceRows.elementAt(i)).elementAt(11)).asText(), vatRateDecimals);
                        // With VAT-included purchases, column 6 is parsed at 6 decimals and
                        // multiplied by one plus the rate. If getCents holds the rate in
                        // hundredths (21.00 gives 2100), the factor is 2100 * 100 + 1000000 =
                        // 1210000, which is 1.21 in millionths. fromMicros then rounds to the
                        // configured cost decimals.
                        if (purchasesIncludeVat)
                           ((ArticleRow) result.articles.elementAt(position)).costPrice = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(FixedPointMath.parseMicros(((Value) ((Vector) priceRows.elementAt(i)).elementAt(6)).asText(), 6).getAmount(), ((ArticleRow) result.articles.elementAt(position)).vatRate.getCents() * 100l + 1000000l), purchaseCostDecimals);
                        else
                           ((ArticleRow) result.articles.elementAt(position)).costPrice = FixedPointMath.parseMicros(((Value) ((Vector) priceRows.elementAt(i)).elementAt(6)).asText(), purchaseCostDecimals);
                     }
                     break;
                  // A suggestedCI row always overwrites vatRate, even one set by a purchase row,
                  // so the last such row wins. The sale price uses the same VAT factor as above
                  // when sales include VAT.
                  case "suggestedCI":
                     ((ArticleRow) result.articles.elementAt(position)).vatRate = FixedPointMath.parseCents(((Value) ((Vector) priceRows.elementAt(i)).elementAt(11)).asText(), vatRateDecimals);
                     if (salesIncludeVat)
                        ((ArticleRow) result.articles.elementAt(position)).salePrice = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(FixedPointMath.parseMicros(((Value) ((Vector) priceRows.elementAt(i)).elementAt(6)).asText(), 6).getAmount(), ((ArticleRow) result.articles.elementAt(position)).vatRate.getCents() * 100l + 1000000l), saleCostDecimals);
                     else
                        ((ArticleRow) result.articles.elementAt(position)).salePrice = FixedPointMath.parseMicros(((Value) ((Vector) priceRows.elementAt(i)).elementAt(6)).asText(), saleCostDecimals);
                     break;
               }
            }
         }

         // Leer enlaces a las imágenes
         Vector linkRows = FileDialogs.readCsvFile(linksFile, ';', '"', "UTF-8");
         // Column 5 equal to "1" adds the link in column 4, and column 8 equal to "1" adds the
         // link in column 7. Both links can come from one row, in that order, and links from
         // several rows accumulate.
         for (int i = 1; i < linkRows.size(); ++i) {
            int position = -1;
            try {
               position = ((Integer) articleCodes.get(((Value) ((Vector) linkRows.elementAt(i)).elementAt(2)).asText())).intValue(); // Código de artículo
            }
            catch (Exception exc) {
            }
            if (position > -1) {
               if (((Value) ((Vector) linkRows.elementAt(i)).elementAt(5)).asText().equals("1"))
                  ((ArticleRow) result.articles.elementAt(position)).images.add((TextValue) ((Vector) linkRows.elementAt(i)).elementAt(4));
               if (((Value) ((Vector) linkRows.elementAt(i)).elementAt(8)).asText().equals("1"))
                  ((ArticleRow) result.articles.elementAt(position)).images.add((TextValue) ((Vector) linkRows.elementAt(i)).elementAt(7));
            }
         }

         return result;
      }
      catch (Exception exc) {
         // Any failure, such as a connection error, a missing file or a column that is not a
         // TextValue, discards every row built so far.
         exc.printStackTrace();
         return null;
      }
   }

   @Override
   public Vector queryRows(Vector filter) {

      // Every ItemRow receives this same reference object.
      ReferenceValue sourceReference = dataSource.loadReference(priceTable, ownerKey);
      // Stock is parsed with the purchase quantity decimals.
      int purchaseQuantityDecimals = (Integer) dataSource.config.getValueByName("decimales_cantidades_compras").getValue();
      Vector result = new Vector();

      // Red SFTP
      Vector priceFilters = new Vector();
      priceFilters.add(new FilterCondition(priceTable.getItem(17))); 
      priceFilters.add(new FilterCondition(priceTable.getItem(18))); 
      // Only the two login values are needed here; no header token is read.
      Vector priceRow = dataSource.loadRows(priceTable, priceFilters, ownerKey);

      try {
         // Conectar al SFTP y leer datos
         SftpClient sftp = new SftpClient();
         sftp.connect("sftp.liderpapel.com", 22, ((Value) priceRow.elementAt(0)).asText(), ((Value) priceRow.elementAt(1)).asText());
         sftp.changeDirectory("download");
         Vector entryList = sftp.listFiles("Stocks*.csv");
         File stockCsvFile = sftp.downloadFile(((LsEntry) entryList.firstElement()).getFilename());
         sftp.disconnect();

         // Leer stocks
         Vector stockRows = FileDialogs.readCsvFile(stockCsvFile, ';', '"', "UTF-8");
         // Drops the header row so that the loop below sees only data rows.
         stockRows.removeElementAt(0);
         for (Vector stockRow : (Vector<Vector>) stockRows) {
            ItemRow itemRow = new ItemRow();
            itemRow.code = (TextValue) stockRow.elementAt(4);
            itemRow.reference = sourceReference;
            // A parse failure here leaves the loop. After the catch, the rows added so far are
            // still returned.
            itemRow.stock = FixedPointMath.parseMicros(((Value) stockRow.elementAt(6)).asText(), purchaseQuantityDecimals);
            if (filter == null)
               result.add(itemRow);
            else
               for (String code : (Vector<String>) filter) {
                  // The stored code is trimmed before comparing. The break adds a row at most once
                  // even when several filter codes match it.
                  if (matchesCode(code, itemRow.code.asText().trim())) {
                     result.add(itemRow);
                     break;
                  }
               }
         }
      }
      catch (Exception exc) {
         // Unlike getFilter, a failure returns the partial result instead of null.
         exc.printStackTrace();
      }

      return result;
   }

   @Override
   public Vector listEntries() {

      Vector entries = new Vector();

      // Red SFTP
      Vector priceFilters = new Vector();
      priceFilters.add(new FilterCondition(priceTable.getItem(17))); 
      priceFilters.add(new FilterCondition(priceTable.getItem(18))); 
      Vector priceRow = dataSource.loadRows(priceTable, priceFilters, ownerKey);

      try {
         // Conectar al SFTP y leer datos
         SftpClient sftp = new SftpClient();
         sftp.connect("sftp.liderpapel.com", 22, ((Value) priceRow.elementAt(0)).asText(), ((Value) priceRow.elementAt(1)).asText());
         sftp.changeDirectory("download");
         Vector allCsvFiles = sftp.listFiles("*.csv");
         for (LsEntry fileEntry : (Vector<LsEntry>) allCsvFiles) {
            if (fileEntry.getFilename().startsWith("Invoices") || fileEntry.getFilename().startsWith("DeliveryOrders"))
               entries.add(fileEntry.getFilename());
         }
         sftp.disconnect();
      }
      catch (Exception exc) {
         // Names gathered before an error are still returned.
         exc.printStackTrace();
      }

      return entries;
   }

   @Override
   public Vector listByKeys(HashSet keys) {
      
      // The literal "00" in place of seconds truncates times to the minute, so a modification time
      // of 10:15:42 is written as 10:15:00.
      SimpleDateFormat calendarFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
      Vector fetchedEntries = new Vector();
      Vector priceFilters = new Vector();
      priceFilters.add(new FilterCondition(priceTable.getItem(17))); 
      priceFilters.add(new FilterCondition(priceTable.getItem(18))); 
      Vector priceRow = dataSource.loadRows(priceTable, priceFilters, ownerKey);

      try {
         SftpClient sftp = new SftpClient();
         sftp.connect("sftp.liderpapel.com", 22, ((Value) priceRow.elementAt(0)).asText(), ((Value) priceRow.elementAt(1)).asText());
         sftp.changeDirectory("download");
         Vector allCsvFiles = sftp.listFiles("*.csv");
         for (LsEntry fileEntry : (Vector<LsEntry>) allCsvFiles) {
            if (keys.contains(fileEntry.getFilename())) {
               DocumentRecord documentHeader = new DocumentRecord();
               documentHeader.id = new LongValue(4l); // Definir tipo de documento
               documentHeader.parentId = ownerKey;
               // JSch reports getMTime in seconds as an int. Multiplying by the long 1000l
               // converts to milliseconds for Date without int overflow.
               documentHeader.date = new DateTime(calendarFormatter.format(new Date(fileEntry.getAttrs().getMTime() * 1000l)));
               documentHeader.number = new TextValue(fileEntry.getFilename());
               documentHeader.attachment = sftp.downloadFile(fileEntry.getFilename());
               if (documentHeader.number.asText().startsWith("DeliveryOrders")) {
                  Vector dataRows = FileDialogs.parseCsv(new FileReader(documentHeader.attachment), ';', '"');
                  StringBuilder deliveryIds = new StringBuilder();
                  String deliveryId = null;
                  int entryCount = 0;
                  // Only a change from the previous row counts, so IDs are expected to be grouped.
                  // A, A, B gives "A, B" with count 2 and the plural key; A, B, A gives "A, B, A"
                  // with count 3.
                  for (int i = 1; i < dataRows.size(); ++i) {
                     String currentDeliveryId = ((Value) ((Vector) dataRows.elementAt(i)).elementAt(2)).asText();
                     if (!currentDeliveryId.equals(deliveryId)) {
                        deliveryId = currentDeliveryId;
                        deliveryIds.append(deliveryId).append(", ");
                        ++entryCount;
                     }
                  }
                  // Cuts the trailing ", ". With no data rows the builder is empty and
                  // substring(0, -2) throws StringIndexOutOfBoundsException. That aborts the loop
                  // over files, leaving only the records already built.
                  deliveryIds = new StringBuilder(deliveryIds.toString().substring(0, deliveryIds.toString().length() - 2));
                  documentHeader.description = new TextValue(Messages.get(entryCount > 1 ? "entradas" : "entrada") + " " + deliveryIds.toString());
               }
               else if (documentHeader.number.asText().startsWith("Invoices")) {
                  Vector dataRows = FileDialogs.parseCsv(new FileReader(documentHeader.attachment), ';', '"');
                  // An invoice file with only a header makes elementAt(1) throw, with the same
                  // effect on the remaining files.
                  String invoiceNumber = ((Value) ((Vector) dataRows.elementAt(1)).elementAt(2)).asText(); // Columna 2 de la primera fila de datos
                  documentHeader.description = new TextValue(Messages.get("factura") + " " + invoiceNumber);
               }
               // The series reuses the file name text object.
               documentHeader.series = documentHeader.number;
               fetchedEntries.add(documentHeader);
            }
         }
         sftp.disconnect();
      }
      catch (Exception exc) {
         exc.printStackTrace();
      }

      return fetchedEntries;
   }


   
   /**
    * Imports CSV text as purchase delivery notes. It creates one header per run of consecutive
    * rows sharing an order code and one line per row, and returns the header keys in creation
    * order. It returns null when no supplier is given and selection is not allowed, and an empty
    * vector when the account search yields nothing. The caller owns importFilters, which caches
    * each supplier's downloaded catalog by supplier key across rows and calls.
    */
   public static Vector importOrdersCsv(String dataString, LongValue series, LongValue supplier, boolean selectSupplier, HashMap importFilters) {

      Vector dataRows = FileDialogs.parseCsv(new StringReader(dataString), ';', '"');
      LongValue entry = null;
      String lastOrderCode = null;
      if (supplier == null) {
         if (!selectSupplier)
            return null;
         else {
            // A null result from the search means no account was chosen, so the method returns an
            // empty result rather than the null used when selection is not allowed.
            ReferenceValue reference = AccountSearch.searchAccount((CatalogBase) ProveedorTable.getInstance());
            if (reference == null)
               return new Vector();
            else
               supplier = reference.getKey();
         }
      }
      // feed does the article lookups and catalog downloads for this supplier key.
      LiderpapelFeedImporter feed = new LiderpapelFeedImporter(DatabaseSession.getInstance(), supplier);
      if (series == null) {
         // Falls back to the second cached series when the first is missing or below 1.
         series = (LongValue) ValueCache.getByName("serie_de_c_por_defecto");
         if (series == null || series.asLong() < 1l)
            series = (LongValue) ValueCache.getByName("serie_de_cv_por_defecto");
      }
      Vector results = new Vector();
      int lineNumber = 1;

      // Row 0 is the header. A new delivery note starts each time column 2 differs from the
      // previous row, so rows must be grouped by order: codes X, X, Y, X produce three notes.
      for (int i = 1; i < dataRows.size(); ++i) {

         String orderCode = ((Value) ((Vector) dataRows.elementAt(i)).elementAt(2)).asText(); // Columna 2: Número de pedido

         // Añadir albarán
         if (!orderCode.equals(lastOrderCode)) {
            CalendarDate orderDate = new CalendarDate(((Value) ((Vector) dataRows.elementAt(i)).elementAt(11)).asText()); // Columna 11: Fecha de pedido
            // entry keeps this note's key for every following line until the order code changes,
            // and lineNumber restarts at 1.
            entry = DocumentConversion.buildPricingParams(DeliveryNotes.getInstance(), supplier, series, orderCode, orderDate);
            results.add(entry);
            lastOrderCode = orderCode;
            lineNumber = 1;
         }

         // Buscar o añadir artículo
         String articleCode = ((Value) ((Vector) dataRows.elementAt(i)).elementAt(26)).asText(); // Columna 26 (AA): Código sistema del proveedor
         // A null key sends the row through the catalog lookup and, failing that, through article
         // creation.
         LongValue articleKey = feed.findByCode(articleCode);

         if (articleKey == null) {

            // Cargar el catálogo del proveedor (una vez por proveedor)
            ImportBatch importFilter = (ImportBatch) importFilters.computeIfAbsent(supplier.asLong(), key -> feed.getFilter());
            for (ArticleRow filterItem : importFilter == null ? new Vector<ArticleRow>() : (Vector<ArticleRow>) importFilter.articles) {
               if (articleCode.equals(filterItem.code.asText())) {
                  Vector requestedItems = new Vector();
                  requestedItems.add(filterItem);
                  // Only the matching catalog row is passed, and the first element of the returned
                  // vector is taken as the new article key.
                  articleKey = (LongValue) feed.buildSyncRows(importFilter, requestedItems, null).get(0);
                  break;
               }
            }
            
            // Reached when the code is not in the catalog or the catalog is unavailable. Creates a
            // minimal article from columns 26 to 29 and 34, then links it to this supplier under
            // the supplier's code.
            if (articleKey == null) {

               // Añadir nuevo artículo básico
               Vector articleColumns = new Vector(); 
               Vector articleValues = new Vector(); 

               articleColumns.add(Articles.getInstance().getItem(1)); 
               articleValues.add(new TextValue(articleCode)); 

               articleColumns.add(Articles.getInstance().getItem(35)); 
               articleValues.add((Value) ((Vector) dataRows.elementAt(i)).elementAt(27)); 

               articleColumns.add(Articles.getInstance().getItem(0)); 
               articleValues.add((Value) ((Vector) dataRows.elementAt(i)).elementAt(28)); 

               articleColumns.add(Articles.getInstance().getItem(29));
               // An unparsable price keeps zero, and an unparsable VAT below keeps the cached
               // default.
               DecimalValue articlePrice = new DecimalValue(0l, 0); 
               try {
                  articlePrice = FixedPointMath.parseMicros(((Value) ((Vector) dataRows.elementAt(i)).elementAt(29)).asText(), ((Integer) ValueCache.getByName("decimales_precios_compras").getValue()).intValue());
               }
               catch (Exception exc) {
               }
               articleValues.add(articlePrice); 

               articleColumns.add(Articles.getInstance().getItem(36)); 
               CurrencyValue vatRate = (CurrencyValue) ValueCache.getByName("iva_por_defecto"); 
               try {
                  vatRate = FixedPointMath.parseCents(((Value) ((Vector) dataRows.elementAt(i)).elementAt(34)).asText(), ((Integer) ValueCache.getByName("decimales_porcentaje_iva").getValue()).intValue());
               }
               catch (Exception exc) {
               }
               articleValues.add(vatRate); 

               // The value returned here becomes the article key used by the supplier link and the
               // delivery note line.
               articleKey = DatabaseSession.getInstance().firstRecord(Articles.getInstance(), articleColumns, articleValues, true);

               // Añadir relación a proveedor habitual
               Vector supplierColumns = new Vector();
               Vector supplierValues = new Vector();
               supplierColumns.add(ArticleSupplierTable.getInstance().getItem(0));
               supplierValues.add(articleKey);
               supplierColumns.add(ArticleSupplierTable.getInstance().getItem(1));
               supplierValues.add(supplier); 
               supplierColumns.add(ArticleSupplierTable.getInstance().getItem(4));
               supplierValues.add(new TextValue(articleCode)); 
               // The result of this call is not used.
               DatabaseSession.getInstance().firstRecord(ArticleSupplierTable.getInstance(), supplierColumns, supplierValues, false);
            }
         }

         // Añadir línea de albarán
         Vector valueColumns = new Vector(); 
         Vector valueFields = new Vector(); 

         valueColumns.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(0)); 
         valueFields.add(entry); 

         valueColumns.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(1)); 
         valueFields.add(articleKey); 

         valueColumns.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(2));
         DecimalValue orderQuantity = new DecimalValue(0l, 0); 
         // Rows with article code "0" get a fixed quantity of 1000000 and take their price from
         // column 33 instead of column 29. They also never write items 4 and 5 below.
         if (articleCode.equals("0"))
            orderQuantity = new DecimalValue(1000000l, 0);
         else {
            try {
               orderQuantity = FixedPointMath.parseMicros(((Value) ((Vector) dataRows.elementAt(i)).elementAt(30)).asText(), ((Integer) ValueCache.getByName("decimales_cantidades_compras").getValue()).intValue());
            }
            catch (Exception exc) {
            }
         }
         valueFields.add(orderQuantity); 

         valueColumns.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(3)); 
         DecimalValue orderPrice = new DecimalValue(0l, 0);
         if (articleCode.equals("0")) {
            try {
               orderPrice = FixedPointMath.parseMicros(((Value) ((Vector) dataRows.elementAt(i)).elementAt(33)).asText(), ((Integer) ValueCache.getByName("decimales_precios_compras").getValue()).intValue());
            }
            catch (Exception exc) {
            }
         }
         else {
            try {
               orderPrice = FixedPointMath.parseMicros(((Value) ((Vector) dataRows.elementAt(i)).elementAt(29)).asText(), ((Integer) ValueCache.getByName("decimales_precios_compras").getValue()).intValue());
            }
            catch (Exception exc) {
            }
         }
         valueFields.add(orderPrice); 

         // Item 5 (column 32) is written only when column 31 is also non-blank. Both columns are
         // parsed with 2 decimals, and a parse failure here has no catch, so it leaves the method
         // with the notes and lines written so far.
         if (!((Value) ((Vector) dataRows.elementAt(i)).elementAt(31)).isBlank() && !articleCode.equals("0")) {
            valueColumns.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(4));
            valueFields.add(FixedPointMath.parseCents(((Value) ((Vector) dataRows.elementAt(i)).elementAt(31)).asText(), 2));
            if (!((Value) ((Vector) dataRows.elementAt(i)).elementAt(32)).isBlank()) {
               valueColumns.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(5));
               valueFields.add(FixedPointMath.parseCents(((Value) ((Vector) dataRows.elementAt(i)).elementAt(32)).asText(), 2));
            }
         }

         valueColumns.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(6)); 
         // Falls back to the cached default when column 34 cannot be parsed.
         CurrencyValue vatRate = (CurrencyValue) ValueCache.getByName("iva_por_defecto"); 
         try {
            vatRate = FixedPointMath.parseCents(((Value) ((Vector) dataRows.elementAt(i)).elementAt(34)).asText(), ((Integer) ValueCache.getByName("decimales_porcentaje_iva").getValue()).intValue());
         }
         catch (Exception exc) {
         }
         valueFields.add(vatRate); 

         valueColumns.add(PurchaseDeliveryNoteLineTable.getInstance().getItem(12)); 
         // Line numbers run 1, 2, 3 within each delivery note, as lineNumber resets when the order
         // code changes.
         valueFields.add(new IntValue(lineNumber++)); 

         // Each row's line is written as soon as it is built.
         DatabaseSession.getInstance().firstRecord(PurchaseDeliveryNoteLineTable.getInstance(), valueColumns, valueFields, false);
      }

      return results;
   }




   /**
    * Compares input with the stored value, then strips one leading zero at a time and compares
    * again. Stored "00123" matches input "123" on the third comparison and "0123" on the second.
    * Only the stored side is stripped, so input "00123" never matches stored "123".
    */
   private static boolean matchesCode(String input, String storedValue) {

      boolean isFinished = false;

      do {

         // Comparar el valor almacenado con el código buscado
         if (input.equals(storedValue))
            return true;

         // Eliminar el cero inicial
         if (storedValue.startsWith("0"))
            storedValue = storedValue.substring(1);
         else isFinished = true;

      } while (!isFinished);

      return false;
   }

   

   /**
    * Compilar los pedidos indicados en XML
    */
   public static String buildOrderXml(Vector orderKeys) {

      // Builds an XML string with a root element holding Orders, and one Order per selected order
      // with customer, date, addressee address, fixed flags, observations and Lines. It returns
      // null when the first check yields more than one row, when it yields none, or on any error.
      try {

         Vector filters = new Vector();
         Vector filterReferences = new Vector();

         // Comprobar número de documentos
         filters.add(new FilterCondition(PurchaseOrderDocument.getInstance().getItem(3))); 
         // orderKeys restricts the helper field. This node stays in filterReferences, so it also
         // restricts the order query below.
         filterReferences.add(new FilterNode(new FilterCondition(PurchaseOrderDocument.getInstance().getHelper()), orderKeys)); 
         Vector beginRows = DatabaseSession.getInstance().queryOrderedLimited(PurchaseOrderDocument.getInstance(), filters, filterReferences, 0, null, null, false);
         // More than one row returns null, so all selected orders must share one value of item 3.
         // With no rows, firstElement throws and the catch returns null. ownerKey later selects
         // supplier codes in ArticleSupplierTable.
         if (beginRows.size() > 1)
            return null;
         LongValue ownerKey = (LongValue) ((Vector) (beginRows.firstElement())).firstElement();
         filters.clear();

         // Filtrar campos de los documentos
         FilterList filterList = new FilterList();
         filterList.addCriterion((ListField) PurchaseOrderDocument.getInstance().getItem(3), true); // Proveedor
         FilterList matchList = new FilterList();
         matchList.addCriterion((ListField) PurchaseOrderDocument.getInstance().getItem(0), true); // Serie
         matchList.addCriterion((ListField) Series.getInstance().getItem(0), true); // Empresa de la serie
         // Each order row's columns follow the order of these filters, and the loop reads them as
         // elementAt(0) to elementAt(12). Inserting or reordering a filter shifts every one of
         // those indexes.
         filters.add(new FilterCondition(PurchaseOrderDocument.getInstance().getItem(0))); // Serie
         filters.add(new FilterCondition(PurchaseOrderDocument.getInstance().getHeader())); // Referencia
         filters.add(new FilterCondition(ProveedorTable.getInstance().getItem(17), filterList)); // Código de cliente
         filters.add(new FilterCondition(PurchaseOrderDocument.getInstance().getItem(1))); // Fecha
         filters.add(new FilterCondition(CompanyEntity.getInstance().getItem(0), matchList)); // Nombre de la empresa
         filters.add(new FilterCondition(CompanyEntity.getInstance().getItem(1), matchList)); // Dirección de la empresa
         filters.add(new FilterCondition(CompanyEntity.getInstance().getItem(2), matchList)); // Dirección de la empresa (continuación)
         filters.add(new FilterCondition(CompanyEntity.getInstance().getItem(5), matchList)); // Código postal de la empresa
         filters.add(new FilterCondition(CompanyEntity.getInstance().getItem(3), matchList)); // Población de la empresa
         filters.add(new FilterCondition(CompanyEntity.getInstance().getItem(6), matchList)); // Provincia de la empresa
         filters.add(new FilterCondition(CompanyEntity.getInstance().getItem(4), matchList)); // País de la empresa
         filters.add(new FilterCondition(PurchaseOrderDocument.getInstance().getItem(36))); // Observaciones
         filters.add(new FilterCondition(PurchaseOrderDocument.getInstance().getHelper())); // Código

         // Cargar documentos
         Vector orderRows = DatabaseSession.getInstance().queryFromStart((Section) PurchaseOrderDocument.getInstance(), filters, filterReferences);
         filters.clear();
         filterReferences.clear();

         // Filtrar campos de las líneas de documentos
         filterList = new FilterList();
         filterList.addCriterion((ListField) PurchaseOrderLineTable.getInstance().getItem(1), true); // Artículo
         filters.add(new FilterCondition(Articles.getInstance().getHelper(), filterList)); // Artículo
         filters.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getHelper())); // Línea
         filters.add(new FilterCondition(Articles.getInstance().getItem(1), filterList)); // Código del artículo
         filters.add(new FilterCondition(Articles.getInstance().getItem(0), filterList)); // Nombre del artículo
         filters.add(new FilterCondition(Articles.getInstance().getItem(36), filterList)); // IVA
         filters.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getItem(2))); // Cantidad
         filters.add(new FilterCondition(PurchaseOrderLineTable.getInstance().getItem(7))); // Importe
         // LongValue(0) is a placeholder that each loop pass replaces with the current order's
         // code before querying its lines.
         filterReferences.add(new FilterNode(new FilterCondition(PurchaseOrderLineTable.getInstance().getItem(0)), new LongValue(0))); // Pedido

         // Inicializar DOM
         Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
         Element rootElement = doc.createElement("root");
         doc.appendChild(rootElement);

         // Inicializar listado de pedidos
         Element orderListElement = doc.createElement("Orders");
         rootElement.appendChild(orderListElement);

         // Añadir datos de los pedidos a DOM
         for (Vector orderRow : (Vector<Vector>) orderRows) {

            // Inicializar pedido
            Element orderElement = doc.createElement("Order");
            orderListElement.appendChild(orderElement);
            // Joins the range of the series reference and the order reference with "-".
            orderElement.setAttribute("ownCode", ((ReferenceValue) orderRow.elementAt(0)).getRange().asText() + "-" + ((Value) orderRow.elementAt(1)).asText());

            // Añadir código de cliente
            Element customerElement = doc.createElement("Customer");
            orderElement.appendChild(customerElement);
            customerElement.setTextContent(((Value) orderRow.elementAt(2)).asText());

            // Añadir fecha del pedido
            Element dateElement = doc.createElement("Date");
            orderElement.appendChild(dateElement);
            dateElement.setTextContent(((Value) orderRow.elementAt(3)).asText());

            // Añadir información sobre el destinatario envío
            Element addresseeElement = doc.createElement("Addressee");
            orderElement.appendChild(addresseeElement);

            // Añadir nombre
            Element nameElement = doc.createElement("Name");
            addresseeElement.appendChild(nameElement);
            nameElement.setTextContent(((Value) orderRow.elementAt(4)).asText());

            // Añadir información sobre la dirección de envío
            Element addressElement = doc.createElement("ShippingAddr");
            addresseeElement.appendChild(addressElement);

            // Añadir dirección
            Element shippingAddressElement = doc.createElement("Address");
            addressElement.appendChild(shippingAddressElement);
            // The two address parts are joined with a space and trimmed, so an empty part leaves
            // no stray space.
            shippingAddressElement.setTextContent((((Value) orderRow.elementAt(5)).asText() + " " + ((Value) orderRow.elementAt(6)).asText()).trim());

            // Añadir código postal de la dirección
            Element zipCodeElement = doc.createElement("ZipCode");
            addressElement.appendChild(zipCodeElement);
            zipCodeElement.setTextContent(((Value) orderRow.elementAt(7)).asText());

            // Añadir población de la dirección
            Element locationElement = doc.createElement("Location");
            addressElement.appendChild(locationElement);
            locationElement.setTextContent(((Value) orderRow.elementAt(8)).asText());

            // Añadir provincia de la dirección
            Element provinceElement = doc.createElement("Province");
            addressElement.appendChild(provinceElement);
            provinceElement.setTextContent(((ReferenceValue) orderRow.elementAt(9)).getTag().asText());

            // Añadir país de la dirección
            Element countryElement = doc.createElement("Country");
            addressElement.appendChild(countryElement);
            countryElement.setTextContent(((ReferenceValue) orderRow.elementAt(10)).getTag().asText());

            // Añadir información sobre el propósito del pedido
            Element anonymousElement = doc.createElement("Anonymous");
            orderElement.appendChild(anonymousElement);
            // Both flags are written with the same fixed values for every order.
            anonymousElement.setTextContent("false");
            Element valuedElement = doc.createElement("Valued");
            orderElement.appendChild(valuedElement);
            valuedElement.setTextContent("true");

            // Añadir observaciones del pedido
            Element noteElement = doc.createElement("Observations");
            orderElement.appendChild(noteElement);
            noteElement.setTextContent(((Value) orderRow.elementAt(11)).asText());

            // Inicializar contenedor de líneas de pedido
            Element lineListElement = doc.createElement("Lines");
            orderElement.appendChild(lineListElement);

            // Cargar líneas de pedidos
            ((FilterNode) filterReferences.firstElement()).value = (Value) orderRow.elementAt(12); // Código
            Vector orderLineRows = DatabaseSession.getInstance().queryFirstSorted(PurchaseOrderLineTable.getInstance(), filters, filterReferences, 0, new FilterCondition(PurchaseOrderLineTable.getInstance().getFirstItem()), SortOrder.ASCENDING);

            // Cargar códigos de proveedor de los artículos
            HashMap articleCodes = new HashMap();
            Vector articles = new Vector();
            // Collects distinct article keys in first-seen order, so each order needs one
            // ArticleSupplierTable query rather than one per line.
            for (Vector orderLineRow : (Vector<Vector>) orderLineRows) { // Iterar líneas de pedido
               if (!articles.contains(orderLineRow.firstElement())) // Artículo
                  articles.add((LongValue) orderLineRow.firstElement()); // Artículo
            }
            Vector filters2 = new Vector();
            filters2.add(new FilterCondition(ArticleSupplierTable.getInstance().getItem(0))); 
            filters2.add(new FilterCondition(ArticleSupplierTable.getInstance().getItem(4))); 
            Vector filterReferences2 = new Vector();
            filterReferences2.add(new FilterNode(new FilterCondition(ArticleSupplierTable.getInstance().getItem(1)), ownerKey)); // Proveedor
            filterReferences2.add(new FilterNode(new FilterCondition(ArticleSupplierTable.getInstance().getItem(0)), articles)); // Artículos
            // Maps article key to the supplier's code. A duplicate key overwrites the earlier
            // code, so the last row wins.
            for (Vector articleRow : (Vector<Vector>) DatabaseSession.getInstance().queryOrderedFull(ArticleSupplierTable.getInstance(), filters2, filterReferences2, 0, null, null, false))
               articleCodes.put((Long) ((Value) articleRow.firstElement()).getValue(), ((Value) articleRow.elementAt(1)).asText()); // Artículo para código (proveedor)

            // Añadir datos de las líneas de pedido a DOM
            for (Vector orderLineRow : (Vector<Vector>) orderLineRows) {

               // Inicializar línea de pedido
               Element lineElement = doc.createElement("Line");
               lineListElement.appendChild(lineElement);
               lineElement.setAttribute("ownId", ((Value) orderLineRow.elementAt(1)).asText());

               // Añadir información sobre el artículo
               Element productElement = doc.createElement("Product");
               lineElement.appendChild(productElement);

               // Añadir código
               String articleCode = (String) articleCodes.get(((Value) orderLineRow.elementAt(0)).getValue());
               // Falls back to the article's own code when the supplier has no code or an empty
               // one.
               if (articleCode == null || articleCode.isEmpty())
                  articleCode = ((Value) orderLineRow.elementAt(2)).asText(); // Código del artículo
               productElement.setAttribute("id", articleCode);

               // Añadir nombre
               Element articleNameElement = doc.createElement("ProductName");
               productElement.appendChild(articleNameElement);
               articleNameElement.setTextContent(((Value) orderLineRow.elementAt(3)).asText());

               // Añadir IVA
               Element articleRateElement = doc.createElement("Rate");
               productElement.appendChild(articleRateElement);
               articleRateElement.setTextContent(((Value) orderLineRow.elementAt(4)).asText());

               // Añadir cantidad solicitada
               Element quantityElement = doc.createElement("Quantity");
               lineElement.appendChild(quantityElement);
               quantityElement.setTextContent(((Value) orderLineRow.elementAt(5)).asText());

               // Añadir importe de la línea
               Element priceElement = doc.createElement("Amount");
               lineElement.appendChild(priceElement);
               priceElement.setTextContent(((Value) orderLineRow.elementAt(6)).asText());
            }
         }

         // Inicializar transformador
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         // The output is UTF-8 and indented; indent-amount is an extension property of the JDK's
         // default transformer that sets 2 spaces per level.
         transformer.setOutputProperty("encoding", "UTF-8");
         transformer.setOutputProperty("indent", "yes"); // Mostrar indentación
         transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

         // Convertir DOM a cadena
         DOMSource dom = new DOMSource(doc);
         StringWriter stringWriter = new StringWriter();
         StreamResult stream = new StreamResult(stringWriter);
         transformer.transform(dom, stream);
         return stringWriter.getBuffer().toString();
      }
      catch (Exception exc) {
         // Any DOM, query or cast failure yields null instead of partial XML.
         exc.printStackTrace();
         return null;
      }
   }
}
