package com.taltetec.G4100.sync;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.DeliveryNoteInvoiceTrace;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.text.Messages;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Loads sales and purchase documents from the MySQL tables into the local views in pages of 1000
 * rows. progress and database must be set first, and each header loader must run before its line
 * loader, because the lines read the exempt set that the headers fill.
 */
public class CatalogLoader
{
	static ProgressDialog progress;
	static MysqlDatabase database;
	/**
	 * Copies delivery note headers page by page, adds trace rows to their invoices and records
	 * exempt notes in vatExemptSalesDocuments.
	 */
	static void
	loadDeliveryNotes(HashMap customerTypes,HashSet vatExemptSalesDocuments)
	{
		try
		{
			progress.setMessage(Messages.get("albaranes"));
			Vector fields;
			fields = new Vector();
			// The values built for each row follow this field order one to one, so keep both lists
			// in step. Query column 8, the invoice id, is left out of the row and goes into the
			// trace rows.
			fields.add(AlbaranView.getAlbaran().idField());
			fields.add(AlbaranView.getAlbaran().numberField());
			fields.add(AlbaranView.getAlbaran().field(0));
			fields.add(AlbaranView.getAlbaran().field(1));
			fields.add(AlbaranView.getAlbaran().field(3));
			fields.add(AlbaranView.getAlbaran().field(4));
			fields.add(AlbaranView.getAlbaran().field(7));
			fields.add(AlbaranView.getAlbaran().field(6));
			fields.add(AlbaranView.getAlbaran().field(22));
			Vector tracingFields;
			tracingFields = new Vector();
			tracingFields.add(DeliveryNoteInvoiceTrace.getInstance().field(0));
			tracingFields.add(DeliveryNoteInvoiceTrace.getInstance().field(1));
			ResultSet rs2k;
			rs2k = database.query("SELECT COUNT(*) FROM tbfct_albaranes_clientes");
			if (rs2k.next())
			{
				int count;
				count = rs2k.getInt(1);
				// After each result set is closed, lock2 is released. Every query in this class
				// follows this pairing.
				rs2k.close();
				progress.advance(count);
				database.lock2.release();
				long last;
				last = 0;
				// pages through the table by id, 1000 rows at a time
				for (int n=0;n<count;n+=1000)
				{
					Vector values;
					values = new Vector();
					Vector traceLinks;
					traceLinks = new Vector();
					ResultSet rs1k;
					rs1k = database.query("SELECT OID_ALBARAN, ALBARAN, OID_SERIE, FECHA, OID_CLIENTE, OID_AGENTE, OID_ALMACEN, OID_FACTURA, OID_PAGO, OID_AGENCIA FROM tbfct_albaranes_clientes WHERE OID_ALBARAN > "+last+" ORDER BY OID_ALBARAN ASC LIMIT 0, 1000");
					while (rs1k.next())
					{
						last = rs1k.getLong(1);
						Vector vct;
						vct = new Vector();
						vct.add(new LongValue(last));
						vct.add(new NumericValue(rs1k.getLong(2)));
						vct.add(new LongValue(rs1k.getLong(3)));
						vct.add(new CalendarDate(rs1k.getString(4)));
						vct.add(new LongValue(rs1k.getLong(5)));
						vct.add(new LongValue(rs1k.getLong(6)));
						vct.add(new LongValue(rs1k.getLong(7)));
						vct.add(new LongValue(rs1k.getLong(9)));
						vct.add(new LongValue(rs1k.getLong(10)));
						// A customer missing from customerTypes counts as type 1. Type 6 marks
						// this delivery note, and its lines then get a zero VAT value.
						if (((LongValue)customerTypes.getOrDefault(rs1k.getLong(5),new LongValue(1))).getValue5()==6)
							vatExemptSalesDocuments.add(last);
						values.add(vct);
						long invoice;
						invoice = rs1k.getLong(8);
						// Only delivery notes with an invoice id above 0 get a trace row. The
						// trace row reuses the header's id value object.
						if (invoice>0)
						{
							Vector vct2;
							vct2 = new Vector();
							vct2.add((Value)vct.get(0));
							vct2.add(new LongValue(invoice));
							traceLinks.add(vct2);
						}
						progress.resetSubProgress();
					}
					rs1k.close();
					database.lock2.release();
					// Each page is written before the next page is read, so when a later page
					// fails, the earlier pages stay written.
					DatabaseSession.getInstance().queryAll(AlbaranView.getAlbaran(),fields,values,false);
					if (!traceLinks.isEmpty())
						DatabaseSession.getInstance().queryAll(DeliveryNoteInvoiceTrace.getInstance(),tracingFields,traceLinks,false);
				}
			}
		}
		catch (Exception e)
		{
			// Any exception is printed and swallowed, so the caller cannot tell a partial load
			// from a full one.
			e.printStackTrace();
		}
	}
	static void
	loadDeliveryNoteLines(HashMap lots,HashSet vatExemptSalesDocuments)
	{
		try
		{
			progress.setMessage(Messages.format("lineasDe1",new String[]{Messages.get("albaranes")}));
			Vector columns;
			columns = new Vector();
			columns.add(DeliveryNoteLines.getInstance().field(0));
			columns.add(DeliveryNoteLines.getInstance().field(1));
			columns.add(DeliveryNoteLines.getInstance().field(2));
			columns.add(DeliveryNoteLines.getInstance().field(3));
			columns.add(DeliveryNoteLines.getInstance().field(6));
			columns.add(DeliveryNoteLines.getInstance().field(10));
			columns.add(DeliveryNoteLines.getInstance().field(4));
			columns.add(DeliveryNoteLines.getInstance().field(5));
			// Only delivery note lines have this field, and it is always set to true.
			columns.add(DeliveryNoteLines.getInstance().field(20));
			columns.add(DeliveryNoteLines.getInstance().field(9));
			ResultSet rs2k;
			rs2k = database.query("SELECT COUNT(*) FROM tbfct_albcli_lineas");
			if (rs2k.next())
			{
				int count;
				count = rs2k.getInt(1);
				rs2k.close();
				progress.advance(count);
				database.lock2.release();
				long last;
				last = 0;
				for (int n=0;n<count;n+=1000)
				{
					Vector values;
					values = new Vector();
					HashMap values2;
					values2 = new HashMap();
					ResultSet rs1k;
					rs1k = database.query("SELECT P.OID_ALBLINEA, P.OID_ALBARAN, P.OID_ARTICULO, P.CANTIDAD, P.PRECIO, P.IVA, P.DESCRIPCION, A.DESCRIPCION, P.DESCRIPCION_AMPLIADA, P.DESCRIPCION2, P.DTO, P.DTO2, P.LOTE FROM tbfct_albcli_lineas AS P LEFT JOIN tbfct_articulos AS A ON P.OID_ARTICULO = A.OID_ARTICULO WHERE P.OID_ALBLINEA > "+last+" ORDER BY P.OID_ALBLINEA ASC LIMIT 0, 1000");
					long last2;
					last2 = last;
					while (rs1k.next())
					{
						last = rs1k.getLong(1);
						Vector vct;
						vct = new Vector();
						vct.add(new LongValue(rs1k.getLong(2)));
						vct.add(new LongValue(rs1k.getLong(3)));
						vct.add(FixedPointMath.parseMicros(rs1k.getString(4),6));
						vct.add(FixedPointMath.parseMicros(rs1k.getString(5),6));
						// Lines of documents marked while loading headers get a zero VAT value
						// instead of the stored IVA. If the header loader has not run, no line is
						// treated this way.
						if (vatExemptSalesDocuments.contains(rs1k.getLong(2)))
							vct.add(new CurrencyValue(0,0));
						else
							vct.add(FixedPointMath.parseCents(rs1k.getString(6),2));
						String description;
						description = rs1k.getString(7);
						String description2;
						description2 = rs1k.getString(8);
						String description3;
						description3 = rs1k.getString(9);
						String description4;
						description4 = rs1k.getString(10);
						if (description==null)
							description = "";
						if (description2==null)
							description2 = "";
						// The article's own description is cut out of the line text, then the
						// extended description and the second description are added on new lines.
						// Example: line "Tornillo M4 caja 100" with article "Tornillo M4" gives
						// "caja 100" after the trim.
						description = description.replace(description2,"");
						if (description3!=null)
							description += "\n"+description3;
						if (description4!=null)
							description += "\n"+description4;
						vct.add(new TextValue(description.trim()));
						vct.add(FixedPointMath.parseCents(rs1k.getString(11),2));
						vct.add(FixedPointMath.parseCents(rs1k.getString(12),2));
						vct.add(new BooleanValue(true));
						String lot;
						lot = rs1k.getString(13);
						if (lot==null)
							vct.add(new LongValue(0));
						else
						{
							Value lotId;
							// Lots are keyed by article id and lot code, e.g. "42-L7". An unknown
							// pair or a missing lot stores 0.
							lotId = (Value)lots.getOrDefault(rs1k.getString(3)+"-"+lot,new LongValue(0));
							vct.add(lotId);
						}
						values.add(vct);
						values2.put(last,vct);
						progress.resetSubProgress();
					}
					rs1k.close();
					database.lock2.release();
					// Reads extra lots only for this page's ids, from just after the previous
					// page's last id up to this page's last id, e.g. 1000 < id <= 2000. A lot
					// found here replaces the value in the line's last slot, so the lot must stay
					// last; when a line has several lots, the one read last wins.
					rs1k = database.query("SELECT OID_ALBLINEA, LOTE FROM tbfct_albcli_lineas_lotes WHERE OID_ALBLINEA > "+last2+" AND OID_ALBLINEA <= "+last);
					while (rs1k.next())
					{
						Vector vct;
						vct = (Vector)values2.get(rs1k.getLong(1));
						if (vct!=null)
						{
							String lot;
							lot = rs1k.getString(2);
							if (lot!=null)
							{
								LongValue lotId;
								// The key is rebuilt from the article value in slot 1, so its
								// getValue() text must match the article id string used for the
								// map keys, e.g. "42-L7".
								lotId = (LongValue)lots.get(((Value)vct.get(1)).getValue()+"-"+lot);
								if (lotId!=null)
									if (!lotId.isEmpty2())
										vct.setElementAt(lotId,vct.size()-1);
							}
						}
					}
					rs1k.close();
					database.lock2.release();
					DatabaseSession.getInstance().queryAll(DeliveryNoteLines.getInstance(),columns,values,false);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Copies invoice headers and returns a map from "series id-number" to invoice id. On failure
	 * the map holds only the rows read before it.
	 */
	static HashMap
	loadInvoices(HashMap customerTypes,HashSet vatExemptSalesDocuments)
	{
		HashMap invoices;
		invoices = new HashMap();
		try
		{
			progress.setMessage(Messages.get("facturas"));
			Vector fields;
			fields = new Vector();
			fields.add(InvoiceListView.getInvoiceView().idField());
			fields.add(InvoiceListView.getInvoiceView().numberField());
			fields.add(InvoiceListView.getInvoiceView().field(0));
			fields.add(InvoiceListView.getInvoiceView().field(1));
			fields.add(InvoiceListView.getInvoiceView().field(3));
			fields.add(InvoiceListView.getInvoiceView().field(4));
			fields.add(InvoiceListView.getInvoiceView().field(7));
			fields.add(InvoiceListView.getInvoiceView().field(6));
			fields.add(InvoiceListView.getInvoiceView().field(22));
			fields.add(InvoiceListView.getInvoiceView().field(78));
			ResultSet rs2k;
			rs2k = database.query("SELECT COUNT(*) FROM tbfct_facturas_clientes");
			if (rs2k.next())
			{
				int count;
				count = rs2k.getInt(1);
				rs2k.close();
				progress.advance(count);
				database.lock2.release();
				long last;
				last = 0;
				for (int n=0;n<count;n+=1000)
				{
					Vector values;
					values = new Vector();
					ResultSet rs1k;
					rs1k = database.query("SELECT OID_FACTURA, FACTURA, OID_SERIE, FECHA, OID_CLIENTE, OID_AGENTE, OID_ALMACEN, OID_PAGO, OID_AGENCIA FROM tbfct_facturas_clientes WHERE OID_FACTURA > "+last+" ORDER BY OID_FACTURA ASC LIMIT 0, 1000");
					while (rs1k.next())
					{
						last = rs1k.getLong(1);
						Vector vct;
						vct = new Vector();
						vct.add(new LongValue(last));
						vct.add(new NumericValue(rs1k.getLong(2)));
						vct.add(new LongValue(rs1k.getLong(3)));
						vct.add(new CalendarDate(rs1k.getString(4)));
						vct.add(new LongValue(rs1k.getLong(5)));
						vct.add(new LongValue(rs1k.getLong(6)));
						vct.add(new LongValue(rs1k.getLong(7)));
						vct.add(new LongValue(rs1k.getLong(8)));
						vct.add(new LongValue(rs1k.getLong(9)));
						// The customer's type value itself goes into the extra invoice field.
						// Unknown customers get a new type 1.
						vct.add(customerTypes.getOrDefault(rs1k.getLong(5),new LongValue(1)));
						if (((LongValue)customerTypes.getOrDefault(rs1k.getLong(5),new LongValue(1))).getValue5()==6)
							vatExemptSalesDocuments.add(last);
						values.add(vct);
						// Example key: "3-1250". If two rows share a series and number, the later
						// id replaces the earlier one.
						invoices.put(rs1k.getString(3)+"-"+rs1k.getString(2),new LongValue(last));
						progress.resetSubProgress();
					}
					rs1k.close();
					database.lock2.release();
					DatabaseSession.getInstance().queryAll(InvoiceListView.getInvoiceView(),fields,values,false);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return(invoices);
	}
	static void
	loadInvoiceLines(HashMap lots,HashSet vatExemptSalesDocuments)
	{
		try
		{
			progress.setMessage(Messages.format("lineasDe1",new String[]{Messages.get("facturas")}));
			Vector columns;
			columns = new Vector();
			columns.add(FacturasLineasView.getFacturasLineas().field(0));
			columns.add(FacturasLineasView.getFacturasLineas().field(1));
			columns.add(FacturasLineasView.getFacturasLineas().field(2));
			columns.add(FacturasLineasView.getFacturasLineas().field(3));
			columns.add(FacturasLineasView.getFacturasLineas().field(6));
			columns.add(FacturasLineasView.getFacturasLineas().field(10));
			columns.add(FacturasLineasView.getFacturasLineas().field(4));
			columns.add(FacturasLineasView.getFacturasLineas().field(5));
			columns.add(FacturasLineasView.getFacturasLineas().field(9));
			ResultSet rs2k;
			rs2k = database.query("SELECT COUNT(*) FROM tbfct_factcli_lineas");
			if (rs2k.next())
			{
				int count;
				count = rs2k.getInt(1);
				rs2k.close();
				progress.advance(count);
				database.lock2.release();
				long last;
				last = 0;
				for (int n=0;n<count;n+=1000)
				{
					Vector values;
					values = new Vector();
					HashMap values2;
					values2 = new HashMap();
					ResultSet rs1k;
					rs1k = database.query("SELECT P.OID_FACTLINEA, P.OID_FACTURA, P.OID_ARTICULO, P.CANTIDAD, P.PRECIO, P.IVA, P.DESCRIPCION, A.DESCRIPCION, P.DESCRIPCION_AMPLIADA, P.DESCRIPCION2, P.DTO, P.DTO2, P.LOTE FROM tbfct_factcli_lineas AS P LEFT JOIN tbfct_articulos AS A ON P.OID_ARTICULO = A.OID_ARTICULO WHERE P.OID_FACTLINEA > "+last+" ORDER BY P.OID_FACTLINEA ASC LIMIT 0, 1000");
					long last2;
					last2 = last;
					while (rs1k.next())
					{
						last = rs1k.getLong(1);
						Vector vct;
						vct = new Vector();
						vct.add(new LongValue(rs1k.getLong(2)));
						vct.add(new LongValue(rs1k.getLong(3)));
						vct.add(FixedPointMath.parseMicros(rs1k.getString(4),6));
						vct.add(FixedPointMath.parseMicros(rs1k.getString(5),6));
						if (vatExemptSalesDocuments.contains(rs1k.getLong(2)))
							vct.add(new CurrencyValue(0,0));
						else
							vct.add(FixedPointMath.parseCents(rs1k.getString(6),2));
						String description;
						description = rs1k.getString(7);
						String description2;
						description2 = rs1k.getString(8);
						String description3;
						description3 = rs1k.getString(9);
						String description4;
						description4 = rs1k.getString(10);
						if (description==null)
							description = "";
						if (description2==null)
							description2 = "";
						description = description.replace(description2,"");
						if (description3!=null)
							description += "\n"+description3;
						if (description4!=null)
							description += "\n"+description4;
						vct.add(new TextValue(description.trim()));
						vct.add(FixedPointMath.parseCents(rs1k.getString(11),2));
						vct.add(FixedPointMath.parseCents(rs1k.getString(12),2));
						String lot;
						lot = rs1k.getString(13);
						if (lot==null)
							vct.add(new LongValue(0));
						else
						{
							Value lotId;
							lotId = (Value)lots.getOrDefault(rs1k.getString(3)+"-"+lot,new LongValue(0));
							vct.add(lotId);
						}
						values.add(vct);
						values2.put(last,vct);
						progress.resetSubProgress();
					}
					rs1k.close();
					database.lock2.release();
					// This is the same per-page lot pass as for delivery note lines, covering ids
					// after last2 up to last.
					rs1k = database.query("SELECT OID_FACTLINEA, LOTE FROM tbfct_factcli_lineas_lotes WHERE OID_FACTLINEA > "+last2+" AND OID_FACTLINEA <= "+last);
					while (rs1k.next())
					{
						Vector vct;
						vct = (Vector)values2.get(rs1k.getLong(1));
						if (vct!=null)
						{
							String lot;
							lot = rs1k.getString(2);
							if (lot!=null)
							{
								LongValue lotId;
								lotId = (LongValue)lots.get(((Value)vct.get(1)).getValue()+"-"+lot);
								if (lotId!=null)
									if (!lotId.isEmpty2())
										vct.setElementAt(lotId,vct.size()-1);
							}
						}
					}
					rs1k.close();
					database.lock2.release();
					DatabaseSession.getInstance().queryAll(FacturasLineasView.getFacturasLineas(),columns,values,false);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same paging as the sales loaders. An order is marked when its OID_PROVEEDOR has
	 * type 6 in customerTypes.
	 */
	static void
	loadPurchaseOrders(HashMap customerTypes,HashSet vatExemptSalesDocuments)
	{
		try
		{
			progress.setMessage(Messages.get("pedidosAProveedor"));
			Vector fields;
			fields = new Vector();
			fields.add(PurchaseOrderDocument.getInstance().idField());
			fields.add(PurchaseOrderDocument.getInstance().numberField());
			fields.add(PurchaseOrderDocument.getInstance().field(0));
			fields.add(PurchaseOrderDocument.getInstance().field(1));
			fields.add(PurchaseOrderDocument.getInstance().field(3));
			fields.add(PurchaseOrderDocument.getInstance().field(7));
			fields.add(PurchaseOrderDocument.getInstance().field(6));
			ResultSet rs2k;
			rs2k = database.query("SELECT COUNT(*) FROM tbfct_pedidos_proveedores");
			if (rs2k.next())
			{
				int count;
				count = rs2k.getInt(1);
				rs2k.close();
				progress.advance(count);
				database.lock2.release();
				long last;
				last = 0;
				for (int n=0;n<count;n+=1000)
				{
					Vector values;
					values = new Vector();
					ResultSet rs1k;
					rs1k = database.query("SELECT OID_PEDIDO, PEDIDO, OID_SERIE, FECHA, OID_PROVEEDOR, OID_ALMACEN, OID_PAGO FROM tbfct_pedidos_proveedores WHERE OID_PEDIDO > "+last+" ORDER BY OID_PEDIDO ASC LIMIT 0, 1000");
					while (rs1k.next())
					{
						last = rs1k.getLong(1);
						Vector vct;
						vct = new Vector();
						vct.add(new LongValue(last));
						vct.add(new NumericValue(rs1k.getLong(2)));
						vct.add(new LongValue(rs1k.getLong(3)));
						vct.add(new CalendarDate(rs1k.getString(4)));
						vct.add(new LongValue(rs1k.getLong(5)));
						vct.add(new LongValue(rs1k.getLong(6)));
						vct.add(new LongValue(rs1k.getLong(7)));
						values.add(vct);
						if (((LongValue)customerTypes.getOrDefault(rs1k.getLong(5),new LongValue(1))).getValue5()==6)
							vatExemptSalesDocuments.add(last);
						progress.resetSubProgress();
					}
					rs1k.close();
					database.lock2.release();
					DatabaseSession.getInstance().queryAll(PurchaseOrderDocument.getInstance(),fields,values,false);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
