package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.RelationField;

/**
 * Suppliers of each article (lookup index 111): the supplier's own code, description and price
 * for the article, and the order in which the suppliers are preferred. The catalogue importers
 * write one line per imported article and Articles takes the first line by order as the usual
 * supplier.
 */
public class ArticleSupplierTable extends Section {

	public ArticleSupplierTable(DatabaseSession session) {
		// 112 is one more than the lookup index 111.
		super(session, "articulos_proveedores", Messages.get("proveedoresDeArticulos"), false, 112L);
	}

	/** The article suppliers at index 111. */
	public static ArticleSupplierTable getInstance() {
		return (ArticleSupplierTable)DatabaseSession.getInstance().sessionHelper.getComponent(111);
	}

	@Override
	public void defineFields() {
		int prices = ((Integer)ValueCache.getByName("decimales_precios_compras").getValue()).intValue();
		int quantities = ((Integer)ValueCache.getByName("decimales_cantidades_compras").getValue()).intValue();
		// 0 article (index 64) and 1 supplier (index 68) link the line to both sides.
		addItem(new ListField(this, "id_articulo", Messages.get("articulo"), context.sessionHelper.getComponent(64)));
		addItem(new ListField(this, "id_proveedor", Messages.get("proveedor"), context.sessionHelper.getComponent(68)));
		addItem(new DecimalField(this, "precio", Messages.get("precio"), prices));
		addItem(new NumberField(this, "descuento", Messages.get("descuento")));
		// 4 is the supplier's code for the article, matched by the catalogue importers.
		addItem(new LookupField(this, "codigo", Messages.get("codigo"), 50));
		// 5 orders the suppliers of an article; the lowest is the usual supplier.
		addItem(new RelationField(this, "orden", Messages.get("orden"), 3));
		addItem(new DecimalField(this, "cantidad_minima", Messages.get("cantidadMinima"), quantities));
		addItem(new RelationField(this, "plazo_entrega", Messages.get("plazoDeEntrega"), 3));
		addItem(new LookupField(this, "descripcion", Messages.get("descripcion"), 100));
		// 9 to 11: the supplier's stock and reserved stock of the article, and the day they were
		// read (CatalogHandler.updateAvailability).
		addItem(new DecimalField(this, "existencias", Messages.get("existencias"), quantities));
		addItem(new DecimalField(this, "reservado", Messages.get("reservado"), quantities));
		addItem(new ImageField(this, "fecha_existencias", Messages.get("fecha"), new CalendarDate(false)));
		getItem(0).setRequired(true);
		getItem(1).setRequired(true);
		summary = (ListField)getItem(0);
		firstItem = getItem(5);
	}
}
