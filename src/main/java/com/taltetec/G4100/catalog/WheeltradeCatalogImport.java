/*
 * Fetches a supplier's product catalogue as XML from its B2B API and turns it into import rows for
 * the catalog handler framework. Both fetch methods first query priceTable with a condition on its
 * column 18, scoped by ownerKey. They use the first returned value, trimmed, as a path segment of
 * the request URL, then parse the response with external entities disabled and read every product
 * element. getFilter expands each product into one ArticleRow per distinct PCD and offset pair and
 * collects the rows in an ImportBatch. queryRows returns one ItemRow of stock and net price per
 * product, optionally narrowed by a list of article codes; decimal precisions are read from
 * dataSource.settings on each call.
 */
package com.taltetec.G4100.catalog;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.importing.ArticleRow;
import com.taltetec.G4100.core.importing.ImportBatch;
import com.taltetec.G4100.catalog.ImportOptions;
import com.taltetec.G4100.core.importing.ItemRow;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;

import java.util.HashSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WheeltradeCatalogImport extends CatalogHandler {

	/**
	 * Hands the session and owner key to CatalogHandler; both methods below read them back as
	 * dataSource and ownerKey, alongside the inherited priceTable.
	 */
	public WheeltradeCatalogImport(DatabaseSession dataSource, LongValue ownerKey) {
		super(dataSource, ownerKey);
	}

	/**
	 * Turns on catalog import and availability updates; every other ImportOptions flag keeps its
	 * default.
	 */
	@Override
	public ImportOptions createResult() {
		ImportOptions result = new ImportOptions();
		result.canImportCatalog = true;
		result.canUpdateAvailability = true;
		return result;
	}

	@Override
	public ImportBatch getFilter() {
		// Precisions are read once per call: articleDecimals scales the dimensional fields,
		// priceDecimals scales the purchase price and saleDecimals scales the sale-side prices.
		int articleDecimals = (int) dataSource.settings.lookup("longitud_articulos_decimales").getValue();
		int priceDecimals = (int) dataSource.settings.lookup("decimales_precios_compras").getValue();
		int saleDecimals = (int) dataSource.settings.lookup("decimales_precios_ventas").getValue();
		
		ImportBatch result = new ImportBatch();
		// Set before any fetch, so the batch is marked done even when the catch path is taken.
		result.done = true;

		try {
			Vector<FilterCondition> filters = new Vector<FilterCondition>();
			filters.add(new FilterCondition(priceTable.columnAt(18)));
			// If the query returns an empty vector, get(0) throws and the outer catch returns the
			// batch with no articles.
			Vector<Value> results = dataSource.queryByAgent(priceTable, filters, ownerKey);
			
			if (results != null) {
		        String baseUrl = "https://b2b.wheeltrade.pl/en/xmlapi/1/3/utf8/" + results.get(0).asText().trim() + "?stream=true";
		        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        // Turning off both external entity features keeps the parser from resolving
		        // entities declared by the remote document.
		        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        DocumentBuilder builder = factory.newDocumentBuilder();
		        Document doc = builder.parse(baseUrl);
		        
		        NodeList nl = doc.getElementsByTagName("product");
		        boolean ivaIncluded = (Boolean) dataSource.settings.lookup("iva_incluido_en_ventas").getValue();

		        // Iterate over product elements
		        for (int i = 0; i < nl.getLength(); i++) {
		            Node node = nl.item(i);
		            if (node.getNodeType() == Node.ELEMENT_NODE) {
		                HashSet<String> pcdCodes = new HashSet<String>();
		                Element e = (Element) node;
		                // If a product lacks any tag read below, item(0) is null and the exception
		                // ends the whole loop through the outer catch; rows already added stay in
		                // the batch.
		                String[] pcdCodeList = e.getElementsByTagName("pcd").item(0).getTextContent().split(",");
		                String[] etCodeList = e.getElementsByTagName("et").item(0).getTextContent().split(",");

		                // Extract values from the <product> element
		                String id = e.getElementsByTagName("id").item(0).getTextContent();
		                String name = e.getElementsByTagName("name").item(0).getTextContent();
		                String desc = e.getElementsByTagName("desc").item(0).getTextContent();
		                String ean = e.getElementsByTagName("ean").item(0).getTextContent();
		                String model = e.getElementsByTagName("model").item(0).getTextContent();
		                String brand = e.getElementsByTagName("brand").item(0).getTextContent();
		                String category = e.getElementsByTagName("category").item(0).getTextContent();
		                String color = e.getElementsByTagName("colour").item(0).getTextContent();
		                String size = e.getElementsByTagName("size").item(0).getTextContent();
		                
		                // Keeps only the first ';'-separated value, e.g. "17;18" becomes "17".
		                int sizeIndex = size.indexOf(";");
		                if (sizeIndex > -1)
		                	size = size.substring(0, sizeIndex);
		                
		                String maxLoad = e.getElementsByTagName("max_load").item(0).getTextContent();
		                String weight = e.getElementsByTagName("weight").item(0).getTextContent();
		                // The closing quote mark is removed, then the text is cut at ';' and then
		                // at ", ", e.g. "8.5”; 9" becomes "8.5".
		                String width = e.getElementsByTagName("width").item(0).getTextContent().replace("”", "");
		                int widthIndex = width.indexOf(";");
		                if (widthIndex > -1)
		                	width = width.substring(0, widthIndex);
		                int widthIndex2 = width.indexOf(", ");
		                if (widthIndex2 > -1)
		                	width = width.substring(0, widthIndex2);
		                String centerBore = e.getElementsByTagName("center_bore").item(0).getTextContent();
		                int centerBoreIndex = centerBore.indexOf(", ");
		                if (centerBoreIndex > -1)
		                	centerBore = centerBore.substring(0, centerBoreIndex);
		                
		                String purchasePrice = e.getElementsByTagName("priceAfterDiscountNet").item(0).getTextContent();
		                String salePrice = e.getElementsByTagName("suggested_retail_price").item(0).getTextContent();
		                
		                NodeList photos = e.getElementsByTagName("photo");
		                String sku = null;
		                
		                // Only "Hub Rings" products get a sku: the part after the first '-' with
		                // "-TE" removed, e.g. "HR-65.1-TE" gives "65.1"; an sku without '-' leaves
		                // sku null.
		                if (category.equals("Hub Rings")) {
			                sku = e.getElementsByTagName("sku").item(0).getTextContent();
			                int skuIndex = sku.indexOf("-");
			                
			                if (skuIndex > -1)
			                	sku = sku.substring(skuIndex + 1).replace("-TE", "");
			                else
			                	sku = null;
		                }
		                
		                // Produces the cross product of distinct trimmed PCD and offset codes,
		                // e.g. pcd "5x112, 5x100" with et "35,45" gives four rows. etCodes is
		                // rebuilt for each PCD, so every PCD gets every distinct offset.
		                for (String pcdCode : pcdCodeList) {
		                	pcdCode = pcdCode.trim();
		                	
		                	if (pcdCodes.contains(pcdCode))
		                		continue;
		                	
		                	pcdCodes.add(pcdCode);
		                	
		                	HashSet<String> etCodes = new HashSet<String>();
		                	
		                	for (int j = 0; j < etCodeList.length; j++) {
		                		String etCode = etCodeList[j].trim();
		                		
		                		if (etCodes.contains(etCode))
		                			continue;
		                		
		                		etCodes.add(etCode);
								ArticleRow row = new ArticleRow(dataSource);
								row.code = new TextValue(id);
								
								// Each non-empty part appends '-' and the part to the string form
								// of the current code; empty parts add no suffix.
								if (!pcdCode.isEmpty())
									row.code = new TextValue(row.code + "-" + pcdCode);
								
								if (!etCode.isEmpty())
									row.code = new TextValue(row.code + "-" + etCode);
								
								// externalId keeps the bare product id, so all variants of one
								// product share it.
								row.externalId = new TextValue(id);
								row.name = new TextValue(name);
								row.description = new TextValue(desc);
								row.barcode = new TextValue(ean);
								row.model = new TextValue(model);
								row.brand = new TextValue(brand);
								row.category = new TextValue(category);
								row.color = new TextValue(color);
								row.pcd = new TextValue(pcdCode);
								// The offset is parsed from the variant's own et code, while the
								// other measurements come from the shared product tags.
								row.offset = FixedPointMath.parseMicros(etCode, articleDecimals);
								row.diameter = FixedPointMath.parseMicros(size, articleDecimals);
								row.maxLoad = FixedPointMath.parseMicros(maxLoad, articleDecimals);
								row.weight = FixedPointMath.parseMicros(weight, articleDecimals);
								row.width = FixedPointMath.parseMicros(width, articleDecimals);
								row.centerBore = FixedPointMath.parseMicros(centerBore, articleDecimals);
								
								if (sku != null)
									row.sku = FixedPointMath.parseMicros(sku, articleDecimals);
								
								// Purchase price comes from the net after-discount price, and
								// retailPrice comes from the suggested retail price.
								row.purchasePrice = FixedPointMath.parseMicros(purchasePrice, priceDecimals);
								row.salePrice = FixedPointMath.parseMicros(purchasePrice, saleDecimals);
								row.retailPrice = FixedPointMath.parseMicros(salePrice, saleDecimals);
								
								// Only the first offset in the tag's list (j == 0) skips this
								// fixed addition. j counts list positions, so a skipped duplicate
								// still advances it.
								if (j > 0)
									row.retailPrice.add(new DecimalValue(15000000L, saleDecimals));
								
								// Only when iva_incluido_en_ventas is false is retailPrice
								// replaced, by dividing its amount by cost * 100 + 1000000, where
								// cost is the row's netPrice amount.
								if (!ivaIncluded) {
									long price = row.retailPrice.getAmount();
									long cost = row.netPrice.getAmount();
									row.retailPrice = FixedPointMath.fromMicros(FixedPointMath.divideToMicros(price, cost * 100 + 1000000), saleDecimals);
								}
								
								// Every photo element of the product is attached to each of its
								// variant rows.
								for (int k = 0; k < photos.getLength(); k++)
									row.images.add(new TextValue(photos.item(k).getTextContent()));

								result.articles.add(row);
							}
		                }
		            }
		        }
			}
		} catch (Exception ex) {
			// Any failure only prints the trace; the batch returns with the rows built so far.
			ex.printStackTrace();
		}

		return result;
	}

	@Override
	public Vector queryRows(Vector filters) {
		// Quantity and purchase-price precisions scale the stock and price values parsed below.
		int quantityDecimals = (int) dataSource.settings.lookup("decimales_cantidades_compras").getValue();
		int priceDecimals = (int) dataSource.settings.lookup("decimales_precios_compras").getValue();
		Vector items  = new Vector();
		
		try {
			// The reference is resolved once and shared by every returned item.
			ReferenceValue ref = dataSource.lookupReference(priceTable, ownerKey);
			Vector<FilterCondition> conditions = new Vector<FilterCondition>();
			conditions.add(new FilterCondition(priceTable.columnAt(18)));
			Vector results = dataSource.queryByAgent(priceTable, conditions, ownerKey);
			
			if (results != null) {
		        StringBuilder baseUrl = new StringBuilder("https://b2b.wheeltrade.pl/en/xmlapi/1/3/utf8/" + ((Value) results.get(0)).asText().trim() + "?");
		        
		        // Each code is cut at its last '-' and deduplicated before being comma-joined,
		        // e.g. ["A1-35", "A1-45", "B2"] gives "filters=A1,B2&".
		        if (filters != null) {
					baseUrl.append("filters=");
					HashSet addedCodes = new HashSet();
					
					for (String code : (Vector<String>) filters) {
						int index = code.lastIndexOf("-");
						
						if (index > -1)
							code = code.substring(0, index);
						
						if (addedCodes.contains(code))
							continue;
						
						addedCodes.add(code);
						baseUrl.append(code);
						baseUrl.append(",");
					}

					// Removes the trailing comma left by the loop.
					baseUrl.delete(baseUrl.length() - 1, baseUrl.length());
			        baseUrl.append("&");
				}
		        
		        // stream=true is always the last query parameter, whether or not filters were
		        // added.
		        baseUrl.append("stream=true");
		        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        DocumentBuilder builder = factory.newDocumentBuilder();
		        Document doc = builder.parse(baseUrl.toString());
		        NodeList nl = doc.getElementsByTagName("product");

		        // Iterate over product elements
		        for (int i = 0; i < nl.getLength(); i++) {
		            Node node = nl.item(i);

		            if (node.getNodeType() == Node.ELEMENT_NODE) {
		                Element e = (Element) node;
						ItemRow item = new ItemRow();
						item.reference = ref;
						// Items carry only the bare product id as their code, with no PCD or
						// offset suffix.
						item.code = new TextValue(e.getElementsByTagName("id").item(0).getTextContent());
						
						try {
							// Decimal commas become dots before evaluation. A failed parse is
							// swallowed, so the item keeps whatever stock ItemRow starts with
							// while the other fields are still filled.
							item.stock = FixedPointMath.evalMicros(e.getElementsByTagName("qty").item(0).getTextContent().replace(",", "."), quantityDecimals);
						} catch (Exception ex) {}
						
						try {
							item.price = FixedPointMath.evalMicros(e.getElementsByTagName("priceAfterDiscountNet").item(0).getTextContent().replace(",", "."), priceDecimals);
						} catch (Exception ex) {}
		
						items.add(item);
		            }
		        }
		    }
		} catch (Exception ex) {
			// As in getFilter, an error ends the loop and the items gathered so far are returned.
			ex.printStackTrace();
		}
		
		return items;
	}

}
