/*
 * Builds catalogue articles from two downloaded supplier files and stock lines from a third.
 * getFilter reads a ';'-separated text file first and a spreadsheet second. Both share one set of
 * article codes, so a code already taken from the text file is skipped in the spreadsheet.
 * escaparHtml prepares the spreadsheet's link for an anchor tag. queryRows reads the stock file on
 * its own, and createResult enables catalogue import and availability update.
 */
package com.taltetec.G4100.catalog;

import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.core.importing.ArticleRow;
import com.taltetec.G4100.core.importing.ImportBatch;
import com.taltetec.G4100.catalog.ImportOptions;
import com.taltetec.G4100.core.importing.ItemRow;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.HttpConnector;

import java.util.HashSet;
import java.util.Vector;

public class TyreCatalogImporter extends CatalogHandler {
	public TyreCatalogImporter(DatabaseSession sesion, LongValue refEntpr) {
		super(sesion,refEntpr);
	}

	@Override
	public ImportOptions createResult() {
		ImportOptions optsResult = new ImportOptions();
		optsResult.canImportCatalog = true;
		optsResult.canUpdateAvailability = true;
		return optsResult;
	}

	@Override
	public ImportBatch getFilter() {
		// Holds every article code accepted so far across both sources, so each code yields at
		// most one article and the text file takes precedence over the spreadsheet.
		HashSet diccArticulos = new HashSet();
		ImportBatch lotes = new ImportBatch();
		int decEnteros = (Integer) appContext.settings.getSetting("longitud_articulos_decimales").getValue();
		int decMonedaVenta = (Integer) appContext.settings.getSetting("decimales_precios_ventas").getValue();
		int decMonedaCompras = (Integer) appContext.settings.getSetting("decimales_precios_compras").getValue();
		int decPeso = (Integer) appContext.settings.getSetting("peso_articulos_decimales").getValue();
		// A failed download only prints its trace and leaves the text empty, which skips the
		// text-file section; the spreadsheet is still read.
		String texto = "";
		try {
			texto = FileDialogs.readTextDefault(HttpConnector.downloadFile("https://www.supplier-catalog.example/wp-content/uploads/import/tomason.csv"));
		} catch (Exception anyEx) {
			anyEx.printStackTrace();
		}
		if ((texto != null) && !texto.isEmpty()) {
			// Carriage returns are dropped so that CRLF and LF line ends split alike. Fields are
			// split on plain ';' with no quote handling.
			String[] lineas = texto.replace("\r","").split("\n");
			// La primera linea es la cabecera
			for (int numLinea = 1;numLinea < lineas.length;++numLinea) {
				String linea = lineas[numLinea];
				// Each line has its own try, so a short or malformed line is printed and skipped
				// while later lines continue.
				try {
					String[] datosArticulo = linea.split(";");
					ArticleRow articulo = new ArticleRow(appContext);
					articulo.code = new TextValue(datosArticulo[15]);
					if (!diccArticulos.contains(articulo.code.asString())) {
						diccArticulos.add(articulo.code.asString());
						String valModelo = datosArticulo[2];
						String valConstruccion = datosArticulo[10];
						// The variant joins column 8, an 'X' and column 7 with commas turned into
						// dots: "8" and "7,5" give "8X7.5".
						String valLongitud = datosArticulo[8].toString() + "X" + datosArticulo[7].toString().replace(",",".");
						String valFabricante = "Tomason";
						String valDescripcion = valFabricante + " " + valModelo + " " + valConstruccion;
						// The setting iva_por_defecto is held in cents, so dividing by 100 gives a
						// percentage. The column 18 price is divided by one plus that rate to get
						// the sale price: 2100 cents give 21.0, and 121 becomes about 100.
						double valPorIva = ((CurrencyValue) appContext.settings.getSetting("iva_por_defecto")).getCents().longValue() / 100.0;
						double precioBase = Double.parseDouble(datosArticulo[18]) / (1.0 + valPorIva/100.0);
						articulo.description = new TextValue(valDescripcion);
						articulo.model = new TextValue(valModelo);
						articulo.construction = new TextValue(valConstruccion);
						articulo.brand = new TextValue(datosArticulo[16]);
						articulo.manufacturer = new TextValue(valFabricante);
						articulo.category = new TextValue("Llantas");
						articulo.diameter = FixedPointMath.parse(datosArticulo[1].toString(),decEnteros);
						articulo.purchasePrice = FixedPointMath.parse(datosArticulo[17].toString(),decMonedaCompras);
						// The net price goes through Double.toString so that it is parsed at the
						// sale-price scale like the other fields.
						articulo.salePrice = FixedPointMath.parse(Double.toString(precioBase),decMonedaVenta);
						articulo.weight = FixedPointMath.parse(datosArticulo[12].toString(),decPeso);
						articulo.width = FixedPointMath.parse(datosArticulo[0].toString(),decEnteros);
						articulo.offset = FixedPointMath.parse(datosArticulo[5].toString(),decEnteros);
						articulo.length = FixedPointMath.parse(datosArticulo[6].toString(),decEnteros);
						articulo.loadIndex = FixedPointMath.parse(datosArticulo[13].toString(),decEnteros);
						articulo.variant = new TextValue(valLongitud);
						articulo.tags.add(new TextValue(datosArticulo[20].toString()));
						lotes.articles.add(articulo);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// Row 0 of the spreadsheet is a header. Column 15, trimmed, is the code, and empty codes
		// or codes already seen are skipped.
		Vector articuloLineas = FileDialogs.readXlsx(HttpConnector.downloadFile("https://www.supplier-catalog.example/wp-content/uploads/import/neumaticos.xlsx"));
		for (int filNum = 1;filNum < articuloLineas.size();++filNum) {
			String valCodigo = ((Value) ((Vector) articuloLineas.get(filNum)).get(15)).asString().trim();
			if (!valCodigo.isEmpty() && !diccArticulos.contains(valCodigo)) {
				diccArticulos.add(valCodigo);
				String valDescripcion = ((Value) ((Vector) articuloLineas.get(filNum)).get(0)).asString();
				String valPrecioTarifa = ((Value) ((Vector) articuloLineas.get(filNum)).get(14)).asString();
				String valAncho = ((Value) ((Vector) articuloLineas.get(filNum)).get(1)).asString();
				String valPerfil = ((Value) ((Vector) articuloLineas.get(filNum)).get(2)).asString();
				String valDiametro = ((Value) ((Vector) articuloLineas.get(filNum)).get(3)).asString();
				String valCarga = ((Value) ((Vector) articuloLineas.get(filNum)).get(4)).asString();
				String valVelocidad = ((Value) ((Vector) articuloLineas.get(filNum)).get(5)).asString();
				// Only the load text before " / " is kept: "91 / 94" becomes "91".
				int posBarra = valCarga.indexOf(" / ");
				if (posBarra > -1) {
					valCarga = valCarga.substring(0,posBarra);
				}
				String valMarca = ((Value) ((Vector) articuloLineas.get(filNum)).get(16)).asString();
				String valModelo = ((Value) ((Vector) articuloLineas.get(filNum)).get(8)).asString();
				String valTalla = ((Value) ((Vector) articuloLineas.get(filNum)).get(6)).asString();
				String valEnlace = ((Value) ((Vector) articuloLineas.get(filNum)).get(20)).asString();
				String valHojaEntrada = "Neumáticos";
				ArticleRow articulo = new ArticleRow(appContext);
				articulo.code = new TextValue(valCodigo);
				articulo.description = new TextValue(valDescripcion);
				articulo.purchasePrice = FixedPointMath.parse(valPrecioTarifa,decMonedaCompras);
				articulo.width = FixedPointMath.parse(valAncho,decEnteros);
				articulo.profile = FixedPointMath.parse(valPerfil,decEnteros);
				articulo.diameter = FixedPointMath.parse(valDiametro,decEnteros);
				articulo.loadIndex = FixedPointMath.parse(valCarga,decEnteros);
				articulo.brand = new TextValue(valMarca);
				articulo.model = new TextValue(valModelo);
				// The specifications join the size from column 6 and the speed from column 5 as
				// "size / speed".
				articulo.specifications = new TextValue(valTalla + " / " + valVelocidad);
				// The link is escaped once and used as both href and text. Escaping the single
				// quote keeps the link from closing the single-quoted href attribute.
				String valEnlaceHtml = escaparHtml(valEnlace);
				articulo.link = new TextValue("<a href='" + valEnlaceHtml + "'>" + valEnlaceHtml + "</a>");
				articulo.category = new TextValue(valHojaEntrada);
				lotes.articles.add(articulo);
			}
		}
		return lotes;
	}

	/**
	 * Works in a single pass, so entities it produces are never escaped again: "a&b" becomes
	 * "a&amp;b", not "a&amp;amp;b".
	 */
	private static String escaparHtml(String texto) {
		StringBuilder sb = new StringBuilder(texto.length());
		for (char c : texto.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				// The apostrophe gets a numeric reference because getFilter places this text
				// inside single quotes.
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public Vector queryRows(Vector codigosArticulos) {
		// Reads every row of the stock file, including the first, taking the code from column 0
		// and the stock from column 6; no price is set here.
		int decCantidades = (Integer) appContext.settings.getSetting("decimales_cantidades_compras").getValue();
		Vector movimientos = new Vector();
		try {
			ReferenceValue refAlmacen = appContext.loadReference(feedContext,feedRepository);
			Vector datos = FileDialogs.readCsvWithEncoding(HttpConnector.downloadFile("https://www.supplier-catalog.example/wp-content/uploads/import/stock.csv"), ';', '"', "UTF-8");
			for (Vector filaMovimiento : (Vector<Vector>) datos) {
				ItemRow linea = new ItemRow();
				// The code cell is cast to TextValue and kept untrimmed, while the filter below
				// compares its trimmed text.
				linea.code = (TextValue) filaMovimiento.elementAt(0);
				linea.reference = refAlmacen;
				linea.stock = FixedPointMath.parse(((Value) filaMovimiento.elementAt(6)).asString(),decCantidades);
				if (codigosArticulos == null) {
					movimientos.add(linea);
				} else if (codigosArticulos.contains(linea.code.asString().trim())) {
					movimientos.add(linea);
				}
			}
		} catch (Exception anyEx) {
			// Any failure, including a failed cast, ends the scan and returns the lines gathered
			// so far.
			anyEx.printStackTrace();
		}
		return movimientos;
	}
}
