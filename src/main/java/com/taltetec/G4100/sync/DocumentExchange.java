/*
 * Converts purchase documents between database rows and fixed-width text records, one record per
 * line. exportDocument reads one purchase order and its lines and writes either an order text or a
 * return text, chosen by the sign of the line quantities. importFile chooses one of five importers
 * by the first eight characters of the text. The shipment, entry-note and invoice importers find
 * the supplier from the header code, obtain a document key from DocumentConversion and insert one
 * line row per detail record, while the book and price-campaign importers create or update
 * Articles rows. Most importers derive sale prices from the supplier margin and ValueCache
 * settings, and findOrCreateArticle is shared by the two delivery-note importers.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.pricing.DocumentConversion;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseInvoiceLineTable;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.tables.Series;

import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Intercambio de documentos con aplicaciones externas mediante ficheros de texto con formato específico.
 *
 */
public class DocumentExchange {

	/**
	 * Exporta pedido.
	 *
	 * @param pedidoRT the pedido rt
	 * @return the option; value 2 si el pedido no tiene líneas, 1 si mezcla líneas positivas y negativas
	 */
	public static Option exportDocument(LongValue pedidoRT) {
		// Gets each table singleton once: tablaMP is the order, tablaMD its lines, and the
		// company, supplier and article tables supply related columns.
		PurchaseOrderDocument tablaMP=PurchaseOrderDocument.getInstance();
		Series tablaSR=Series.getInstance();
		CompanyEntity tablaEM=CompanyEntity.getInstance();
		ProveedorTable tablaPV=ProveedorTable.getInstance();
		PurchaseOrderLineTable tablaMD=PurchaseOrderLineTable.getInstance();
		Articles tablaAR=Articles.getInstance();

		// filtroSR and filtroPV lead from the order to its company and supplier rows, and filtroAL
		// from a line to its article; a FilterCondition built with one of them reads a column of
		// that related table, and one built without reads the queried table itself.
		FilterList filtroSR=new FilterList();
		filtroSR.addCriterion(tablaMP.getTablaColumn(), true);
		filtroSR.addCriterion(tablaSR.getTablaColumn(), true);

		FilterList filtroPV=new FilterList();
		filtroPV.addCriterion((ListField)tablaMP.getField(3), true);

		FilterList filtroAL=new FilterList();
		filtroAL.addCriterion((ListField)tablaMD.getField(1), true);

		// The code below reads the header columns by position in this order: 0 and 1 are the
		// emitter and receiver codes, 2 and 3 the company names, 4 and 5 the addresses, 6 the
		// order date, 7 the number, 8 the type, 9 the delivery date, and 10 and 11 the two totals
		// that only the return branch uses.
		Vector<FilterCondition> columnas=new Vector<FilterCondition>();
		columnas.add(new FilterCondition(tablaEM.getField(35), filtroSR));
		columnas.add(new FilterCondition(tablaPV.getField(25), filtroPV));
		columnas.add(new FilterCondition(tablaEM.getField(36), filtroSR));
		columnas.add(new FilterCondition(tablaPV.getField(26), filtroPV));
		columnas.add(new FilterCondition(tablaEM.getField(0), filtroSR));
		columnas.add(new FilterCondition(tablaPV.getField(0), filtroPV));
		columnas.add(new FilterCondition(tablaMP.getField(1)));
		columnas.add(new FilterCondition(tablaMP.getNumberField()));
		columnas.add(new FilterCondition(tablaMP.getField(2)));
		columnas.add(new FilterCondition(tablaMP.getField(18)));
		columnas.add(new FilterCondition(tablaMP.getField(19)));
		columnas.add(new FilterCondition(tablaMP.getField(21)));

		// queryByAgent returns the single row for pedidoRT as a flat list of values, in the column
		// order above.
		Vector<Value> fila=DatabaseSession.getInstance().queryByAgent(tablaMP, columnas, pedidoRT);

		// Line columns by position: 0 is article field 3, 1 article field 1, 2 article field 0,
		// and 3 to 6 are line fields 2, 3, 6 and 4. Position 3 is the quantity whose sign decides
		// the document kind.
		columnas=new Vector<FilterCondition>();
		columnas.add(new FilterCondition(tablaAR.getField(3), filtroAL));
		columnas.add(new FilterCondition(tablaAR.getField(1), filtroAL));
		columnas.add(new FilterCondition(tablaAR.getField(0), filtroAL));
		columnas.add(new FilterCondition(tablaMD.getField(2)));
		columnas.add(new FilterCondition(tablaMD.getField(3)));
		columnas.add(new FilterCondition(tablaMD.getField(6)));
		columnas.add(new FilterCondition(tablaMD.getField(4)));

		Vector<FilterNode> condiciones=new Vector<FilterNode>();
		condiciones.add(new FilterNode(new FilterCondition(tablaMD.getField(0)), pedidoRT));

		// Lines are sorted ascending by line field 12, the field the importers fill with a running
		// position, so the text keeps the document's line order.
		FilterCondition ordenarPor=new FilterCondition(tablaMD.getField(12));
		Vector<Vector<Value>> valores=DatabaseSession.getInstance().queryOrdered(tablaMD, columnas, condiciones, 0, ordenarPor, SortOrder.ASCENDING, false);
		// With no lines, value 2 tells the caller there is nothing to export; name and code stay
		// unset.
		if(valores.size()==0) {
			Option opcion=new Option();
			opcion.value=2;
			return opcion;
		} else {
			// positivos stays true only if no quantity is negative, and devolver only if every
			// quantity is negative; zero counts as non-negative. With at least one line they
			// cannot both stay true, and when both end false the signs are mixed and the last
			// branch returns value 1.
			boolean positivos=true;
			boolean devolver=true;
			for (Vector<Value> linea : valores) {
				if ((Long)linea.elementAt(3).getValue() >= 0)
					devolver=false;
				else
					positivos=false;
			}
			if (positivos) {
				String codigoEmisor=fila.elementAt(0).getText();
				String codigoReceptor=fila.elementAt(1).getText();
				String razonSocialEmisor=fila.elementAt(2).getText();
				String razonSocialReceptor=fila.elementAt(3).getText();
				String direccionEmisor=fila.elementAt(4).getText();
				String direccionReceptor=fila.elementAt(5).getText();
				// Removes the dashes from the date's text, so a dashed year-month-day form becomes
				// the eight digits the fixed-width field expects.
				String fechaPedido=fila.elementAt(6).getValue().toString().replace("-","");
				String numeroPedido=fila.elementAt(7).getText();
				// The type is unboxed from Long and narrowed to int; it only selects single-letter
				// flags below.
				int tipoPedido=(int)(long)(Long)fila.elementAt(8).getValue();
				String fechaEntrega=fila.elementAt(9).getValue().toString().replace("-","");

				StringBuilder buffer;

				String nombreRegistro;

				Option opcion=new Option();
				// opcion.name places the emitter and receiver codes, each fitted to 8 characters,
				// between fixed text markers; the record text itself goes to opcion.code.
				opcion.name="ESFANDE"+TextUtils.truncateAndPad(codigoEmisor, 8, 8, ' ')+"ESFANDE"+TextUtils.truncateAndPad(codigoReceptor, 8, 8, ' ')+"PEDIDO06FANDE";
				buffer=new StringBuilder();
				buffer.append("INPEDIDO06").append(TextUtils.truncateAndPad(codigoEmisor, 8, 8, ' ')).append(TextUtils.truncateAndPad(codigoReceptor, 8, 8, ' ')).append(TextUtils.padLeft(String.valueOf(valores.size()+2), '0', 5)).append("0000000").append(TextUtils.truncateAndPad("", 15, 15, ' ')).append(TextUtils.truncateAndPad("", 15, 15, ' ')).append(TextUtils.truncateAndPad("", 7, 7, ' ')).append("FANDE\r\n");
				buffer.append("I").append(TextUtils.truncateAndPad(razonSocialEmisor, 50, 50, ' ')).append(TextUtils.truncateAndPad(razonSocialReceptor, 50, 50, ' ')).append("PEDIDO0600000000\r\n");
				// C record: 'C', two 40-character addresses, the 8-digit order date padded with
				// '0', then the 10-character order number.
				buffer.append("C").append(TextUtils.truncateAndPad(direccionEmisor, 40, 40, ' ')).append(TextUtils.truncateAndPad(direccionReceptor, 40, 40, ' ')).append(TextUtils.truncateAndPad(fechaPedido, 8, 8, '0')).append(TextUtils.truncateAndPad(numeroPedido, 10, 10, ' '));
				// Type 2 is flagged 'D' and every other type 'N'.
				if (tipoPedido==2)
					buffer.append("D");
				else
					buffer.append("N");
				// The delivery date follows the fixed 'EN' marker, then come fixed zeros, 'N' and
				// 15 blanks.
				buffer.append("EN").append(TextUtils.truncateAndPad(fechaEntrega, 8, 8, '0')).append("00000000N").append(TextUtils.truncateAndPad("", 15, 15, ' ')).append("\r\n");
				// Each D record starts with the article code split into groups separated by
				// dashes.
				for (Vector<Value> linea : valores) {
					String codigoLinea=linea.elementAt(0).getText();
					// Groups are cut at offsets 3, 5, 9, 12 and 13, and a group is added only when
					// the code reaches past its start; every group but the fifth gets a trailing
					// dash. A 13-character code 1234567890123 becomes 123-45-6789-012-3, a
					// 6-character code ABCDEF becomes ABC-DE- with a trailing dash, and a code of
					// 2 or fewer characters leaves the name empty.
					nombreRegistro="";
					if (codigoLinea.length()>2) {
						nombreRegistro=codigoLinea.substring(0, 3)+"-";
						if (codigoLinea.length()>4) {
							nombreRegistro+=codigoLinea.substring(3, 5)+"-";
							if (codigoLinea.length()>8) {
								nombreRegistro+=codigoLinea.substring(5, 9)+"-";
								if (codigoLinea.length()>11) {
									nombreRegistro+=codigoLinea.substring(9, 12)+"-";
									if (codigoLinea.length()>12) {
										nombreRegistro+=codigoLinea.substring(12, 13);
									}
								}
							}
						}
					}
					String articulo=linea.elementAt(1).getText();
					String referencia=linea.elementAt(2).getText();
					// The quantity is stored in millionths, so integer division yields whole units
					// and drops any fraction: 2500000 becomes 2.
					long cantidad=(Long)linea.elementAt(3).getValue()/1000000;
					// Dividing by 10000 turns millionths into hundredths: 12500000 becomes 1250,
					// which is written as 0000001250.
					long descuento=(Long)linea.elementAt(4).getValue()/10000;
					// When purchase prices exclude IVA, the line's rate is added on. The
					// hundredths go back to millionths and are multiplied by the factor
					// 1000000+iva*100, which is 1040000 for iva 400; the result is rounded to 2
					// decimals and returned to hundredths. The setting is read again for every
					// line.
					if (!(Boolean)ValueCache.getByName("iva_incluido_en_compras").getValue()) {
						long iva=(Long)linea.elementAt(5).getValue();
						descuento=FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(descuento*10000, 1000000+iva*100),2).getMicros()/10000;
					}
					// D record: 17-character dashed name, 18-character code, 15- and 50-character
					// article texts, 6-digit quantity, 10-digit amount, fixed 'SNN' and the order
					// number.
					buffer.append("D").append(TextUtils.truncateAndPad(nombreRegistro, 17, 17, ' ')).append(TextUtils.truncateAndPad(codigoLinea, 18, 18, ' ')).append(TextUtils.truncateAndPad(articulo, 15, 15, ' ')).append(TextUtils.truncateAndPad(referencia, 50, 50, ' ')).append(TextUtils.padLeft(String.valueOf(cantidad), '0', 6)).append(TextUtils.padLeft(String.valueOf(descuento), '0', 10)).append("SNN").append(TextUtils.truncateAndPad(numeroPedido, 10, 10, ' ')).append("\r\n");
				}
				// Drops the final CR LF pair, so the text ends on the last D record with no line
				// break.
				opcion.code=buffer.toString().substring(0,buffer.toString().length()-2);
				return opcion;
			} else if (devolver) {
				String codigoEmisor=fila.elementAt(0).getText();
				String codigoReceptor=fila.elementAt(1).getText();
				String razonSocialEmisor=fila.elementAt(2).getText();
				String razonSocialReceptor=fila.elementAt(3).getText();
				String direccionEmisor=fila.elementAt(4).getText();
				String direccionReceptor=fila.elementAt(5).getText();
				String fechaPedido=fila.elementAt(6).getValue().toString().replace("-","");
				String numeroPedido=fila.elementAt(7).getText();
				int tipoPedido=(int)(long)(Long)fila.elementAt(8).getValue();

				StringBuilder buffer;

				String nombreRegistro;

				Option opcion=new Option();
				opcion.name="ESFANDE"+TextUtils.truncateAndPad(codigoEmisor, 8, 8, ' ')+"ESFANDE"+TextUtils.truncateAndPad(codigoReceptor, 8, 8, ' ')+"DEVOLU02FANDE";
				buffer=new StringBuilder();
				// The count is lines plus 3, covering the I, C and T records after this header, so
				// 4 lines give 00007.
				buffer.append("DEVOLU02").append(TextUtils.truncateAndPad(codigoEmisor, 8, 8, ' ')).append(TextUtils.truncateAndPad(codigoReceptor, 8, 8, ' ')).append(TextUtils.padLeft(String.valueOf(valores.size()+3), '0', 5)).append("0000000").append(TextUtils.truncateAndPad("", 15, 15, ' ')).append(TextUtils.truncateAndPad("", 15, 15, ' ')).append(TextUtils.truncateAndPad("", 7, 7, ' ')).append("FANDE\r\n");
				buffer.append("I").append(TextUtils.truncateAndPad(razonSocialEmisor, 50, 50, ' ')).append(TextUtils.truncateAndPad(razonSocialReceptor, 50, 50, ' ')).append("DEVOLU0200000000\r\n");
				// Unlike the order C record, the number comes before the date here, at positions
				// 81 to 90 and 91 to 98. These are the offsets every importer reads from its third
				// line.
				buffer.append("C").append(TextUtils.truncateAndPad(direccionEmisor, 40, 40, ' ')).append(TextUtils.truncateAndPad(direccionReceptor, 40, 40, ' ')).append(TextUtils.truncateAndPad(numeroPedido, 10, 10, ' ')).append(TextUtils.truncateAndPad(fechaPedido, 8, 8, '0')).append("P");
				// Type 2 is flagged 'D' and any other type 'F'; a fixed 'NE' follows.
				if (tipoPedido==2)
					buffer.append("D");
				else
					buffer.append("F");
				buffer.append("NE\r\n");
				// Running total of returned units, written later in the T record.
				long numeroArticulos=0;
				for (Vector<Value> linea : valores) {
					String codigoLinea=linea.elementAt(0).getText();
					nombreRegistro="";
					if (codigoLinea.length()>2) {
						nombreRegistro=codigoLinea.substring(0, 3)+"-";
						if (codigoLinea.length()>4) {
							nombreRegistro+=codigoLinea.substring(3, 5)+"-";
							if (codigoLinea.length()>8) {
								nombreRegistro+=codigoLinea.substring(5, 9)+"-";
								if (codigoLinea.length()>11) {
									nombreRegistro+=codigoLinea.substring(9, 12)+"-";
									if (codigoLinea.length()>12) {
										nombreRegistro+=codigoLinea.substring(12, 13);
									}
								}
							}
						}
					}
					String articulo=linea.elementAt(1).getText();
					String referencia=linea.elementAt(2).getText();
					// Negates the negative quantity so the record carries a positive count:
					// -3000000 becomes 3.
					long cantidad=-(Long)linea.elementAt(3).getValue()/1000000;
					// The line amount in hundredths, scaled as in the order branch.
					long precioVenta=(Long)linea.elementAt(4).getValue()/10000;
					// Position 6 (line field 4) is read as iva and written as a 6-digit field.
					// Position 5 (line field 6) is read as costo and supplies the rate in the
					// factor below.
					long iva=(Long)linea.elementAt(6).getValue();
					long costo=(Long)linea.elementAt(5).getValue();
					long importeConIva;
					long importeSinIva;
					// The record needs the amount both without and with tax. When purchases
					// exclude IVA, precioVenta is the net amount and the gross amount is
					// precioVenta multiplied by 1000000+costo*100. Otherwise precioVenta is the
					// gross amount and the net amount is precioVenta divided by that factor. With
					// costo 2100 the factor is 1210000, so 10000 hundredths gives 12100 gross.
					if (!(Boolean)ValueCache.getByName("iva_incluido_en_compras").getValue()) {
						importeConIva=FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(precioVenta*10000, 1000000+costo*100),2).getMicros()/10000;
						importeSinIva=precioVenta;
					} else {
						importeSinIva=FixedPointMath.fromMicros(FixedPointMath.divideToMicros(precioVenta*10000, 1000000+costo*100),2).getMicros()/10000;
						importeConIva=precioVenta;
					}
					buffer.append("D").append(TextUtils.truncateAndPad(nombreRegistro, 17, 17, ' ')).append(TextUtils.truncateAndPad(codigoLinea, 18, 18, ' ')).append(TextUtils.truncateAndPad(articulo, 15, 15, ' ')).append(TextUtils.truncateAndPad(referencia, 50, 50, ' ')).append(TextUtils.padLeft(String.valueOf(cantidad), '0', 6)).append(TextUtils.padLeft(String.valueOf(importeSinIva), '0', 10)).append(TextUtils.padLeft(String.valueOf(importeConIva), '0', 10)).append(TextUtils.padLeft(String.valueOf(iva), '0', 6)).append("F");
					// The line flag is 'S' only for order type 3.
					if (tipoPedido==3)
						buffer.append("S");
					else
						buffer.append("N");
					buffer.append(TextUtils.truncateAndPad("", 10, 10, ' ')).append("00000000").append(" \r\n");
					// Sums the positive quantities, so the T record's unit count matches the D
					// records.
					numeroArticulos+=cantidad;
				}
				// The header totals are stored negative in millionths; negating and dividing by
				// 10000 gives positive hundredths. The T record writes the unit count, then
				// importeTotal, then cantidadTotal, then '001'.
				long cantidadTotal=-(Long)fila.elementAt(10).getValue()/10000;
				long importeTotal=-(Long)fila.elementAt(11).getValue()/10000;
				buffer.append("T").append(TextUtils.padLeft(String.valueOf(numeroArticulos), '0', 8)).append(TextUtils.padLeft(String.valueOf(importeTotal), '0', 10)).append(TextUtils.padLeft(String.valueOf(cantidadTotal), '0', 10)).append("001");
				// The T record is appended with no line break, so there is nothing to strip here.
				opcion.code=buffer.toString();
				return opcion;
			} else {
				// Lines of both signs: value 1 and no text.
				Option opcion=new Option();
				opcion.value=1;
				return opcion;
			}
		}
	}

	/**
	 * Importa fichero.
	 *
	 * @param codigo código con los datos del fichero
	 * @param importar <b>true</b> para pedir el proveedor si no se encuentra, <b>false</b> para no importar en ese caso
	 * @return the selection
	 */
	public static Selection importFile(String codigo, boolean importar) {
		// Dispatches on the first eight characters; text that matches none of the five prefixes
		// returns a Selection with no result set and done left unchanged.
		Selection seleccion=new Selection();
		if(codigo.startsWith("INENVIO ")) {
			// Passing null as the series lets the importer choose a default series. Any non-null
			// key marks the selection done, including the zero key returned when the user cancels
			// the supplier choice.
			seleccion.first=importShipment(codigo, null, importar);
			if(seleccion.first!=null)
				seleccion.done=true;
		} else if(codigo.startsWith("INFACTUL")) {
			seleccion.second=importInvoice(codigo, null, importar);
			if(seleccion.second!=null)
				seleccion.done=true;
		} else if(codigo.startsWith("INLIBROS")) {
			// Books and campaigns return a list of article keys; an empty list is still non-null
			// and counts as done.
			seleccion.rows=importBooks(codigo);
			if(seleccion.rows!=null)
				seleccion.done=true;
		} else if(codigo.startsWith("INCAMPRE")) {
			seleccion.alerts=importPriceCampaign(codigo);
			if(seleccion.alerts!=null)
				seleccion.done=true;
		} else if(codigo.startsWith("INENTPAP")) {
			seleccion.first=importEntryNote(codigo, null, importar);
			if(seleccion.first!=null)
				seleccion.done=true;
		}
		return seleccion;
	}


	/**
	 * Importa el albarán.
	 *
	 * @param codigo código con el documento
	 * @param serieRT serie del documento
	 * @param importar <b>true</b> para pedir el proveedor si no se encuentra, <b>false</b> para no importar en ese caso
	 * @return the long value
	 */
	public static LongValue importShipment(String codigo, LongValue serieRT, boolean importar) {
		String[] lineasCodigo=codigo.replace("\r", "").split("\n");
		if(lineasCodigo.length>2&&lineasCodigo[0].startsWith("INENVIO ")) {
			// Positions 10 to 17 of the header hold the sender's code, which exportDocument fills
			// there from its emitter column.
			String numeroProveedor=lineasCodigo[0].substring(10, 18).trim();

			LongValue proveedorRT=null;

			Vector<FilterNode> condiciones=new Vector<FilterNode>();
			// The code is matched as text against supplier field 25, the same field exportDocument
			// writes as the receiver code.
			condiciones.add(new FilterNode(new FilterCondition(ProveedorTable.getInstance().getField(25)), new TextValue(numeroProveedor)));
			Vector<LongValue> valores=DatabaseSession.getInstance().findKeys(ProveedorTable.getInstance(), condiciones, 1);
			if(valores.size()>0) {
				proveedorRT=valores.firstElement();
			} else {
				// For an unknown supplier, importar lets the user pick one through AccountSearch.
				// Cancelling returns the zero key, so callers can tell a cancel apart from an
				// unrecognised text (null). Without importar the method returns null before
				// anything is written.
				if(importar) {
					ReferenceValue valor=AccountSearch.select((CatalogBase)ProveedorTable.getInstance());
					if(valor==null)
						return new LongValue(0L);
					proveedorRT=valor.getKey();
				} else {
					return null;
				}
			}

			// The margin is in hundredths of a percent: supplier field 27, or the
			// sinli_margen_comercial setting when that field is zero or the query returns null.
			long porcentajeMargen=0;
			Vector<FilterCondition> columnaMargen=new Vector<FilterCondition>();
			columnaMargen.add(new FilterCondition(ProveedorTable.getInstance().getField(27)));
			Vector<Value> lineasMargen=DatabaseSession.getInstance().queryByAgent(ProveedorTable.getInstance(), columnaMargen, proveedorRT);
			if(lineasMargen!=null)
				porcentajeMargen=(Long)lineasMargen.firstElement().getValue();
			if(porcentajeMargen==0)
				porcentajeMargen=(Long)ValueCache.getByName("sinli_margen_comercial").getValue();
			// This setting chooses how the margin is applied below: as a share of the sale price
			// (division by 1 minus the margin) or as a markup on cost (multiplication by 1 plus
			// the margin).
			boolean margenEsRentabilidad=(Boolean)ValueCache.getByName("margen_rentabilidad_ventas").getValue();

			// Each sinli_pvp_N flag decides whether the imported sale price is written to the
			// matching price column of the article.
			boolean recibirPVP1=(Boolean)ValueCache.getByName("sinli_pvp_1").getValue();
			boolean recibirPVP2=(Boolean)ValueCache.getByName("sinli_pvp_2").getValue();
			boolean recibirPVP3=(Boolean)ValueCache.getByName("sinli_pvp_3").getValue();
			boolean recibirPVP4=(Boolean)ValueCache.getByName("sinli_pvp_4").getValue();
			boolean recibirPVP5=(Boolean)ValueCache.getByName("sinli_pvp_5").getValue();

			// Reads the document number and date from the C record, at the offsets of
			// exportDocument's return layout. The eight date digits are regrouped as
			// year-month-day with dashes for CalendarDate.
			String tipoPedido=lineasCodigo[2].substring(81, 91).trim();
			CalendarDate fechaAlbaran=new CalendarDate(lineasCodigo[2].substring(91, 95)+"-"+lineasCodigo[2].substring(95, 97)+"-"+lineasCodigo[2].substring(97, 99));

			// With no series given, uses serie_de_c_por_defecto, and falls back to
			// serie_de_cv_por_defecto when that is missing or below 1.
			if(serieRT==null) {
				serieRT=(LongValue)ValueCache.getByName("serie_de_c_por_defecto");
				if(serieRT==null||serieRT.getLong()<1)
					serieRT=(LongValue)ValueCache.getByName("serie_de_cv_por_defecto");
			}

			// The returned key goes into field 0 of every line inserted below, which ties the
			// lines to this document.
			LongValue albaranRT=DocumentConversion.buildPricingParams(DeliveryNotes.getInstance(), proveedorRT, serieRT, tipoPedido, fechaAlbaran);

			// Logging is off while the lines are inserted and is turned back on after the loop. An
			// exception inside the loop, such as a short line or a non-numeric amount, skips that
			// step.
			DatabaseSession.getInstance().setLogEnabled(false);
			for (int contador=3;contador<lineasCodigo.length;contador++) {
				// Only D records become lines. Other records after index 2 are skipped but still
				// advance the position counter.
				if(lineasCodigo[contador].startsWith("D")) {
					// Up to and including the two 10-digit amounts, these offsets match
					// exportDocument's return D record: 1-17 dashed name, 18-35 code, 36-50 and
					// 51-100 texts, 101-106 quantity, then 107-116 and 117-126.
					String codigoLinea=lineasCodigo[contador].substring(1, 18).trim();
					String articuloLinea=lineasCodigo[contador].substring(18, 36).trim();
					String referencia=lineasCodigo[contador].substring(36, 51).trim();
					String descripcion=lineasCodigo[contador].substring(51, 101).trim();
					String cantidadLinea=lineasCodigo[contador].substring(101, 107).trim();
					String costo=lineasCodigo[contador].substring(107, 117).trim();
					String precio=lineasCodigo[contador].substring(117, 127).trim();
					String porcentajeDescuento=lineasCodigo[contador].substring(127, 133).trim();
					String costoNeto=lineasCodigo[contador].substring(133, 138).trim();
					// The price counts as net only when position 139 is 'L' and the line is at
					// least 309 characters long with 'C' at position 308. Any shorter line is
					// treated as not net, and a line shorter than 140 characters throws at the
					// first test.
					boolean precioEsNeto=lineasCodigo[contador].charAt(139)=='L';
					if(lineasCodigo[contador].length()>=309&&precioEsNeto&&lineasCodigo[contador].charAt(308)=='C')
						precioEsNeto=true;
					else
						precioEsNeto=false;

					// costoSinIva takes precio when purchase prices include IVA and costo
					// otherwise, and precioVenta chooses the same way using the sales setting.
					// Both stay in hundredths until they are multiplied by 10000 for the article.
					long costoSinIva;
					if((Boolean)ValueCache.getByName("iva_incluido_en_compras").getValue())
						costoSinIva=Long.parseLong(precio);
					else
						costoSinIva=Long.parseLong(costo);
					long precioVenta;
					if((Boolean)ValueCache.getByName("iva_incluido_en_ventas").getValue())
						precioVenta=Long.parseLong(precio);
					else
						precioVenta=Long.parseLong(costo);

					// The margin applies only to net prices. For a share of the sale price, margin
					// 2500 gives the divisor 750000, that is 0.75; the division is skipped at
					// 10000 or more, where the divisor would be zero or negative. For a markup,
					// the price is multiplied by 1000000+margin*100, that is 1.25 for the same
					// margin.
					if(precioEsNeto) {
						if(margenEsRentabilidad) {
							if(porcentajeMargen<10000)
								precioVenta=FixedPointMath.divideToMicros(precioVenta, 1000000-porcentajeMargen*100);
						} else {
							precioVenta=FixedPointMath.multiplyRoundMicros(precioVenta, 1000000+porcentajeMargen*100);
						}
					}

					// The dashed name becomes nombre, the code at 18-35 is the lookup referencia,
					// the next text is codigo and the description is marca. Prices go in as
					// millionths and costoNeto as the rate in hundredths, with stock 0 and no
					// group or author; an existing article gets its prices updated.
					LongValue articuloRT=findOrCreateArticle(codigoLinea, articuloLinea, referencia, descripcion, precioVenta*10000, costoSinIva*10000, Long.parseLong(costoNeto), recibirPVP1, recibirPVP2, recibirPVP3, recibirPVP4, recibirPVP5, "", 0L, "", "", true);

					// columnasLinea and valoresColumnas are parallel: each field is followed by
					// its value, so any change must keep both in step.
					Vector columnasLinea=new Vector();
					Vector<Value> valoresColumnas=new Vector<Value>();

					columnasLinea.add(PurchaseDeliveryNoteLineTable.getInstance().getField(0));
					valoresColumnas.add(albaranRT);

					columnasLinea.add(PurchaseDeliveryNoteLineTable.getInstance().getField(1));
					valoresColumnas.add(articuloRT);

					columnasLinea.add(PurchaseDeliveryNoteLineTable.getInstance().getField(2));
					// Whole units from the text become millionths, rounded to the configured
					// purchase-quantity decimals.
					valoresColumnas.add(FixedPointMath.fromMicros(Long.parseLong(cantidadLinea)*1000000,(Integer)ValueCache.getByName("decimales_cantidades_compras").getValue()));

					columnasLinea.add(PurchaseDeliveryNoteLineTable.getInstance().getField(3));
					valoresColumnas.add(FixedPointMath.fromMicros(costoSinIva*10000,(Integer)ValueCache.getByName("decimales_precios_compras").getValue()));

					columnasLinea.add(PurchaseDeliveryNoteLineTable.getInstance().getField(4));
					// The discount text is read as hundredths with 2 decimals, so 500 is 5.00.
					valoresColumnas.add(FixedPointMath.fromCents(Long.parseLong(porcentajeDescuento), 2));

					columnasLinea.add(PurchaseDeliveryNoteLineTable.getInstance().getField(6));
					// Field 6 receives costoNeto, the same number passed to findOrCreateArticle as
					// the rate.
					valoresColumnas.add(FixedPointMath.fromCents(Long.parseLong(costoNeto),(Integer)ValueCache.getByName("decimales_porcentaje_iva").getValue()));

					columnasLinea.add(PurchaseDeliveryNoteLineTable.getInstance().getField(12));
					// Position counter: the first detail record, at index 3, gets 1.
					// exportDocument sorts lines by this field.
					valoresColumnas.add(new IntValue(contador-2));

					// The key returned by the insert is not used here.
					DatabaseSession.getInstance().firstRecord(PurchaseDeliveryNoteLineTable.getInstance(), columnasLinea, valoresColumnas, false);
				}
			}
			DatabaseSession.getInstance().setLogEnabled(true);

			return albaranRT;
		} else {
			return null;
		}
	}

	/**
	 * Importa nota de entrada.
	 *
	 * @param codigo código con el documento
	 * @param serieRT serie del documento
	 * @param importar <b>true</b> para pedir el proveedor si no se encuentra, <b>false</b> para no importar en ese caso
	 * @return the long value
	 */
	public static LongValue importEntryNote(String codigo, LongValue serieRT, boolean importar) {
		// Follows importShipment with the header prefix INENTPAP and a different D record layout;
		// the supplier, margin, series and document steps are the same.
		String[] lineasCodigo=codigo.replace("\r", "").split("\n");
		if(lineasCodigo.length>2&&lineasCodigo[0].startsWith("INENTPAP")) {

			String numeroProveedor=lineasCodigo[0].substring(10, 18).trim();

			LongValue proveedorRT=null;

			Vector<FilterNode> condiciones=new Vector<FilterNode>();
			condiciones.add(new FilterNode(new FilterCondition(ProveedorTable.getInstance().getField(25)), new TextValue(numeroProveedor)));
			Vector<LongValue> valores=DatabaseSession.getInstance().findKeys(ProveedorTable.getInstance(), condiciones, 1);
			if(valores.size()>0) {
				proveedorRT=valores.firstElement();
			} else {
				if(importar) {
					ReferenceValue valor=AccountSearch.select((CatalogBase)ProveedorTable.getInstance());
					if(valor==null)
						return new LongValue(0L);
					proveedorRT=valor.getKey();
				} else {
					return null;
				}
			}

			long porcentajeMargen=0;
			Vector<FilterCondition> columnaMargen=new Vector<FilterCondition>();
			columnaMargen.add(new FilterCondition(ProveedorTable.getInstance().getField(27)));
			Vector<Value> lineasMargen=DatabaseSession.getInstance().queryByAgent(ProveedorTable.getInstance(), columnaMargen, proveedorRT);
			if(lineasMargen!=null)
				porcentajeMargen=(Long)lineasMargen.firstElement().getValue();
			if(porcentajeMargen==0)
				porcentajeMargen=(Long)ValueCache.getByName("sinli_margen_comercial").getValue();
			boolean margenEsRentabilidad=(Boolean)ValueCache.getByName("margen_rentabilidad_ventas").getValue();

			boolean recibirPVP1=(Boolean)ValueCache.getByName("sinli_pvp_1").getValue();
			boolean recibirPVP2=(Boolean)ValueCache.getByName("sinli_pvp_2").getValue();
			boolean recibirPVP3=(Boolean)ValueCache.getByName("sinli_pvp_3").getValue();
			boolean recibirPVP4=(Boolean)ValueCache.getByName("sinli_pvp_4").getValue();
			boolean recibirPVP5=(Boolean)ValueCache.getByName("sinli_pvp_5").getValue();

			// Document number and date come from the C record, as in importShipment.
			String tipoPedido=lineasCodigo[2].substring(81, 91).trim();
			CalendarDate fechaAlbaran=new CalendarDate(lineasCodigo[2].substring(91, 95)+"-"+lineasCodigo[2].substring(95, 97)+"-"+lineasCodigo[2].substring(97, 99));

			if(serieRT==null) {
				serieRT=(LongValue)ValueCache.getByName("serie_de_c_por_defecto");
				if(serieRT==null||serieRT.getLong()<1)
					serieRT=(LongValue)ValueCache.getByName("serie_de_cv_por_defecto");
			}

			// Passes the DeliveryNotes table, as importShipment does; the key goes into field 0 of
			// each line.
			LongValue albaranRT=DocumentConversion.buildPricingParams(DeliveryNotes.getInstance(), proveedorRT, serieRT, tipoPedido, fechaAlbaran);


			DatabaseSession.getInstance().setLogEnabled(false);
			for (int contador=3;contador<lineasCodigo.length;contador++) {
				if(lineasCodigo[contador].startsWith("D")) {
					// D record layout: 1-18 code, 19-33 lot, 34-93 text, 94-99 quantity, 100-109
					// price, 110-115 discount, 136-140 IVA rate, 151 tipoIVA, 152-156 surcharge,
					// 167-206 and 207-246 texts. Lines shorter than 247 characters throw.
					String codigoLinea=lineasCodigo[contador].substring(1, 19).trim();
					String lote=lineasCodigo[contador].substring(19, 34).trim();
					String articuloLinea=lineasCodigo[contador].substring(34, 94).trim();
					String cantidadLinea=lineasCodigo[contador].substring(94, 100).trim();
					String precio=lineasCodigo[contador].substring(100, 110).trim();
					String porcentajeDescuento=lineasCodigo[contador].substring(110, 116).trim();
					String porcentajeIVA=lineasCodigo[contador].substring(136, 141).trim();
					String tipoIVA=lineasCodigo[contador].substring(151, 152).trim();
					String porcentajeRecargo=lineasCodigo[contador].substring(152, 157).trim();
					String texto1=lineasCodigo[contador].substring(167, 207).trim();
					String texto2=lineasCodigo[contador].substring(207, 247).trim();

					// Prices become millionths at once (hundredths times 10000). When a setting
					// includes IVA, the price is multiplied by 1000000+rate*100, so price 1000
					// with rate 400 is 10000000 scaled by 1040000.
					long costoSinIva;
					if((Boolean)ValueCache.getByName("iva_incluido_en_compras").getValue())
						costoSinIva=FixedPointMath.multiplyRoundMicros(Long.parseLong(precio)*10000, 1000000+Long.parseLong(porcentajeIVA)*100);
					else
						costoSinIva=Long.parseLong(precio)*10000;
					long precioVenta;
					if((Boolean)ValueCache.getByName("iva_incluido_en_ventas").getValue())
						precioVenta=FixedPointMath.multiplyRoundMicros(Long.parseLong(precio)*10000, 1000000+Long.parseLong(porcentajeIVA)*100);
					else
						precioVenta=Long.parseLong(precio)*10000;

					// Unlike importShipment, the margin is applied to every line rather than only
					// net ones, and to a value already in millionths.
					if(margenEsRentabilidad) {
						if(porcentajeMargen<10000)
							precioVenta=FixedPointMath.divideToMicros(precioVenta, 1000000-porcentajeMargen*100);
					} else {
						precioVenta=FixedPointMath.multiplyRoundMicros(precioVenta, 1000000+porcentajeMargen*100);
					}

					// The code at 1-18 is the lookup referencia, the lot becomes codigo, the text
					// becomes marca, tipoIVA becomes anotacion and the surcharge becomes
					// stockMinimo in millionths. False leaves an existing article's prices
					// unchanged.
					LongValue articuloRT=findOrCreateArticle("", codigoLinea, lote, articuloLinea, precioVenta, costoSinIva, Long.parseLong(porcentajeIVA), recibirPVP1, recibirPVP2, recibirPVP3, recibirPVP4, recibirPVP5, tipoIVA, Long.parseLong(porcentajeRecargo)*1000000, texto1, texto2, false);

					Vector columnasLinea=new Vector();
					Vector<Value> valoresColumnas=new Vector<Value>();

					columnasLinea.add(PurchaseDeliveryNoteLineTable.getInstance().getField(0));
					valoresColumnas.add(albaranRT);

					columnasLinea.add(PurchaseDeliveryNoteLineTable.getInstance().getField(1));
					valoresColumnas.add(articuloRT);

					columnasLinea.add(PurchaseDeliveryNoteLineTable.getInstance().getField(2));
					valoresColumnas.add(FixedPointMath.fromMicros(Long.parseLong(cantidadLinea)*1000000,(Integer)ValueCache.getByName("decimales_cantidades_compras").getValue()));

					columnasLinea.add(PurchaseDeliveryNoteLineTable.getInstance().getField(3));
					// costoSinIva is already in millionths here, so no factor of 10000 is applied.
					valoresColumnas.add(FixedPointMath.fromMicros(costoSinIva,(Integer)ValueCache.getByName("decimales_precios_compras").getValue()));

					columnasLinea.add(PurchaseDeliveryNoteLineTable.getInstance().getField(4));
					valoresColumnas.add(FixedPointMath.fromCents(Long.parseLong(porcentajeDescuento), 2));

					columnasLinea.add(PurchaseDeliveryNoteLineTable.getInstance().getField(6));
					valoresColumnas.add(FixedPointMath.fromCents(Long.parseLong(porcentajeIVA),(Integer)ValueCache.getByName("decimales_porcentaje_iva").getValue()));

					columnasLinea.add(PurchaseDeliveryNoteLineTable.getInstance().getField(12));
					valoresColumnas.add(new IntValue(contador-2));

					DatabaseSession.getInstance().firstRecord(PurchaseDeliveryNoteLineTable.getInstance(), columnasLinea, valoresColumnas, false);
				}
			}
			DatabaseSession.getInstance().setLogEnabled(true);

			return albaranRT;
		} else {
			return null;
		}
	}

	/**
	 * Importa la factura.
	 *
	 * @param codigo código con el documento
	 * @param serieRT serie del documento
	 * @param importar <b>true</b> para pedir el proveedor si no se encuentra, <b>false</b> para no importar en ese caso
	 * @return the long value
	 */
	public static LongValue importInvoice(String codigo, LongValue serieRT, boolean importar) {
		// Uses the same header checks and supplier lookup as importShipment, but reads no margin
		// or price settings.
		String[] lineasCodigo=codigo.replace("\r", "").split("\n");
		if(lineasCodigo.length>2&&lineasCodigo[0].startsWith("INFACTUL")) {
			String numeroProveedor=lineasCodigo[0].substring(10, 18).trim();

			LongValue proveedorRT=null;

			Vector<FilterNode> condiciones=new Vector<FilterNode>();
			condiciones.add(new FilterNode(new FilterCondition(ProveedorTable.getInstance().getField(25)), new TextValue(numeroProveedor)));
			Vector<LongValue> valores=DatabaseSession.getInstance().findKeys(ProveedorTable.getInstance(), condiciones, 1);
			if(valores.size()>0) {
				proveedorRT=valores.firstElement();
			} else {
				if(importar) {
					ReferenceValue valor=AccountSearch.select((CatalogBase)ProveedorTable.getInstance());
					if(valor==null)
						return new LongValue(0L);
					proveedorRT=valor.getKey();
				} else {
					return null;
				}
			}

			// Number and date come from the same C record offsets the other importers use.
			String tipoPedido=lineasCodigo[2].substring(81, 91).trim();
			CalendarDate fechaFactura=new CalendarDate(lineasCodigo[2].substring(91, 95)+"-"+lineasCodigo[2].substring(95, 97)+"-"+lineasCodigo[2].substring(97, 99));

			if(serieRT==null) {
				serieRT=(LongValue)ValueCache.getByName("serie_de_c_por_defecto");
				if(serieRT==null||serieRT.getLong()<1)
					serieRT=(LongValue)ValueCache.getByName("serie_de_cv_por_defecto");
			}

			// Passes PurchaseInvoice instead of DeliveryNotes; the key goes into field 0 of each
			// invoice line.
			LongValue facturaRT=DocumentConversion.buildPricingParams(PurchaseInvoice.getInstance(), proveedorRT, serieRT, tipoPedido, fechaFactura);


			// Logging stays off for both the line inserts and the delivery-note matching that
			// follows.
			DatabaseSession.getInstance().setLogEnabled(false);

			// Collects the distinct delivery-note codes seen in the E records, in first-seen
			// order; they are used afterwards to find the notes this invoice covers.
			Vector<String> lineasAlbaran=new Vector<String>();

			for (int contador=3;contador<lineasCodigo.length;contador++) {
				// Only E records are read: 1-10 code, 11-15 the number stored in field 6, and
				// 16-25 the price in hundredths.
				if(lineasCodigo[contador].startsWith("E")) {
					String codigoLinea=lineasCodigo[contador].substring(1, 11).trim();
					String cantidadLinea=lineasCodigo[contador].substring(11, 16).trim();
					String precio=lineasCodigo[contador].substring(16, 26).trim();
					String porcentajeDescuento=lineasCodigo[contador].substring(36, 41).trim();

					Vector columnasLinea=new Vector();
					Vector<Value> valoresColumnas=new Vector<Value>();

					// The contains check keeps duplicates out, so a note named on several lines is
					// matched once.
					if(!lineasAlbaran.contains(codigoLinea))
						lineasAlbaran.add(codigoLinea);

					columnasLinea.add(PurchaseInvoiceLineTable.getInstance().getField(0));
					valoresColumnas.add(facturaRT);

					columnasLinea.add(PurchaseInvoiceLineTable.getInstance().getField(10));
					valoresColumnas.add(new TextValue(codigoLinea));

					// Each line is recorded as one unit (1000000 millionths) at the line's price.
					columnasLinea.add(PurchaseInvoiceLineTable.getInstance().getField(2));
					valoresColumnas.add(FixedPointMath.fromMicros(1000000L,(Integer)ValueCache.getByName("decimales_cantidades_compras").getValue()));

					columnasLinea.add(PurchaseInvoiceLineTable.getInstance().getField(3));
					valoresColumnas.add(FixedPointMath.fromMicros(Long.parseLong(precio)*10000,(Integer)ValueCache.getByName("decimales_precios_compras").getValue()));

					columnasLinea.add(PurchaseInvoiceLineTable.getInstance().getField(6));
					// Field 6 takes the number read at 11-15, scaled as hundredths with the
					// IVA-rate decimals.
					valoresColumnas.add(FixedPointMath.fromCents(Long.parseLong(cantidadLinea),(Integer)ValueCache.getByName("decimales_porcentaje_iva").getValue()));

					columnasLinea.add(PurchaseInvoiceLineTable.getInstance().getField(12));
					// Position counter, as in the delivery-note importers.
					valoresColumnas.add(new IntValue(contador-2));

					DatabaseSession.getInstance().firstRecord(PurchaseInvoiceLineTable.getInstance(), columnasLinea, valoresColumnas, false);
				}
			}

			// Skipped when no E record was found.
			if(lineasAlbaran.size()>0) {
				// Conditions: delivery notes of this supplier whose field 9 equals any one of the
				// collected codes.
				Vector<FilterNode> nodosAlbaranOriginal=new Vector<FilterNode>();
				nodosAlbaranOriginal.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(3)), proveedorRT));
				// nodo compuesto que agrupa los códigos de albarán de la factura
				nodosAlbaranOriginal.add(new FilterNode(6));
				for (String codigoAlbaran : lineasAlbaran)
					nodosAlbaranOriginal.lastElement().children.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getField(9)), new TextValue(codigoAlbaran)));
				Vector<LongValue> albaranesOriginal=DatabaseSession.getInstance().findAllKeys(DeliveryNotes.getInstance(), nodosAlbaranOriginal);
				// Passes each matching delivery-note key, together with the new invoice key, to
				// PaymentAllocator.applyUpdate.
				for (LongValue lineaAlbaranODT : albaranesOriginal)
					PaymentAllocator.applyUpdate(DeliveryNotes.getInstance(), lineaAlbaranODT, PurchaseInvoice.getInstance(), facturaRT);
			}

			DatabaseSession.getInstance().setLogEnabled(true);
			return facturaRT;
		} else {
			return null;
		}
	}

	/**
	 * Importar libros.
	 *
	 * @param codigo código con los libros
	 * @return the vector
	 */
	public static Vector<LongValue> importBooks(String codigo) {
		// Treats each record from index 3 as one article, keyed by the code at 0-17 and matched
		// against Articles field 3. Existing articles get their enabled prices and field 29
		// updated, and unknown ones are created with descriptive fields and an optional image.
		// Returns the keys of all touched articles in record order.
		String[] lineasCodigo=codigo.replace("\r", "").split("\n");
		if(lineasCodigo.length>2&&lineasCodigo[0].startsWith("INLIBROS")) {
			// The supplier is optional here: without a match no one is prompted, and the margin
			// falls back to sinli_margen_comercial.
			String numeroProveedor=lineasCodigo[0].substring(10, 18).trim();
			LongValue proveedorRT=null;
			Vector<FilterNode> condiciones=new Vector<FilterNode>();
			condiciones.add(new FilterNode(new FilterCondition(ProveedorTable.getInstance().getField(25)), new TextValue(numeroProveedor)));
			Vector<LongValue> valores=DatabaseSession.getInstance().findKeys(ProveedorTable.getInstance(), condiciones, 1);
			if(valores.size()>0)
				proveedorRT=valores.firstElement();
			long porcentajeMargen=0;
			if(proveedorRT!=null) {
				Vector<FilterCondition> columnaMargen=new Vector<FilterCondition>();
				columnaMargen.add(new FilterCondition(ProveedorTable.getInstance().getField(27)));
				Vector<Value> lineasMargen=DatabaseSession.getInstance().queryByAgent(ProveedorTable.getInstance(), columnaMargen, proveedorRT);
				if(lineasMargen!=null)
					porcentajeMargen=(Long)lineasMargen.firstElement().getValue();
			}
			if(porcentajeMargen==0)
				porcentajeMargen=(Long)ValueCache.getByName("sinli_margen_comercial").getValue();
			boolean margenEsRentabilidad=(Boolean)ValueCache.getByName("margen_rentabilidad_ventas").getValue();

			boolean recibirPVP1=(Boolean)ValueCache.getByName("sinli_pvp_1").getValue();
			boolean recibirPVP2=(Boolean)ValueCache.getByName("sinli_pvp_2").getValue();
			boolean recibirPVP3=(Boolean)ValueCache.getByName("sinli_pvp_3").getValue();
			boolean recibirPVP4=(Boolean)ValueCache.getByName("sinli_pvp_4").getValue();
			boolean recibirPVP5=(Boolean)ValueCache.getByName("sinli_pvp_5").getValue();
			Vector<LongValue> libros=new Vector<LongValue>();
			// Every line from index 3 is read whatever its first character. A line must reach
			// position 614, or 669 for a new article, or it throws.
			for (int contador=3;contador<lineasCodigo.length;contador++) {
				String isbn=lineasCodigo[contador].substring(0, 18).trim();
				// costo and precio are hundredths at 589-598 and 599-608, and 'L' at position 614
				// marks a net price.
				String costo=lineasCodigo[contador].substring(589, 599).trim();
				String precio=lineasCodigo[contador].substring(599, 609).trim();
				boolean precioEsNeto=lineasCodigo[contador].charAt(614)=='L';

				long costoSinIva;
				if((Boolean)ValueCache.getByName("iva_incluido_en_compras").getValue())
					costoSinIva=Long.parseLong(precio);
				else
					costoSinIva=Long.parseLong(costo);
				long precioVenta;
				if((Boolean)ValueCache.getByName("iva_incluido_en_ventas").getValue())
					precioVenta=Long.parseLong(precio);
				else
					precioVenta=Long.parseLong(costo);

				// Same margin rules as importShipment: the share-of-sale division is skipped at
				// 10000 or more, and otherwise the markup is multiplied in.
				if(precioEsNeto) {
					if(margenEsRentabilidad) {
						if(porcentajeMargen<10000)
							precioVenta=FixedPointMath.divideToMicros(precioVenta, 1000000-porcentajeMargen*100);
					} else {
						precioVenta=FixedPointMath.multiplyRoundMicros(precioVenta, 1000000+porcentajeMargen*100);
					}
				}

				Vector<FilterNode> condicionesLibro=new Vector<FilterNode>();
				condicionesLibro.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(3)), new TextValue(isbn)));
				Vector<LongValue> valoresLibro=DatabaseSession.getInstance().findKeys(Articles.getInstance(), condicionesLibro, 1);

				// Existing article: only the enabled price columns and field 29 are rewritten, and
				// the cost is also rounded to the sales-price decimals. Since exactly one key was
				// found, lastElement and firstElement name the same key.
				if(valoresLibro.size()==1) {
					Vector columnas=new Vector();
					if(recibirPVP1)
						columnas.add(Articles.getInstance().getField(16));
					if(recibirPVP2)
						columnas.add(Articles.getInstance().getField(17));
					if(recibirPVP3)
						columnas.add(Articles.getInstance().getField(18));
					if(recibirPVP4)
						columnas.add(Articles.getInstance().getField(19));
					if(recibirPVP5)
						columnas.add(Articles.getInstance().getField(20));
					columnas.add(Articles.getInstance().getField(29));
					Vector<Value> valoresColumnas=new Vector<Value>();
					if(recibirPVP1)
						valoresColumnas.add(FixedPointMath.fromMicros(precioVenta*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					if(recibirPVP2)
						valoresColumnas.add(FixedPointMath.fromMicros(precioVenta*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					if(recibirPVP3)
						valoresColumnas.add(FixedPointMath.fromMicros(precioVenta*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					if(recibirPVP4)
						valoresColumnas.add(FixedPointMath.fromMicros(precioVenta*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					if(recibirPVP5)
						valoresColumnas.add(FixedPointMath.fromMicros(precioVenta*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					valoresColumnas.add(FixedPointMath.fromMicros(costoSinIva*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					DatabaseSession.getInstance().updateRecord(Articles.getInstance(), valoresLibro.lastElement(), columnas, valoresColumnas);
					libros.add(valoresLibro.firstElement());
				} else {
					// New article: 18-34 name, 86-100 text for field 1, 101-180 text stored in
					// both fields 0 and 69, 609-613 IVA rate in hundredths, 261-410 text, plus
					// pages, width, length, date, type, series and summary.
					String articulo=lineasCodigo[contador].substring(18, 35).trim();
					String marca=lineasCodigo[contador].substring(86, 101).trim();
					String categoria=lineasCodigo[contador].substring(101, 181).trim();
					String porcentajeIVA=lineasCodigo[contador].substring(609, 614).trim();
					String texto1=lineasCodigo[contador].substring(261, 411).trim();

					String paginas=lineasCodigo[contador].substring(474, 478).trim();
					String ancho=lineasCodigo[contador].substring(478, 482).trim();
					String largo=lineasCodigo[contador].substring(482, 486).trim();
					String fechaPublicacion=lineasCodigo[contador].substring(468, 474).trim();
					String tipoArticulo=lineasCodigo[contador].substring(421, 461).trim();

					String serie=lineasCodigo[contador].substring(615, 655).trim();
					String resumen=lineasCodigo[contador].substring(506, 586).trim();
					LongValue imagenRT=new LongValue(0L);
					// 'U' at position 669 sends the text at 1676-1874 to HttpConnector. A fetched
					// image is stored in Images and its key kept; otherwise the article gets key
					// 0.
					if(lineasCodigo[contador].charAt(669)=='U') {
						String web=lineasCodigo[contador].substring(1676, 1875).trim();
						ImageValue img=HttpConnector.getObject(web);
						if(img!=null) {
							Vector columnasImagen=new Vector();
							columnasImagen.add(Images.getInstance().getField(0));
							Vector<Value> valoresImagen=new Vector<Value>();
							valoresImagen.add(img);
							imagenRT=DatabaseSession.getInstance().firstRecord(Images.getInstance(), columnasImagen, valoresImagen, true);
						}
					}

					// columnas and valoresColumnas must stay parallel: five text fields, the
					// enabled prices, cost, IVA, text, pages, length, width, date, type, series,
					// summary and image key, in that order.
					Vector columnas=new Vector();
					columnas.add(Articles.getInstance().getField(3));
					columnas.add(Articles.getInstance().getField(35));
					columnas.add(Articles.getInstance().getField(1));
					columnas.add(Articles.getInstance().getField(0));
					columnas.add(Articles.getInstance().getField(69));
					if(recibirPVP1)
						columnas.add(Articles.getInstance().getField(16));
					if(recibirPVP2)
						columnas.add(Articles.getInstance().getField(17));
					if(recibirPVP3)
						columnas.add(Articles.getInstance().getField(18));
					if(recibirPVP4)
						columnas.add(Articles.getInstance().getField(19));
					if(recibirPVP5)
						columnas.add(Articles.getInstance().getField(20));
					columnas.add(Articles.getInstance().getField(29));
					columnas.add(Articles.getInstance().getField(36));
					columnas.add(Articles.getInstance().getField(70));
					columnas.add(Articles.getInstance().getField(72));
					columnas.add(Articles.getInstance().getField(62));
					columnas.add(Articles.getInstance().getField(58));
					columnas.add(Articles.getInstance().getField(73));
					columnas.add(Articles.getInstance().getField(79));
					columnas.add(Articles.getInstance().getField(80));
					columnas.add(Articles.getInstance().getField(89));
					columnas.add(Articles.getInstance().getField(8));
					Vector<Value> valoresColumnas=new Vector<Value>();
					valoresColumnas.add(new TextValue(isbn));
					valoresColumnas.add(new TextValue(articulo));
					valoresColumnas.add(new TextValue(marca));
					valoresColumnas.add(new TextValue(categoria));
					valoresColumnas.add(new TextValue(categoria));
					if(recibirPVP1)
						valoresColumnas.add(FixedPointMath.fromMicros(precioVenta*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					if(recibirPVP2)
						valoresColumnas.add(FixedPointMath.fromMicros(precioVenta*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					if(recibirPVP3)
						valoresColumnas.add(FixedPointMath.fromMicros(precioVenta*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					if(recibirPVP4)
						valoresColumnas.add(FixedPointMath.fromMicros(precioVenta*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					if(recibirPVP5)
						valoresColumnas.add(FixedPointMath.fromMicros(precioVenta*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					valoresColumnas.add(FixedPointMath.fromMicros(costoSinIva*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					valoresColumnas.add(FixedPointMath.fromCents(Long.parseLong(porcentajeIVA),(Integer)ValueCache.getByName("decimales_porcentaje_iva").getValue()));
					valoresColumnas.add(new TextValue(texto1));
					// Blank or non-numeric pages store 0. Width and length have no such guard, so
					// a blank value throws NumberFormatException.
					try {
						valoresColumnas.add(new IntValue(Integer.parseInt(paginas)));
					} catch (Exception e) {
						valoresColumnas.add(new IntValue(0));
					}
					// Length and width are whole numbers scaled to millionths and stored with 0
					// decimals.
					valoresColumnas.add(new DecimalValue(Long.parseLong(largo)*1000000, 0));
					valoresColumnas.add(new DecimalValue(Long.parseLong(ancho)*1000000, 0));
					// A six-character date is split after its second character and prefixed with
					// 01-, so 123456 becomes 01-12-3456. Any other length stores
					// CalendarDate(false).
					if(fechaPublicacion.length()==6)
						valoresColumnas.add(new CalendarDate("01-"+fechaPublicacion.substring(0, 2)+"-"+fechaPublicacion.substring(2)));
					else
						valoresColumnas.add(new CalendarDate(false));
					valoresColumnas.add(new TextValue(tipoArticulo));
					valoresColumnas.add(new TextValue(serie));
					valoresColumnas.add(new TextValue(resumen));
					valoresColumnas.add(imagenRT);
					// With true, firstRecord returns the new article's key, which is collected.
					libros.add(DatabaseSession.getInstance().firstRecord(Articles.getInstance(), columnas, valoresColumnas, true));
				}
			}
			return libros;
		} else {
			return null;
		}
	}

	/**
	 * Importa campaña de precios.
	 *
	 * @param codigo código con los artículos
	 * @return the vector
	 */
	public static Vector<LongValue> importPriceCampaign(String codigo) {
		// Updates the prices of existing articles only and needs at least four lines; unknown
		// codes are skipped without creating anything. Supplier and margin are resolved as in
		// importBooks.
		String[] lineasCodigo=codigo.replace("\r", "").split("\n");
		if(lineasCodigo.length>3&&lineasCodigo[0].startsWith("INCAMPRE")) {
			String numeroProveedor=lineasCodigo[0].substring(10, 18).trim();
			LongValue proveedorRT=null;
			Vector<FilterNode> condiciones=new Vector<FilterNode>();
			condiciones.add(new FilterNode(new FilterCondition(ProveedorTable.getInstance().getField(25)), new TextValue(numeroProveedor)));
			Vector<LongValue> valores=DatabaseSession.getInstance().findKeys(ProveedorTable.getInstance(), condiciones, 1);
			if(valores.size()>0)
				proveedorRT=valores.firstElement();
			long porcentajeMargen=0;
			if(proveedorRT!=null) {
				Vector<FilterCondition> columnaMargen=new Vector<FilterCondition>();
				columnaMargen.add(new FilterCondition(ProveedorTable.getInstance().getField(27)));
				Vector<Value> lineasMargen=DatabaseSession.getInstance().queryByAgent(ProveedorTable.getInstance(), columnaMargen, proveedorRT);
				if(lineasMargen!=null)
					porcentajeMargen=(Long)lineasMargen.firstElement().getValue();
			}
			if(porcentajeMargen==0)
				porcentajeMargen=(Long)ValueCache.getByName("sinli_margen_comercial").getValue();
			boolean margenEsRentabilidad=(Boolean)ValueCache.getByName("margen_rentabilidad_ventas").getValue();

			boolean recibirPVP1=(Boolean)ValueCache.getByName("sinli_pvp_1").getValue();
			boolean recibirPVP2=(Boolean)ValueCache.getByName("sinli_pvp_2").getValue();
			boolean recibirPVP3=(Boolean)ValueCache.getByName("sinli_pvp_3").getValue();
			boolean recibirPVP4=(Boolean)ValueCache.getByName("sinli_pvp_4").getValue();
			boolean recibirPVP5=(Boolean)ValueCache.getByName("sinli_pvp_5").getValue();

			Vector<LongValue> articulos=new Vector<LongValue>();
			for (int contador=3;contador<lineasCodigo.length;contador++) {
				// The code at 18-35 may end in padding zeros, which are dropped while the code is
				// longer than 13 characters: 1234567890123000 becomes 1234567890123. A code of 13
				// characters keeps its trailing zeros.
				String isbn=lineasCodigo[contador].substring(18, 36).trim();
				while(isbn.length()>13&&isbn.endsWith("0")) {
					isbn=isbn.substring(0, isbn.length()-1);
				}
				// costo and precio are hundredths at 51-60 and 61-70, and 'L' at position 126
				// marks a net price.
				String costo=lineasCodigo[contador].substring(51, 61).trim();
				String precio=lineasCodigo[contador].substring(61, 71).trim();
				boolean precioEsNeto=lineasCodigo[contador].charAt(126)=='L';

				long costoSinIva;
				if((Boolean)ValueCache.getByName("iva_incluido_en_compras").getValue())
					costoSinIva=Long.parseLong(precio);
				else
					costoSinIva=Long.parseLong(costo);
				long precioVenta;
				if((Boolean)ValueCache.getByName("iva_incluido_en_ventas").getValue())
					precioVenta=Long.parseLong(precio);
				else
					precioVenta=Long.parseLong(costo);

				if(precioEsNeto) {
					if(margenEsRentabilidad) {
						if(porcentajeMargen<10000)
							precioVenta=FixedPointMath.divideToMicros(precioVenta, 1000000-porcentajeMargen*100);
					} else {
						precioVenta=FixedPointMath.multiplyRoundMicros(precioVenta, 1000000+porcentajeMargen*100);
					}
				}

				Vector<FilterNode> condicionesLibro=new Vector<FilterNode>();
				condicionesLibro.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(3)), new TextValue(isbn)));
				Vector<LongValue> valoresLibro=DatabaseSession.getInstance().findKeys(Articles.getInstance(), condicionesLibro, 1);

				// Found: the same update as importBooks, writing only the enabled prices plus the
				// cost in field 29.
				if(valoresLibro.size()==1) {
					Vector columnas=new Vector();
					if(recibirPVP1)
						columnas.add(Articles.getInstance().getField(16));
					if(recibirPVP2)
						columnas.add(Articles.getInstance().getField(17));
					if(recibirPVP3)
						columnas.add(Articles.getInstance().getField(18));
					if(recibirPVP4)
						columnas.add(Articles.getInstance().getField(19));
					if(recibirPVP5)
						columnas.add(Articles.getInstance().getField(20));
					columnas.add(Articles.getInstance().getField(29));
					Vector<Value> valoresColumnas=new Vector<Value>();
					if(recibirPVP1)
						valoresColumnas.add(FixedPointMath.fromMicros(precioVenta*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					if(recibirPVP2)
						valoresColumnas.add(FixedPointMath.fromMicros(precioVenta*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					if(recibirPVP3)
						valoresColumnas.add(FixedPointMath.fromMicros(precioVenta*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					if(recibirPVP4)
						valoresColumnas.add(FixedPointMath.fromMicros(precioVenta*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					if(recibirPVP5)
						valoresColumnas.add(FixedPointMath.fromMicros(precioVenta*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					valoresColumnas.add(FixedPointMath.fromMicros(costoSinIva*10000,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
					DatabaseSession.getInstance().updateRecord(Articles.getInstance(), valoresLibro.lastElement(), columnas, valoresColumnas);
					articulos.add(valoresLibro.firstElement());
				}
			}
			return articulos;
		} else {
			return null;
		}
	}

	/**
	 * Encuentra artículo por su referencia o crea uno.
	 *
	 * @param referencia referencia por la que se busca el artículo
	 * @param pvp1 precio de venta para los PVP seleccionados
	 * @param precioMedio the precio medio
	 * @param iva porcentaje IVA
	 * @param recibirPVP1 <b>true</b> si quiere recibir el PVP 1, <b>false</b> si no quiere recibir el PVP 1
	 * @param recibirPVP2 <b>true</b> si quiere recibir el PVP 2, <b>false</b> si no quiere recibir el PVP 2
	 * @param recibirPVP3 <b>true</b> si quiere recibir el PVP 3, <b>false</b> si no quiere recibir el PVP 3
	 * @param recibirPVP4 <b>true</b> si quiere recibir el PVP 4, <b>false</b> si no quiere recibir el PVP 4
	 * @param recibirPVP5 <b>true</b> si quiere recibir el PVP 5, <b>false</b> si no quiere recibir el PVP 5
	 * @param autor código a buscar en la tabla de familias; si no existe se guarda como texto
	 * @param actualizarPrecios <b>true</b> para actualizar los precios si el artículo ya existe
	 * @return the long value
	 */
	private static LongValue findOrCreateArticle(String nombre, String referencia, String codigo, String marca, long pvp1, long precioMedio, long iva, boolean recibirPVP1, boolean recibirPVP2, boolean recibirPVP3, boolean recibirPVP4, boolean recibirPVP5, String anotacion, long stockMinimo, String grupo, String autor, boolean actualizarPrecios) {
		// Looks up Articles field 3 by referencia. When found, it can rewrite the enabled sale
		// prices from pvp1 and field 29 from precioMedio, both already in millionths, and returns
		// the key. When not found, it creates the article and returns the new key from
		// firstRecord.
		Vector<FilterNode> condicionesLibro=new Vector<FilterNode>();
		condicionesLibro.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(3)), new TextValue(referencia)));
		Vector<LongValue> valoresLibro=DatabaseSession.getInstance().findKeys(Articles.getInstance(), condicionesLibro, 1);
		// When nothing matches, an article is created even if actualizarPrecios is false.
		if(valoresLibro.size()==1) {
			if(actualizarPrecios) {
				Vector columnas=new Vector();
				if(recibirPVP1)
					columnas.add(Articles.getInstance().getField(16));
				if(recibirPVP2)
					columnas.add(Articles.getInstance().getField(17));
				if(recibirPVP3)
					columnas.add(Articles.getInstance().getField(18));
				if(recibirPVP4)
					columnas.add(Articles.getInstance().getField(19));
				if(recibirPVP5)
					columnas.add(Articles.getInstance().getField(20));
				columnas.add(Articles.getInstance().getField(29));
				Vector<Value> valoresColumnas=new Vector<Value>();
				if(recibirPVP1)
					valoresColumnas.add(FixedPointMath.fromMicros(pvp1,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
				if(recibirPVP2)
					valoresColumnas.add(FixedPointMath.fromMicros(pvp1,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
				if(recibirPVP3)
					valoresColumnas.add(FixedPointMath.fromMicros(pvp1,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
				if(recibirPVP4)
					valoresColumnas.add(FixedPointMath.fromMicros(pvp1,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
				if(recibirPVP5)
					valoresColumnas.add(FixedPointMath.fromMicros(pvp1,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
				valoresColumnas.add(FixedPointMath.fromMicros(precioMedio,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
				DatabaseSession.getInstance().updateRecord(Articles.getInstance(), valoresLibro.lastElement(), columnas, valoresColumnas);
			}
			return valoresLibro.firstElement();
		} else {
			// autor names a FamilyTable row by its field 0. On a match the family key goes to
			// field 15, otherwise the raw text goes to field 52. An empty autor skips the lookup
			// and stores empty text in field 52.
			LongValue grupoRT=null;
			if(!autor.isEmpty()) {
				Vector<FilterNode> condicionesAutor=new Vector<FilterNode>();
				condicionesAutor.add(new FilterNode(new FilterCondition(FamilyTable.getInstance().getField(0)), new TextValue(autor)));
				Vector<LongValue> valoresAutor=DatabaseSession.getInstance().findKeys(FamilyTable.getInstance(), condicionesAutor, 1);
				if(valoresAutor.size()==1) {
					grupoRT=valoresAutor.firstElement();
				}
			}
			// Parallel lists: referencia, nombre, codigo, marca twice, the enabled prices,
			// precioMedio, iva, anotacion, stockMinimo, grupo and the autor entry. Each value's
			// position must match its column.
			Vector columnas=new Vector();
			columnas.add(Articles.getInstance().getField(3));
			columnas.add(Articles.getInstance().getField(35));
			columnas.add(Articles.getInstance().getField(1));
			columnas.add(Articles.getInstance().getField(0));
			columnas.add(Articles.getInstance().getField(69));
			if(recibirPVP1)
				columnas.add(Articles.getInstance().getField(16));
			if(recibirPVP2)
				columnas.add(Articles.getInstance().getField(17));
			if(recibirPVP3)
				columnas.add(Articles.getInstance().getField(18));
			if(recibirPVP4)
				columnas.add(Articles.getInstance().getField(19));
			if(recibirPVP5)
				columnas.add(Articles.getInstance().getField(20));
			columnas.add(Articles.getInstance().getField(29));
			columnas.add(Articles.getInstance().getField(36));
			columnas.add(Articles.getInstance().getField(12));
			columnas.add(Articles.getInstance().getField(13));
			columnas.add(Articles.getInstance().getField(4));
			if(grupoRT==null)
				columnas.add(Articles.getInstance().getField(52));
			else
				columnas.add(Articles.getInstance().getField(15));
			Vector<Value> valores=new Vector<Value>();
			valores.add(new TextValue(referencia));
			valores.add(new TextValue(nombre));
			valores.add(new TextValue(codigo));
			valores.add(new TextValue(marca));
			valores.add(new TextValue(marca));
			if(recibirPVP1)
				valores.add(FixedPointMath.fromMicros(pvp1,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
			if(recibirPVP2)
				valores.add(FixedPointMath.fromMicros(pvp1,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
			if(recibirPVP3)
				valores.add(FixedPointMath.fromMicros(pvp1,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
			if(recibirPVP4)
				valores.add(FixedPointMath.fromMicros(pvp1,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
			if(recibirPVP5)
				valores.add(FixedPointMath.fromMicros(pvp1,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
			valores.add(FixedPointMath.fromMicros(precioMedio,(Integer)ValueCache.getByName("decimales_precios_ventas").getValue()));
			// iva arrives in hundredths of a percent, so 400 is stored as 4.00.
			valores.add(FixedPointMath.fromCents(iva,(Integer)ValueCache.getByName("decimales_porcentaje_iva").getValue()));
			valores.add(new TextValue(anotacion));
			// stockMinimo is in millionths and is rounded to decimales_unidades.
			valores.add(FixedPointMath.fromMicros(stockMinimo,(Integer)ValueCache.getByName("decimales_unidades").getValue()));
			valores.add(new TextValue(grupo));
			if(grupoRT==null)
				valores.add(new TextValue(autor));
			else
				valores.add(grupoRT);
			return DatabaseSession.getInstance().firstRecord(Articles.getInstance(), columnas, valores, true);
		}
	}

}
