/*
 * Copies records from a MySQL source database into the local DatabaseSession, with all state held
 * in static fields shared by the methods. importDocuments pages through one document-header table
 * and maps client and agent ids through parallel source/target vectors. As it goes, it records
 * links to the previous and next document stage in the shared link sets and collects ids of
 * documents whose lines should get zero VAT. importDocumentLines must run after the matching
 * header import, because it reads those VAT-free id sets. importLinks then writes the collected
 * pairs and flags the linked documents. importFrom copies stored file blobs on a background
 * thread.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.UnionDocumentos;
import com.taltetec.G4100.dialog.ProgressDialog;

import java.awt.Point;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * The private import methods rely on progress and database being set beforehand, and they write
 * through DatabaseSession queues rather than directly.
 */
public class DocumentImporter2 {

	static ProgressDialog progress;

	static MysqlDatabase database;
	
	static Vector importedRows;
	
	/**
	 * Parallel lists: the source id at index i maps to the target id at the same index, so both
	 * must stay aligned and equally long.
	 */
	static Vector targetAgentIds;
	static Vector sourceAgentIds;
	
	/**
	 * Parallel like the agent lists; lookups autobox to Long, so the vectors must hold Long
	 * elements.
	 */
	static Vector targetClientIds;
	static Vector sourceClientIds;
	
	/**
	 * Documents whose series id is not in this list are skipped, though they still advance the
	 * paging offset.
	 */
	static Vector allowedSeries;
	
	static Vector sourceRows;

	/**
	 * Each set holds Point(from document id, to document id) pairs between consecutive stages; the
	 * Note sets serve the purchase-side tables.
	 */
	static HashSet orderLinks, deliveryLinks, invoiceLinks;
	static HashSet orderNoteLinks, deliveryNoteLinks, invoiceNoteLinks;
	
	static Vector pendingRows = new Vector();
	
	static Vector extraRows;
	
	/**
	 * Decimal counts passed to FixedPointMath when scaled source values are converted.
	 */
	static int unitDecimals = 3;
	static int priceDecimals = 2;
	static int quantityDecimals = 0;
	static int percentDecimals = 0;
	
	// series and clients whose documents without VAT get their lines imported with zero VAT
	static HashSet vatFreeSeriesIds;
	static HashSet vatFreeClientIds;
	
	// ids of the documents whose lines get zero VAT
	static HashSet vatFreeBudgetIds;
	static HashSet vatFreeOrderIds;
	static HashSet vatFreeDeliveryNoteIds;
	static HashSet vatFreeInvoiceIds;

	/**
	 * Turns the two aligned id lists into rows of (source id, target id) and queues them under the
	 * first two columns of unionDocs. targetIds must be at least as long as sourceIds.
	 */
	private static void saveLinePairs(UnionDocumentos unionDocs, Vector sourceIds, Vector targetIds) {
		Vector header = new Vector();
		header.addElement(unionDocs.getItem(0));
		header.addElement(unionDocs.getItem(1));
		Vector lines = new Vector();
		for (int i = 0; i < sourceIds.size(); i++) {
			lines.add(new Vector());
			((Vector)lines.lastElement()).add(new LongValue(((Long)sourceIds.elementAt(i)).longValue()));
			((Vector)lines.lastElement()).add(new LongValue(((Long)targetIds.elementAt(i)).longValue()));
		}
		DatabaseSession.getInstance().enqueueRecords(unionDocs, header, lines);
	}
	
	/**
	 * linkType selects the stage, from 0 (budget) to 3 (invoice). It indexes the result columns 18
	 * to 21 (presupuesto, pedido, albaran, factura), so column 18+linkType-1 is the previous stage
	 * and 18+linkType+1 the next. For an order (1), that is column 18 and column 20. Purchase
	 * tables get no VAT-free set, so vatFreeDocIds stays null for them.
	 */
	private static void importDocuments(BaseTable table, String tablename) {
		
		int linkType = -1;
		HashSet previousLinks = null;
		HashSet nextLinks = null;
		HashSet vatFreeDocIds = null;
		
		if (table instanceof BudgetDocument) {
			linkType = 0;
			previousLinks = null;
			nextLinks = orderLinks;
			vatFreeDocIds = vatFreeBudgetIds;
		} else if (table instanceof PurchaseBudgetDocument) {
			linkType = 0;
			previousLinks = null;
			nextLinks = orderNoteLinks;
		} else if (table instanceof OrderDocument) {
			linkType = 1;
			previousLinks = orderLinks;
			nextLinks = deliveryLinks;
			vatFreeDocIds = vatFreeOrderIds;
		} else if (table instanceof PurchaseOrderDocument) {
			linkType = 1;
			previousLinks = orderNoteLinks;
			nextLinks = deliveryNoteLinks;
		} else if (table instanceof AlbaranView) {
			linkType = 2;
			previousLinks = deliveryLinks;
			nextLinks = invoiceLinks;
			vatFreeDocIds = vatFreeDeliveryNoteIds;
		} else if (table instanceof DeliveryNotes) {
			linkType = 2;
			previousLinks = deliveryNoteLinks;
			nextLinks = invoiceNoteLinks;
		} else if (table instanceof InvoiceListView) {
			linkType = 3;
			previousLinks = invoiceLinks;
			nextLinks = null;
			vatFreeDocIds = vatFreeInvoiceIds;
		} else {
			linkType = 3;
			previousLinks = invoiceNoteLinks;
			nextLinks = null;
		}
				
		progress.setMessage(table.getTableName());
		
		// The count only bounds the page loop: pageIndex grows by 100 per page while offset
		// carries the last id read. For example, 250 rows give pages at 0, 100 and 200, so three
		// queries.
		ResultSet result = database.query("SELECT COUNT(*) FROM " + tablename + " WHERE id > 0");
		try {
			if (result.next()) {

				// Column order must match the order of the 18 values appended to each docRow
				// below.
				Vector columns = new Vector();
				columns.add(table.getHelper());
				columns.add(table.getAuxiliaryField());
				columns.add(table.getItem(0));
				columns.add(table.getItem(2));
				columns.add(table.getItem(3));
				columns.add(table.getItem(4));
				columns.add(table.getItem(1));
				columns.add(table.getItem(6));
				columns.add(table.getItem(7));
				columns.add(table.getItem(8));
				columns.add(table.getItem(9));
				columns.add(table.getItem(11));
				columns.add(table.getItem(10));
				columns.add(table.getItem(12));
				columns.add(table.getItem(13));
				columns.add(table.getItem(5));
				columns.add(table.getItem(16));
				columns.add(table.getItem(27));
				
				int rowCount = result.getInt(1);
				database.lock2.release();
				progress.advance(rowCount);

				int pagesize = 100;
				long offset = 0;
				int pageIndex = 0;
				while (pageIndex < rowCount) {
					
					Vector docData = new Vector();
					result = database.query("SELECT p.id, p.cod, p.serie, p.tipo, p.cliente, "
						+ "p.agente, p.felaboracion, p.fpago, p.almacen, p.tarifa, "
						+ "p.ref_externa, p.obsgen, p.obsint, p.obsmon, p.descp, "
						+ "p.tecnico, p.situacion, p.presupuesto, p.pedido, p.albaran, "
						+ "p.factura, p.porretencion, p.iva "
						+ "FROM " + tablename + " AS p WHERE p.id > " + offset + " "
						+ "ORDER BY p.id ASC LIMIT "+pagesize);
					
					while (result.next()) {
						
						long docId = result.getLong(1);
						long docNumber = result.getLong(2);
						long seriesId = result.getLong(3);
												
						// allowedSeries.contains receives an autoboxed Long, so the series list
						// must hold Long values.
						if (allowedSeries.contains(seriesId)) {
							Vector docRow = new Vector();
							docRow.add(new LongValue(docId));						// id
							docRow.add(new NumericValue(docNumber));				// document number
							docRow.add(new LongValue(seriesId));					// series id
							// Source types are zero-based; the target numbering starts at 1.
							docRow.add(new LongValue(result.getInt(4) + 1));		// document type
							// Commercial documents keep the raw client id; other tables map it
							// through the client lists and fall back to 0 when it is not found.
							if (table instanceof DocumentoComercial) {
								docRow.add(new LongValue(result.getLong(5)));		// client id
							} else {
								int clientIndex = sourceClientIds.indexOf(Long.valueOf(result.getLong(5)));
								if (clientIndex > -1) {
									docRow.add(new LongValue(((Long)targetClientIds.elementAt(clientIndex)).longValue()));
																						// imported client id
								} else {
									docRow.add(new LongValue(0L));						// no client
								}
							}
							if (sourceAgentIds.contains(result.getLong(6))) {
								docRow.add(new LongValue(((Long)targetAgentIds.elementAt(sourceAgentIds.indexOf(Long.valueOf(result.getLong(6))))).longValue()));
																						// imported agent id
							} else {
								docRow.add(new LongValue(0L));						// no agent
							}
							// The zero date gets CalendarDate(true); a null or unparseable value
							// throws and gets CalendarDate(false) instead.
							try {
								if (result.getString(7).equals("0000-00-00")) {
									docRow.add(new CalendarDate(true));
								} else {
									docRow.add(new CalendarDate(result.getString(7)));
								}
							} catch (Exception e) {
								docRow.add(new CalendarDate(false));					// date of creation
							}
							docRow.add(new LongValue(result.getLong(8)));			// payment method id
							docRow.add(new LongValue(result.getLong(9)));			// warehouse id
							docRow.add(new LongValue(result.getLong(10)));			// tariff id
							docRow.add(new TextValue(result.getString(11)));		// external reference
							docRow.add(new TextValue(result.getString(12)));		// observations 1
							docRow.add(new TextValue(result.getString(13)));		// observations 2
							docRow.add(new TextValue(result.getString(14)));		// observations 3
							// The percentage is rounded to whole cents before conversion; 12.5
							// becomes 1250 and then fromCents(1250, 2).
							docRow.add(FixedPointMath.fromCents(Math.round(result.getDouble(15)*100), 2));
																						// discount (%)
							if (sourceAgentIds.contains(result.getLong(16))) {
								docRow.add(new LongValue(((Long)targetAgentIds.elementAt(sourceAgentIds.indexOf(Long.valueOf(result.getLong(16))))).longValue()));
																						// technician id
							} else {
								docRow.add(new LongValue(0L));						// no assigned technician id
							}
							// Status 0 becomes 1, and 1 to 3 stay unchanged. Status 4 becomes 5
							// only for AlbaranView, and anything above 4 rises by one, so 6
							// becomes 7.
							int docStatus = result.getInt(17);
							// shift the status codes to the target numbering
							if (docStatus == 0) {
								docStatus++;
							} else if (docStatus == 4) {
								if (table instanceof AlbaranView) {
									docStatus++;
								}
							} else if (docStatus > 4) {
								docStatus++;
							}
							docRow.add(new LongValue(docStatus));
							docRow.add(FixedPointMath.fromCents(Math.round(result.getDouble(22)*100), percentDecimals));
																						// withholding (%)
							
							// register links
							if (previousLinks != null && result.getInt(18 + linkType - 1) > 0) {
								previousLinks.add(new Point(result.getInt(18 + linkType - 1), (int)docId));
							}
							if (nextLinks != null && result.getInt(18 + linkType + 1 ) > 0) {
								nextLinks.add(new Point((int)docId, result.getInt(18 + linkType + 1)));
							}
							
							// A document is VAT-free when its iva column is 0 and either its
							// series or its unmapped source client is in the VAT-free sets.
							if (vatFreeDocIds != null && result.getDouble(23) == 0
									&& (vatFreeSeriesIds.contains(seriesId)
									|| vatFreeClientIds.contains(result.getLong(5)))) {
								vatFreeDocIds.add(docId);
							}
														
							docData.add(docRow);
						}
						// Advancing on every row, even skipped ones, keeps the next page strictly
						// after the last id seen.
						offset = docId;
						progress.resetSubProgress();
						
						// On cancel, the rows gathered for this page are not queued.
						if (progress.isCancelled()) {
							finishImport(); return;
						}
					}
					database.lock2.release();
						
					if (docData.size() > 0) {
						DatabaseSession.getInstance().enqueueRecords(table, columns, docData);
					}
					pageIndex += pagesize;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * vatFreeDocIds should be the set filled by the header import of the same document kind, or
	 * null to keep each line's own VAT.
	 */
	private static void importDocumentLines(Section section, String tablename, HashSet vatFreeDocIds) {
		
		progress.setMessage(section.getTableName());
		
		ResultSet result = database.query("SELECT COUNT(*) FROM " + tablename + " WHERE id > 0");
		try {
			if (result.next()) {

				// Eleven columns, in the same order as the values appended to each lineRow.
				Vector columns = new Vector();
				columns.add(section.getHelper());
				columns.add(section.getItem(0));
				columns.add(section.getItem(1));
				columns.add(section.getItem(2));
				columns.add(section.getItem(3));
				columns.add(section.getItem(4));
				columns.add(section.getItem(6));
				columns.add(section.getItem(9));
				columns.add(section.getItem(10));
				columns.add(section.getItem(13));
				columns.add(section.getItem(8));
				
				int count = result.getInt(1);
				database.lock2.release();
				progress.advance(count);

				int pagesize = 100;
				long offset = 0;
				int pageIndex = 0;
				while (pageIndex < count) {
					
					Vector lineData = new Vector();
					result = database.query("SELECT id, id_doc, articulo, cantidad, precio, "
						+ "descuento, iva, lote, obs, unidades, "
						+ "extra1 "
						+ "FROM " + tablename + " WHERE id > "+offset+" ORDER BY id ASC LIMIT "+pagesize);

					while (result.next()) {

						long sourceLineId = result.getLong(1);
						long documentId = result.getLong(2);

						Vector lineRow = new Vector();
						lineRow.add(new LongValue(sourceLineId));					// id
						lineRow.add(new LongValue(documentId));						// document id
						if (result.getLong(3) > 0) {								// article id
							lineRow.add(new LongValue(result.getLong(3)));
						} else {
							lineRow.add(new LongValue(0L));
						}
						// Values are scaled to millionths before conversion; a quantity of 2.5
						// becomes 2500000 and then fromMicros(2500000, quantityDecimals).
						lineRow.add(FixedPointMath.fromMicros(Math.round(result.getDouble(4)*1000000), quantityDecimals));
																				// quantity
						lineRow.add(FixedPointMath.fromMicros(Math.round(result.getDouble(5)*1000000), priceDecimals));
																				// price per unit
						lineRow.add(FixedPointMath.fromCents(Math.round(result.getDouble(6)*100), 2));
																				// discount
						if (vatFreeDocIds != null && vatFreeDocIds.contains(documentId)) {
							lineRow.add(new CurrencyValue(0L, 0));
						} else {
							lineRow.add(FixedPointMath.fromCents(Math.round(result.getDouble(7)*100), percentDecimals));
						}															// VAT (%)
						lineRow.add(new LongValue(result.getLong(8)));				// lot id
						lineRow.add(new TextValue(result.getString(9)));			// observations
						lineRow.add(FixedPointMath.fromMicros(Math.round(result.getDouble(10)*1000000), unitDecimals));
																				// units
						lineRow.add(new LongValue(result.getLong(11)));				// extra 1
						
						lineData.add(lineRow);
						// Keyset paging: the next query resumes after the last line id read.
						offset = sourceLineId;
						progress.resetSubProgress();
						
						if (progress.isCancelled()) {
							finishImport(); return;
						}						
					}
					database.lock2.release();

					if (lineData.size() > 0) {
					}
					// Queued on every page, including when lineData is empty.
					DatabaseSession.getInstance().enqueueRecords(section, columns, lineData);

					pageIndex += pagesize;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each Point(x, y) becomes a row (x, y) in target's first two columns. Pairs with a
	 * non-positive id are dropped. The distinct x ids are collected to flag their documents in
	 * table.
	 */
	private static void importLinks(HashSet moreLinks, Section table, Section target) {
		
		Vector columns = new Vector();
		columns.add(target.getItem(0));
		columns.add(target.getItem(1));
		
		Vector lineData = new Vector();
		Vector ids = new Vector();
		Iterator it = moreLinks.iterator();
		while (it.hasNext()) {
			Point link = (Point)it.next();
			
			long id = link.x;
			long docId = link.y;
			
			if (id > 0 && docId > 0) {
				if (!ids.contains(new LongValue(id))) {
					ids.add(new LongValue(id));
				}
				Vector row = new Vector();
				row.add(new LongValue(id));
				row.add(new LongValue(docId));
				lineData.add(row);
			}
			progress.resetSubProgress();
			
			// Cancelling returns before anything from this set is queued.
			if (progress.isCancelled()) {
				finishImport();
				return;
			}
		}
		
		if (lineData.size() > 0) {
			DatabaseSession.getInstance().enqueueRecords(target, columns, lineData);
		}
		
		// mark the linked source documents
		if (ids.size() > 0 && table != null) {
			Vector ecolumns = new Vector();
			if (table instanceof DocumentLines) {
				ecolumns.add(table.getItem(20));
			} else {
				ecolumns.add(table.getItem(15));
			}
			
			Vector editData = new Vector();
			editData.add(new BooleanValue(true));
			
			Vector more = new Vector();
			more.add(new FilterNode(new FilterCondition(table.getItem(0)), ids));
			DatabaseSession.getInstance().replaceRecords(table, more, ecolumns, editData);
		}
	}
	
	/**
	 * Waits for all queued writes to complete before closing the dialog and restoring the
	 * session's logging and verbose flags.
	 */
	private static void finishImport() {
		DatabaseSession.getInstance().waitUntilIdle();
		progress.close();
		DatabaseSession.getInstance().setLogEnabled(true);
		DatabaseSession.getInstance().setVerbose(true);
		
		database.reset();
	}
	
	/**
	 * Returns false only when the probe query yields no result. Otherwise it returns true at once
	 * while the copy continues on a background thread.
	 */
	public static boolean importFrom(String url) {
		
		database = new MysqlDatabase(url, true, true, true);
		if (database.query("SELECT 1") == null) {
			return false;
		}
		database.lock2.release();
				
		ProgressDialog dialog = new ProgressDialog(Messages.format("importar1", new String[] {Messages.get("documentos")}), false, false);
		dialog.showDialog();
		
		new Thread(() -> {

			try {
				
				// Only rows with iddocumento 0 and a stored blob are collected, and their ids are
				// read before any uploads start.
				ResultSet result = database.query("SELECT id FROM documentos WHERE iddocumento = 0 AND datos IS NOT NULL;");
				Vector ids = new Vector();
				while (result.next()) {
					ids.add(new LongValue(result.getLong(1)));
				}
				result.close();
				database.lock2.release();

				FileStorage storage = new FileStorage();
				
				// item 11 receives the original file name (fichero) and item 10 the generated
				// storage name, matching the order of values below.
				Vector columns = new Vector();
				columns.add(DocumentEntity.getInstance().getItem(11));
				columns.add(DocumentEntity.getInstance().getItem(10));
				// Logging stays off for the whole copy and is turned back on after the thread's
				// loop.
				DatabaseSession.getInstance().setLogEnabled(false);

				dialog.setProgress(ids.size());
				Iterator it = ids.iterator();
				while (it.hasNext()) {
					LongValue id = (LongValue)it.next();
					result = database.query("SELECT fichero, datos FROM documentos WHERE id = " + id.getValue());
					// Failures are caught per row, so one bad blob does not stop the remaining
					// ids.
					try {
						if (result != null && result.next()) {
							// The generated name from TextUtils.uniqueId(3) is both the upload key
							// and the value written back to the record.
							String filename = TextUtils.uniqueId(3);
							storage.uploadStream(result.getBinaryStream(2), filename);
							Vector values = new Vector();
							values.add(new TextValue(result.getString(1)));
							values.add(new TextValue(filename));
							DatabaseSession.getInstance().updateLinks(DocumentEntity.getInstance(), id, columns, values);
							result.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					database.lock2.release();
					dialog.reset();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			database.reset();
			DatabaseSession.getInstance().setLogEnabled(true);
			dialog.close();
		}).start();
		
		return true;
	}
}
