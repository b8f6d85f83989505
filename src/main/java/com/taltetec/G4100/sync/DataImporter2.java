/*
 * Copies a legacy accounting database into the application's tables on a background thread, with a
 * progress dialog and cancellation checks throughout. The thread runs a fixed order of stages:
 * reference data first, then customer and supplier documents with their lines, then collections,
 * payments, their concepts and, for a massive import, stock. Local maps and position-aligned
 * vectors turn source codes into the ids assigned here, so each stage depends on lookups filled by
 * earlier ones. Most rows are queued with enqueueRecords in batches of 500, and waitUntilIdle runs
 * where later work must see earlier records. Each cancellation and the normal end go through
 * cleanup, which drains the queue, closes the dialog and the source database and restores session
 * logging.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.access.AccessDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Empaquetados;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.CajaTable;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ValidVatTable;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.EventLogTable;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.ProvinciaTable;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.RateSpecialPriceTable;
import com.taltetec.G4100.tables.InventoryCountLines;
import com.taltetec.G4100.tables.InventoryCountTable;
import com.taltetec.G4100.tables.PurchaseInvoiceLineTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.io.File;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;
import java.util.function.Function;

/**
 * Imports a FactuSol Access database into the application.
 */
public class DataImporter2 {
	/**
	 * Progress dialog while running.
	 */
	static ProgressDialog progressDialog;
	
	/**
	 * Access database opened from the selected file.
	 */
	static AccessDatabase legacyDb;

	/**
	 * Starts the import of the specified Access database file in a background thread.
	 *
	 * @param file		The Access database file.
	 * @param massive	<code>true</code> for the initial import, <code>false</code> for a generic import.
	 */
	public static void importFile(File file, boolean massive) {
		// The whole import runs on this thread, so importFile returns at once. The thread shares
		// the static progressDialog and legacyDb with cleanup, which sets both to null at the end.
		// Each stage has the same shape: reset the dialog, stop if cancelled, show the stage name,
		// count source rows with COUNT(*), read and convert them, then queue them. An exception
		// inside a stage is only printed and the next stage still runs, so a failed stage can
		// leave its lookup maps empty or partly filled for the stages after it.
		new Thread() {
			public void run() {
				// Concept codes referenced by receivables and payables
				HashSet<Long> customersNotPurchase = new HashSet<Long>();
				
				// Create the progress dialog
				progressDialog = new ProgressDialog(Messages.get("importando"), true, true);
				// The step total given to setProgress depends on the mode, because the massive
				// path runs extra stages that a generic import skips.
				if (massive == true)
					progressDialog.setProgress(31);
				else
					progressDialog.setProgress(24);
				// advance(0) starts a stage with no row count. Each stage later calls advance
				// again with the number of rows it will step through, once the COUNT query has
				// returned.
				progressDialog.advance(0);
				progressDialog.setMessage(Messages.get("comprobandoDatos"));
				
				// Open the database
				legacyDb = new AccessDatabase(file);
				
				// Create vectors with the necessary information
				Vector<Long> customerIds = new Vector<Long>();
				// seriesKeys, seriesIds and every Vector<Vector<Long>> below are aligned by series
				// position. When any document stage meets an unknown series key, it appends the
				// key, the new series id and one empty inner vector to each of the fourteen
				// per-series vectors. Index i therefore means the same series in all of them.
				Vector<Long> seriesIds = new Vector<Long>();
				Vector<Long> warehouseIds = new Vector<Long>();
				// These vectors work in Ids/Numbers pairs. For series i, deliveryNoteNumbers[i]
				// holds source document numbers in read order and deliveryNoteIds[i] holds the ids
				// assigned to them at the same positions. A line stage finds a number with indexOf
				// and reads the id at that index. Example: numbers [7, 3] with ids [1, 2] send a
				// line for number 3 to document 2.
				Vector<Vector<Long>> deliveryNoteIds = new Vector<Vector<Long>>();
				Vector<Vector<Long>> deliveryNoteNumbers = new Vector<Vector<Long>>();
				Vector<Vector<Long>> orderIds = new Vector<Vector<Long>>();
				Vector<Vector<Long>> orderNumbers = new Vector<Vector<Long>>();
				Vector<Vector<Long>> supplierOrderIds = new Vector<Vector<Long>>();
				Vector<Vector<Long>> supplierOrderNumbers = new Vector<Vector<Long>>();
				Vector<Vector<Long>> receiptIds = new Vector<Vector<Long>>();
				Vector<Vector<Long>> receiptNumbers = new Vector<Vector<Long>>();
				Vector<Vector<Long>> invoiceIds = new Vector<Vector<Long>>();
				Vector<Vector<Long>> invoiceNumbers = new Vector<Vector<Long>>();
				// For each customer invoice, this holds the customer key at the same position as
				// in invoiceIds. It is 0 when the source customer was not imported. The
				// collections stage reuses it as the party of each receivable.
				Vector<Vector<Long>> invoiceCustomerIds = new Vector<Vector<Long>>();
				Vector<Vector<Long>> supplierInvoiceIds = new Vector<Vector<Long>>();
				Vector<Vector<Long>> supplierInvoiceNumbers = new Vector<Vector<Long>>();
				// For each supplier invoice, this holds the id of its provider's contact record at
				// the same position as in supplierInvoiceIds. It is 0 when the provider is
				// unknown, and the payments stage reads it as the party of each payable.
				Vector<Vector<Long>> supplierInvoiceProviderRefs = new Vector<Vector<Long>>();
				Vector<Long> agentIds = new Vector<Long>();
				// providerIds and providerReferenceIds are parallel. Position k pairs a provider
				// code with the id of the person record created or read for that provider.
				Vector<Long> providerIds = new Vector<Long>();
				Vector<Long> providerReferenceIds = new Vector<Long>();
				Vector<Long> tariffIds = new Vector<Long>();
				// warehouseKeys and warehouseIds are parallel. A source warehouse code is found
				// with indexOf, and the id at the same index is used. Stages that meet an unknown
				// code create the warehouse and append to both vectors.
				Vector<String> warehouseKeys = new Vector<String>();
				// seriesKeys starts empty in both modes and is filled only by the document stages.
				// Each run therefore creates its own series records rather than matching series
				// that already exist.
				Vector<String> seriesKeys = new Vector<String>();
				// Maps a source payment method code to its id. A massive run fills it from its own
				// inserts; a generic run fills it from existing records, whose fieldAt(1) holds
				// the source code. When a code is missing, documents and customers get 0.
				HashMap<String, Long> paymentMethodIds = new HashMap<String, Long>();
				// Maps a source family code to the id given to that family. Articles whose family
				// code is absent get 0.
				HashMap<String, Long> articleFamilyIds = new HashMap<String, Long>();
				// Maps a source article code to its article id. Line, special price, barcode and
				// stock stages read it to link rows, and skip an article or use 0 when the code is
				// absent.
				HashMap<String, Long> articleIds = new HashMap<String, Long>();
				// Barcodes grouped by source article code, in read order. The article stage may
				// take the first one off a list, and the remainder become packaging rows.
				HashMap<String, Vector<String>> articleBarCodes = new HashMap<String, Vector<String>>();
				// For each source article code, a ten-slot vector. Slots 0 to 4 get the price
				// column for the first five tariffs, and slots 5 to 9 get the third F_LTA column
				// for the same tariffs. Slots that are not set keep a zero DecimalValue.
				HashMap<String, Vector> articlePrices = new HashMap<String, Vector>();
				// For each source article code, [tariff id, price] pairs for tariffs beyond the
				// fifth position of tariffIds. It is created together with the article's entry in
				// articlePrices, so both maps have the same keys.
				HashMap<String, Vector<Vector>> articleSpecialPrices = new HashMap<String, Vector<Vector>>();
				// Maps an uppercased province name to its key. Customer province text is
				// uppercased before the lookup, so case differences still match. When two
				// provinces share an uppercased name, the one read last wins.
				HashMap<String, Long> customerProvinceIds = new HashMap<String, Long>();

				// Delete selected data if performing a massive import
				if (massive == true && !DatabaseSession.getInstance().deleteSelectedData(progressDialog)) {
					// A failed deletion abandons the import before anything is written. cleanup
					// runs here before the session flags are switched off below, and it sets them
					// back on in any case.
					cleanup();
					return;
				}
				
				// Get shorter serie key from filename
				String shorterSerieKey = file.getName();
				// The series suffix is the file name without its last extension. For example,
				// "north.copy.db" gives "north.copy", and a name with no dot is used whole. It is
				// appended to each series name created below, so imports from different files
				// produce separately named series.
				int indexPunto = shorterSerieKey.lastIndexOf(".");
				if (indexPunto > -1)
					shorterSerieKey = shorterSerieKey.substring(0, indexPunto);
				
				// Session logging and verbose output are off for the bulk writes. Only cleanup
				// turns them back on, which is one reason each early exit calls it.
				DatabaseSession.getInstance().setLogEnabled(false);
				DatabaseSession.getInstance().setVerbose(false);

				// Delete the version record
				if (massive == true)
				{
					// Key vector for removeRecords. The first three positions are null and only
					// the fourth carries the running jar name, which is the only value used to
					// pick the version record to delete.
					Vector lVector = new Vector();
					lVector.add(null);
					lVector.add(null);
					lVector.add(null);
					lVector.add(new TextValue(Aplicacion.jarFileName));
					DatabaseSession.getInstance().removeRecords(ValueCache.findDescriptor("version"), lVector);
				}

				// Create the event record
				Vector utlFields = new Vector();
				Vector values = new Vector();
				// Fields and values are paired by position: the key field gets 0, fieldAt(3) gets
				// 0, fieldAt(2) gets the text built below, and fieldAt(4) gets 0.
				utlFields.add(EventLogTable.getInstance().fieldAt(0));
				values.add(new LongValue(0L));
				utlFields.add(EventLogTable.getInstance().fieldAt(3));
				values.add(new IntValue(0));
				utlFields.add(EventLogTable.getInstance().fieldAt(2));
				// The log text starts with the localized label for the mode. User and IP lines
				// follow, taken from the two Aplicacion fields exactly as they are read here.
				String importText = Messages.get(massive ? "importacionInicial" : "importacionGenerica");
				importText += "  FactuSol:\n";
				importText += Messages.get("usuario") + ": " + Aplicacion.statusMessage + "\n";
				importText += "IP: " + Aplicacion.currentUser + "\n";
				values.add(new TextValue(importText));
				utlFields.add(EventLogTable.getInstance().fieldAt(4));
				values.add(new LongValue(0L));
				DatabaseSession.getInstance().firstRecord(EventLogTable.getInstance(), utlFields, values, false);
	
				// Create the cash record with ID=1
				if (massive == true) {
					// A massive run creates one cash record with key 1 and code 1, named with the
					// localized text for cash, and written directly with firstRecord.
					Vector fields73 = new Vector();
					fields73.add(CajaTable.getInstance().keyField());
					fields73.add(CajaTable.getInstance().getCodeField());
					fields73.add(CajaTable.getInstance().fieldAt(0));
					Vector values73 = new Vector();
					values73.add(new LongValue(1L));
					values73.add(new NumericValue(1L));
					values73.add(new TextValue(Messages.get("metalico")));
					DatabaseSession.getInstance().firstRecord(CajaTable.getInstance(), fields73, values73, false);
				}
				
				// One shared LongValue(1) is put into every payment method row whose flag column
				// is true. Rows whose flag is false each get a new LongValue(0).
				LongValue numericValue1 = new LongValue(1L);
				progressDialog.reset();
				
				// Delete provinces if performing a massive import
				if (massive == true) {
					// A massive run reads every existing province record and passes the list to
					// BatchProcessor with the main connection and the dialog. Progress is advanced
					// first by the number of rows handed over.
					Vector dataObjects = DatabaseSession.getMainConnection().queryUnsorted(ProvinciaTable.getInstance(), new Vector());
					progressDialog.advance(dataObjects.size());
					BatchProcessor.processBatches(ProvinciaTable.getInstance(), dataObjects, DatabaseSession.getMainConnection(), progressDialog, false);
				}
				
				// Query provinces to create the relation
				Vector fields76 = new Vector();
				// The filter lists fieldAt(0) first and the key second. In each result row,
				// element 0 is therefore the name used as map key and element 1 is the key value.
				fields76.add(new FilterCondition(ProvinciaTable.getInstance().fieldAt(0)));
				fields76.add(new FilterCondition(ProvinciaTable.getInstance().keyField()));
				for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(ProvinciaTable.getInstance(), fields76, new Vector())) {
					customerProvinceIds.put(((Value) row.elementAt(0)).asText().toUpperCase(), (Long) ((Value) row.elementAt(1)).getValue());
				}
				
				// Reset progress dialog
				progressDialog.reset();
				// A cancel request made during the previous stage is only acted on at these
				// checkpoints and inside the read loops. Records queued before the request are not
				// removed, and cleanup waits for them to be written.
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				// Import payment methods
				progressDialog.advance(0);
				progressDialog.setMessage(PaymentMethodTable.getInstance().getTableName());
				if (massive == true) {
					try {
						// A COUNT(*) query returns exactly one row even for an empty table, so
						// rs.next() succeeds here. With zero rows the field list is built, and the
						// read loop below simply finds nothing.
						ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_FPA", false);
						
						if (rs.next()) {
							Vector fields = new Vector();
							// The field order matches values5: key, code, fieldAt(1) for the
							// source code, fieldAt(0) for the description, fieldAt(11) to
							// fieldAt(16) for the six day columns, and fieldAt(2) for the flag.
							fields.add(PaymentMethodTable.getInstance().keyField());
							fields.add(PaymentMethodTable.getInstance().getCodeField());
							fields.add(PaymentMethodTable.getInstance().fieldAt(1));
							fields.add(PaymentMethodTable.getInstance().fieldAt(0));
							fields.add(PaymentMethodTable.getInstance().fieldAt(11));
							fields.add(PaymentMethodTable.getInstance().fieldAt(12));
							fields.add(PaymentMethodTable.getInstance().fieldAt(13));
							fields.add(PaymentMethodTable.getInstance().fieldAt(14));
							fields.add(PaymentMethodTable.getInstance().fieldAt(15));
							fields.add(PaymentMethodTable.getInstance().fieldAt(16));
							fields.add(PaymentMethodTable.getInstance().fieldAt(2));
							
							int count = rs.getInt(1);
							
							progressDialog.advance(count);
							
							rs = legacyDb.executeQuery("SELECT CODFPA, DESFPA, DIA1FPA, DIA2FPA, DIA3FPA, DIA4FPA, DIA5FPA, DIA6FPA, EFEFPA FROM F_FPA", false);
							
							// Ids are handed out 1, 2, 3… in read order and used as both key and
							// code, so the third method read gets key 3 and code 3. When a source
							// code appears twice, the map keeps the later id.
							int n = 1;
							
							while (rs.next()) {
								Vector values5 = new Vector();
								
								values5.add(new LongValue(n));
								values5.add(new NumericValue(n));
								
								paymentMethodIds.put(rs.getString(1), (long) n);
								
								values5.add(new TextValue(rs.getString(1)));
								values5.add(new TextValue(rs.getString(2)));
								
								// Each of the six day columns is read as text and converted by
								// FixedPointMath.parseCount, in the same order as fields 11 to 16.
								values5.add(FixedPointMath.parseCount(rs.getString(3)));
								values5.add(FixedPointMath.parseCount(rs.getString(4)));
								values5.add(FixedPointMath.parseCount(rs.getString(5)));
								values5.add(FixedPointMath.parseCount(rs.getString(6)));
								values5.add(FixedPointMath.parseCount(rs.getString(7)));
								values5.add(FixedPointMath.parseCount(rs.getString(8)));
								
								if (rs.getBoolean(9))
									values5.add(numericValue1);
								else
									values5.add(new LongValue(0L));
								
								// Payment methods are written one at a time with firstRecord
								// instead of being batched. The waitUntilIdle after the loop lets
								// them complete before customers and documents refer to their ids.
								DatabaseSession.getInstance().firstRecord(PaymentMethodTable.getInstance(), fields, values5, false);
								
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								n++;
							}
						}
					}
					catch (Exception e) {
						// A failure here leaves paymentMethodIds with whatever was read before the
						// error. Later stages then give 0 to any code that is missing.
						e.printStackTrace();
					}
					
					// Wait for payment methods to be created
					DatabaseSession.getInstance().waitUntilIdle();
				}
				else {
					// Create relation between payment methods
					Vector payFields = new Vector();
					// A generic run rebuilds the code-to-id map from existing records. fieldAt(1)
					// is the same field a massive run fills with the source code, so both modes
					// key the map the same way.
					payFields.add(new FilterCondition(PaymentMethodTable.getInstance().keyField()));
					payFields.add(new FilterCondition(PaymentMethodTable.getInstance().fieldAt(1)));
					for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(PaymentMethodTable.getInstance(), payFields, new Vector())) {
						paymentMethodIds.put(((Value) row.get(1)).asText(), (Long) ((Value) row.get(0)).getValue());
					}
				}

				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				// Import tariffs if performing a massive import
				progressDialog.advance(0);
				progressDialog.setMessage(Rates.getInstance().getTableName());
				if (massive == true) {
					try {
						// Only tariffs with a positive code are counted and read, so a source
						// tariff 0 never enters tariffIds. Prices and customers that refer to it
						// are therefore dropped or set to 0.
						ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_TAR WHERE CODTAR > 0", false);
						
						if (rs.next()) {
							Vector tarFields = new Vector();
							tarFields.add(Rates.getInstance().keyField());
							tarFields.add(Rates.getInstance().getCodeField());
							tarFields.add(Rates.getInstance().fieldAt(0));
							tarFields.add(Rates.getInstance().fieldAt(3));
							
							int count = rs.getInt(1);
							
							progressDialog.advance(count);
							
							rs = legacyDb.executeQuery("SELECT CODTAR, DESTAR FROM F_TAR WHERE CODTAR > 0", false);
							
							// Priority is assigned in read order. The first five tariffs get 1 to
							// 5 through priority++. After that priority stays at 6, the test is
							// true, and every later tariff gets 1.
							int priority = 1;
							
							while (rs.next()) {
								long n = rs.getLong(1);

								Vector values3 = new Vector();
								
								values3.add(new LongValue(n));
								// The source tariff code is used as key and as code, so tariff ids
								// match the numbers stored in customers and price rows.
								values3.add(new NumericValue(n));
								values3.add(new TextValue(rs.getString(2)));
								if (priority > 5)
									values3.add(new LongValue(1L));
								else
									values3.add(new LongValue(priority++));
								
								DatabaseSession.getInstance().firstRecord(Rates.getInstance(), tarFields, values3, false);
								// The position in tariffIds, not the code, decides where a price
								// goes in the article's ten slots. F_TAR is read without ORDER BY,
								// so that position follows the order in which the source database
								// returns rows.
								tariffIds.add(Long.valueOf(n));
								
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
					// Wait for tariffs to be created and processed
					DatabaseSession.getInstance().waitUntilIdle();
				}
				else {
					// Query tariffs to create the relation
					for (LongValue tariffValue : (Vector<LongValue>) DatabaseSession.getInstance().queryUnsorted(Rates.getInstance(), new Vector()))
					{
						// A generic run lists existing tariffs in the order queryUnsorted returns
						// them. The price slots are not built in this mode, so that order only
						// matters for the contains checks on customers.
						tariffIds.add(tariffValue.getValue5());
					}
				}

				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);
				if (massive == true)
				{
					if (massive == true)
					{
						// The same read-and-process step as for provinces is applied to the
						// ValidVatTable records in a massive run.
						Vector dataObjects = DatabaseSession.getMainConnection().queryUnsorted(ValidVatTable.getInstance(), new Vector());
						progressDialog.advance(dataObjects.size());
						BatchProcessor.processBatches(ValidVatTable.getInstance(), dataObjects, DatabaseSession.getMainConnection(), progressDialog, false);
					}
					
					// Reset progress dialog
					progressDialog.reset();
					if (progressDialog.isCancelled())
					{
						cleanup();
						return;
					}

					// Import article categories and families
					progressDialog.advance(0);
					progressDialog.setMessage(FamilyTable.getInstance().getTableName());
					try {
						// Sections and families are counted together, because both become rows of
						// the same family table in this stage.
						ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_SEC", false);
						
						if (rs.next()) {
							int count = rs.getInt(1);

							rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_FAM", false);
							rs.next();
							
							count += rs.getInt(1);
							
							progressDialog.advance(count);
							
							Vector fields = new Vector();
							fields.add(FamilyTable.getInstance().keyField());
							fields.add(FamilyTable.getInstance().getCodeField());
							fields.add(FamilyTable.getInstance().fieldAt(0));

							// Create categories
							rs = legacyDb.executeQuery("SELECT CODSEC, DESSEC FROM F_SEC", false);

							// n is shared by categories and families. With 3 sections, the
							// categories get ids 1 to 3 and the first family gets 4, so the ids
							// never collide.
							long n = 1;
							
							Vector<String> sectionKeys = new Vector<String>();
							
							while (rs.next()) {
								Vector categoryValues = new Vector();
								
								categoryValues.add(new LongValue(n));
								// A category's code is its id padded to two digits, so category 1
								// gets "01". This prefix is what the family codes below repeat.
								categoryValues.add(new NumericValue(String.format("%02d", Long.valueOf(n))));
								
								// The position of a section key in sectionKeys is its category
								// number minus one. Families use indexOf on this vector to find
								// their category.
								sectionKeys.add(rs.getString(1));
								
								categoryValues.add(new TextValue(rs.getString(2).trim()));
								
								DatabaseSession.getInstance().firstRecord(FamilyTable.getInstance(), fields, categoryValues, false);
								
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								n++;
							}
							
							// Create families, grouped by category
							rs = legacyDb.executeQuery("SELECT CODFAM, DESFAM, SECFAM FROM F_FAM ORDER BY SECFAM ASC", false);
							
							// Each category keeps its own family counter, which starts at 1. F_FAM
							// is read sorted by section, but the counters make the codes correct
							// whatever the order.
							Vector<Integer> familyCounts = new Vector<Integer>();
							
							for (String sectionKey : sectionKeys) {
								familyCounts.add(1);
							}
							
							// Counter for families whose section was not imported. All of these
							// are placed under a pseudo category numbered one past the last real
							// one.
							int n3 = 1;
							
							while (rs.next()) {
								int n4 = sectionKeys.indexOf(rs.getString(3));
								
								if (n4 > -1)
								{
									Vector familyValues = new Vector();
									
									familyValues.add(new LongValue(n));
									
									// The family code is category number then per-category
									// counter, each padded to two digits. Example: the third
									// family of the second category gets "0203", after which that
									// counter becomes 4.
									familyValues.add(new NumericValue(String.format("%02d%02d", Integer.valueOf(n4 + 1), familyCounts.elementAt(n4))));

									// The source family code maps to the family id. Duplicate
									// source codes keep the last id, and both rows are still
									// written.
									articleFamilyIds.put(rs.getString(1), n);
									
									familyValues.add(new TextValue(rs.getString(2)));
									
									DatabaseSession.getInstance().firstRecord(FamilyTable.getInstance(), fields, familyValues, false);
									
									familyCounts.setElementAt(familyCounts.elementAt(n4) + 1, n4);
									
									n++;
								}
								else {
									Vector familyValues = new Vector();
									
									familyValues.add(new LongValue(n));
									
									// A family without a known section gets the pseudo category
									// number with its own counter. With 3 sections, such families
									// get "0401", "0402" and so on, although no category record 04
									// is written.
									familyValues.add(new NumericValue(String.format("%02d%02d", Integer.valueOf(sectionKeys.size() + 1), Integer.valueOf(n3))));

									articleFamilyIds.put(rs.getString(1), n);

									familyValues.add(new TextValue(rs.getString(2)));
									
									DatabaseSession.getInstance().firstRecord(FamilyTable.getInstance(), fields, familyValues, false);
									
									n3++;
									n++;
								}

								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
					// Wait for categories and families to be created and processed
					DatabaseSession.getInstance().waitUntilIdle();
				
					// Reset progress dialog
					progressDialog.reset();
					if (progressDialog.isCancelled())
					{
						cleanup();
						return;
					}

					// Read barcodes
					progressDialog.advance(0);
					progressDialog.setMessage(Messages.get("codigoBarras"));
					try {
						ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_EAN", false);
						
						if (rs.next()) {
							int count = rs.getInt(1);
							
							progressDialog.advance(count);

							rs = legacyDb.executeQuery("SELECT ARTEAN, EANEAN FROM F_EAN", false);
							
							while (rs.next()) {
								// Barcodes are only collected here. They are written later, after
								// articles exist, because the article stage may take one per
								// article as its main code.
								Vector<String> articleBarCode = articleBarCodes.computeIfAbsent(rs.getString(1), (Function<String, Vector<String>>) k -> new Vector<String>());
								
								articleBarCode.add(rs.getString(2));
								
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					// Reset progress dialog
					progressDialog.reset();
					if (progressDialog.isCancelled())
					{
						cleanup();
						return;
					}
					
					// Read prices
					progressDialog.advance(0);
					progressDialog.setMessage(Messages.get("precios"));
					try {
						ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_LTA", false);
						
						if (rs.next()) {
							int count = rs.getInt(1);
							
							progressDialog.advance(count);

							// Rows are sorted by article but processed through the maps, so the
							// order only affects which row wins when two rows fill the same slot.
							rs = legacyDb.executeQuery("SELECT TARLTA, ARTLTA, MARLTA, PRELTA FROM F_LTA ORDER BY ARTLTA ASC", false);
							
							while (rs.next()) {
								// Get prices vector
								Vector prices = articlePrices.get(rs.getString(2));
								
								// Get special prices vector
								Vector<Vector> specialPrices = articleSpecialPrices.get(rs.getString(2));
								
								// The first row for an article creates its ten zero slots and its
								// empty special-price list together. The nine-line setup below
								// relies on both maps always getting a key at the same time.
								if (prices == null)
								{
									// Create the prices vector
									prices = new Vector();
									prices.add(new DecimalValue(0L, 0));
									prices.add(new DecimalValue(0L, 0));
									prices.add(new DecimalValue(0L, 0));
									prices.add(new DecimalValue(0L, 0));
									prices.add(new DecimalValue(0L, 0));
									prices.add(new DecimalValue(0L, 0));
									prices.add(new DecimalValue(0L, 0));
									prices.add(new DecimalValue(0L, 0));
									prices.add(new DecimalValue(0L, 0));
									prices.add(new DecimalValue(0L, 0));

									articlePrices.put(rs.getString(2), prices);
									
									// Add special prices vector
									specialPrices = new Vector<Vector>();
									articleSpecialPrices.put(rs.getString(2), specialPrices);
								}
								
								// Store prices: the first five tariffs go to the article, the rest are special prices
								long tarId = rs.getLong(1);
								
								// Rows for a tariff that was not imported, such as code 0 or one
								// read after a failure, are ignored.
								if (tariffIds.contains(tarId))
								{
									int n = tariffIds.indexOf(Long.valueOf(tarId));
									if (n < 5)
									{
										// For a tariff at position n below 5, the third column
										// goes to slot 5+n and the price column goes to slot n.
										// Example: the tariff at position 2 fills slots 7 and 2.
										// Values become micro units first, so 12.5 becomes
										// 12500000 before fromMicros with scale 2.
										prices.setElementAt(FixedPointMath.fromMicros(Math.round(rs.getDouble(3) * 1E06), 2), 5 + n);
										prices.setElementAt(FixedPointMath.fromMicros(Math.round(rs.getDouble(4) * 1E06), 2), n);
									}
									else {
										// Tariffs at position 5 or later become [tariff id, price]
										// pairs. Only their price column is kept.
										specialPrices.add(new Vector());
										specialPrices.lastElement().add(new LongValue(tarId));
										specialPrices.lastElement().add(FixedPointMath.fromMicros(Math.round(rs.getDouble(4) * 1E06), 2));
									}
								}
								
								// This loop checks for cancellation but does not step the
								// progress, unlike the barcode loop above.
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					// Reset progress dialog
					progressDialog.reset();
					if (progressDialog.isCancelled())
					{
						cleanup();
						return;
					}
					
					progressDialog.advance(0);
				}
				
				// Import articles
				progressDialog.setMessage(Articles.getInstance().getTableName());
				if (massive == true) {
					try {
						ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_ART", false);
						
						if (rs.next()) {
							// The field list pairs with each articulo vector: key, code,
							// fieldAt(2) for the source code, fieldAt(15) for the family,
							// fieldAt(0) for the description, then VAT, cost, date and five text
							// or number fields, then the barcode. The last ten fields, 16 to 25,
							// take the ten price slots in order.
							Vector fields = new Vector();
							fields.add(Articles.getInstance().keyField());
							fields.add(Articles.getInstance().getCodeField());
							fields.add(Articles.getInstance().fieldAt(2));
							fields.add(Articles.getInstance().fieldAt(15));
							fields.add(Articles.getInstance().fieldAt(0));
							fields.add(Articles.getInstance().fieldAt(36));
							fields.add(Articles.getInstance().fieldAt(29));
							fields.add(Articles.getInstance().fieldAt(30));
							fields.add(Articles.getInstance().fieldAt(76));
							fields.add(Articles.getInstance().fieldAt(7));
							fields.add(Articles.getInstance().fieldAt(6));
							fields.add(Articles.getInstance().fieldAt(14));
							fields.add(Articles.getInstance().fieldAt(13));
							fields.add(Articles.getInstance().fieldAt(3));
							fields.add(Articles.getInstance().fieldAt(16));
							fields.add(Articles.getInstance().fieldAt(17));
							fields.add(Articles.getInstance().fieldAt(18));
							fields.add(Articles.getInstance().fieldAt(19));
							fields.add(Articles.getInstance().fieldAt(20));
							fields.add(Articles.getInstance().fieldAt(21));
							fields.add(Articles.getInstance().fieldAt(22));
							fields.add(Articles.getInstance().fieldAt(23));
							fields.add(Articles.getInstance().fieldAt(24));
							fields.add(Articles.getInstance().fieldAt(25));
							
							int count = rs.getInt(1);
							
							progressDialog.advance(count);
							
							// n counts pages in steps of 500 against the initial COUNT. For
							// example, 1201 articles give three pages of 500, 500 and 201. If the
							// table changes between queries, rows may be missed or a page may come
							// back empty.
							int n = 0;
							
							String sL = null;
							
							long indice = 1;
							
							while (n < count) {
								// Read the next 500 records
								Vector articulos = new Vector();

								String sSQL = "SELECT CODART, FAMART, DESART, TIVART, PCOART, FALART, UBIART, OBSART, DLAART, PESART, UMEART, EANART FROM F_ART";
								
								// Pages use keyset paging: each query starts after the last code
								// read, so no OFFSET is needed. Single quotes are doubled for the
								// SQL literal, so a code like O'X is sent as 'O''X'.
								if (sL != null)
									sSQL += " WHERE CODART > '" + sL.replace("'", "''") + "'";
								
								sSQL += " ORDER BY CODART ASC LIMIT 500";
								
								rs = legacyDb.executeQuery(sSQL, false);
								
								while (rs.next()) {
									Vector articulo = new Vector();
									
									// indice runs on across pages and is used as both key and
									// code. The 501st article read gets 501.
									articulo.add(new LongValue(indice));
									articulo.add(new NumericValue(indice));
									articulo.add(new TextValue(rs.getString(1)));
									
									if (articleFamilyIds.containsKey(rs.getString(2)))
										articulo.add(new LongValue(articleFamilyIds.get(rs.getString(2)).longValue()));
									else
										articulo.add(new LongValue(0L));
									
									// Line breaks are removed from the description before
									// trimming, so a text split over two lines is joined into one.
									articulo.add(new TextValue(rs.getString(3).replace("\n", "").trim()));
									
									// Source VAT code 1 gives 1000, 2 gives 400, 3 gives 0, and
									// any other code keeps 2100. The result is stored as a
									// CurrencyValue with scale 0. The line stages apply the same
									// mapping.
									int iva = 2100;
									switch (rs.getInt(4)) {
									case 1: iva = 1000; break;
									case 2: iva = 400; break;
									case 3: iva = 0; break;
									default: break;
									}
									articulo.add(new CurrencyValue(iva, 0));
									
									articulo.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(5) * 1E06), 2));
									articulo.add(new CalendarDate(rs.getString(6)));
									articulo.add(new TextValue(rs.getString(7)));
									articulo.add(new TextValue(rs.getString(8)));
									articulo.add(new TextValue(rs.getString(9)));

									articulo.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(10) * 1E06), 2));
									// This column is read as a whole number and scaled by a
									// million before being stored with scale 0, so 3 becomes
									// 3000000.
									articulo.add(new DecimalValue(rs.getLong(11) * 1000000L, 0));

									// When the article's own barcode column is blank, the first
									// collected barcode is used and removed from its list. This
									// keeps the same code from being written again in the
									// packaging stage. An article with neither gets an empty text.
									String s = rs.getString(12).trim();
									if (s == null || s.isEmpty()) {
										// Take the first barcode of the article
										Vector<String> v = articleBarCodes.get(rs.getString(1));
										if (v == null || v.size() == 0)
											articulo.add(new TextValue(""));
										else {
											articulo.add(new TextValue(v.firstElement()));
											v.removeElementAt(0);
										}
									}
									else
										articulo.add(new TextValue(s));

									// The ten price slots are appended as they are. An article
									// with no F_LTA rows gets ten zero values, so each row always
									// has the 24 values the field list expects.
									Vector prices = articlePrices.get(rs.getString(1));
									if (prices == null || prices.size() != 10)
									{
										articulo.add(new DecimalValue(0L, 0));
										articulo.add(new DecimalValue(0L, 0));
										articulo.add(new DecimalValue(0L, 0));
										articulo.add(new DecimalValue(0L, 0));
										articulo.add(new DecimalValue(0L, 0));
										articulo.add(new DecimalValue(0L, 0));
										articulo.add(new DecimalValue(0L, 0));
										articulo.add(new DecimalValue(0L, 0));
										articulo.add(new DecimalValue(0L, 0));
										articulo.add(new DecimalValue(0L, 0));
									}
									else {
										articulo.addAll(prices);
									}
									
									articulos.add(articulo);
									articleIds.put(rs.getString(1), indice);
									// sL holds the last code read. It is the starting point for
									// the next page's WHERE clause, so the ORDER BY on CODART must
									// stay in step with it.
									sL = rs.getString(1);
									indice++;
									
									// Enqueue records step and check for cancellation
									progressDialog.enqueueRecordsStep();
									if (progressDialog.isCancelled())
									{
										cleanup();
										return;
									}
								}
								
								// A page is queued only after all of its rows are built. A cancel
								// in the middle of a page returns before this call, so that page
								// is not written.
								DatabaseSession.getInstance().enqueueRecords(Articles.getInstance(), fields, articulos);
								
								n += 500;
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					// Create relation between articles
					Vector articleFields = new Vector();
					articleFields.add(new FilterCondition(Articles.getInstance().keyField()));
					articleFields.add(new FilterCondition(Articles.getInstance().fieldAt(2)));
					for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(Articles.getInstance(), articleFields, new Vector())) {
						// A generic run maps existing articles by fieldAt(2), the field a massive
						// run fills with the source code.
						articleIds.put(((Value) row.get(1)).asText(), (Long) ((Value) row.get(0)).getValue());
					}
				}
				
				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);
				
				if (massive == true) {
					// Import special prices
					progressDialog.setMessage(Messages.get("preciosEspeciales"));
					// Progress is advanced by the number of articles with a special-price list.
					// The loop below steps once per queued pair.
					progressDialog.advance(articleSpecialPrices.size());
					
					// Create entries for special prices
					Vector<Vector> specialPrices = new Vector<Vector>();
					for (Map.Entry<String, Vector<Vector>> entry : articleSpecialPrices.entrySet()) {
						
						// If article exists
						if (articleIds.containsKey(entry.getKey())) {
						
							LongValue codart = new LongValue(articleIds.get(entry.getKey()));
							for (Vector articleSpecialPrice : entry.getValue()) {
								// Create a row in specialPrices
								specialPrices.add(new Vector());
								
								// Add article code
								specialPrices.lastElement().add(codart);
								
								// Add tariff and price
								specialPrices.lastElement().addAll(articleSpecialPrice);
							}
						}
					}
					
					// Import the special prices
					Vector fieldsSpecialPrices = new Vector();
					// The field order matches the rows: fieldAt(1) receives the article id,
					// fieldAt(0) the tariff id, and fieldAt(2) the price.
					fieldsSpecialPrices.add(RateSpecialPriceTable.getInstance().fieldAt(1));
					fieldsSpecialPrices.add(RateSpecialPriceTable.getInstance().fieldAt(0));
					fieldsSpecialPrices.add(RateSpecialPriceTable.getInstance().fieldAt(2));
					// Rows are sent in slices of 500. For example, 1203 rows go as 0–499, 500–999
					// and 1000–1202. Cancellation is checked after each slice is built, before it
					// is queued.
					for (int i = 0; i < specialPrices.size(); i += 500) {

						Vector vectorSi = new Vector();

						// Enqueue 500 entries
						for (int j = i; j < i + 500 && j < specialPrices.size(); j++)
						{
							vectorSi.add(specialPrices.elementAt(j));
							
							progressDialog.enqueueRecordsStep();
						}
						if (progressDialog.isCancelled())
						{
							cleanup();
							return;
						}

						DatabaseSession.getInstance().enqueueRecords(RateSpecialPriceTable.getInstance(), fieldsSpecialPrices, vectorSi);
					}
					
					// Reset progress dialog
					progressDialog.reset();
					if (progressDialog.isCancelled())
					{
						cleanup();
						return;
					}

					progressDialog.advance(0);
				
					// Import barcodes
					progressDialog.setMessage(Messages.get("codigoBarras"));
					
					// Create entries
					Vector<Vector> barCodes = new Vector<Vector>();
					// Each remaining barcode of an imported article becomes a row of article id,
					// barcode text and a zero DecimalValue. Codes already used as an article's
					// main barcode were removed earlier.
					for (Map.Entry<String, Vector<String>> entry : articleBarCodes.entrySet()) {
						// If article exists
						if (articleIds.containsKey(entry.getKey())) {
							LongValue codart = new LongValue(articleIds.get(entry.getKey()));
							for (String s : entry.getValue()) {
								// Create a row in barCodes
								barCodes.add(new Vector());
								
								// Add code and barcode
								barCodes.lastElement().add(codart);
								barCodes.lastElement().add(new TextValue(s));
								barCodes.lastElement().add(new DecimalValue(0L, 0));
							}
						}
					}
					
					progressDialog.advance(barCodes.size());
					
					// Import the barcodes
					Vector fieldsBarCode = new Vector();
					// fieldAt(0), fieldAt(2) and fieldAt(3) receive the article id, the barcode
					// and the zero value, in that order.
					fieldsBarCode.add(Empaquetados.getInstance().fieldAt(0));
					fieldsBarCode.add(Empaquetados.getInstance().fieldAt(2));
					fieldsBarCode.add(Empaquetados.getInstance().fieldAt(3));
					for (int i = 0; i < barCodes.size(); i += 500) {

						Vector vectorSi = new Vector();

						// Enqueue 500 entries
						for (int j = i; j < i + 500 && j < barCodes.size(); j++)
						{
							vectorSi.add(barCodes.elementAt(j));
							
							progressDialog.enqueueRecordsStep();
						}
						if (progressDialog.isCancelled())
						{
							cleanup();
							return;
						}

						DatabaseSession.getInstance().enqueueRecords(Empaquetados.getInstance(), fieldsBarCode, vectorSi);
					}

					// Reset progress dialog
					progressDialog.reset();
					if (progressDialog.isCancelled())
					{
						cleanup();
						return;
					}

					progressDialog.advance(0);
				}

				// Import customers
				progressDialog.setMessage(PersonaTable.getInstance().getTableName());
				if (massive == true) {
					try {
						ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_CLI WHERE CODCLI > 0", false);
						
						if (rs.next()) {
							// Twenty-one fields pair with values6 by position. The key and code
							// come first, then contact text, fiscal and commercial names, payment
							// method, tariff, two discounts, one cent amount, province, and a
							// final value derived from the last source column.
							Vector fields = new Vector();
							fields.add(PersonaTable.getInstance().keyField());
							fields.add(PersonaTable.getInstance().getCodeField());
							fields.add(PersonaTable.getInstance().fieldAt(2));
							fields.add(PersonaTable.getInstance().fieldAt(3));
							fields.add(PersonaTable.getInstance().fieldAt(5));
							fields.add(PersonaTable.getInstance().fieldAt(7));
							fields.add(PersonaTable.getInstance().fieldAt(9));
							fields.add(PersonaTable.getInstance().fieldAt(10));
							fields.add(PersonaTable.getInstance().fieldAt(11));
							fields.add(PersonaTable.getInstance().fieldAt(12));
							fields.add(PersonaTable.getInstance().fieldAt(13));
							fields.add(PersonaTable.getInstance().fieldAt(0));
							fields.add(PersonaTable.getInstance().fieldAt(30));
							fields.add(PersonaTable.getInstance().fieldAt(15));
							fields.add(PersonaTable.getInstance().fieldAt(26));
							fields.add(PersonaTable.getInstance().fieldAt(25));
							fields.add(PersonaTable.getInstance().fieldAt(34));
							fields.add(PersonaTable.getInstance().fieldAt(35));
							fields.add(PersonaTable.getInstance().fieldAt(27));
							fields.add(PersonaTable.getInstance().fieldAt(8));
							fields.add(PersonaTable.getInstance().fieldAt(53));
							
							int count = rs.getInt(1);
							
							progressDialog.advance(count);
							
							int n = 0;
							
							long lastClientNumber = 0;
							
							while (n < count) {
								Vector clientes = new Vector();

								// Customers are paged by numeric code greater than the last code
								// read, 500 at a time in code order. Codes of 0 or below are never
								// read, which matches the COUNT above.
								rs = legacyDb.executeQuery("SELECT CODCLI, PCOCLI, DOMCLI, POBCLI, CPOCLI, TELCLI, FAXCLI, EMACLI, NIFCLI, NOFCLI, NOCCLI, SWFCLI, WEBCLI, FPACLI, TARCLI, DP1CLI, DP2CLI, DT1CLI, PROCLI, REQCLI FROM F_CLI WHERE CODCLI > " + lastClientNumber + "  ORDER BY CODCLI ASC LIMIT 500", false);
								
								while (rs.next()) {
									long n2 = rs.getLong(1);
									
									Vector values6 = new Vector();
									
									values6.add(new LongValue(n2));
									// The source customer code is kept as both key and code.
									// Documents can then use their source customer numbers
									// directly, once customerIds confirms the code.
									values6.add(new NumericValue(n2));
									
									values6.add(new TextValue(rs.getString(2)));
									values6.add(new TextValue(rs.getString(3)));
									values6.add(new TextValue(rs.getString(4)));
									values6.add(new TextValue(rs.getString(5)));
									values6.add(new TextValue(rs.getString(6)));
									values6.add(new TextValue(rs.getString(7)));
									values6.add(new TextValue(rs.getString(8)));
									values6.add(new TextValue(rs.getString(9)));
									
									// The fiscal and commercial names fill in for each other. If
									// one is empty, both fields get the other. If both are empty,
									// both stay empty.
									if (rs.getString(10).isEmpty())
										values6.add(new TextValue(rs.getString(11)));
									else
										values6.add(new TextValue(rs.getString(10)));
									
									if (rs.getString(11).isEmpty())
										values6.add(new TextValue(rs.getString(10)));
									else
										values6.add(new TextValue(rs.getString(11)));
									
									values6.add(new TextValue(rs.getString(12)));
									values6.add(new TextValue(rs.getString(13)));
									
									// A payment code not in paymentMethodIds, including one from a
									// failed earlier stage, gives 0.
									Long paymentId = paymentMethodIds.get(rs.getString(14));
									if (paymentId != null)
										values6.add(new LongValue(paymentId.longValue()));
									else
										values6.add(new LongValue(0L));
									
									// The tariff number is kept only when that tariff exists in
									// tariffIds. Otherwise 0 is stored.
									if (tariffIds.contains(rs.getLong(15)))
										values6.add(new LongValue(rs.getLong(15)));
									else
										values6.add(new LongValue(0L));
									
									values6.add(new IntValue(rs.getInt(16)));
									values6.add(new IntValue(rs.getInt(17)));
									// Amounts in cents are rounded from the double. Example: 7.5
									// gives round(750.0) = 750, then fromCents with scale 2.
									values6.add(FixedPointMath.fromCents(Math.round(rs.getDouble(18) * 100.0), 2));
									
									// The province text is uppercased to match the keys built from
									// ProvinciaTable. Unmatched names give 0.
									String province = rs.getString(19).toUpperCase();
									if (customerProvinceIds.containsKey(province))
										values6.add(new LongValue(customerProvinceIds.get(province).longValue()));
									else
										values6.add(new LongValue(0L));

									// A source value of 1 in the last column is stored as 2. Any
									// other value is stored as 1.
									if (rs.getLong(20) == 1L)
										values6.add(new LongValue(2L));
									else
										values6.add(new LongValue(1L));
									
									clientes.add(values6);
									// Only customers actually read are recorded here. Later
									// contains checks use this list to decide whether a document's
									// customer code is kept or replaced by 0.
									customerIds.add(Long.valueOf(n2));
									
									lastClientNumber = n2;
									
									// Enqueue records step and check for cancellation
									progressDialog.enqueueRecordsStep();
									if (progressDialog.isCancelled())
									{
										cleanup();
										return;
									}
								}
								
								DatabaseSession.getInstance().enqueueRecords(PersonaTable.getInstance(), fields, clientes);
								
								n += 500;
							}

							// Set the next automatic number
							Vector keys = new Vector();
							// The fourth key passed to queryFlag is one past the highest customer
							// code read. If the last code is 842, it gets 843. If no customer is
							// read, lastClientNumber stays 0 and 1 is passed.
							keys.add(null);
							keys.add(null);
							keys.add(null);
							keys.add(new NumericValue(lastClientNumber + 1L));
							DatabaseSession.getInstance().queryFlag(ValueCache.getViewFor(PersonaTable.getInstance()), keys, true);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					// Query customers to create the relation
					for (LongValue customerValue : (Vector<LongValue>) DatabaseSession.getInstance().queryUnsorted(PersonaTable.getInstance(), new Vector()))
					{
						// A generic run lists existing customer keys. getValue5 on each result
						// gives the number that document rows are checked against.
						customerIds.add(customerValue.getValue5());
					}
				}
				
				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				// The waitUntilIdle after this line lets the queued customer pages be written
				// before the agent stage writes directly into the same person table.
				progressDialog.advance(0);
				
				// Wait for customers to be created and processed
				DatabaseSession.getInstance().waitUntilIdle();
			
				// Import agents
				progressDialog.setMessage(AgentTable.getInstance().getTableName());
				if (massive == true) {
					try {
						ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_AGE WHERE CODAGE > 0", false);
						
						if (rs.next()) {
							Vector fields = new Vector();
							// Agent contact rows fill four person fields, in the order
							// fieldAt(12), fieldAt(9), fieldAt(2) and fieldAt(0), from the DNI,
							// phone, notes and name columns.
							fields.add(PersonaTable.getInstance().fieldAt(12));
							fields.add(PersonaTable.getInstance().fieldAt(9));
							fields.add(PersonaTable.getInstance().fieldAt(2));
							fields.add(PersonaTable.getInstance().fieldAt(0));

							Vector fieldsAge = new Vector();
							fieldsAge.add(AgentTable.getInstance().keyField());
							fieldsAge.add(AgentTable.getInstance().getCodeField());
							fieldsAge.add(AgentTable.getInstance().fieldAt(0));
							fieldsAge.add(AgentTable.getInstance().fieldAt(1));
							
							int count = rs.getInt(1);
							
							progressDialog.advance(count);
							
							int n = 0;
							
							long lastAgentCode = 0;
							
							while (n < count) {
								Vector agentes = new Vector();
		
								rs = legacyDb.executeQuery("SELECT CODAGE, DNIAGE, TEPAGE, OBSAGE, NOMAGE FROM F_AGE WHERE CODAGE > " + lastAgentCode + "  ORDER BY CODAGE ASC LIMIT 500", false);
								
								while (rs.next()) {
									long n2 = rs.getLong(1);
									
									// Create the contact record of the agent
									Vector values6 = new Vector();
									
									values6.add(new TextValue(rs.getString(2)));
									values6.add(new TextValue(rs.getString(3)));
									values6.add(new TextValue(rs.getString(4)));
									values6.add(new TextValue(rs.getString(5)));
									
									// Each agent gets its own new person record, written at once
									// with firstRecord(..., true). The returned LongValue is
									// stored as the agent's fourth value, which links the two
									// records.
									LongValue iCustomer = DatabaseSession.getInstance().firstRecord(PersonaTable.getInstance(), fields, values6, true);
									
									Vector values5 = new Vector();
									
									values5.add(new LongValue(n2));
									values5.add(new NumericValue(n2));
									
									// The agent's name column is written twice: once as fieldAt(0)
									// of the person record and once as fieldAt(0) of the agent
									// itself.
									values5.add(new TextValue(rs.getString(5)));
									values5.add(iCustomer);
									
									agentes.add(values5);
									// agentIds holds the source agent codes that were imported.
									// Documents keep an agent code only if it is listed here.
									agentIds.add(Long.valueOf(n2));
									
									lastAgentCode = n2;
									
									// Enqueue records step and check for cancellation
									progressDialog.enqueueRecordsStep();
									if (progressDialog.isCancelled())
									{
										cleanup();
										return;
									}
								}
								
								DatabaseSession.getInstance().enqueueRecords(AgentTable.getInstance(), fieldsAge, agentes);
								
								n += 500;
							}

							// Set the next automatic number
							Vector keys = new Vector();
							keys.add(null);
							keys.add(null);
							keys.add(null);
							// The next agent number is set one past the last code read, in the
							// same way as for customers.
							keys.add(new NumericValue(lastAgentCode + 1L));
							DatabaseSession.getInstance().queryFlag(ValueCache.getViewFor(AgentTable.getInstance()), keys, true);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					// Query agents to create the relation
					for (LongValue agentValue : (Vector<LongValue>) DatabaseSession.getInstance().queryUnsorted(AgentTable.getInstance(), new Vector()))
					{
						agentIds.add(agentValue.getValue5());
					}
				}
				
				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				// Import providers
				progressDialog.advance(0);
				progressDialog.setMessage(ProveedorTable.getInstance().getTableName());

				if (massive == true) {
					try {
						ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_PRO WHERE CODPRO > 0", false);
						
						if (rs.next()) {
							Vector fields = new Vector();
							// Provider contact rows fill eight person fields: tax id, fiscal name,
							// commercial name, address, town, postal code, phone and email. The
							// two names use the same fallback as customers.
							fields.add(PersonaTable.getInstance().fieldAt(12));
							fields.add(PersonaTable.getInstance().fieldAt(13));
							fields.add(PersonaTable.getInstance().fieldAt(0));
							fields.add(PersonaTable.getInstance().fieldAt(3));
							fields.add(PersonaTable.getInstance().fieldAt(5));
							fields.add(PersonaTable.getInstance().fieldAt(7));
							fields.add(PersonaTable.getInstance().fieldAt(9));
							fields.add(PersonaTable.getInstance().fieldAt(11));
							
							Vector fieldsPro = new Vector();
							fieldsPro.add(ProveedorTable.getInstance().keyField());
							fieldsPro.add(ProveedorTable.getInstance().getCodeField());
							fieldsPro.add(ProveedorTable.getInstance().fieldAt(0));
							fieldsPro.add(ProveedorTable.getInstance().fieldAt(1));
							
							int count = rs.getInt(1);
							
							progressDialog.advance(count);
							
							int n = 0;
							
							long lastProviderNumber = 0;
							
							while (n < count) {
								Vector proveedores = new Vector();
		
								rs = legacyDb.executeQuery("SELECT CODPRO, NIFPRO, NOFPRO, NOCPRO, DOMPRO, POBPRO, CPOPRO, TELPRO, EMAPRO FROM F_PRO WHERE CODPRO > " + lastProviderNumber + "  ORDER BY CODPRO ASC LIMIT 500", false);
								
								while (rs.next()) {
									long n2 = rs.getLong(1);
									
									// Create the contact record of the provider
									Vector vectorCliente = new Vector();
									
									vectorCliente.add(new TextValue(rs.getString(2)));
									if (rs.getString(3).isEmpty())
										vectorCliente.add(new TextValue(rs.getString(4)));
									else
										vectorCliente.add(new TextValue(rs.getString(3)));
									if (rs.getString(4).isEmpty())
										vectorCliente.add(new TextValue(rs.getString(3)));
									else
										vectorCliente.add(new TextValue(rs.getString(4)));
									vectorCliente.add(new TextValue(rs.getString(5)));
									vectorCliente.add(new TextValue(rs.getString(6)));
									vectorCliente.add(new TextValue(rs.getString(7)));
									vectorCliente.add(new TextValue(rs.getString(8)));
									vectorCliente.add(new TextValue(rs.getString(9)));
									
									// Each provider gets a new person record written immediately.
									// Its returned LongValue becomes the provider's fourth value
									// and, through getValue5, the entry in providerReferenceIds.
									LongValue iProvider = DatabaseSession.getInstance().firstRecord(PersonaTable.getInstance(), fields, vectorCliente, true);
									
									Vector values5 = new Vector();
									
									values5.add(new LongValue(n2));
									values5.add(new NumericValue(n2));
									
									// The provider's own name is the commercial name, or the
									// fiscal name when the commercial name is empty.
									if (rs.getString(4).isEmpty())
										values5.add(new TextValue(rs.getString(3)));
									else
										values5.add(new TextValue(rs.getString(4)));
									
									values5.add(iProvider);
									
									proveedores.add(values5);
									providerIds.add(Long.valueOf(n2));
									providerReferenceIds.add(iProvider.getValue5());
									
									lastProviderNumber = n2;
									
									// Enqueue records step and check for cancellation
									progressDialog.enqueueRecordsStep();
									if (progressDialog.isCancelled())
									{
										cleanup();
										return;
									}
								}
								
								DatabaseSession.getInstance().enqueueRecords(ProveedorTable.getInstance(), fieldsPro, proveedores);
								
								n += 500;
							}

							// Set the next automatic number
							Vector keys = new Vector();
							keys.add(null);
							keys.add(null);
							keys.add(null);
							keys.add(new NumericValue(lastProviderNumber + 1L));
							DatabaseSession.getInstance().queryFlag(ValueCache.getViewFor(ProveedorTable.getInstance()), keys, true);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					// Query providers to create the relation
					Vector providerFields = new Vector();
					providerFields.add(new FilterCondition(ProveedorTable.getInstance().keyField()));
					providerFields.add(new FilterCondition(ProveedorTable.getInstance().fieldAt(1)));
					// A generic run reads existing providers in parallel: the key goes into
					// providerIds and fieldAt(1), the contact link, goes into providerReferenceIds
					// at the same position.
					for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryBasic(ProveedorTable.getInstance(), providerFields, new Vector(), 0, null, null, false)) {
						providerIds.add((Long) ((Value) row.get(0)).getValue());
						providerReferenceIds.add((Long) ((Value) row.get(1)).getValue());
					}
				}
				
				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);

				// Initial record numbers of the documents
				long orderCounter = 1L;
				// Internal ids for the documents written below. Each id counter goes up by one per
				// document read, whatever series the document belongs to. The source number is
				// kept separately as the document code.
				long deliveryNoteCounter = 1L;
				long receiptCounter = 1L;
				long supplierOrderCounter = 1L;
				long invoiceCounter = 1L;
				long supplierInvoiceCounter = 1L;

				// Import company data
				progressDialog.setMessage(CompanyEntity.getInstance().getTableName());
				if (massive == true) {
					try {
						// Only the first company row is read. Its fields update the record with
						// key 1 through updateAll.
						ResultSet rs = legacyDb.executeQuery("SELECT NIFEMP, DENEMP, NOMEMP, POBEMP, CPOEMP, TELEMP, REGEMP FROM F_EMP LIMIT 1", false);
						
						if (rs.next()) {
							Vector fieldsCompany = new Vector();
							fieldsCompany.add(CompanyEntity.getInstance().keyField());
							fieldsCompany.add(CompanyEntity.getInstance().fieldAt(10));
							fieldsCompany.add(CompanyEntity.getInstance().fieldAt(11));
							fieldsCompany.add(CompanyEntity.getInstance().fieldAt(0));
							fieldsCompany.add(CompanyEntity.getInstance().fieldAt(3));
							fieldsCompany.add(CompanyEntity.getInstance().fieldAt(5));
							fieldsCompany.add(CompanyEntity.getInstance().fieldAt(7));
							fieldsCompany.add(CompanyEntity.getInstance().fieldAt(13));
							
							progressDialog.advance(1);
							
							// Both names are trimmed before the fallback. The fiscal field gets
							// the fiscal name, or the trade name when that is blank; the name
							// field gets the reverse.
							String razonFiscal = rs.getString(2).trim();
							String nombre = rs.getString(3).trim();
							
							Vector values3 = new Vector();
							
							values3.add(new LongValue(1L));
							
							values3.add(new TextValue(rs.getString(1)));
							
							if (razonFiscal.isEmpty())
								values3.add(new TextValue(nombre));
							else
								values3.add(new TextValue(razonFiscal));
							
							if (nombre.isEmpty())
								values3.add(new TextValue(razonFiscal));
							else
								values3.add(new TextValue(nombre));
							
							values3.add(new TextValue(rs.getString(4)));
							values3.add(new TextValue(rs.getString(5)));
							values3.add(new TextValue(rs.getString(6)));
							values3.add(new TextValue(rs.getString(7)));
							
							DatabaseSession.getInstance().updateAll(CompanyEntity.getInstance(), fieldsCompany, values3);
						}
						else {
							// When the source has no company row, the company record with key 1
							// still gets an update, with an empty text in fieldAt(0).
							Vector fields = new Vector();
							fields.add(CompanyEntity.getInstance().keyField());
							fields.add(CompanyEntity.getInstance().fieldAt(0));
							
							progressDialog.advance(1);
							
							Vector values3 = new Vector();
							
							values3.add(new LongValue(1L));
							values3.add(new TextValue(""));
							
							DatabaseSession.getInstance().updateAll(CompanyEntity.getInstance(), fields, values3);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					// Query warehouses to create the relation
					Vector fields = new Vector();
					// A generic run loads existing warehouses so that document stages reuse them
					// by code instead of creating duplicates. In a massive run these vectors start
					// empty, and each warehouse is created the first time a document names it.
					fields.add(new FilterCondition(Warehouse.getInstance().keyField()));
					fields.add(new FilterCondition(Warehouse.getInstance().fieldAt(0)));
					for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(Warehouse.getInstance(), fields, new Vector())) {
						warehouseKeys.add(((Value) row.get(1)).asText());
						warehouseIds.add((Long) ((Value) row.get(0)).getValue());
					}

					// Continue the record numbers after the existing documents
					deliveryNoteCounter = DatabaseSession.getInstance().getAgent(AlbaranView.getInstance()).getValue5() + 1L;
					receiptCounter = DatabaseSession.getInstance().getAgent(DeliveryNotes.getInstance()).getValue5() + 1L;
					invoiceCounter = DatabaseSession.getInstance().getAgent(InvoiceListView.getInstance()).getValue5() + 1L;
					supplierInvoiceCounter = DatabaseSession.getInstance().getAgent(PurchaseInvoice.getInstance()).getValue5() + 1L;
				}

				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);

				// Import customer orders
				progressDialog.setMessage(OrderDocument.getInstance().getTableName());
				try {
					// The document stages run in both modes, and each reads all rows of its source
					// table in one query.
					ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_PCL", false);
					if (rs.next()) {
						// Twenty fields pair with each pedido vector by position. Index 13 is
						// fieldAt(36), the first address line, whose type is passed to wrapText
						// below.
						Vector pedidoFields = new Vector();
						pedidoFields.add(OrderDocument.getInstance().keyField());
						pedidoFields.add(OrderDocument.getInstance().fieldAt(0));
						pedidoFields.add(OrderDocument.getInstance().getCodeField());
						pedidoFields.add(OrderDocument.getInstance().fieldAt(9));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(1));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(7));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(4));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(3));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(13));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(15));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(22));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(6));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(57));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(36));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(37));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(38));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(40));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(42));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(52));
						pedidoFields.add(OrderDocument.getInstance().fieldAt(50));

						int count = rs.getInt(1);
						
						progressDialog.advance(count);
						
						rs = legacyDb.executeQuery("SELECT TIPPCL, CODPCL, REFPCL, FECPCL, ALMPCL, AGEPCL, CLIPCL, PDTO1PCL, PPPA1PCL, TRNPCL, FOPPCL, CNOPCL, CDOPCL, CPOPCL, CCPPCL, TELPCL, CNIPCL, TOTPCL FROM F_PCL", false);
						
						Vector pedidos = new Vector();
						
						// Highest document number per series
						Vector<Long> docNumbers = new Vector<Long>();
						// docNumbers tracks the highest source number per series for this document
						// type only. It starts at 0 for every series already known and grows as
						// new series appear.
						for (String s : seriesKeys)
						{
							docNumbers.add(0L);
						}
						
						while (rs.next()) {
							String s2 = rs.getString(1);
							
							int iSerie = seriesKeys.indexOf(s2);
							
							// An unknown series key creates a series named key plus file suffix,
							// with fieldAt(0) set to 1. Example: key "A" and suffix "north" give
							// "A north". The new position is last, so iSerie becomes
							// seriesIds.size() - 1.
							if (iSerie == -1)
							{
								// Create the series
								seriesKeys.add(s2);
								docNumbers.add(0L);
								
								Vector vectorSerie = new Vector();
								vectorSerie.add(Series.getInstance().fieldAt(1));
								vectorSerie.add(Series.getInstance().fieldAt(0));
								
								Vector cS = new Vector();
								
								cS.add(new TextValue(s2 + " " + shorterSerieKey));
								cS.add(new LongValue(1L));
								
								seriesIds.add(DatabaseSession.getInstance().firstRecord(Series.getInstance(), vectorSerie, cS, true).getValue5());
								iSerie = seriesIds.size() - 1;
								
								deliveryNoteIds.add(new Vector<Long>());
								deliveryNoteNumbers.add(new Vector<Long>());
								orderIds.add(new Vector<Long>());
								orderNumbers.add(new Vector<Long>());
								supplierOrderIds.add(new Vector<Long>());
								supplierOrderNumbers.add(new Vector<Long>());
								receiptIds.add(new Vector<Long>());
								receiptNumbers.add(new Vector<Long>());
								invoiceIds.add(new Vector<Long>());
								supplierInvoiceIds.add(new Vector<Long>());
								invoiceNumbers.add(new Vector<Long>());
								supplierInvoiceNumbers.add(new Vector<Long>());
								invoiceCustomerIds.add(new Vector<Long>());
								supplierInvoiceProviderRefs.add(new Vector<Long>());
							}
							
							String s3 = rs.getString(5);
							
							// Create the warehouse if needed
							int iAlmacen = warehouseKeys.indexOf(s3);
							// An unknown warehouse code is created with only its code field and is
							// appended to both warehouse vectors, so later documents with the same
							// code reuse it.
							if (iAlmacen == -1)
							{
								warehouseKeys.add(s3);
								
								Vector almacenFields = new Vector();
								almacenFields.add(Warehouse.getInstance().fieldAt(0));
								
								Vector almacenValues = new Vector();
								almacenValues.add(new TextValue(s3));
								
								warehouseIds.add(DatabaseSession.getInstance().firstRecord(Warehouse.getInstance(), almacenFields, almacenValues, true).getValue5());
								
								iAlmacen = warehouseIds.size() - 1;
							}

							// Keeps the highest number seen in this series. For example, orders 3,
							// 9 and 5 leave 9, and the next number is later set to 10.
							long n = rs.getLong(2);
							if (n > docNumbers.get(iSerie))
								docNumbers.setElementAt(n, iSerie);

							Vector pedido = new Vector();
							
							pedido.add(new LongValue(orderCounter));
							
							pedido.add(new LongValue(seriesIds.elementAt(iSerie).longValue()));
							pedido.add(new NumericValue(n));
							
							pedido.add(new TextValue(rs.getString(3)));
							pedido.add(new CalendarDate(rs.getString(4)));
							pedido.add(new LongValue(warehouseIds.elementAt(iAlmacen).longValue()));
							
							// Agent and customer codes are kept only if they were imported. An
							// unknown code becomes 0 and does not fail the document.
							if (agentIds.contains(rs.getLong(6)))
								pedido.add(new LongValue(rs.getLong(6)));
							else
								pedido.add(new LongValue(0L));
							
							if (customerIds.contains(rs.getLong(7)))
								pedido.add(new LongValue(rs.getLong(7)));
							else
								pedido.add(new LongValue(0L));
							
							pedido.add(FixedPointMath.fromCents(Math.round(rs.getDouble(8) * 100.0), 2));
							pedido.add(FixedPointMath.fromCents(Math.round(rs.getDouble(9) * 100.0), 2));
							
							// The source column 10 is also a customer code and is checked against
							// customerIds in the same way.
							if (customerIds.contains(rs.getLong(10)))
								pedido.add(new LongValue(rs.getLong(10)));
							else
								pedido.add(new LongValue(0L));

							Long paymentId = paymentMethodIds.get(rs.getString(11));
							if (paymentId != null)
								pedido.add(new LongValue(paymentId.longValue()));
							else
								pedido.add(new LongValue(0L));

							pedido.add(new TextValue(rs.getString(12)));
							
							// Split the address in two lines
							Vector direccion = TextUtils.wrapText(rs.getString(13), ((Field) pedidoFields.get(13)).getType(), true);
							if (direccion.size() > 2)
								direccion = TextUtils.wrapText(rs.getString(13), ((Field) pedidoFields.get(13)).getType(), true);
							
							if (direccion.size() > 0)
								pedido.add(new TextValue((String) direccion.get(0)));
							else
								pedido.add(new TextValue(""));
							
							if (direccion.size() > 1)
								pedido.add(new TextValue((String) direccion.get(1)));
							else
								pedido.add(new TextValue(""));

							pedido.add(new TextValue(rs.getString(14)));
							pedido.add(new TextValue(rs.getString(15)));
							pedido.add(new TextValue(rs.getString(16)));
							pedido.add(new TextValue(rs.getString(17)));

							// The source total is not stored as an amount. It goes into a text
							// field as the localized label, a colon and the raw column text, for
							// example "Total: 125.40" in English.
							pedido.add(new TextValue(Messages.get("total") + ": " + rs.getString(18)));
							
							pedidos.add(pedido);
							
							// The new id and its source number are recorded at the same position
							// in this series' vectors, which is how the order lines find their
							// order.
							orderIds.elementAt(iSerie).add(Long.valueOf(orderCounter));
							orderNumbers.elementAt(iSerie).add(Long.valueOf(n));
							orderCounter++;

							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
						}

						// Progress is stepped in this slicing loop, once per queued row, because
						// the read loop above only checks for cancellation.
						for (int i = 0; i < pedidos.size(); i += 500) {
							
							Vector pedidosI = new Vector();

							// Enqueue 500 records
							for (int j = i; j < i + 500 && j < pedidos.size(); j++)
							{
								pedidosI.add((Vector) pedidos.elementAt(j));
								
								progressDialog.enqueueRecordsStep();
							}
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
							DatabaseSession.getInstance().enqueueRecords(OrderDocument.getInstance(), pedidoFields, pedidosI);
						}

						// Set the next document number of each series
						for (int i = 0; i < docNumbers.size(); i++)
						{
							// Every series known at the end of this stage gets a next-number key,
							// including series first met in other stages. A series with no
							// documents here has a maximum of 0 and gets 1. The view passed to
							// queryFlag is chosen by document table and series id.
							Vector ultimoPedido2 = new Vector();
							ultimoPedido2.add(null);
							ultimoPedido2.add(null);
							ultimoPedido2.add(null);
							ultimoPedido2.add(new NumericValue(docNumbers.get(i).longValue() + 1L));
							DatabaseSession.getInstance().queryFlag(ValueCache.getSeriesViewFor(OrderDocument.getInstance(), new LongValue(seriesIds.get(i).longValue())), ultimoPedido2, true);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
		
				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);

				// Import customer order lines
				progressDialog.setMessage(PedidosLineasView.getInstance().getTableName());
				try {
					ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_LPC", false);
					if (rs.next()) {
						Vector pedidoLineaFields = new Vector();
						pedidoLineaFields.add(PedidosLineasView.getInstance().fieldAt(0));
						pedidoLineaFields.add(PedidosLineasView.getInstance().fieldAt(2));
						pedidoLineaFields.add(PedidosLineasView.getInstance().fieldAt(4));
						pedidoLineaFields.add(PedidosLineasView.getInstance().fieldAt(5));
						pedidoLineaFields.add(PedidosLineasView.getInstance().fieldAt(7));
						pedidoLineaFields.add(PedidosLineasView.getInstance().fieldAt(3));
						pedidoLineaFields.add(PedidosLineasView.getInstance().fieldAt(6));
						pedidoLineaFields.add(PedidosLineasView.getInstance().fieldAt(10));
						pedidoLineaFields.add(PedidosLineasView.getInstance().fieldAt(1));
						pedidoLineaFields.add(PedidosLineasView.getInstance().fieldAt(12));

						int count = rs.getInt(1);
						
						progressDialog.advance(count);
						
						rs = legacyDb.executeQuery("SELECT TIPLPC, CODLPC, CANLPC, DT1LPC, DT2LPC, PRELPC, TOTLPC, IVALPC, MEMLPC, ARTLPC, POSLPC, DESLPC FROM F_LPC", false);
						
						Vector pedidosLineas = new Vector();

						while (rs.next()) {
							// Lines whose series was never met by a document stage are skipped,
							// but still advance the progress by one step so the total matches
							// COUNT.
							int iSerie = seriesKeys.indexOf(rs.getString(1));
							if (iSerie == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}

							long n = rs.getLong(2);
						
							// The line's document is found by its source number within the series.
							// A line for a document that was not read is skipped and stepped like
							// the case above.
							int iPedido = orderNumbers.elementAt(iSerie).indexOf(Long.valueOf(n));
							if (iPedido == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}

							Vector pedidoLinea = new Vector();
							
							// The first value is the internal order id taken from the same
							// position as the matched number.
							pedidoLinea.add(new LongValue(orderIds.elementAt(iSerie).elementAt(iPedido).longValue()));
							
							// The quantity is converted to micro units before fromMicros with
							// scale 2. For example, 2.5 gives 2500000. The two discounts that
							// follow are converted to cents.
							pedidoLinea.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(3) * 1E06), 2));
							
							pedidoLinea.add(FixedPointMath.fromCents(Math.round(rs.getDouble(4) * 100.0), 2));
							pedidoLinea.add(FixedPointMath.fromCents(Math.round(rs.getDouble(5) * 100.0), 2));
							
							// The fifth value comes from the seventh selected column. The sixth
							// selected column is read by the query but not used.
							pedidoLinea.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(7) * 1E06), 2));

							// applyDiscountChain receives the quantity, the fifth value and the
							// two discounts by position, together with 6. Its result becomes the
							// sixth value, so this call needs the four earlier values to be in
							// place.
							pedidoLinea.add(ArticleLookup.applyDiscountChain((DecimalValue) pedidoLinea.get(1), (DecimalValue) pedidoLinea.get(4), (CurrencyValue) pedidoLinea.get(2), (CurrencyValue) pedidoLinea.get(3), 6));
							
							int iva = 2100;
							switch (rs.getInt(8)) {
							case 1: iva = 1000; break;
							case 2: iva = 400; break;
							case 3: iva = 0; break;
							default: break;
							}
							pedidoLinea.add(new CurrencyValue(iva, 0));
							
							// The two text columns are joined with a space and trimmed. If the
							// first is empty and the second is "Screw", the result is "Screw". If
							// both are empty, the result is an empty text.
							String s2 = (rs.getString(9) + " " + rs.getString(12)).trim();
							pedidoLinea.add(new TextValue(s2));
							
							if (articleIds.containsKey(rs.getString(10)))
								pedidoLinea.add(new LongValue(articleIds.get(rs.getString(10)).longValue()));
							else
								pedidoLinea.add(new LongValue(0L));

							// The source line position is stored as an int so that lines keep
							// their order within the document.
							pedidoLinea.add(new IntValue(rs.getInt(11)));

							pedidosLineas.add(pedidoLinea);
							
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
						}

						for (int i = 0; i < pedidosLineas.size(); i += 500) {
							
							Vector pedidosLineasI = new Vector();

							// Enqueue 500 records
							for (int j = i; j < i + 500 && j < pedidosLineas.size(); j++)
							{
								pedidosLineasI.add((Vector) pedidosLineas.elementAt(j));
								
								progressDialog.enqueueRecordsStep();
							}
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
							DatabaseSession.getInstance().enqueueRecords(PedidosLineasView.getInstance(), pedidoLineaFields, pedidosLineasI);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);
				
				// Import supplier orders
				progressDialog.setMessage(PurchaseOrderDocument.getInstance().getTableName());
				try {
					ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_PPR", false);
					if (rs.next()) {
						// Eleven fields pair with each supplier order: key, series, number,
						// reference, date, warehouse, provider, two cent discounts, payment method
						// and the total text.
						Vector purchaseOrderFields = new Vector();
						purchaseOrderFields.add(PurchaseOrderDocument.getInstance().keyField());
						purchaseOrderFields.add(PurchaseOrderDocument.getInstance().fieldAt(0));
						purchaseOrderFields.add(PurchaseOrderDocument.getInstance().getCodeField());
						purchaseOrderFields.add(PurchaseOrderDocument.getInstance().fieldAt(9));
						purchaseOrderFields.add(PurchaseOrderDocument.getInstance().fieldAt(1));
						purchaseOrderFields.add(PurchaseOrderDocument.getInstance().fieldAt(7));
						purchaseOrderFields.add(PurchaseOrderDocument.getInstance().fieldAt(3));
						purchaseOrderFields.add(PurchaseOrderDocument.getInstance().fieldAt(13));
						purchaseOrderFields.add(PurchaseOrderDocument.getInstance().fieldAt(15));
						purchaseOrderFields.add(PurchaseOrderDocument.getInstance().fieldAt(6));
						purchaseOrderFields.add(PurchaseOrderDocument.getInstance().fieldAt(36));

						int count = rs.getInt(1);
						
						progressDialog.advance(count);
						
						rs = legacyDb.executeQuery("SELECT TIPPPR, CODPPR, REFPPR, FECPPR, ALMPPR, PROPPR, PDTO1PPR, PPPA1PPR, FOPPPR, TOTPPR FROM F_PPR", false);
						
						Vector purchaseOrders = new Vector();
						
						// Highest document number per series
						Vector<Long> docNumbers = new Vector<Long>();
						for (String s : seriesKeys)
						{
							docNumbers.add(0L);
						}
						
						while (rs.next()) {
							String s2 = rs.getString(1);
							
							int iSerie = seriesKeys.indexOf(s2);
							
							if (iSerie == -1)
							{
								// Create the series
								seriesKeys.add(s2);
								docNumbers.add(0L);
								
								Vector vectorSerie = new Vector();
								vectorSerie.add(Series.getInstance().fieldAt(1));
								vectorSerie.add(Series.getInstance().fieldAt(0));
								
								Vector cS = new Vector();
								
								cS.add(new TextValue(s2 + " " + shorterSerieKey));
								cS.add(new LongValue(1L));
								
								seriesIds.add(DatabaseSession.getInstance().firstRecord(Series.getInstance(), vectorSerie, cS, true).getValue5());
								iSerie = seriesIds.size() - 1;
								
								deliveryNoteIds.add(new Vector<Long>());
								deliveryNoteNumbers.add(new Vector<Long>());
								orderIds.add(new Vector<Long>());
								orderNumbers.add(new Vector<Long>());
								supplierOrderIds.add(new Vector<Long>());
								supplierOrderNumbers.add(new Vector<Long>());
								receiptIds.add(new Vector<Long>());
								receiptNumbers.add(new Vector<Long>());
								invoiceIds.add(new Vector<Long>());
								supplierInvoiceIds.add(new Vector<Long>());
								invoiceNumbers.add(new Vector<Long>());
								supplierInvoiceNumbers.add(new Vector<Long>());
								invoiceCustomerIds.add(new Vector<Long>());
								supplierInvoiceProviderRefs.add(new Vector<Long>());
							}
							
							String s3 = rs.getString(5);
							
							// Create the warehouse if needed
							int iAlmacen = warehouseKeys.indexOf(s3);
							if (iAlmacen == -1)
							{
								warehouseKeys.add(s3);
								
								Vector almacenFields = new Vector();
								almacenFields.add(Warehouse.getInstance().fieldAt(0));
								
								Vector almacenValues = new Vector();
								almacenValues.add(new TextValue(s3));
								
								warehouseIds.add(DatabaseSession.getInstance().firstRecord(Warehouse.getInstance(), almacenFields, almacenValues, true).getValue5());
								
								iAlmacen = warehouseIds.size() - 1;
							}
							
							long n = rs.getLong(2);
							if (n > docNumbers.get(iSerie))
								docNumbers.setElementAt(n, iSerie);

							Vector purchaseOrderValues = new Vector();
							
							purchaseOrderValues.add(new LongValue(supplierOrderCounter));

							purchaseOrderValues.add(new LongValue(seriesIds.elementAt(iSerie).longValue()));
							purchaseOrderValues.add(new NumericValue(n));
							
							purchaseOrderValues.add(new TextValue(rs.getString(3)));
							purchaseOrderValues.add(new CalendarDate(rs.getString(4)));
							purchaseOrderValues.add(new LongValue(warehouseIds.elementAt(iAlmacen).longValue()));
							
							// A provider code is kept only if it was imported. The provider is
							// stored by its source code, not by its contact record id.
							if (providerIds.contains(rs.getLong(6)))
								purchaseOrderValues.add(new LongValue(rs.getLong(6)));
							else
								purchaseOrderValues.add(new LongValue(0L));
							
							purchaseOrderValues.add(FixedPointMath.fromCents(Math.round(rs.getDouble(7) * 100.0), 2));
							purchaseOrderValues.add(FixedPointMath.fromCents(Math.round(rs.getDouble(8) * 100.0), 2));

							Long paymentId = paymentMethodIds.get(rs.getString(9));
							if (paymentId != null)
								purchaseOrderValues.add(new LongValue(paymentId.longValue()));
							else
								purchaseOrderValues.add(new LongValue(0L));

							purchaseOrderValues.add(new TextValue(Messages.get("total") + ": " + rs.getString(10)));
							
							purchaseOrders.add(purchaseOrderValues);

							// Supplier orders use their own counter and id vectors. The supplier
							// order line stage matches against supplierOrderNumbers, not
							// orderNumbers.
							supplierOrderIds.elementAt(iSerie).add(Long.valueOf(supplierOrderCounter));
							supplierOrderNumbers.elementAt(iSerie).add(Long.valueOf(n));
							supplierOrderCounter++;
							
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
						}

						for (int i = 0; i < purchaseOrders.size(); i += 500) {
							
							Vector purchaseOrdersI = new Vector();

							// Enqueue 500 records
							for (int j = i; j < i + 500 && j < purchaseOrders.size(); j++)
							{
								purchaseOrdersI.add((Vector) purchaseOrders.elementAt(j));
								
								progressDialog.enqueueRecordsStep();
							}
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
							DatabaseSession.getInstance().enqueueRecords(PurchaseOrderDocument.getInstance(), purchaseOrderFields, purchaseOrdersI);
						}

						// Set the next document number of each series
						for (int i = 0; i < docNumbers.size(); i++)
						{
							Vector ultimoPedidoProv = new Vector();
							ultimoPedidoProv.add(null);
							ultimoPedidoProv.add(null);
							ultimoPedidoProv.add(null);
							ultimoPedidoProv.add(new NumericValue(docNumbers.get(i).longValue() + 1L));
							DatabaseSession.getInstance().queryFlag(ValueCache.getSeriesViewFor(PurchaseOrderDocument.getInstance(), new LongValue(seriesIds.get(i).longValue())), ultimoPedidoProv, true);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
		
				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);

				// Import supplier order lines
				progressDialog.setMessage(PurchaseOrderLineTable.getInstance().getTableName());
				try {
					ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_LPP", false);
					if (rs.next()) {
						Vector purchaseOrderLineFields = new Vector();
						purchaseOrderLineFields.add(PurchaseOrderLineTable.getInstance().fieldAt(0));
						purchaseOrderLineFields.add(PurchaseOrderLineTable.getInstance().fieldAt(2));
						purchaseOrderLineFields.add(PurchaseOrderLineTable.getInstance().fieldAt(4));
						purchaseOrderLineFields.add(PurchaseOrderLineTable.getInstance().fieldAt(5));
						purchaseOrderLineFields.add(PurchaseOrderLineTable.getInstance().fieldAt(7));
						purchaseOrderLineFields.add(PurchaseOrderLineTable.getInstance().fieldAt(3));
						purchaseOrderLineFields.add(PurchaseOrderLineTable.getInstance().fieldAt(6));
						purchaseOrderLineFields.add(PurchaseOrderLineTable.getInstance().fieldAt(10));
						purchaseOrderLineFields.add(PurchaseOrderLineTable.getInstance().fieldAt(1));
						purchaseOrderLineFields.add(PurchaseOrderLineTable.getInstance().fieldAt(12));

						int count = rs.getInt(1);
						
						progressDialog.advance(count);
						
						rs = legacyDb.executeQuery("SELECT TIPLPP, CODLPP, CANLPP, DT1LPP, DT2LPP, PRELPP, TOTLPP, IVALPP, MEMLPP, ARTLPP, POSLPP, DESLPP FROM F_LPP", false);
						
						Vector purchaseOrderLines = new Vector();

						while (rs.next()) {
							int iSerie = seriesKeys.indexOf(rs.getString(1));
							if (iSerie == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}

							long n = rs.getLong(2);
						
							// Supplier order lines find their order through supplierOrderNumbers,
							// using the same pattern of index and id position as the customer
							// order lines.
							int iPedido = supplierOrderNumbers.elementAt(iSerie).indexOf(Long.valueOf(n));
							if (iPedido == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}

							Vector purchaseOrderLine = new Vector();
							
							purchaseOrderLine.add(new LongValue(supplierOrderIds.elementAt(iSerie).elementAt(iPedido).longValue()));
							
							purchaseOrderLine.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(3) * 1E06), 2));
							
							purchaseOrderLine.add(FixedPointMath.fromCents(Math.round(rs.getDouble(4) * 100.0), 2));
							purchaseOrderLine.add(FixedPointMath.fromCents(Math.round(rs.getDouble(5) * 100.0), 2));

							purchaseOrderLine.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(7) * 1E06), 2));
							
							// The derived amount is built the same way as for customer order
							// lines, from the quantity, the seventh-column value and the two
							// discounts.
							purchaseOrderLine.add(ArticleLookup.applyDiscountChain((DecimalValue) purchaseOrderLine.get(1), (DecimalValue) purchaseOrderLine.get(4), (CurrencyValue) purchaseOrderLine.get(2), (CurrencyValue) purchaseOrderLine.get(3), 6));
							
							int iva = 2100;
							switch (rs.getInt(8)) {
							case 1: iva = 1000; break;
							case 2: iva = 400; break;
							case 3: iva = 0; break;
							default: break;
							}
							purchaseOrderLine.add(new CurrencyValue(iva, 0));
							
							String s2 = (rs.getString(9) + " " + rs.getString(12)).trim();
							purchaseOrderLine.add(new TextValue(s2));
							
							if (articleIds.containsKey(rs.getString(10)))
								purchaseOrderLine.add(new LongValue(articleIds.get(rs.getString(10)).longValue()));
							else
								purchaseOrderLine.add(new LongValue(0L));

							purchaseOrderLine.add(new IntValue(rs.getInt(11)));

							purchaseOrderLines.add(purchaseOrderLine);
							
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
						}

						for (int i = 0; i < purchaseOrderLines.size(); i += 500) {
							
							Vector purchaseOrderLinesI = new Vector();

							// Enqueue 500 records
							for (int j = i; j < i + 500 && j < purchaseOrderLines.size(); j++)
							{
								purchaseOrderLinesI.add((Vector) purchaseOrderLines.elementAt(j));
								
								progressDialog.enqueueRecordsStep();
							}
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
							DatabaseSession.getInstance().enqueueRecords(PurchaseOrderLineTable.getInstance(), purchaseOrderLineFields, purchaseOrderLinesI);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);
				
				// Import delivery notes
				progressDialog.setMessage(AlbaranView.getInstance().getTableName());
				try {
					ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_ALB", false);
					if (rs.next()) {
						// Delivery notes use the same twenty-field layout as customer orders, so
						// the address again wraps by the type of field index 13.
						Vector albaranFields = new Vector();
						albaranFields.add(AlbaranView.getInstance().keyField());
						albaranFields.add(AlbaranView.getInstance().fieldAt(0));
						albaranFields.add(AlbaranView.getInstance().getCodeField());
						albaranFields.add(AlbaranView.getInstance().fieldAt(9));
						albaranFields.add(AlbaranView.getInstance().fieldAt(1));
						albaranFields.add(AlbaranView.getInstance().fieldAt(7));
						albaranFields.add(AlbaranView.getInstance().fieldAt(4));
						albaranFields.add(AlbaranView.getInstance().fieldAt(3));
						albaranFields.add(AlbaranView.getInstance().fieldAt(13));
						albaranFields.add(AlbaranView.getInstance().fieldAt(15));
						albaranFields.add(AlbaranView.getInstance().fieldAt(22));
						albaranFields.add(AlbaranView.getInstance().fieldAt(6));
						albaranFields.add(AlbaranView.getInstance().fieldAt(57));
						albaranFields.add(AlbaranView.getInstance().fieldAt(36));
						albaranFields.add(AlbaranView.getInstance().fieldAt(37));
						albaranFields.add(AlbaranView.getInstance().fieldAt(38));
						albaranFields.add(AlbaranView.getInstance().fieldAt(40));
						albaranFields.add(AlbaranView.getInstance().fieldAt(42));
						albaranFields.add(AlbaranView.getInstance().fieldAt(52));
						albaranFields.add(AlbaranView.getInstance().fieldAt(50));

						int count = rs.getInt(1);
						
						progressDialog.advance(count);
						
						rs = legacyDb.executeQuery("SELECT TIPALB, CODALB, REFALB, FECALB, ALMALB, AGEALB, CLIALB, PDTO1ALB, PPPA1ALB, TRNALB, FOPALB, CNOALB, CDOALB, CPOALB, CCPALB, TELALB, CNIALB, TOTALB FROM F_ALB", false);
						
						Vector albaranes = new Vector();
						
						// Highest document number per series
						Vector<Long> docNumbers = new Vector<Long>();
						for (String s : seriesKeys)
						{
							docNumbers.add(0L);
						}
						
						while (rs.next()) {
							String s2 = rs.getString(1);
							
							int iSerie = seriesKeys.indexOf(s2);
							
							if (iSerie == -1)
							{
								// Create the series
								seriesKeys.add(s2);
								docNumbers.add(0L);
								
								Vector vectorSerie = new Vector();
								vectorSerie.add(Series.getInstance().fieldAt(1));
								vectorSerie.add(Series.getInstance().fieldAt(0));
								
								Vector cS = new Vector();
								
								cS.add(new TextValue(s2 + " " + shorterSerieKey));
								cS.add(new LongValue(1L));
								
								seriesIds.add(DatabaseSession.getInstance().firstRecord(Series.getInstance(), vectorSerie, cS, true).getValue5());
								iSerie = seriesIds.size() - 1;
								
								deliveryNoteIds.add(new Vector<Long>());
								deliveryNoteNumbers.add(new Vector<Long>());
								orderIds.add(new Vector<Long>());
								orderNumbers.add(new Vector<Long>());
								supplierOrderIds.add(new Vector<Long>());
								supplierOrderNumbers.add(new Vector<Long>());
								receiptIds.add(new Vector<Long>());
								receiptNumbers.add(new Vector<Long>());
								invoiceIds.add(new Vector<Long>());
								supplierInvoiceIds.add(new Vector<Long>());
								invoiceNumbers.add(new Vector<Long>());
								supplierInvoiceNumbers.add(new Vector<Long>());
								invoiceCustomerIds.add(new Vector<Long>());
								supplierInvoiceProviderRefs.add(new Vector<Long>());
							}
							
							String s3 = rs.getString(5);
							
							// Create the warehouse if needed
							int iAlmacen = warehouseKeys.indexOf(s3);
							if (iAlmacen == -1)
							{
								warehouseKeys.add(s3);
								
								Vector almacenFields = new Vector();
								almacenFields.add(Warehouse.getInstance().fieldAt(0));
								
								Vector almacenValues = new Vector();
								almacenValues.add(new TextValue(s3));
								
								warehouseIds.add(DatabaseSession.getInstance().firstRecord(Warehouse.getInstance(), almacenFields, almacenValues, true).getValue5());
								
								iAlmacen = warehouseIds.size() - 1;
							}
							
							long n = rs.getLong(2);
							if (n > docNumbers.get(iSerie))
								docNumbers.setElementAt(n, iSerie);

							Vector albaran = new Vector();
							
							// Delivery note ids come from deliveryNoteCounter, which a generic run
							// continues after existing delivery notes.
							albaran.add(new LongValue(deliveryNoteCounter));

							albaran.add(new LongValue(seriesIds.elementAt(iSerie).longValue()));
							albaran.add(new NumericValue(n));
							
							albaran.add(new TextValue(rs.getString(3)));
							albaran.add(new CalendarDate(rs.getString(4)));
							albaran.add(new LongValue(warehouseIds.elementAt(iAlmacen).longValue()));
							
							if (agentIds.contains(rs.getLong(6)))
								albaran.add(new LongValue(rs.getLong(6)));
							else
								albaran.add(new LongValue(0L));
							
							if (customerIds.contains(rs.getLong(7)))
								albaran.add(new LongValue(rs.getLong(7)));
							else
								albaran.add(new LongValue(0L));
							
							albaran.add(FixedPointMath.fromCents(Math.round(rs.getDouble(8) * 100.0), 2));
							albaran.add(FixedPointMath.fromCents(Math.round(rs.getDouble(9) * 100.0), 2));
							
							if (customerIds.contains(rs.getLong(10)))
								albaran.add(new LongValue(rs.getLong(10)));
							else
								albaran.add(new LongValue(0L));

							Long paymentId = paymentMethodIds.get(rs.getString(11));
							if (paymentId != null)
								albaran.add(new LongValue(paymentId.longValue()));
							else
								albaran.add(new LongValue(0L));

							albaran.add(new TextValue(rs.getString(12)));
							
							// Split the address in two lines
							Vector direccion = TextUtils.wrapText(rs.getString(13), ((Field) albaranFields.get(13)).getType(), true);
							if (direccion.size() > 2)
								direccion = TextUtils.wrapText(rs.getString(13), ((Field) albaranFields.get(13)).getType(), true);
							
							if (direccion.size() > 0)
								albaran.add(new TextValue((String) direccion.get(0)));
							else
								albaran.add(new TextValue(""));
							
							if (direccion.size() > 1)
								albaran.add(new TextValue((String) direccion.get(1)));
							else
								albaran.add(new TextValue(""));

							albaran.add(new TextValue(rs.getString(14)));
							albaran.add(new TextValue(rs.getString(15)));
							albaran.add(new TextValue(rs.getString(16)));
							albaran.add(new TextValue(rs.getString(17)));

							albaran.add(new TextValue(Messages.get("total") + ": " + rs.getString(18)));
							
							albaranes.add(albaran);
							
							// Registers the delivery note in its series so that delivery note
							// lines can find it by source number.
							deliveryNoteIds.elementAt(iSerie).add(Long.valueOf(deliveryNoteCounter));
							deliveryNoteNumbers.elementAt(iSerie).add(Long.valueOf(n));
							deliveryNoteCounter++;

							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
						}

						for (int i = 0; i < albaranes.size(); i += 500) {
							
							Vector albaranesI = new Vector();

							// Enqueue 500 records
							for (int j = i; j < i + 500 && j < albaranes.size(); j++)
							{
								albaranesI.add((Vector) albaranes.elementAt(j));
								
								progressDialog.enqueueRecordsStep();
							}
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
							DatabaseSession.getInstance().enqueueRecords(AlbaranView.getInstance(), albaranFields, albaranesI);
						}

						// Set the next document number of each series
						for (int i = 0; i < docNumbers.size(); i++)
						{
							Vector primeraPC = new Vector();
							primeraPC.add(null);
							primeraPC.add(null);
							primeraPC.add(null);
							primeraPC.add(new NumericValue(docNumbers.get(i).longValue() + 1L));
							DatabaseSession.getInstance().queryFlag(ValueCache.getSeriesViewFor(AlbaranView.getInstance(), new LongValue(seriesIds.get(i).longValue())), primeraPC, true);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
		
				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);

				// Import delivery note lines
				progressDialog.setMessage(DeliveryNoteLines.getInstance().getTableName());
				try {
					ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_LAL", false);
					if (rs.next()) {
						Vector albaranLineFields = new Vector();
						albaranLineFields.add(DeliveryNoteLines.getInstance().fieldAt(0));
						albaranLineFields.add(DeliveryNoteLines.getInstance().fieldAt(2));
						albaranLineFields.add(DeliveryNoteLines.getInstance().fieldAt(4));
						albaranLineFields.add(DeliveryNoteLines.getInstance().fieldAt(5));
						albaranLineFields.add(DeliveryNoteLines.getInstance().fieldAt(7));
						albaranLineFields.add(DeliveryNoteLines.getInstance().fieldAt(3));
						albaranLineFields.add(DeliveryNoteLines.getInstance().fieldAt(6));
						albaranLineFields.add(DeliveryNoteLines.getInstance().fieldAt(10));
						albaranLineFields.add(DeliveryNoteLines.getInstance().fieldAt(1));
						albaranLineFields.add(DeliveryNoteLines.getInstance().fieldAt(12));

						int count = rs.getInt(1);
						
						progressDialog.advance(count);
						
						rs = legacyDb.executeQuery("SELECT TIPLAL, CODLAL, CANLAL, DT1LAL, DT2LAL, PRELAL, TOTLAL, IVALAL, MEMLAL, ARTLAL, POSLAL, DESLAL FROM F_LAL", false);
						
						Vector albaranesLineas = new Vector();

						while (rs.next()) {
							int iSerie = seriesKeys.indexOf(rs.getString(1));
							if (iSerie == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}

							long n = rs.getLong(2);
						
							// Delivery note lines match against deliveryNoteNumbers within the
							// line's series.
							int iPedido = deliveryNoteNumbers.elementAt(iSerie).indexOf(Long.valueOf(n));
							if (iPedido == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}

							Vector albaranLinea = new Vector();
							
							albaranLinea.add(new LongValue(deliveryNoteIds.elementAt(iSerie).elementAt(iPedido).longValue()));
							
							albaranLinea.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(3) * 1E06), 2));
							
							albaranLinea.add(FixedPointMath.fromCents(Math.round(rs.getDouble(4) * 100.0), 2));
							albaranLinea.add(FixedPointMath.fromCents(Math.round(rs.getDouble(5) * 100.0), 2));

							albaranLinea.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(7) * 1E06), 2));
							
							// The derived amount is built as for the other line stages, so the
							// values at indexes 1 to 4 must already be in place.
							albaranLinea.add(ArticleLookup.applyDiscountChain((DecimalValue) albaranLinea.get(1), (DecimalValue) albaranLinea.get(4), (CurrencyValue) albaranLinea.get(2), (CurrencyValue) albaranLinea.get(3), 6));
							
							int iva = 2100;
							switch (rs.getInt(8)) {
							case 1: iva = 1000; break;
							case 2: iva = 400; break;
							case 3: iva = 0; break;
							default: break;
							}
							albaranLinea.add(new CurrencyValue(iva, 0));
							
							String s2 = (rs.getString(9) + " " + rs.getString(12)).trim();
							albaranLinea.add(new TextValue(s2));
							
							if (articleIds.containsKey(rs.getString(10)))
								albaranLinea.add(new LongValue(articleIds.get(rs.getString(10)).longValue()));
							else
								albaranLinea.add(new LongValue(0L));
							
							albaranLinea.add(new IntValue(rs.getInt(11)));

							albaranesLineas.add(albaranLinea);
							
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
						}
						
						for (int i = 0; i < albaranesLineas.size(); i += 500) {
							
							Vector albaranesLineasI = new Vector();

							// Enqueue 500 records
							for (int j = i; j < i + 500 && j < albaranesLineas.size(); j++)
							{
								albaranesLineasI.add((Vector) albaranesLineas.elementAt(j));
								
								progressDialog.enqueueRecordsStep();
							}
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
							DatabaseSession.getInstance().enqueueRecords(DeliveryNoteLines.getInstance(), albaranLineFields, albaranesLineasI);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);
				
				// Import goods receipts
				progressDialog.setMessage(DeliveryNotes.getInstance().getTableName());
				try {
					ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_ENT", false);
					if (rs.next()) {
						// Goods receipts use the eleven-field layout of supplier orders and are
						// keyed by receiptCounter.
						Vector deliveryFields = new Vector();
						deliveryFields.add(DeliveryNotes.getInstance().keyField());
						deliveryFields.add(DeliveryNotes.getInstance().fieldAt(0));
						deliveryFields.add(DeliveryNotes.getInstance().getCodeField());
						deliveryFields.add(DeliveryNotes.getInstance().fieldAt(9));
						deliveryFields.add(DeliveryNotes.getInstance().fieldAt(1));
						deliveryFields.add(DeliveryNotes.getInstance().fieldAt(7));
						deliveryFields.add(DeliveryNotes.getInstance().fieldAt(3));
						deliveryFields.add(DeliveryNotes.getInstance().fieldAt(13));
						deliveryFields.add(DeliveryNotes.getInstance().fieldAt(15));
						deliveryFields.add(DeliveryNotes.getInstance().fieldAt(6));
						deliveryFields.add(DeliveryNotes.getInstance().fieldAt(36));

						int count = rs.getInt(1);
						
						progressDialog.advance(count);
						
						rs = legacyDb.executeQuery("SELECT TIPENT, CODENT, REFENT, FECENT, ALMENT, PROENT, PDTO1ENT, PPPA1ENT, FOPENT, TOTENT FROM F_ENT", false);
						
						Vector deliveries = new Vector();
						
						// Highest document number per series
						Vector<Long> docNumbers = new Vector<Long>();
						for (String s : seriesKeys)
						{
							docNumbers.add(0L);
						}
						
						while (rs.next()) {
							String s2 = rs.getString(1);
							
							int iSerie = seriesKeys.indexOf(s2);
							
							if (iSerie == -1)
							{
								// Create the series
								seriesKeys.add(s2);
								docNumbers.add(0L);
								
								Vector vectorSerie = new Vector();
								vectorSerie.add(Series.getInstance().fieldAt(1));
								vectorSerie.add(Series.getInstance().fieldAt(0));
								
								Vector cS = new Vector();
								
								cS.add(new TextValue(s2 + " " + shorterSerieKey));
								cS.add(new LongValue(1L));
								
								seriesIds.add(DatabaseSession.getInstance().firstRecord(Series.getInstance(), vectorSerie, cS, true).getValue5());
								iSerie = seriesIds.size() - 1;
								
								deliveryNoteIds.add(new Vector<Long>());
								deliveryNoteNumbers.add(new Vector<Long>());
								orderIds.add(new Vector<Long>());
								orderNumbers.add(new Vector<Long>());
								supplierOrderIds.add(new Vector<Long>());
								supplierOrderNumbers.add(new Vector<Long>());
								receiptIds.add(new Vector<Long>());
								receiptNumbers.add(new Vector<Long>());
								invoiceIds.add(new Vector<Long>());
								supplierInvoiceIds.add(new Vector<Long>());
								invoiceNumbers.add(new Vector<Long>());
								supplierInvoiceNumbers.add(new Vector<Long>());
								invoiceCustomerIds.add(new Vector<Long>());
								supplierInvoiceProviderRefs.add(new Vector<Long>());
							}
							
							String s3 = rs.getString(5);
							
							// Create the warehouse if needed
							int iAlmacen = warehouseKeys.indexOf(s3);
							if (iAlmacen == -1)
							{
								warehouseKeys.add(s3);
								
								Vector almacenFields = new Vector();
								almacenFields.add(Warehouse.getInstance().fieldAt(0));
								
								Vector almacenValues = new Vector();
								almacenValues.add(new TextValue(s3));
								
								warehouseIds.add(DatabaseSession.getInstance().firstRecord(Warehouse.getInstance(), almacenFields, almacenValues, true).getValue5());
								
								iAlmacen = warehouseIds.size() - 1;
							}
							
							long n = rs.getLong(2);
							if (n > docNumbers.get(iSerie))
								docNumbers.setElementAt(n, iSerie);

							Vector deliveryValues = new Vector();
							
							deliveryValues.add(new LongValue(receiptCounter));

							deliveryValues.add(new LongValue(seriesIds.elementAt(iSerie).longValue()));
							deliveryValues.add(new NumericValue(n));
							
							deliveryValues.add(new TextValue(rs.getString(3)));
							deliveryValues.add(new CalendarDate(rs.getString(4)));
							deliveryValues.add(new LongValue(warehouseIds.elementAt(iAlmacen).longValue()));
							
							// The provider is kept by source code when imported, and 0 otherwise,
							// as for supplier orders.
							if (providerIds.contains(rs.getLong(6)))
								deliveryValues.add(new LongValue(rs.getLong(6)));
							else
								deliveryValues.add(new LongValue(0L));
							
							deliveryValues.add(FixedPointMath.fromCents(Math.round(rs.getDouble(7) * 100.0), 2));
							deliveryValues.add(FixedPointMath.fromCents(Math.round(rs.getDouble(8) * 100.0), 2));

							Long paymentId = paymentMethodIds.get(rs.getString(9));
							if (paymentId != null)
								deliveryValues.add(new LongValue(paymentId.longValue()));
							else
								deliveryValues.add(new LongValue(0L));

							deliveryValues.add(new TextValue(Messages.get("total") + ": " + rs.getString(10)));
							
							deliveries.add(deliveryValues);

							// Registers the receipt so that receipt lines can find it through
							// receiptNumbers.
							receiptIds.elementAt(iSerie).add(Long.valueOf(receiptCounter));
							receiptNumbers.elementAt(iSerie).add(Long.valueOf(n));
							receiptCounter++;
							
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
						}

						for (int i = 0; i < deliveries.size(); i += 500) {
							
							Vector deliveriesI = new Vector();

							// Enqueue 500 records
							for (int j = i; j < i + 500 && j < deliveries.size(); j++)
							{
								deliveriesI.add((Vector) deliveries.elementAt(j));
								
								progressDialog.enqueueRecordsStep();
							}
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
							DatabaseSession.getInstance().enqueueRecords(DeliveryNotes.getInstance(), deliveryFields, deliveriesI);
						}

						// Set the next document number of each series
						for (int i = 0; i < docNumbers.size(); i++)
						{
							Vector primeraPC = new Vector();
							primeraPC.add(null);
							primeraPC.add(null);
							primeraPC.add(null);
							primeraPC.add(new NumericValue(docNumbers.get(i).longValue() + 1L));
							DatabaseSession.getInstance().queryFlag(ValueCache.getSeriesViewFor(DeliveryNotes.getInstance(), new LongValue(seriesIds.get(i).longValue())), primeraPC, true);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
		
				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);

				// Import goods receipt lines
				progressDialog.setMessage(PurchaseDeliveryNoteLineTable.getInstance().getTableName());
				try {
					ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_LEN", false);
					if (rs.next()) {
						Vector deliveryLineFields = new Vector();
						deliveryLineFields.add(PurchaseDeliveryNoteLineTable.getInstance().fieldAt(0));
						deliveryLineFields.add(PurchaseDeliveryNoteLineTable.getInstance().fieldAt(2));
						deliveryLineFields.add(PurchaseDeliveryNoteLineTable.getInstance().fieldAt(4));
						deliveryLineFields.add(PurchaseDeliveryNoteLineTable.getInstance().fieldAt(5));
						deliveryLineFields.add(PurchaseDeliveryNoteLineTable.getInstance().fieldAt(7));
						deliveryLineFields.add(PurchaseDeliveryNoteLineTable.getInstance().fieldAt(3));
						deliveryLineFields.add(PurchaseDeliveryNoteLineTable.getInstance().fieldAt(6));
						deliveryLineFields.add(PurchaseDeliveryNoteLineTable.getInstance().fieldAt(10));
						deliveryLineFields.add(PurchaseDeliveryNoteLineTable.getInstance().fieldAt(1));
						deliveryLineFields.add(PurchaseDeliveryNoteLineTable.getInstance().fieldAt(12));

						int count = rs.getInt(1);
						
						progressDialog.advance(count);
						
						rs = legacyDb.executeQuery("SELECT TIPLEN, CODLEN, CANLEN, DT1LEN, DT2LEN, PRELEN, TOTLEN, IVALEN, MEMLEN, ARTLEN, POSLEN, DESLEN FROM F_LEN", false);
						
						Vector deliveriesLineas = new Vector();

						while (rs.next()) {
							int iSerie = seriesKeys.indexOf(rs.getString(1));
							if (iSerie == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}

							long n = rs.getLong(2);
						
							// Receipt lines match against receiptNumbers within the line's series.
							int iPedido = receiptNumbers.elementAt(iSerie).indexOf(Long.valueOf(n));
							if (iPedido == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}

							Vector deliveryLine = new Vector();
							
							deliveryLine.add(new LongValue(receiptIds.elementAt(iSerie).elementAt(iPedido).longValue()));
							
							deliveryLine.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(3) * 1E06), 2));
							
							deliveryLine.add(FixedPointMath.fromCents(Math.round(rs.getDouble(4) * 100.0), 2));
							deliveryLine.add(FixedPointMath.fromCents(Math.round(rs.getDouble(5) * 100.0), 2));

							deliveryLine.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(7) * 1E06), 2));
							
							deliveryLine.add(ArticleLookup.applyDiscountChain((DecimalValue) deliveryLine.get(1), (DecimalValue) deliveryLine.get(4), (CurrencyValue) deliveryLine.get(2), (CurrencyValue) deliveryLine.get(3), 6));
							
							int iva = 2100;
							switch (rs.getInt(8)) {
							case 1: iva = 1000; break;
							case 2: iva = 400; break;
							case 3: iva = 0; break;
							default: break;
							}
							deliveryLine.add(new CurrencyValue(iva, 0));
							
							String s2 = (rs.getString(9) + " " + rs.getString(12)).trim();
							deliveryLine.add(new TextValue(s2));
							
							if (articleIds.containsKey(rs.getString(10)))
								deliveryLine.add(new LongValue(articleIds.get(rs.getString(10)).longValue()));
							else
								deliveryLine.add(new LongValue(0L));
							deliveryLine.add(new IntValue(rs.getInt(11)));

							deliveriesLineas.add(deliveryLine);
							
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
						}

						for (int i = 0; i < deliveriesLineas.size(); i += 500) {
							
							Vector deliveriesLineasI = new Vector();

							// Enqueue 500 records
							for (int j = i; j < i + 500 && j < deliveriesLineas.size(); j++)
							{
								deliveriesLineasI.add((Vector) deliveriesLineas.elementAt(j));
								
								progressDialog.enqueueRecordsStep();
							}
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
							DatabaseSession.getInstance().enqueueRecords(PurchaseDeliveryNoteLineTable.getInstance(), deliveryLineFields, deliveriesLineasI);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);
				
				// Import customer invoices
				progressDialog.setMessage(InvoiceListView.getInstance().getTableName());
				try {
					ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_FAC", false);
					if (rs.next()) {
						// Customer invoices use the same twenty-field layout as orders and
						// delivery notes.
						Vector facturaFields = new Vector();
						facturaFields.add(InvoiceListView.getInstance().keyField());
						facturaFields.add(InvoiceListView.getInstance().fieldAt(0));
						facturaFields.add(InvoiceListView.getInstance().getCodeField());
						facturaFields.add(InvoiceListView.getInstance().fieldAt(9));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(1));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(7));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(4));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(3));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(13));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(15));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(22));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(6));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(57));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(36));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(37));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(38));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(40));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(42));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(52));
						facturaFields.add(InvoiceListView.getInstance().fieldAt(50));

						int count = rs.getInt(1);
						
						progressDialog.advance(count);
						
						rs = legacyDb.executeQuery("SELECT TIPFAC, CODFAC, REFFAC, FECFAC, ALMFAC, AGEFAC, CLIFAC, PDTO1FAC, PPPA1FAC, TRNFAC, FOPFAC, CNOFAC, CDOFAC, CPOFAC, CCPFAC, TELFAC, CNIFAC, TOTFAC FROM F_FAC", false);
						
						Vector facturas = new Vector();
						
						// Highest document number per series
						Vector<Long> docNumbers = new Vector<Long>();
						for (String s : seriesKeys)
						{
							docNumbers.add(0L);
						}
						
						while (rs.next()) {
							String s2 = rs.getString(1);
							
							int iSerie = seriesKeys.indexOf(s2);
							
							if (iSerie == -1)
							{
								// Create the series
								seriesKeys.add(s2);
								docNumbers.add(0L);
								
								Vector vectorSerie = new Vector();
								vectorSerie.add(Series.getInstance().fieldAt(1));
								vectorSerie.add(Series.getInstance().fieldAt(0));
								
								Vector cS = new Vector();
								
								cS.add(new TextValue(s2 + " " + shorterSerieKey));
								cS.add(new LongValue(1L));
								
								seriesIds.add(DatabaseSession.getInstance().firstRecord(Series.getInstance(), vectorSerie, cS, true).getValue5());
								iSerie = seriesIds.size() - 1;
								
								// This stage appends the per-series vectors in a different order
								// from the other stages. Each of the fourteen vectors still gets
								// exactly one new entry, so the alignment by index holds.
								invoiceIds.add(new Vector<Long>());
								supplierInvoiceIds.add(new Vector<Long>());
								invoiceNumbers.add(new Vector<Long>());
								supplierInvoiceNumbers.add(new Vector<Long>());
								receiptIds.add(new Vector<Long>());
								receiptNumbers.add(new Vector<Long>());
								deliveryNoteIds.add(new Vector<Long>());
								deliveryNoteNumbers.add(new Vector<Long>());
								orderIds.add(new Vector<Long>());
								orderNumbers.add(new Vector<Long>());
								supplierOrderIds.add(new Vector<Long>());
								supplierOrderNumbers.add(new Vector<Long>());
								invoiceCustomerIds.add(new Vector<Long>());
								supplierInvoiceProviderRefs.add(new Vector<Long>());
							}
							
							String s3 = rs.getString(5);
							
							// Create the warehouse if needed
							int iAlmacen = warehouseKeys.indexOf(s3);
							if (iAlmacen == -1)
							{
								warehouseKeys.add(s3);
								
								Vector almacenFields = new Vector();
								almacenFields.add(Warehouse.getInstance().fieldAt(0));
								
								Vector almacenValues = new Vector();
								almacenValues.add(new TextValue(s3));
								
								warehouseIds.add(DatabaseSession.getInstance().firstRecord(Warehouse.getInstance(), almacenFields, almacenValues, true).getValue5());
								
								iAlmacen = warehouseIds.size() - 1;
							}
							
							long n = rs.getLong(2);
							if (n > docNumbers.get(iSerie))
								docNumbers.setElementAt(n, iSerie);
							
							Vector facturaC = new Vector();
							
							facturaC.add(new LongValue(invoiceCounter));

							facturaC.add(new LongValue(seriesIds.elementAt(iSerie).longValue()));
							facturaC.add(new NumericValue(n));
							
							facturaC.add(new TextValue(rs.getString(3)));
							facturaC.add(new CalendarDate(rs.getString(4)));
							facturaC.add(new LongValue(warehouseIds.elementAt(iAlmacen).longValue()));
							
							if (agentIds.contains(rs.getLong(6)))
								facturaC.add(new LongValue(rs.getLong(6)));
							else
								facturaC.add(new LongValue(0L));
							
							if (customerIds.contains(rs.getLong(7)))
								facturaC.add(new LongValue(rs.getLong(7)));
							else
								facturaC.add(new LongValue(0L));
							
							facturaC.add(FixedPointMath.fromCents(Math.round(rs.getDouble(8) * 100.0), 2));
							facturaC.add(FixedPointMath.fromCents(Math.round(rs.getDouble(9) * 100.0), 2));
							
							if (customerIds.contains(rs.getLong(10)))
								facturaC.add(new LongValue(rs.getLong(10)));
							else
								facturaC.add(new LongValue(0L));

							Long paymentId = paymentMethodIds.get(rs.getString(11));
							if (paymentId != null)
								facturaC.add(new LongValue(paymentId.longValue()));
							else
								facturaC.add(new LongValue(0L));

							facturaC.add(new TextValue(rs.getString(12)));

							// Split the address in two lines
							Vector direccion = TextUtils.wrapText(rs.getString(13), ((Field) facturaFields.get(13)).getType(), true);
							if (direccion.size() > 2)
								direccion = TextUtils.wrapText(rs.getString(13), ((Field) facturaFields.get(13)).getType(), true);
							
							if (direccion.size() > 0)
								facturaC.add(new TextValue((String) direccion.get(0)));
							else
								facturaC.add(new TextValue(""));
							
							if (direccion.size() > 1)
								facturaC.add(new TextValue((String) direccion.get(1)));
							else
								facturaC.add(new TextValue(""));
							
							facturaC.add(new TextValue(rs.getString(14)));
							facturaC.add(new TextValue(rs.getString(15)));
							facturaC.add(new TextValue(rs.getString(16)));
							facturaC.add(new TextValue(rs.getString(17)));
							facturaC.add(new TextValue(Messages.get("total") + ": " + rs.getString(18)));

							facturas.add(facturaC);

							invoiceIds.elementAt(iSerie).add(Long.valueOf(invoiceCounter));
							invoiceNumbers.elementAt(iSerie).add(Long.valueOf(n));
							// Element 7 is the customer value built above, which is the source
							// code or 0. Storing it here lets each receivable carry its invoice's
							// customer without another query.
							invoiceCustomerIds.get(iSerie).add((Long) ((Value) facturaC.get(7)).getValue());
							invoiceCounter++;
							
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
						}

						for (int i = 0; i < facturas.size(); i += 500) {
							
							Vector facturasI = new Vector();

							// Enqueue 500 records
							for (int j = i; j < i + 500 && j < facturas.size(); j++)
							{
								facturasI.add((Vector) facturas.elementAt(j));
								
								progressDialog.enqueueRecordsStep();
							}
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
							DatabaseSession.getInstance().enqueueRecords(InvoiceListView.getInstance(), facturaFields, facturasI);
						}

						// Set the next document number of each series
						for (int i = 0; i < docNumbers.size(); i++)
						{
							Vector ultimaFC = new Vector();
							ultimaFC.add(null);
							ultimaFC.add(null);
							ultimaFC.add(null);
							ultimaFC.add(new NumericValue(docNumbers.get(i).longValue() + 1L));
							DatabaseSession.getInstance().queryFlag(ValueCache.getSeriesViewFor(InvoiceListView.getInstance(), new LongValue(seriesIds.get(i).longValue())), ultimaFC, true);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
		
				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);

				// Import customer invoice lines
				progressDialog.setMessage(FacturasLineasView.getInstance().getTableName());
				try {
					ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_LFA", false);
					if (rs.next()) {
						Vector facturaLineaFields = new Vector();
						facturaLineaFields.add(FacturasLineasView.getInstance().fieldAt(0));
						facturaLineaFields.add(FacturasLineasView.getInstance().fieldAt(2));
						facturaLineaFields.add(FacturasLineasView.getInstance().fieldAt(4));
						facturaLineaFields.add(FacturasLineasView.getInstance().fieldAt(5));
						facturaLineaFields.add(FacturasLineasView.getInstance().fieldAt(7));
						facturaLineaFields.add(FacturasLineasView.getInstance().fieldAt(3));
						facturaLineaFields.add(FacturasLineasView.getInstance().fieldAt(6));
						facturaLineaFields.add(FacturasLineasView.getInstance().fieldAt(10));
						facturaLineaFields.add(FacturasLineasView.getInstance().fieldAt(1));
						facturaLineaFields.add(FacturasLineasView.getInstance().fieldAt(12));

						int count = rs.getInt(1);
						
						progressDialog.advance(count);
						
						rs = legacyDb.executeQuery("SELECT TIPLFA, CODLFA, CANLFA, DT1LFA, DT2LFA, PRELFA, TOTLFA, IVALFA, MEMLFA, ARTLFA, POSLFA, DESLFA FROM F_LFA", false);
						
						Vector facturasLineas = new Vector();
						
						while (rs.next()) {
							int iSerie = seriesKeys.indexOf(rs.getString(1));
							if (iSerie == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}

							long n = rs.getLong(2);
						
							// Invoice lines match against invoiceNumbers within the line's series.
							int iPedido = invoiceNumbers.elementAt(iSerie).indexOf(Long.valueOf(n));
							if (iPedido == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}

							Vector facturaLinea = new Vector();
							
							facturaLinea.add(new LongValue(invoiceIds.elementAt(iSerie).elementAt(iPedido).longValue()));
							
							facturaLinea.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(3) * 1E06), 2));
							
							facturaLinea.add(FixedPointMath.fromCents(Math.round(rs.getDouble(4) * 100.0), 2));
							facturaLinea.add(FixedPointMath.fromCents(Math.round(rs.getDouble(5) * 100.0), 2));

							facturaLinea.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(7) * 1E06), 2));
							
							facturaLinea.add(ArticleLookup.applyDiscountChain((DecimalValue) facturaLinea.get(1), (DecimalValue) facturaLinea.get(4), (CurrencyValue) facturaLinea.get(2), (CurrencyValue) facturaLinea.get(3), 6));
							
							int iva = 2100;
							switch (rs.getInt(8)) {
							case 1: iva = 1000; break;
							case 2: iva = 400; break;
							case 3: iva = 0; break;
							default: break;
							}
							facturaLinea.add(new CurrencyValue(iva, 0));
							
							String s2 = (rs.getString(9) + " " + rs.getString(12)).trim();
							facturaLinea.add(new TextValue(s2));
							
							if (articleIds.containsKey(rs.getString(10)))
								facturaLinea.add(new LongValue(articleIds.get(rs.getString(10)).longValue()));
							else
								facturaLinea.add(new LongValue(0L));
							
							facturaLinea.add(new IntValue(rs.getInt(11)));

							facturasLineas.add(facturaLinea);
							
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
						}

						for (int i = 0; i < facturasLineas.size(); i += 500) {
							
							Vector facturasLineasI = new Vector();

							// Enqueue 500 records
							for (int j = i; j < i + 500 && j < facturasLineas.size(); j++)
							{
								facturasLineasI.add((Vector) facturasLineas.elementAt(j));
								
								progressDialog.enqueueRecordsStep();
							}
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
							DatabaseSession.getInstance().enqueueRecords(FacturasLineasView.getInstance(), facturaLineaFields, facturasLineasI);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);

				// Import supplier invoices
				progressDialog.setMessage(PurchaseInvoice.getInstance().getTableName());
				try {
					ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_FRE", false);
					if (rs.next()) {
						// Supplier invoices add fieldAt(27), filled from the tenth column as a
						// cent amount, between the payment method and the total text.
						Vector facturaProvFields = new Vector();
						facturaProvFields.add(PurchaseInvoice.getInstance().keyField());
						facturaProvFields.add(PurchaseInvoice.getInstance().fieldAt(0));
						facturaProvFields.add(PurchaseInvoice.getInstance().getCodeField());
						facturaProvFields.add(PurchaseInvoice.getInstance().fieldAt(9));
						facturaProvFields.add(PurchaseInvoice.getInstance().fieldAt(1));
						facturaProvFields.add(PurchaseInvoice.getInstance().fieldAt(7));
						facturaProvFields.add(PurchaseInvoice.getInstance().fieldAt(3));
						facturaProvFields.add(PurchaseInvoice.getInstance().fieldAt(13));
						facturaProvFields.add(PurchaseInvoice.getInstance().fieldAt(15));
						facturaProvFields.add(PurchaseInvoice.getInstance().fieldAt(6));
						facturaProvFields.add(PurchaseInvoice.getInstance().fieldAt(27));
						facturaProvFields.add(PurchaseInvoice.getInstance().fieldAt(36));

						int count = rs.getInt(1);
						
						progressDialog.advance(count);
						
						rs = legacyDb.executeQuery("SELECT TIPFRE, CODFRE, REFFRE, FECFRE, ALMFRE, PROFRE, PDTO1FRE, PPPA1FRE, FOPFRE, PRET1FRE, TOTFRE FROM F_FRE", false);
						
						Vector facturasProv = new Vector();
						
						// Highest document number per series
						Vector<Long> docNumbers = new Vector<Long>();
						for (String s : seriesKeys)
						{
							docNumbers.add(0L);
						}
						
						while (rs.next()) {
							String s2 = rs.getString(1);
							
							int iSerie = seriesKeys.indexOf(s2);
							
							if (iSerie == -1)
							{
								// Create the series
								seriesKeys.add(s2);
								docNumbers.add(0L);
								
								Vector vectorSerie = new Vector();
								vectorSerie.add(Series.getInstance().fieldAt(1));
								vectorSerie.add(Series.getInstance().fieldAt(0));
								
								Vector cS = new Vector();
								
								cS.add(new TextValue(s2 + " " + shorterSerieKey));
								cS.add(new LongValue(1L));
								
								seriesIds.add(DatabaseSession.getInstance().firstRecord(Series.getInstance(), vectorSerie, cS, true).getValue5());
								iSerie = seriesIds.size() - 1;
								
								invoiceIds.add(new Vector<Long>());
								supplierInvoiceIds.add(new Vector<Long>());
								invoiceNumbers.add(new Vector<Long>());
								supplierInvoiceNumbers.add(new Vector<Long>());
								receiptIds.add(new Vector<Long>());
								receiptNumbers.add(new Vector<Long>());
								deliveryNoteIds.add(new Vector<Long>());
								deliveryNoteNumbers.add(new Vector<Long>());
								orderIds.add(new Vector<Long>());
								orderNumbers.add(new Vector<Long>());
								supplierOrderIds.add(new Vector<Long>());
								supplierOrderNumbers.add(new Vector<Long>());
								invoiceCustomerIds.add(new Vector<Long>());
								supplierInvoiceProviderRefs.add(new Vector<Long>());
							}
							
							String s3 = rs.getString(5);
							
							// Create the warehouse if needed
							int iAlmacen = warehouseKeys.indexOf(s3);
							if (iAlmacen == -1)
							{
								warehouseKeys.add(s3);
								
								Vector almacenFields = new Vector();
								almacenFields.add(Warehouse.getInstance().fieldAt(0));
								
								Vector almacenValues = new Vector();
								almacenValues.add(new TextValue(s3));
								
								warehouseIds.add(DatabaseSession.getInstance().firstRecord(Warehouse.getInstance(), almacenFields, almacenValues, true).getValue5());
								
								iAlmacen = warehouseIds.size() - 1;
							}
							
							long n = rs.getLong(2);
							if (n > docNumbers.get(iSerie))
								docNumbers.setElementAt(n, iSerie);
							
							Vector facturaProvC = new Vector();
							
							facturaProvC.add(new LongValue(supplierInvoiceCounter));

							facturaProvC.add(new LongValue(seriesIds.elementAt(iSerie).longValue()));
							facturaProvC.add(new NumericValue(n));
							
							facturaProvC.add(new TextValue(rs.getString(3)));
							facturaProvC.add(new CalendarDate(rs.getString(4)));
							facturaProvC.add(new LongValue(warehouseIds.elementAt(iAlmacen).longValue()));
							
							// indexOf gives the provider's position, so the same index can read
							// the matching contact id from providerReferenceIds below.
							int iProvider = providerIds.indexOf(Long.valueOf(rs.getLong(6)));
							if (iProvider > -1) {
								facturaProvC.add(new LongValue(providerIds.get(iProvider).longValue()));
							}
							else {
								facturaProvC.add(new LongValue(0L));
							}
							
							facturaProvC.add(FixedPointMath.fromCents(Math.round(rs.getDouble(7) * 100.0), 2));
							facturaProvC.add(FixedPointMath.fromCents(Math.round(rs.getDouble(8) * 100.0), 2));
							
							Long paymentId = paymentMethodIds.get(rs.getString(9));
							if (paymentId != null)
								facturaProvC.add(new LongValue(paymentId.longValue()));
							else
								facturaProvC.add(new LongValue(0L));

							facturaProvC.add(FixedPointMath.fromCents(Math.round(rs.getDouble(10) * 100.0), 2));

							facturaProvC.add(new TextValue(Messages.get("total") + ": " + rs.getString(11)));

							facturasProv.add(facturaProvC);
							
							supplierInvoiceIds.elementAt(iSerie).add(Long.valueOf(supplierInvoiceCounter));
							supplierInvoiceNumbers.elementAt(iSerie).add(Long.valueOf(n));
							// The contact record id of the provider is stored at the invoice's
							// position, or 0 when the provider is unknown. The payments stage uses
							// it as the payable's party.
							if (iProvider > -1)
								supplierInvoiceProviderRefs.get(iSerie).add(providerReferenceIds.get(iProvider));
							else
								supplierInvoiceProviderRefs.get(iSerie).add(0L);
							supplierInvoiceCounter++;
							
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
						}
		
						for (int i = 0; i < facturasProv.size(); i += 500) {
							
							Vector facturasProvI = new Vector();

							// Enqueue 500 records
							for (int j = i; j < i + 500 && j < facturasProv.size(); j++)
							{
								facturasProvI.add((Vector) facturasProv.elementAt(j));
								
								progressDialog.enqueueRecordsStep();
							}
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
							DatabaseSession.getInstance().enqueueRecords(PurchaseInvoice.getInstance(), facturaProvFields, facturasProvI);
						}

						// Set the next document number of each series
						for (int i = 0; i < docNumbers.size(); i++)
						{
							Vector ultimaFC = new Vector();
							ultimaFC.add(null);
							ultimaFC.add(null);
							ultimaFC.add(null);
							ultimaFC.add(new NumericValue(docNumbers.get(i).longValue() + 1L));
							DatabaseSession.getInstance().queryFlag(ValueCache.getSeriesViewFor(PurchaseInvoice.getInstance(), new LongValue(seriesIds.get(i).longValue())), ultimaFC, true);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);

				// Import supplier invoice lines
				progressDialog.setMessage(PurchaseInvoiceLineTable.getInstance().getTableName());
				try {
					ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_LFR", false);
					if (rs.next()) {
						Vector purchaseInvoiceLineFields = new Vector();
						purchaseInvoiceLineFields.add(PurchaseInvoiceLineTable.getInstance().fieldAt(0));
						purchaseInvoiceLineFields.add(PurchaseInvoiceLineTable.getInstance().fieldAt(2));
						purchaseInvoiceLineFields.add(PurchaseInvoiceLineTable.getInstance().fieldAt(4));
						purchaseInvoiceLineFields.add(PurchaseInvoiceLineTable.getInstance().fieldAt(5));
						purchaseInvoiceLineFields.add(PurchaseInvoiceLineTable.getInstance().fieldAt(7));
						purchaseInvoiceLineFields.add(PurchaseInvoiceLineTable.getInstance().fieldAt(3));
						purchaseInvoiceLineFields.add(PurchaseInvoiceLineTable.getInstance().fieldAt(6));
						purchaseInvoiceLineFields.add(PurchaseInvoiceLineTable.getInstance().fieldAt(10));
						purchaseInvoiceLineFields.add(PurchaseInvoiceLineTable.getInstance().fieldAt(1));
						purchaseInvoiceLineFields.add(PurchaseInvoiceLineTable.getInstance().fieldAt(12));

						int count = rs.getInt(1);
						
						progressDialog.advance(count);
						
						rs = legacyDb.executeQuery("SELECT TIPLFR, CODLFR, CANLFR, DT1LFR, DT2LFR, PRELFR, TOTLFR, IVALFR, MEMLFR, ARTLFR, POSLFR, DESLFR FROM F_LFR", false);
						
						Vector purchaseInvoiceLines = new Vector();
						
						while (rs.next()) {
							int iSerie = seriesKeys.indexOf(rs.getString(1));
							if (iSerie == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}

							long n = rs.getLong(2);
						
							// Supplier invoice lines match against supplierInvoiceNumbers within
							// the line's series.
							int iPedido = supplierInvoiceNumbers.elementAt(iSerie).indexOf(Long.valueOf(n));
							if (iPedido == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}

							Vector vectorLinea = new Vector();
							
							vectorLinea.add(new LongValue(supplierInvoiceIds.elementAt(iSerie).elementAt(iPedido).longValue()));
							
							vectorLinea.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(3) * 1E06), 2));
							
							vectorLinea.add(FixedPointMath.fromCents(Math.round(rs.getDouble(4) * 100.0), 2));
							vectorLinea.add(FixedPointMath.fromCents(Math.round(rs.getDouble(5) * 100.0), 2));

							vectorLinea.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(7) * 1E06), 2));
							
							vectorLinea.add(ArticleLookup.applyDiscountChain((DecimalValue) vectorLinea.get(1), (DecimalValue) vectorLinea.get(4), (CurrencyValue) vectorLinea.get(2), (CurrencyValue) vectorLinea.get(3), 6));
							
							int iva = 2100;
							switch (rs.getInt(8)) {
							case 1: iva = 1000; break;
							case 2: iva = 400; break;
							case 3: iva = 0; break;
							default: break;
							}
							vectorLinea.add(new CurrencyValue(iva, 0));
							
							String s2 = (rs.getString(9) + " " + rs.getString(12)).trim();
							vectorLinea.add(new TextValue(s2));
							
							if (articleIds.containsKey(rs.getString(10)))
								vectorLinea.add(new LongValue(articleIds.get(rs.getString(10)).longValue()));
							else
								vectorLinea.add(new LongValue(0L));

							vectorLinea.add(new IntValue(rs.getInt(11)));

							purchaseInvoiceLines.add(vectorLinea);
							
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
						}

						for (int i = 0; i < purchaseInvoiceLines.size(); i += 500) {
							
							Vector lineasI = new Vector();

							// Enqueue 500 records
							for (int j = i; j < i + 500 && j < purchaseInvoiceLines.size(); j++)
							{
								lineasI.add((Vector) purchaseInvoiceLines.elementAt(j));
								
								progressDialog.enqueueRecordsStep();
							}
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
							DatabaseSession.getInstance().enqueueRecords(PurchaseInvoiceLineTable.getInstance(), purchaseInvoiceLineFields, lineasI);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);

				// Import receivables and their payments
				progressDialog.setMessage(CollectionsList.getInstance().getTableName());
				try {
					ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_LCO", false);
					if (rs.next()) {
						// Each receivable row has seven values in this order: series id, date,
						// amount, text concept, concept code, constant 1, and the invoice's
						// customer.
						Vector cXCFields = new Vector();
						cXCFields.add(CollectionsList.getInstance().fieldAt(0));
						cXCFields.add(CollectionsList.getInstance().fieldAt(2));
						cXCFields.add(CollectionsList.getInstance().fieldAt(6));
						cXCFields.add(CollectionsList.getInstance().fieldAt(10));
						cXCFields.add(CollectionsList.getInstance().fieldAt(19));
						cXCFields.add(CollectionsList.getInstance().fieldAt(7));
						cXCFields.add(CollectionsList.getInstance().fieldAt(1));
						
						Vector cXCCobrosFields = new Vector();
						cXCCobrosFields.add(SalesInvoiceCollectionTrace.getInstance().fieldAt(0));
						cXCCobrosFields.add(SalesInvoiceCollectionTrace.getInstance().fieldAt(2));
						cXCCobrosFields.add(SalesInvoiceCollectionTrace.getInstance().fieldAt(1));

						int count = rs.getInt(1);

						progressDialog.advance(count);
						
						rs = legacyDb.executeQuery("SELECT TFALCO, CFALCO, FECLCO, IMPLCO, CPTLCO, CPALCO FROM F_LCO", false);
						
						Vector cXCs = new Vector();
						
						Vector cobros = new Vector();
						
						while (rs.next()) {
							int iSerie = seriesKeys.indexOf(rs.getString(1));
							if (iSerie == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}

							long n = rs.getLong(2);
						
							// A collection is kept only if its invoice was imported in this run.
							// Collections for other invoices are skipped and still stepped.
							int iPedido = invoiceNumbers.get(iSerie).indexOf(Long.valueOf(n));
							if (iPedido == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}
							
							// The concept code of each kept collection is collected. Only concepts
							// used this way are created in the concept stage.
							customersNotPurchase.add(rs.getLong(6));
							
							Vector cobro = new Vector();
							
							cobro.add(new LongValue(seriesIds.get(iSerie).longValue()));
							cobro.add(new CalendarDate(rs.getString(3)));
							cobro.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(4) * 1E06), 2));
							cobro.add(new TextValue(rs.getString(5)));
							cobro.add(new LongValue(rs.getLong(6)));
							cobro.add(new LongValue(1L));
							// The customer comes from invoiceCustomerIds at the invoice's
							// position, so an invoice whose customer was unknown produces a
							// receivable with customer 0.
							cobro.add(new LongValue(invoiceCustomerIds.get(iSerie).get(iPedido).longValue()));
							cXCs.add(cobro);
							
							// Payment of the invoice, completed with the id of the receivable
							Vector cobroGFormas = new Vector();
							
							// The trace row starts with the invoice id and the same amount object
							// as the receivable. The receivable's id is appended after the
							// receivable has been written.
							cobroGFormas.add(new LongValue(invoiceIds.get(iSerie).get(iPedido).longValue()));
							cobroGFormas.add((Value) cobro.get(2));
							cobros.add(cobroGFormas);
							
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
						}
						
						for (int i = 0; i < cXCs.size(); i += 500) {
							
							Vector cXCsI = new Vector();
							Vector cobrosI = new Vector();
							
							// Enqueue 500 records
							for (int j = i; j < i + 500 && j < cXCs.size(); j++)
							{
								cXCsI.add((Vector) cXCs.elementAt(j));
								// cXCs and cobros are built in step, so slice j of one matches
								// slice j of the other.
								cobrosI.add((Vector) cobros.elementAt(j));
								
								progressDialog.enqueueRecordsStep();
							}
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
							
							// Receivables are written with queryAll(..., true) instead of being
							// queued, because their results are needed at once. The loop below
							// relies on the result vector listing one value per input row, in the
							// same order.
							Vector cXCResult = DatabaseSession.getInstance().queryAll(CollectionsList.getInstance(), cXCFields, cXCsI, true);
							
							// Each trace row gets the result for its receivable as its third
							// value, which matches the three trace fields.
							for (int j = 0; j < cobrosI.size(); j++)
							{
								((Vector) cobrosI.get(j)).add((Value) cXCResult.get(j));
							}
						
							DatabaseSession.getInstance().queryAll(SalesInvoiceCollectionTrace.getInstance(), cXCCobrosFields, cobrosI, false);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);

				// Import payables and their payments
				progressDialog.setMessage(PaymentTable.getInstance().getTableName());
				try {
					ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_LPF", false);
					if (rs.next()) {
						Vector cXPFields = new Vector();
						// Payable rows have the same seven-value layout as receivables, with
						// fieldAt(18) in place of fieldAt(19) for the concept code.
						cXPFields.add(PaymentTable.getInstance().fieldAt(0));
						cXPFields.add(PaymentTable.getInstance().fieldAt(2));
						cXPFields.add(PaymentTable.getInstance().fieldAt(6));
						cXPFields.add(PaymentTable.getInstance().fieldAt(10));
						cXPFields.add(PaymentTable.getInstance().fieldAt(18));
						cXPFields.add(PaymentTable.getInstance().fieldAt(7));
						cXPFields.add(PaymentTable.getInstance().fieldAt(1));
						
						Vector cXPCobrosFields = new Vector();
						cXPCobrosFields.add(PurchaseInvoicePaymentTrace.getInstance().fieldAt(0));
						cXPCobrosFields.add(PurchaseInvoicePaymentTrace.getInstance().fieldAt(2));
						cXPCobrosFields.add(PurchaseInvoicePaymentTrace.getInstance().fieldAt(1));

						int count = rs.getInt(1);
						
						progressDialog.advance(count);
						
						rs = legacyDb.executeQuery("SELECT TFRLPF, CFRLPF, FECLPF, IMPLPF, CPTLPF, CPALPF FROM F_LPF", false);
						
						Vector cXPs = new Vector();
						
						Vector cobros = new Vector();
						
						while (rs.next()) {
							int iSerie = seriesKeys.indexOf(rs.getString(1));
							if (iSerie == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}

							long n = rs.getLong(2);
						
							// A payment is kept only if its supplier invoice was imported in this
							// run.
							int iPedido = supplierInvoiceNumbers.get(iSerie).indexOf(Long.valueOf(n));
							if (iPedido == -1)
							{
								// Enqueue records step and check for cancellation
								progressDialog.enqueueRecordsStep();
								if (progressDialog.isCancelled())
								{
									cleanup();
									return;
								}
								
								continue;
							}
							
							// Concept codes from payments go into the same set as those from
							// collections.
							customersNotPurchase.add(rs.getLong(6));
							
							Vector cobro = new Vector();
							
							cobro.add(new LongValue(seriesIds.get(iSerie).longValue()));
							cobro.add(new CalendarDate(rs.getString(3)));
							cobro.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(4) * 1E06), 2));
							cobro.add(new TextValue(rs.getString(5)));
							cobro.add(new LongValue(rs.getLong(6)));
							cobro.add(new LongValue(1L));
							// The party of a payable is the provider's contact record id stored
							// with the invoice, not the source provider code.
							cobro.add(new LongValue(supplierInvoiceProviderRefs.get(iSerie).get(iPedido).longValue()));
							cXPs.add(cobro);
							
							// Payment of the invoice, completed with the id of the payable
							Vector cobroGFormas = new Vector();
							
							cobroGFormas.add(new LongValue(supplierInvoiceIds.get(iSerie).get(iPedido).longValue()));
							cobroGFormas.add((Value) cobro.get(2));
							cobros.add(cobroGFormas);
							
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
						}
						
						for (int i = 0; i < cXPs.size(); i += 500) {
							
							Vector cXPsI = new Vector();
							Vector cobrosI = new Vector();
							
							// Enqueue 500 records
							for (int j = i; j < i + 500 && j < cXPs.size(); j++)
							{
								cXPsI.add((Vector) cXPs.elementAt(j));
								cobrosI.add((Vector) cobros.elementAt(j));
								
								progressDialog.enqueueRecordsStep();
							}
							if (progressDialog.isCancelled())
							{
								cleanup();
								return;
							}
							
							// Payables are written immediately for the same reason as receivables:
							// each trace row needs the id returned for its payable.
							Vector cXPResult = DatabaseSession.getInstance().queryAll(PaymentTable.getInstance(), cXPFields, cXPsI, true);
							
							for (int j = 0; j < cobrosI.size(); j++)
							{
								((Vector) cobrosI.get(j)).add((Value) cXPResult.get(j));
							}
						
							DatabaseSession.getInstance().queryAll(PurchaseInvoicePaymentTrace.getInstance(), cXPCobrosFields, cobrosI, false);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);

				// Import the concepts used by receivables and payables
				progressDialog.setMessage(FinancialProductTable.getInstance().getTableName());
				// A generic run loads existing concept keys so that they are not inserted again.
				// In a massive run the set stays empty.
				HashSet<Long> cancellables = new HashSet<Long>();
				if (massive == false) {
					for (LongValue cancellableLong : (Vector<LongValue>) DatabaseSession.getInstance().queryUnsorted(FinancialProductTable.getInstance(), new Vector()))
					{
						cancellables.add(cancellableLong.getValue5());
					}
				}
				
				try {
					Vector fieldsCNulo = new Vector();
					fieldsCNulo.add(FinancialProductTable.getInstance().keyField());
					fieldsCNulo.add(FinancialProductTable.getInstance().getCodeField());
					fieldsCNulo.add(FinancialProductTable.getInstance().fieldAt(0));
					fieldsCNulo.add(FinancialProductTable.getInstance().fieldAt(14));
					fieldsCNulo.add(FinancialProductTable.getInstance().fieldAt(1));
					
					// Only concepts of type 0 are read. Concepts of other types are never
					// imported, even if a collection or payment refers to them.
					ResultSet rs = legacyDb.executeQuery("SELECT CODCNP, DESCNP, CUECNP FROM F_CNP WHERE TIPCNP = 0", false);
					
					Vector cNuloT = new Vector();
					while (rs.next()) {
						// A concept is inserted only if some imported collection or payment used
						// its code and it does not already exist. For example, code 5 used by a
						// payment and not yet present gets a row with key and code 5.
						if (customersNotPurchase.contains(rs.getLong(1)) && !cancellables.contains(rs.getLong(1)))
						{
							Vector values3 = new Vector();
							
							values3.add(new LongValue(rs.getLong(1)));
							values3.add(new NumericValue(rs.getLong(1)));
							values3.add(new TextValue(rs.getString(2)));
							values3.add(new TextValue(rs.getString(3)));
							// Every imported concept gets the constant 16 in fieldAt(1).
							values3.add(new LongValue(16L));
							
							cNuloT.add(values3);
						}
						
						if (progressDialog.isCancelled())
						{
							cleanup();
							return;
						}
					}
					
					// Concepts are queued in slices of 500 without progress steps, since this
					// stage never called advance with a count.
					for (int i = 0; i < cNuloT.size(); i += 500) {
							
						Vector cNuloI = new Vector();

						// Enqueue 500 records
						for (int j = i; j < i + 500 && j < cNuloT.size(); j++)
						{
							cNuloI.add((Vector) cNuloT.elementAt(j));
						}
						if (progressDialog.isCancelled())
						{
							cleanup();
							return;
						}
						if (!cNuloI.isEmpty())
							DatabaseSession.getInstance().enqueueRecords(FinancialProductTable.getInstance(), fieldsCNulo, cNuloI);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Reset progress dialog
				progressDialog.reset();
				if (progressDialog.isCancelled())
				{
					cleanup();
					return;
				}

				progressDialog.advance(0);

				// If it is a massive import, create stock records
				if (massive == true) {
					progressDialog.setMessage(InventoryCountTable.getInstance().getTableName());
					try {
						ResultSet rs = legacyDb.executeQuery("SELECT COUNT(*) FROM F_STO WHERE ACTSTO <> 0", false);
						
						if (rs.next()) {
							// Only stock rows with a non-zero quantity are counted and read.
							int n = rs.getInt(1);
							
							// Create initial stock count (ID 1)
							Vector initialStockFields = new Vector();
							initialStockFields.add(InventoryCountTable.getInstance().keyField());
							initialStockFields.add(InventoryCountTable.getInstance().getCodeField());
							initialStockFields.add(InventoryCountTable.getInstance().fieldAt(0));
							initialStockFields.add(InventoryCountTable.getInstance().fieldAt(1));
							initialStockFields.add(InventoryCountTable.getInstance().fieldAt(3));
							
							Vector v2 = new Vector();
							// The stock count header always has key 1 and code 1 and is labelled
							// with the localized initial-import text. It is written even when
							// there are no stock rows.
							v2.add(new LongValue(1L));
							v2.add(new NumericValue(1L));
							v2.add(new TextValue(Messages.get("importacionInicial")));
							v2.add(new CalendarDate(true));
							v2.add(new BooleanValue(true));
							
							DatabaseSession.getInstance().firstRecord(InventoryCountTable.getInstance(), initialStockFields, v2, false);
							
							// Lines are read only when at least one non-zero stock row exists.
							// Otherwise the count has a header and no lines.
							if (n > 0)
							{
								Vector stockFields = new Vector();
								stockFields.add(InventoryCountLines.getInstance().fieldAt(0));
								stockFields.add(InventoryCountLines.getInstance().fieldAt(1));
								stockFields.add(InventoryCountLines.getInstance().fieldAt(4));
								stockFields.add(InventoryCountLines.getInstance().fieldAt(5));
								stockFields.add(InventoryCountLines.getInstance().fieldAt(6));

								progressDialog.advance(n);
								
								rs = legacyDb.executeQuery("SELECT ARTSTO, ALMSTO, ACTSTO FROM F_STO WHERE ACTSTO <> 0", false);
								
								Vector stocks = new Vector();
								
								while (rs.next()) {
									// Stock for articles that were not imported is skipped,
									// because an article id is needed for the line.
									if (articleIds.containsKey(rs.getString(1))) {
										String s2 = rs.getString(2);
										int iWareHouse = warehouseKeys.indexOf(s2);
										if (iWareHouse == -1)
										{
											warehouseKeys.add(s2);
											
											Vector warehouseFields = new Vector();
											warehouseFields.add(Warehouse.getInstance().fieldAt(0));
											
											Vector v = new Vector();
											v.add(new TextValue(s2));
											
											warehouseIds.add(DatabaseSession.getInstance().firstRecord(Warehouse.getInstance(), warehouseFields, v, true).getValue5());
											
											iWareHouse = warehouseIds.size() - 1;
										}

										Vector articleStock = new Vector();
										// Every stock line belongs to count 1, the header written
										// above.
										articleStock.add(new LongValue(1L));
										
										articleStock.add(new LongValue(articleIds.get(rs.getString(1)).longValue()));
										articleStock.add(new LongValue(warehouseIds.elementAt(iWareHouse).longValue()));

										articleStock.add(FixedPointMath.fromMicros(Math.round(rs.getDouble(3) * 1E06), 2));
										// The same quantity object fills both of the last two
										// fields, fieldAt(5) and fieldAt(6).
										articleStock.add((Value) articleStock.lastElement());
										
										stocks.add(articleStock);
									}

									if (progressDialog.isCancelled())
									{
										cleanup();
										return;
									}
								}

								for (int i = 0; i < stocks.size(); i += 500) {
									Vector stocksI = new Vector();

									// Enqueue 500 records
									for (int j = i; j < i + 500 && j < stocks.size(); j++)
									{
										stocksI.add((Vector) stocks.elementAt(j));
										
										progressDialog.enqueueRecordsStep();
									}
									if (progressDialog.isCancelled())
									{
										cleanup();
										return;
									}
									DatabaseSession.getInstance().enqueueRecords(InventoryCountLines.getInstance(), stockFields, stocksI);
								}
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					// Wait for stocks to be created
					DatabaseSession.getInstance().waitUntilIdle();
					
					// Reset progress dialog
					progressDialog.reset();
					if (progressDialog.isCancelled())
					{
						cleanup();
						return;
					}

					progressDialog.advance(0);
				}

				// A normal run ends with the same cleanup as a cancelled one, so all queued writes
				// finish before the success message appears.
				cleanup();

				Dialogs.showInfo(Messages.get("completadoConExito"));
			}
		}.start();
	}
	
	/**
	 * Shared by every exit of the import thread. It waits for queued writes, closes and clears the
	 * dialog, turns session logging and verbose output back on, and resets and clears the source
	 * database. It must run on the import thread after the last write has been queued.
	 */
	private static void cleanup() {
		// Waiting first means that batches queued just before a cancel or at the end are written
		// while the session flags are still off, before the dialog disappears.
		DatabaseSession.getInstance().waitUntilIdle();
		
		// Close the progress dialog
		progressDialog.close();
		// Setting the field to null frees the shared slot for the next importFile call, which
		// creates a new dialog.
		progressDialog = null;
		
		// These restore the session flags that the import switched off for its bulk writes.
		DatabaseSession.getInstance().setLogEnabled(true);
		DatabaseSession.getInstance().setVerbose(true);
		
		// Close the legacy database
		legacyDb.reset();
		// The source database is reset before the field is cleared, so the next import opens its
		// file again.
		legacyDb = null;
	}
}
