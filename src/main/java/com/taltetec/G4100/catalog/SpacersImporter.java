/*
 * Turns one downloadable ';'-separated spacer sheet into catalogue articles and stock lines.
 * createResult enables both catalogue import and availability update. getFilter expands each sheet
 * row into one article per variant tag and per number in that row's selection range. queryRows
 * reads the same sheet again and makes one stock line per matching row. Each reading method
 * downloads the file afresh, so they can run in either order.
 */
package com.taltetec.G4100.catalog;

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

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Vector;

public class SpacersImporter extends CatalogHandler {
	public SpacersImporter(DatabaseSession sesion, LongValue refEntpr) {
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
		// These decimal-place settings fix the scale of every number parsed below.
		int decimalesLongitud = (Integer) appContext.settings.getSetting("longitud_articulos_decimales").getValue();
		int decimalesPeso = (Integer) appContext.settings.getSetting("peso_articulos_decimales").getValue();
		int decimalesPrecioCompras = (Integer) appContext.settings.getSetting("decimales_precios_compras").getValue();
		ImportBatch lotes = new ImportBatch();
		try {
			// Row 0 is the header. One try covers the whole loop, so a failed download or a short
			// row ends the import with only the articles already collected.
			Vector datos = FileDialogs.readCsv(HttpConnector.downloadFile("https://common.supplier-catalog.example/spacers/spacers.csv"), ';', '"', StandardCharsets.UTF_8);
			for (int fila = 1;fila < datos.size();++fila) {
				Vector filaDatos = (Vector) datos.get(fila);
				// Columns 14 and 16 each hold a ';'-separated list inside one cell: the variant
				// tags and the selection range.
				String valVarianteNombre[] = ((Value) filaDatos.get(14)).asString().split(";");
				String valVarianteSel[] = ((Value) filaDatos.get(16)).asString().split(";");
				String valCodigoPadre = ((Value) filaDatos.get(0)).asString();
				String valCodigoPrima = ((Value) filaDatos.get(1)).asString();
				String valMarca = ((Value) filaDatos.get(3)).asString();
				String valPrecioCompra = ((Value) filaDatos.get(4)).asString();
				String valEan = ((Value) filaDatos.get(8)).asString();
				String valRefProveedor = ((Value) filaDatos.get(10)).asString();
				String valApartFabricacion = ((Value) filaDatos.get(12)).asString();
				// Quote marks here and the ' Kg' suffix on the weight are stripped so that the
				// texts parse as numbers.
				String valMilimtrosEspesor = ((Value) filaDatos.get(13)).asString().replace("\"","");
				String valPrecioTarifa = ((Value) filaDatos.get(15)).asString();
				String valPcd = ((Value) filaDatos.get(17)).asString();
				String valCategoria = ((Value) filaDatos.get(18)).asString();
				String valObservaciones = ((Value) filaDatos.get(29)).asString();
				String valPesoUnitario = ((Value) filaDatos.get(31)).asString().replace(" Kg", "");
				String valEtiqueteros = ((Value) filaDatos.get(33)).asString();
				// Traemos los datos de la hoja de calculo y generamos una linea por cada tag, que llamaremos 'variantes'
				HashSet diccVariantes = new HashSet();
				// The set is new for every row, so only repeats within one row's tag list are
				// skipped.
				for (String tagVarSel : valVarianteNombre) {
					if (!diccVariantes.contains(tagVarSel)) {
						diccVariantes.add(tagVarSel);
						// The first element is the range start and the optional second element is
						// the end, after dropping the text up to and including 'ET': "3;ET6" gives
						// 3 to 6. If the start fails to parse, both stay 0; if only the end fails,
						// it stays equal to the start.
						int valSelDel = 0; int valSelAl = 0;
						try {
							valSelDel = Integer.parseInt(valVarianteSel[0]);
							valSelAl = valSelDel;
							if (valVarianteSel.length > 1) {
								String posibleSelAl = valVarianteSel[1];
								int posEt = posibleSelAl.indexOf("ET");
								if (posEt > -1) {
									posibleSelAl = posibleSelAl.substring(posEt+2);
								}
								valSelAl = Integer.parseInt(posibleSelAl);
							}
						} catch (Exception ex) {
						}
						// An end below the start yields no article for this tag.
						for (int seleccion = valSelDel;seleccion <= valSelAl;++seleccion) {
							// Codes read base-tag-number, or base-number when the tag is empty:
							// base "SP20", tag "A" and selection 4 give "SP20-A-4".
							String codigoArticulo = valCodigoPrima;
							if (!tagVarSel.isEmpty()) {
								codigoArticulo += "-" + tagVarSel;
							}
							codigoArticulo += "-" + seleccion;
							ArticleRow articulo = new ArticleRow(appContext);
							articulo.variant = new TextValue(tagVarSel);
							articulo.offset = FixedPointMath.fromScaled(seleccion*1000000L,decimalesLongitud);
							articulo.code = new TextValue(codigoArticulo);
							articulo.parentCode = new TextValue(valCodigoPadre);
							articulo.baseCode = new TextValue(valCodigoPrima);
							articulo.description = new TextValue(valMarca);
							articulo.purchasePrice = FixedPointMath.parse(valPrecioCompra,decimalesPrecioCompras);
							// The cost price points to the same value object as the purchase
							// price.
							articulo.costPrice = articulo.purchasePrice;
							articulo.barcode = new TextValue(valEan);
							articulo.supplierReference = new TextValue(valRefProveedor);
							articulo.manufacturer = new TextValue(valApartFabricacion);
							articulo.diameter = FixedPointMath.parse(valMilimtrosEspesor,decimalesLongitud);
							articulo.salePrice = FixedPointMath.parse(valPrecioTarifa,decimalesPrecioCompras);
							articulo.pcd = new TextValue(valPcd);
							articulo.category = new TextValue(valCategoria);
							articulo.notes = new TextValue(valObservaciones);
							articulo.weight = FixedPointMath.parse(valPesoUnitario,decimalesPeso);
							if (!valEtiqueteros.isEmpty()) {
								articulo.tags.add(new TextValue(valEtiqueteros));
							}
							lotes.articles.add(articulo);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return lotes;
	}

	@Override
	public Vector queryRows(Vector codigosArticulos) {
		int decPrecios = (Integer) appContext.settings.getSetting("decimales_precios_compras").getValue();
		int decCantidades = (Integer) appContext.settings.getSetting("decimales_cantidades_compras").getValue();
		Vector movimientos = new Vector();
		try {
			// The stock reference is loaded from feedContext and feedRepository before the
			// download, and every line shares it.
			ReferenceValue refAlmacen = appContext.loadReference(feedContext,feedRepository);
			Vector datos = FileDialogs.readCsv(HttpConnector.downloadFile("https://common.supplier-catalog.example/spacers/spacers.csv"), ';', '"', StandardCharsets.UTF_8);
			for (int fila = 1;fila < datos.size();++fila) {
				Vector filaDatos = (Vector) datos.get(fila);
				String valCodigoPrima = ((Value) filaDatos.get(1)).asString();
				String valCantidad = ((Value) filaDatos.get(5)).asString();
				String valPrecioCompra = ((Value) filaDatos.get(4)).asString();
				// A null list takes every row. Otherwise rows match on column 1, the value
				// getFilter stores as baseCode, not the expanded article code.
				if ((codigosArticulos == null) || codigosArticulos.contains(valCodigoPrima)) {
					ItemRow linea = new ItemRow();
					linea.reference = refAlmacen;
					linea.code = new TextValue(valCodigoPrima);
					linea.price = FixedPointMath.parse(valPrecioCompra,decPrecios);
					linea.stock = FixedPointMath.parse(valCantidad,decCantidades);
					movimientos.add(linea);
				}
			}
		} catch (Exception ex) {
			// Any failure ends the scan and returns the lines gathered so far.
			ex.printStackTrace();
		}
		return movimientos;
	}
}
