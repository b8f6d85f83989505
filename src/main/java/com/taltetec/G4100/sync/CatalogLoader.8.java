package com.taltetec.G4100.sync;

import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.access.MysqlDatabase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.model.tables.DeliveryNoteInvoiceTraceability;
import com.taltetec.G4100.model.tables.DeliveryNotes;
import com.taltetec.G4100.model.tables.ManufacturingTable;
import com.taltetec.G4100.model.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.model.tables.PurchaseInvoice;
import com.taltetec.G4100.model.tables.PurchaseInvoiceLineTable;
import com.taltetec.G4100.model.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.model.values.BooleanValue;
import com.taltetec.G4100.model.values.CalendarDate;
import com.taltetec.G4100.model.values.CurrencyValue;
import com.taltetec.G4100.model.values.LongValue;
import com.taltetec.G4100.model.values.NumericValue;
import com.taltetec.G4100.model.values.TextValue;
import com.taltetec.G4100.model.values.Value;
import com.taltetec.G4100.ui.dialog.ProgressDialog;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Loads purchase orders, receipts, purchase invoices and manufacturing orders from the MySQL
 * tables into DatabaseSession, 1000 rows per page. progress and database must be set before any
 * method runs, or the first call throws and is caught as a failure.
 */
public class CatalogLoader {

	static ProgressDialog progress;
	
	static MysqlDatabase database;

	/**
	 * freeOrders must hold Long keys, because contains() is given an autoboxed long and a Long
	 * never equals an Integer. Lines of orders in the set get zero VAT. lotMap is keyed
	 * "<article>-<lot>", for example "57-A12". A failure is printed and swallowed, so pages
	 * already handed to queryAll stay loaded and the caller is not told.
	 */
	static void loadPurchaseOrderLines(HashMap lotMap, HashSet freeOrders) 
	{
		try {
			progress.setMessage(Messages.format("lineasDe1", new String[] {Messages.get("pedidosAProveedor")}));
			Vector header = new Vector();
			header.add(PurchaseOrderLineTable.getInstance().getColumn(0));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(1));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(2));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(3));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(6));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(10));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(4));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(15));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(9));
			Vector rows = null;
			long oid = 0;
			long prevOid;
			int count;
			int limit;
			ResultSet result;
			// The total is read once and only sets the number of pages, ceil(count/1000). For
			// example, 2500 rows give pages at limit 0, 1000 and 2000, whatever each page actually
			// returns.
			result = database.query("SELECT COUNT(*) FROM tbfct_pedprv_lineas");
			if (result.next()) {
				count = result.getInt(1);
				result.close();
				progress.advance(count);
				// Every query here is followed by lock2.release() once its result is closed. Keep
				// that pairing when adding queries.
				database.lock2.release();
				limit = 0;
				HashMap vectors = null;
				// pages of 1000 rows, keyed on the last OID read
				while (limit < count) {
					rows = new Vector();
					vectors = new HashMap();
					result = database.query("SELECT P.OID_PEDLINEA, P.OID_PEDIDO, P.OID_ARTICULO, P.CANTIDAD, P.PRECIO, " 
								+ "P.IVA, P.DESCRIPCION, A.DESCRIPCION, P.DESCRIPCION_AMPLIADA, P.DESCRIPCION2, P.DTO, P.LOTE "
								+ "FROM tbfct_pedprv_lineas AS P "
								+ "LEFT JOIN tbfct_articulos AS A ON P.OID_ARTICULO = A.OID_ARTICULO "
								+ "WHERE P.OID_PEDLINEA > " + oid + " ORDER BY P.OID_PEDLINEA ASC LIMIT 0, 1000");
					// prevOid and oid together bound this page, because OIDs arrive in ascending
					// order. The lot query below reads only the range (prevOid, oid]. If the page
					// is empty, the two are equal and that range is empty.
					prevOid = oid;
					while (result.next()) {
						oid = result.getLong(1);
						Vector vector = new Vector();
						// Elements must be added in the same order as the header columns, because
						// queryAll pairs them by position.
						vector.add(new LongValue(result.getLong(2)));
						vector.add(new LongValue(result.getLong(3)));
						// Quantity and price are parsed with scale 6. VAT and discount are parsed
						// with scale 2.
						vector.add(FixedPointMath.parseMicros(result.getString(4), 6));
						vector.add(FixedPointMath.parseMicros(result.getString(5), 6));
						if (freeOrders.contains(result.getLong(2))) {
							vector.add(new CurrencyValue(0L, 0));
						}
						else {
							vector.add(FixedPointMath.parseCents(result.getString(6), 2));
						}
						String desc1 = result.getString(7);
						String desc2 = result.getString(8);
						String desc3 = result.getString(9);
						String desc4 = result.getString(10);
						if (desc1 == null) {
							desc1 = "";
						}
						if (desc2 == null) {
							desc2 = "";
						}
						// Removes the article's description from the line's own text. For example,
						// "Screw M6 box" with article "Screw M6" becomes "box" after the trim. A
						// null article description leaves the text unchanged.
						String description = desc1.replace(desc2, "");
						if (desc3 != null) {
							description = description + "\n" + desc3;
						}
						if (desc4 != null) {
							description = description + "\n" + desc4;
						}
						vector.add(new TextValue(description.trim()));
						vector.add(FixedPointMath.parseCents(result.getString(11), 2));
						vector.add(new BooleanValue(true));
						String lote = result.getString(12);
						if (lote != null) {
							// The lot must stay the last element, because the lot pass below
							// overwrites it through size() - 1. An unknown lot becomes
							// LongValue(0).
							vector.add((Value) lotMap.getOrDefault(result.getString(3) + "-" + lote, new LongValue(0L)));
						}
						else {
							vector.add(new LongValue(0L));
						}
						rows.add(vector);
						vectors.put(oid, vector);
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					// Rows in the lot table override the lot taken from the line itself. If a line
					// has several known lots, the last one read wins. Unknown or empty lots keep
					// the earlier value.
					result = database.query("SELECT OID_PEDLINEA, LOTE FROM tbfct_pedprv_lineas_lotes "
							+ "WHERE OID_PEDLINEA > " + prevOid + " AND OID_PEDLINEA <= " + oid);
					while (result.next()) {
						Vector vector = (Vector) vectors.get(result.getLong(1));
						if (vector != null) {
							String lote = result.getString(2);
							if (lote != null) {
								// Builds the same "<article>-<lot>" key as above, using the
								// article stored at index 1 of the row.
								LongValue numlot = (LongValue) lotMap.get(((Value) vector.get(1)).getValue() + "-" + lote);
								if (numlot != null && !numlot.isEmpty2()) {
									vector.setElementAt(numlot, vector.size() - 1);
								}
							}
						}
					}
					result.close();
					database.lock2.release();
					limit += 1000;
					// limit must grow by the same 1000 as the LIMIT clause, or pages are skipped
					// or repeated in the count.
					DatabaseSession.getInstance().queryAll(PurchaseOrderLineTable.getInstance(), header, rows, false);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This method fills freeDeliveryNotes, so it must run before loadReceiptLines, which reads
	 * that set. Each stored key is a Long OID.
	 */
	static void loadDeliveryNotes2(HashMap agentMap, HashSet freeDeliveryNotes) 
	{
		try {
			progress.setMessage(Messages.get("entradas"));
			Vector deliveryNotesHeader = new Vector();
			deliveryNotesHeader.add(DeliveryNotes.getInstance().getPrimaryKey());
			deliveryNotesHeader.add(DeliveryNotes.getInstance().getHeader());
			deliveryNotesHeader.add(DeliveryNotes.getInstance().getColumn(0));
			deliveryNotesHeader.add(DeliveryNotes.getInstance().getColumn(1));
			deliveryNotesHeader.add(DeliveryNotes.getInstance().getColumn(3));
			deliveryNotesHeader.add(DeliveryNotes.getInstance().getColumn(7));
			deliveryNotesHeader.add(DeliveryNotes.getInstance().getColumn(6));
			Vector purchaseTraceabilityHeader = new Vector();
			purchaseTraceabilityHeader.add(DeliveryNoteInvoiceTraceability.getInstance().getColumn(0));
			purchaseTraceabilityHeader.add(DeliveryNoteInvoiceTraceability.getInstance().getColumn(1));
			long oid = 0;
			int count;
			int limit;
			ResultSet result;
			result = database.query("SELECT COUNT(*) FROM tbfct_albaranes_proveedores");
			if (result.next()) {
				count = result.getInt(1);
				result.close();
				progress.advance(count);
				database.lock2.release();
				limit = 0;
				while (limit < count) {
					Vector rows = new Vector();
					Vector rows3 = new Vector();
					result = database.query("SELECT OID_ALBARAN, ALBARAN, OID_SERIE, FECHA, OID_PROVEEDOR, OID_ALMACEN, OID_FACTURA, OID_PAGO "
							+ "FROM tbfct_albaranes_proveedores "
							+ "WHERE OID_ALBARAN > " + oid + " ORDER BY OID_ALBARAN ASC LIMIT 0, 1000");
					while (result.next()) {
						oid = result.getLong(1);
						Vector vector = new Vector();
						vector.add(new LongValue(oid));
						vector.add(new NumericValue(result.getLong(2)));
						vector.add(new LongValue(result.getLong(3)));
						vector.add(new CalendarDate(result.getString(4)));
						vector.add(new LongValue(result.getLong(5)));
						vector.add(new LongValue(result.getLong(6)));
						// Column 8 (OID_PAGO) goes into the row. Column 7 (OID_FACTURA) goes only
						// into the traceability link below.
						vector.add(new LongValue(result.getLong(8)));
						rows.add(vector);
						// lines of these documents are later loaded with zero VAT
						LongValue agent = (LongValue) agentMap.getOrDefault(result.getLong(5), new LongValue(1L));
						if (agent.getValue5() == 6) {
							freeDeliveryNotes.add(oid);
						}
						long invoice = result.getLong(7);
						// JDBC returns 0 for a NULL OID_FACTURA, so only notes that have an
						// invoice get a traceability row.
						if (invoice > 0) {
							Vector row3 = new Vector();
							row3.add(vector.get(0));
							row3.add(new LongValue(invoice));
							rows3.add(row3);
						}
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					limit += 1000;
					DatabaseSession.getInstance().queryAll(DeliveryNotes.getInstance(), deliveryNotesHeader, rows, false);
					// Traceability rows are written after their notes, and only when the page has
					// at least one of them.
					if (!rows3.isEmpty()) {
						DatabaseSession.getInstance().queryAll(DeliveryNoteInvoiceTraceability.getInstance(), purchaseTraceabilityHeader, rows3, false);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This method reads freeDeliveryNotes, so loadDeliveryNotes2 must have filled it first. The
	 * paging, lot and description rules are the same as in loadPurchaseOrderLines, keyed on
	 * OID_ALBLINEA.
	 */
	static void loadReceiptLines(HashMap lotMap, HashSet freeDeliveryNotes) 
	{
		try {
			progress.setMessage(Messages.format("lineasDe1", new String[] {Messages.get("entradas")}));
			Vector header = new Vector();
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(0));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(1));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(2));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(3));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(6));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(10));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(4));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(15));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(9));
			Vector rows = null;
			long oid = 0;
			long prevOid;
			int count;
			int limit;
			ResultSet result;
			result = database.query("SELECT COUNT(*) FROM tbfct_albprv_lineas");
			if (result.next()) {
				count = result.getInt(1);
				result.close();
				progress.advance(count);
				database.lock2.release();
				limit = 0;
				HashMap vectors = null;
				while (limit < count) {
					rows = new Vector();
					vectors = new HashMap();
					result = database.query("SELECT P.OID_ALBLINEA, P.OID_ALBARAN, P.OID_ARTICULO, P.CANTIDAD, P.PRECIO, " 
								+ "P.IVA, P.DESCRIPCION, A.DESCRIPCION, P.DESCRIPCION_AMPLIADA, P.DESCRIPCION2, P.DTO, P.LOTE "
								+ "FROM tbfct_albprv_lineas AS P "
								+ "LEFT JOIN tbfct_articulos AS A ON P.OID_ARTICULO = A.OID_ARTICULO "
								+ "WHERE P.OID_ALBLINEA > " + oid + " ORDER BY P.OID_ALBLINEA ASC LIMIT 0, 1000");
					prevOid = oid;
					while (result.next()) {
						oid = result.getLong(1);
						Vector vector = new Vector();
						vector.add(new LongValue(result.getLong(2)));
						vector.add(new LongValue(result.getLong(3)));
						vector.add(FixedPointMath.parseMicros(result.getString(4), 6));
						vector.add(FixedPointMath.parseMicros(result.getString(5), 6));
						if (freeDeliveryNotes.contains(result.getLong(2))) {
							vector.add(new CurrencyValue(0L, 0));
						}
						else {
							vector.add(FixedPointMath.parseCents(result.getString(6), 2));
						}
						String desc1 = result.getString(7);
						String desc2 = result.getString(8);
						String desc3 = result.getString(9);
						String desc4 = result.getString(10);
						if (desc1 == null) {
							desc1 = "";
						}
						if (desc2 == null) {
							desc2 = "";
						}
						String description = desc1.replace(desc2, "");
						if (desc3 != null) {
							description = description + "\n" + desc3;
						}
						if (desc4 != null) {
							description = description + "\n" + desc4;
						}
						vector.add(new TextValue(description.trim()));
						vector.add(FixedPointMath.parseCents(result.getString(11), 2));
						vector.add(new BooleanValue(true));
						String lote = result.getString(12);
						if (lote != null) {
							vector.add((Value) lotMap.getOrDefault(result.getString(3) + "-" + lote, new LongValue(0L)));
						}
						else {
							vector.add(new LongValue(0L));
						}
						rows.add(vector);
						vectors.put(oid, vector);
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					// Reads only the lines of this page, in the range (prevOid, oid].
					result = database.query("SELECT OID_ALBLINEA, LOTE FROM tbfct_albprv_lineas_lotes "
							+ "WHERE OID_ALBLINEA > " + prevOid + " AND OID_ALBLINEA <= " + oid);
					while (result.next()) {
						Vector vector = (Vector) vectors.get(result.getLong(1));
						if (vector != null) {
							String lote = result.getString(2);
							if (lote != null) {
								LongValue numlot = (LongValue) lotMap.get(((Value) vector.get(1)).getValue() + "-" + lote);
								if (numlot != null && !numlot.isEmpty2()) {
									vector.setElementAt(numlot, vector.size() - 1);
								}
							}
						}
					}
					result.close();
					database.lock2.release();
					limit += 1000;
					DatabaseSession.getInstance().queryAll(PurchaseDeliveryNoteLineTable.getInstance(), header, rows, false);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This method fills freeInvoices with Long OIDs, so it must run before loadInvoiceLines2. A
	 * supplier missing from agentMap gets the default LongValue(1L).
	 */
	static void loadPurchaseInvoices(HashMap agentMap, HashSet freeInvoices) 
	{
		try {
			progress.setMessage(Messages.get("facturasDeCompras"));
			Vector deliveryNotesHeader = new Vector();
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getPrimaryKey());
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getHeader());
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getColumn(0));
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getColumn(1));
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getColumn(3));
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getColumn(7));
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getColumn(6));
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getColumn(9));
			long oid = 0;
			int count;
			int limit;
			ResultSet result;
			result = database.query("SELECT COUNT(*) FROM tbfct_facturas_proveedores");
			if (result.next()) {
				count = result.getInt(1);
				result.close();
				progress.advance(count);
				database.lock2.release();
				limit = 0;
				while (limit < count) {
					Vector rows = new Vector();
					result = database.query("SELECT OID_FACTURA, FACTURA, OID_SERIE, FECHA, OID_PROVEEDOR, OID_ALMACEN, OID_PAGO, SFACTURA "
							+ "FROM tbfct_facturas_proveedores "
							+ "WHERE OID_FACTURA > " + oid + " ORDER BY OID_FACTURA ASC LIMIT 0, 1000");
					while (result.next()) {
						oid = result.getLong(1);
						Vector vector = new Vector();
						vector.add(new LongValue(oid));
						vector.add(new NumericValue(result.getLong(2)));
						vector.add(new LongValue(result.getLong(3)));
						vector.add(new CalendarDate(result.getString(4)));
						vector.add(new LongValue(result.getLong(5)));
						vector.add(new LongValue(result.getLong(6)));
						vector.add(new LongValue(result.getLong(7)));
						// SFACTURA is stored as text, and it is the last header column (column 9).
						vector.add(new TextValue(result.getString(8)));
						rows.add(vector);
						LongValue agent = (LongValue) agentMap.getOrDefault(result.getLong(5), new LongValue(1L));
						if (agent.getValue5() == 6) {
							freeInvoices.add(oid);
						}
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					limit += 1000;
					DatabaseSession.getInstance().queryAll(PurchaseInvoice.getInstance(), deliveryNotesHeader, rows, false);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * These rows have 8 elements, with no flag column. The lot is taken only from the line's own
	 * LOTE field; there is no pass over a separate lot table. Lines of invoices in freeInvoices
	 * get zero VAT.
	 */
	static void loadInvoiceLines2(HashMap lotMap, HashSet freeInvoices) 
	{
		try {
			progress.setMessage(Messages.format("lineasDe1", new String[] {Messages.get("facturasDeCompras")}));
			Vector header = new Vector();
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(0));
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(1));
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(2));
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(3));
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(6));
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(10));
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(4));
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(9));
			Vector rows = null;
			long oid = 0;
			int count;
			int limit;
			ResultSet result;
			result = database.query("SELECT COUNT(*) FROM tbfct_factprv_lineas");
			if (result.next()) {
				count = result.getInt(1);
				result.close();
				progress.advance(count);
				database.lock2.release();
				limit = 0;
				while (limit < count) {
					rows = new Vector();
					result = database.query("SELECT P.OID_FACTLINEA, P.OID_FACTURA, P.OID_ARTICULO, P.CANTIDAD, P.PRECIO, " 
								+ "P.IVA, P.DESCRIPCION, A.DESCRIPCION, P.DESCRIPCION_AMPLIADA, P.DESCRIPCION2, P.DTO, P.LOTE "
								+ "FROM tbfct_factprv_lineas AS P "
								+ "LEFT JOIN tbfct_articulos AS A ON P.OID_ARTICULO = A.OID_ARTICULO "
								+ "WHERE P.OID_FACTLINEA > " + oid + " ORDER BY P.OID_FACTLINEA ASC LIMIT 0, 1000");
					while (result.next()) {
						oid = result.getLong(1);
						Vector vector = new Vector();
						vector.add(new LongValue(result.getLong(2)));
						vector.add(new LongValue(result.getLong(3)));
						vector.add(FixedPointMath.parseMicros(result.getString(4), 6));
						vector.add(FixedPointMath.parseMicros(result.getString(5), 6));
						if (freeInvoices.contains(result.getLong(2))) {
							vector.add(new CurrencyValue(0L, 0));
						}
						else {
							vector.add(FixedPointMath.parseCents(result.getString(6), 2));
						}
						String desc1 = result.getString(7);
						String desc2 = result.getString(8);
						String desc3 = result.getString(9);
						String desc4 = result.getString(10);
						if (desc1 == null) {
							desc1 = "";
						}
						if (desc2 == null) {
							desc2 = "";
						}
						String description = desc1.replace(desc2, "");
						if (desc3 != null) {
							description = description + "\n" + desc3;
						}
						if (desc4 != null) {
							description = description + "\n" + desc4;
						}
						vector.add(new TextValue(description.trim()));
						vector.add(FixedPointMath.parseCents(result.getString(11), 2));
						String lote = result.getString(12);
						// An unknown lot or a null lot both store LongValue(0).
						if (lote != null) {
							vector.add((Value) lotMap.getOrDefault(result.getString(3) + "-" + lote, new LongValue(0L)));
						}
						else {
							vector.add(new LongValue(0L));
						}
						rows.add(vector);
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					limit += 1000;
					DatabaseSession.getInstance().queryAll(PurchaseInvoiceLineTable.getInstance(), header, rows, false);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a map from each manufacturing OID (a Long) to [lot, expiry date, completion date].
	 * On failure it returns only the orders read before the error, possibly none.
	 */
	static HashMap loadManufacturingOrders()
	{
		HashMap references = new HashMap();
		try {
			progress.setMessage(Messages.get("fabricacion"));
			Vector header = new Vector();
			header.add(ManufacturingTable.getInstance().getPrimaryKey());
			header.add(ManufacturingTable.getInstance().getHeader());
			header.add(ManufacturingTable.getInstance().getColumn(0));
			header.add(ManufacturingTable.getInstance().getColumn(2));
			header.add(ManufacturingTable.getInstance().getColumn(3));
			header.add(ManufacturingTable.getInstance().getColumn(4));
			header.add(ManufacturingTable.getInstance().getColumn(5));
			header.add(ManufacturingTable.getInstance().getColumn(6));
			header.add(ManufacturingTable.getInstance().getColumn(8));
			long oid = 0;
			int count;
			int limit;
			ResultSet result;
			result = database.query("SELECT COUNT(*) FROM tbfct_fabricacion");
			if (result.next()) {
				count = result.getInt(1);
				result.close();
				progress.advance(count);
				database.lock2.release();
				limit = 0;
				while (limit < count) {
					Vector rows = new Vector();
					result = database.query("SELECT OID_FABRICACION, NUMERO, OID_SERIE, FECHA, "
							+ "FECHA_PREVISTA, FECHA_REALIZACION, OID_ALMACEN_ENTRADA, "
							+ "OID_ALMACEN_SALIDA, TERMINADA, LOTE, FECHA_CADUCIDAD "
							+ "FROM tbfct_fabricacion WHERE OID_FABRICACION > " + oid 
							+ " ORDER BY OID_FABRICACION ASC LIMIT 0, 1000");
					while (result.next()) {
						oid = result.getLong(1);
						Vector vector = new Vector();
						vector.add(new LongValue(oid));
						vector.add(new NumericValue(result.getLong(2)));
						vector.add(new LongValue(result.getLong(3)));
						vector.add(new CalendarDate(result.getString(4)));
						vector.add(new CalendarDate(result.getString(5)));
						vector.add(new CalendarDate(result.getString(6)));
						vector.add(new LongValue(result.getLong(7)));
						vector.add(new LongValue(result.getLong(8)));
						// Only "S" maps to 4. Any other value, including null, maps to 2.
						vector.add(new LongValue("S".equals(result.getString(9)) ? 4L : 2L));
						rows.add(vector);
						// This row is not sent to queryAll; it is only returned to the caller.
						// FECHA_REALIZACION (column 6) is used both here and in the stored row.
						Vector trackingRow = new Vector();
						trackingRow.add(new TextValue(result.getString(10)));
						trackingRow.add(new CalendarDate(result.getString(11)));
						trackingRow.add(new CalendarDate(result.getString(6)));
						references.put(oid, trackingRow);
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					limit += 1000;
					DatabaseSession.getInstance().queryAll(ManufacturingTable.getInstance(), header, rows, false);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return references;
	}
	
}
