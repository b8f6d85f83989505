package com.taltetec.G4100.sync;

import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.app.db.DatabaseSession;
import com.taltetec.G4100.app.db.MysqlDatabase;
import com.taltetec.G4100.app.selection.TableSelector;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.gui.dialog.ProgressDialog;
import com.taltetec.G4100.model.fields.ListField;
import com.taltetec.G4100.model.filter.FilterNode;
import com.taltetec.G4100.model.query.FilterCondition;
import com.taltetec.G4100.model.query.FilterList;
import com.taltetec.G4100.model.tables.CollectionsList;
import com.taltetec.G4100.model.tables.FinancialProductTable;
import com.taltetec.G4100.model.tables.FixedAssetModule;
import com.taltetec.G4100.model.tables.InvoiceListView;
import com.taltetec.G4100.model.tables.PaymentTable;
import com.taltetec.G4100.model.tables.ProveedorTable;
import com.taltetec.G4100.model.tables.PurchaseInvoice;
import com.taltetec.G4100.model.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.model.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.model.values.CalendarDate;
import com.taltetec.G4100.model.values.IntValue;
import com.taltetec.G4100.model.values.LongValue;
import com.taltetec.G4100.model.values.NumericValue;
import com.taltetec.G4100.model.values.TextValue;
import com.taltetec.G4100.model.values.Value;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Importfunktion fuer Stammdaten aus der Fremddatenbank
 */
public class CatalogLoader
{
	/**
	 * Fortschrittsanzeige
	 */
	static ProgressDialog progress;

	/**
	 * zweite Datenbankverbindung
	 */
	static MysqlDatabase database;

	/**
	 * Datenbankverbindung der Buchhaltung
	 */
	static MysqlDatabase accountingDatabase;
	
	/**
	 * fuehrt die Finanzprodukte aus tbcnt_entidades der Fremddatenbank ein.
	 * Die Daten werden in Stapeln zu 1000 Eintraegen geladen und
	 * weitergegeben.
	 */
	static void importEntities()
	{
		try			
		{	
			progress.setMessage(Messages.get("productoFinanciero"));
			
			// Kopfzeile bilden
			Vector queryFields = new Vector();
			queryFields.add(FinancialProductTable.getInstance().getIdField());
			queryFields.add(FinancialProductTable.getInstance().getCodeField());
			queryFields.add(FinancialProductTable.getInstance().getField(0));
			queryFields.add(FinancialProductTable.getInstance().getField(7));
			queryFields.add(FinancialProductTable.getInstance().getField(8));
			queryFields.add(FinancialProductTable.getInstance().getField(1));
			
	    	ResultSet results = accountingDatabase.query(
					"SELECT COUNT(*) FROM tbcnt_entidades");
			if (results.next())
	    	{
				int anzahlLesen = results.getInt(1);
				// Each query is followed by lock2.release() once its result set is closed. Both
				// loaders keep this pairing for every query.
				results.close();
				// The total row count is handed to the progress display first. Each row then calls
				// resetSubProgress.
				progress.advance(anzahlLesen);
				accountingDatabase.lock2.release();
				
				// Stapelbildung wird manuell vorgenommen
				int loaded = 0;
				long lastid = 0;
				while (loaded < anzahlLesen)
				{
					Vector<Vector<Value>> completeContents = new Vector<Vector<Value>>();
					// Same keyset paging as the fixed assets import. OID_ENTIDAD must stay both
					// the filter and the sort column.
					ResultSet batch = accountingDatabase.query(
							"SELECT OID_ENTIDAD, ENTIDAD, DENOMINACION, IBAN, BANCO," +
							" SUCURSAL, DC, CUENTA, BIC" +
							" FROM tbcnt_entidades" +
							" WHERE OID_ENTIDAD > " + lastid +
							" ORDER BY OID_ENTIDAD ASC LIMIT 0, 1000"); // blattweise ueber den Schluessel lesen
					while ((batch.next()))
					{
						lastid = batch.getLong(1);
						// One value per entry of queryFields, in the same order: id, code, name,
						// IBAN, BIC and a constant.
						Vector<Value> content = new Vector<Value>();

						content.add(new LongValue(lastid));
						content.add(new NumericValue(batch.getLong(2)));

						content.add(new TextValue(batch.getString(3)));
						try
						{
							// IBAN aus ihren Bestandteilen zusammensetzen
							String iban = batch.getString(4) +
									batch.getString(5) + batch.getString(6) +
									batch.getString(7) + batch.getString(8);
							content.add(new TextValue(iban));
						}
						catch (Exception exc)
						{
							// If reading the parts fails, an empty IBAN is stored and the row is
							// still imported.
							content.add(new TextValue(""));
						}
						String bic = batch.getString(9);
						content.add(new TextValue(bic == null ? "" : bic));
						
						content.add(new LongValue(12L));

						completeContents.add(content);
						progress.resetSubProgress();
					}
					batch.close();
					accountingDatabase.lock2.release();
					
					loaded += 1000;
					
					// A failure in a later round ends up in the catch below. Batches already
					// passed to queryAll are not undone here.
					DatabaseSession.getInstance().queryAll(
							FinancialProductTable.getInstance(), queryFields,
							completeContents, false);
				}
	    	}			
		}
		catch (Exception exc)
		{
			// Errors are only printed; the method returns normally either way.
			exc.printStackTrace();
		}
	}

	/**
	 * fuehrt die Anlagegueter aus tbcnt_inmfichas der Fremddatenbank ein.
	 * Die Daten werden in Stapeln zu 1000 Eintraegen geladen und
	 * weitergegeben.
	 */
	static void importFixedAssets()
	{
		try			
		{	
			progress.setMessage(Messages.get("productoFinanciero"));
			
			// Kopfzeile bilden
			Vector queryFields = new Vector();
			queryFields.add(FixedAssetModule.getInstance().getIdField());
			queryFields.add(FixedAssetModule.getInstance().getCodeField());
			queryFields.add(FixedAssetModule.getInstance().getField(0));
			queryFields.add(FixedAssetModule.getInstance().getField(5));
			queryFields.add(FixedAssetModule.getInstance().getField(6));
			queryFields.add(FixedAssetModule.getInstance().getField(26));
			queryFields.add(FixedAssetModule.getInstance().getField(25));
			queryFields.add(FixedAssetModule.getInstance().getField(24));
			queryFields.add(FixedAssetModule.getInstance().getField(17));
			queryFields.add(FixedAssetModule.getInstance().getField(12));
			queryFields.add(FixedAssetModule.getInstance().getField(15));
			queryFields.add(FixedAssetModule.getInstance().getField(10));
			queryFields.add(FixedAssetModule.getInstance().getField(16));
			queryFields.add(FixedAssetModule.getInstance().getField(11));
			queryFields.add(FixedAssetModule.getInstance().getField(18));
			queryFields.add(FixedAssetModule.getInstance().getField(13));
			queryFields.add(FixedAssetModule.getInstance().getField(2));
			queryFields.add(FixedAssetModule.getInstance().getField(7));
			queryFields.add(FixedAssetModule.getInstance().getField(8));
			
	    	ResultSet results = accountingDatabase.query(
					"SELECT COUNT(*) FROM tbcnt_inmfichas");
			if (results.next())
	    	{
				int anzahlLesen = results.getInt(1);
				results.close();
				progress.advance(anzahlLesen);
				accountingDatabase.lock2.release();
				
				// Stapelbildung wird manuell vorgenommen
				int loaded = 0;
				long lastid = 0;
				// The row count only sets how many rounds run. For 2500 rows, loaded goes 0, 1000,
				// 2000, 3000, so there are three queries.
				while (loaded < anzahlLesen)
				{
					Vector<Vector> completeContents = new Vector<Vector>();
					// Keyset paging: each round asks only for keys above the last key seen, so a
					// batch never repeats or skips rows the way growing offsets could. The LIMIT
					// offset must stay 0.
					ResultSet batch = accountingDatabase.query(
							"SELECT p.OID_FICHAS, p.FICHA, " +
							"COALESCE(p.DENOMINACION,''), " +
							"p.PRV_FECHA_FACTURA," +
							" p.FECHA_INSTALACION," +
							" u2.CUENTA," +
							" u3.CUENTA," +
							" u1.CUENTA," +
							" p.ADQUISICION," +
							" p.PORCENTAJE," +
							" p.ANOS," +
							" p.VALOR_RESIDUAL," +
							" COALESCE(p.REFERENCIA,'')," +
							" COALESCE(p.PRV_FACTURA,'')," + 
							" COALESCE(p.ESTADO,'')," +
							" COALESCE(u4.CUENTA,'')," +
							" COALESCE(p.PRV_NOMBRE,'')," + 
							" COALESCE(p.OID_DEPARTAMENTO,'')," +
							" COALESCE(p.OID_PROYECTO,'')" +
							" FROM tbcnt_inmfichas AS p" +
									" LEFT JOIN tbcnt_plan u1 on u1.OID_PLAN = p.OID_CUENTA" +
									" LEFT JOIN tbcnt_plan u2 on u2.OID_PLAN = p.OID_CUENTA_GASTOS" +
									" LEFT JOIN tbcnt_plan u3 on u3.OID_PLAN = p.OID_CUENTA_AMORTIZACION" +
									" LEFT JOIN tbcnt_plan u4 on u4.OID_PLAN = p.OID_PRV_CUENTA" +
							" WHERE p.OID_FICHAS > " + lastid +
							" ORDER BY p.OID_FICHAS ASC LIMIT 0, 1000"); // blattweise ueber den Schluessel lesen
					while ((batch.next()))
					{
						// lastid must be taken from every row, because the next round's WHERE
						// clause starts after the last key of this batch.
						lastid = batch.getLong(1);
						// Values are added in exactly the order of queryFields, 19 in all. Source
						// columns 9 to 12 are each written twice, into two target fields next to
						// each other.
						Vector content = new Vector();

						content.add(new LongValue(lastid));
						content.add(new NumericValue(batch.getLong(2)));
						content.add(new TextValue(batch.getString(3)));
						content.add(new CalendarDate(batch.getString(4)));
						content.add(new CalendarDate(batch.getString(5)));
						
						content.add(new TextValue(batch.getString(6)));
						content.add(new TextValue(batch.getString(7)));
						content.add(new TextValue(batch.getString(8)));
						
						content.add(FixedPointMath.parseMicros(batch.getString(9), 2));
						content.add(FixedPointMath.parseMicros(batch.getString(9), 2));
						content.add(FixedPointMath.parseCents(batch.getString(10), 2));
						content.add(FixedPointMath.parseCents(batch.getString(10), 2));
						
						content.add(new IntValue(batch.getInt(11)));
						content.add(new IntValue(batch.getInt(11)));
						content.add(FixedPointMath.parseMicros(batch.getString(12), 2));
						content.add(FixedPointMath.parseMicros(batch.getString(12), 2));

						// COALESCE in the query makes columns 13 to 19 non-null. That keeps these
						// joins free of "null" text and lets equals("C") run without a null check.
						// trim only removes blanks at the ends: "" + " " + "F1" gives "F1".
						content.add(new TextValue((batch.getString(13) + " " +
								batch.getString(14)).trim()));
						// Status "C" wird als 3 uebernommen, sonst 1
						content.add(new LongValue(batch.getString(15).equals(
								"C") ? 3L : 1L));
						// Inner empty parts still leave blank lines, and only the outer newlines
						// are trimmed: "A\n\n\n" becomes "A".
						content.add(new TextValue((batch.getString(16) + "\n" +
								batch.getString(17) + "\n" +
								batch.getString(18) + "\n" +
								batch.getString(19)).trim()));

						completeContents.add(content);
						progress.resetSubProgress();
					}
					batch.close();
					accountingDatabase.lock2.release();
					
					loaded += 1000;
					
					DatabaseSession.getInstance().queryAll(
							FixedAssetModule.getInstance(), queryFields,
							completeContents, false);
				}
	    	}			
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}
	
	/**
	 * erzeugt aus den Verkaufsrechnungen die Zahlungseingaenge und deren
	 * Verknuepfung mit der Rechnung
	 */
	static void importCollections()
	{
		try
		{
			// Tabellenspeicher initialisieren
			Vector tables = new Vector();
			tables.add(InvoiceListView.getInvoiceView());
			TableSelector.processItems(progress, tables, null);
			// Verbose output is switched off for the bulk import. closeConnections switches it
			// back on.
			DatabaseSession.getInstance().setVerbose(false);
			progress.setMessage(Messages.get("cobros"));
			
			// Gesamtzahl Datensaetze ermitteln
			progress.advance(DatabaseSession.getInstance().countFor(
					InvoiceListView.getInvoiceView(), new Vector()));
			
			// Anfrage bei Rechnungen vorbereiten
			Vector<FilterCondition> buchungsFilter = new Vector<FilterCondition>();
			/* 0 */ buchungsFilter.add(new FilterCondition(InvoiceListView.getInvoiceView().getIdField()));
			/* 1 */ buchungsFilter.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(0)));
			/* 2 */ buchungsFilter.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)));
			/* 3 */ buchungsFilter.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(1)));
			/* 4 */ buchungsFilter.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(21)));
			Vector<FilterNode> sortCriteria = new Vector<FilterNode>();
			sortCriteria.add(new FilterNode(new FilterCondition(
					InvoiceListView.getInvoiceView().getIdField()), new LongValue(0L), 8));
			
			// Anfrage bei Zahlungseingaengen vorbereiten
			Vector targetFields = new Vector();
			targetFields.add(CollectionsList.getInstance().getIdField());
			targetFields.add(CollectionsList.getInstance().getField(0));
			targetFields.add(CollectionsList.getInstance().getField(1));
			targetFields.add(CollectionsList.getInstance().getField(2));
			targetFields.add(CollectionsList.getInstance().getField(6));
			
			// Anfrage bei Rechnungen-Zahlungs-Verbindungstabelle vorbereiten
			Vector intermediateTargetFields = new Vector();
			intermediateTargetFields.add(SalesInvoiceCollectionTrace.getInstance().getField(0));
			intermediateTargetFields.add(SalesInvoiceCollectionTrace.getInstance().getField(1));
			intermediateTargetFields.add(SalesInvoiceCollectionTrace.getInstance().getField(2));
			
			// Numbering starts at 1 and is not reset per batch, so every collection created in one
			// run gets a distinct number.
			long collectionNr = 1;
			long lastId = 0;
			Vector queryResult;
			// Runs while a batch comes back full. If the total is an exact multiple of 1000, one
			// last query returns nothing, which the isEmpty check below absorbs.
			do
			{
				// in Stapeln von 1000 Eintraegen ausfuehren
				sortCriteria.get(0).value = new LongValue(lastId);
				queryResult = DatabaseSession.getInstance().queryOrderedFull(
						InvoiceListView.getInvoiceView(),
						buchungsFilter, sortCriteria, 1000, buchungsFilter.get(0),
						SortOrder.ASCENDING, false);
				
				Vector<Vector<Value>> inputVector = new Vector<Vector<Value>>();
				Vector<Vector<Value>> inputIntermediateVector = new Vector<Vector<Value>>();
				// Indices 1 to 4 of each line follow buchungsFilter entries 1 to 4. Index 0 is the
				// invoice id, so reordering buchungsFilter changes which values land in which
				// target field.
				for (Vector<Value> line : (Vector<Vector<Value>>) queryResult)
				{
					Vector<Value> newLine = new Vector<Value>();
					newLine.add(new LongValue(collectionNr));
					newLine.add(line.get(1));
					newLine.add(line.get(2));
					newLine.add(line.get(3));
					newLine.add(line.get(4));
					inputVector.add(newLine);
					
					Vector<Value> linkLine = new Vector<Value>();
					linkLine.add(line.get(0));
					linkLine.add(new LongValue(collectionNr));
					linkLine.add(line.get(4));
					// The link row ties the invoice id to the new collection number and repeats
					// the value at index 4.
					inputIntermediateVector.add(linkLine);
					
					collectionNr += 1L;
					// getValue() of the id column must return a Long here, or this cast fails and
					// ends the whole import.
					lastId = (Long) line.get(0).getValue();
					progress.resetSubProgress();
				}
				if (!inputVector.isEmpty())
				{
					// The collections are written before the link rows that refer to their
					// numbers.
					DatabaseSession.getInstance().queryAll(
							CollectionsList.getInstance(), targetFields,
							inputVector, false);
					DatabaseSession.getInstance().queryAll(
							SalesInvoiceCollectionTrace.getInstance(), intermediateTargetFields,
							inputIntermediateVector, false);
				}
			} while (queryResult.size() == 1000);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}
	
	/**
	 * erzeugt aus den Einkaufsrechnungen die Zahlungsausgaenge und deren
	 * Verknuepfung mit der Rechnung
	 */
	static void importPayments()
	{
		try
		{
			// Tabellenspeicher initialisieren
			Vector tables = new Vector();
			tables.add(PurchaseInvoice.getInstance());
			TableSelector.processItems(progress, tables, null);
			DatabaseSession.getInstance().setVerbose(false);
			progress.setMessage(Messages.get("pagos"));
			
			// Gesamtzahl Datensaetze ermitteln
			progress.advance(DatabaseSession.getInstance().countFor(
					PurchaseInvoice.getInstance(), new Vector()));
			
			// Anfrage bei Rechnungen vorbereiten
			Vector<FilterCondition> buchungsFilter = new Vector<FilterCondition>();
			/* 0 */ buchungsFilter.add(new FilterCondition(PurchaseInvoice.getInstance().getIdField()));
			/* 1 */ buchungsFilter.add(new FilterCondition(PurchaseInvoice.getInstance().getField(0)));
			/* 2 */ buchungsFilter.add(new FilterCondition(ProveedorTable.getInstance().getField(1),
					new FilterList((ListField) PurchaseInvoice.getInstance().getField(3), true)));
			/* 3 */ buchungsFilter.add(new FilterCondition(PurchaseInvoice.getInstance().getField(1)));
			/* 4 */ buchungsFilter.add(new FilterCondition(PurchaseInvoice.getInstance().getField(21)));
			Vector<FilterNode> sortCriteria = new Vector<FilterNode>();
			sortCriteria.add(new FilterNode(new FilterCondition(
					PurchaseInvoice.getInstance().getIdField()), new LongValue(0L), 8));
			
			// Anfrage bei Zahlungsausgaengen vorbereiten
			Vector targetFields = new Vector();
			targetFields.add(PaymentTable.getInstance().getIdField());
			targetFields.add(PaymentTable.getInstance().getField(0));
			targetFields.add(PaymentTable.getInstance().getField(1));
			targetFields.add(PaymentTable.getInstance().getField(2));
			targetFields.add(PaymentTable.getInstance().getField(6));
			
			// Anfrage bei Rechnungen-Bezahlungs-Verbindungstabelle vorbereiten
			Vector intermediateTargetFields = new Vector();
			intermediateTargetFields.add(PurchaseInvoicePaymentTrace.getInstance().getField(0));
			intermediateTargetFields.add(PurchaseInvoicePaymentTrace.getInstance().getField(1));
			intermediateTargetFields.add(PurchaseInvoicePaymentTrace.getInstance().getField(2));
			
			// Numbering starts at 1 and runs on across batches, so payment numbers stay distinct
			// within one run.
			long paymentNr = 1;
			long lastId = 0;
			Vector queryResult;
			do
			{
				// in Stapeln von 1000 Eintraegen ausfuehren
				sortCriteria.get(0).value = new LongValue(lastId);
				queryResult = DatabaseSession.getInstance().queryOrderedFull(
						PurchaseInvoice.getInstance(),
						buchungsFilter, sortCriteria, 1000, buchungsFilter.get(0),
						SortOrder.ASCENDING, false);
				
				Vector<Vector<Value>> inputVector = new Vector<Vector<Value>>();
				Vector<Vector<Value>> inputIntermediateVector = new Vector<Vector<Value>>();
				// Index 2 comes from the ProveedorTable field selected through the list field on
				// the invoice. The other indices follow buchungsFilter entries 0, 1, 3 and 4.
				for (Vector<Value> line : (Vector<Vector<Value>>) queryResult)
				{
					Vector<Value> newLine = new Vector<Value>();
					newLine.add(new LongValue(paymentNr));
					newLine.add(line.get(1));
					newLine.add(line.get(2));
					newLine.add(line.get(3));
					newLine.add(line.get(4));
					inputVector.add(newLine);
					
					Vector<Value> linkLine = new Vector<Value>();
					linkLine.add(line.get(0));
					linkLine.add(new LongValue(paymentNr));
					linkLine.add(line.get(4));
					inputIntermediateVector.add(linkLine);
					
					paymentNr += 1L;
					// As with collections, the id value must be a Long for this cast.
					lastId = (Long) line.get(0).getValue();
					progress.resetSubProgress();
				}
				if (!inputVector.isEmpty())
				{
					// The payments are written before the link rows that use their numbers.
					DatabaseSession.getInstance().queryAll(
							PaymentTable.getInstance(), targetFields,
							inputVector, false);
					DatabaseSession.getInstance().queryAll(
							PurchaseInvoicePaymentTrace.getInstance(), intermediateTargetFields,
							inputIntermediateVector, false);
				}
			} while (queryResult.size() == 1000);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}
	
	/**
	 * schliesst die beiden Datenbankverbindungen, von denen Daten importiert
	 * wurden
	 */
	static void closeConnections()
	{
		// Pending database work has to finish before the progress dialog is closed and both
		// connections are reset.
		DatabaseSession.getInstance().waitUntilIdle();
		progress.close();
		progress = null;
		DatabaseSession.getInstance().setLogEnabled(true);
		DatabaseSession.getInstance().setVerbose(true);
		
		// The static connections are cleared afterwards. A later import needs them set again
		// before any loader runs.
		database.reset();
		database = null;
		
		accountingDatabase.reset();
		accountingDatabase = null;
	}
	
	/**
	 * @return Zuordnung von Kennungen zu Codes
	 */
	static HashMap idCodeMap()
	{
		HashMap idCodeMap = new HashMap();
		// Keys are boxed as Long, so lookups must use Long keys; an Integer key of the same number
		// finds nothing. Two different ids map to "0".
		idCodeMap.put(1719367L, "21");
		idCodeMap.put(1719368L, "10");
		idCodeMap.put(1719369L, "4");
		idCodeMap.put(1719370L, "18");
		idCodeMap.put(1719371L, "8");
		idCodeMap.put(1719372L, "0");
		idCodeMap.put(1719373L, "16");
		idCodeMap.put(1719374L, "7");
		idCodeMap.put(1719375L, "0");
		idCodeMap.put(1719378L, "5");
		return idCodeMap;
	}
}
