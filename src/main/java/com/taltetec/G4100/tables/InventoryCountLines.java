package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;

/**
 * Lines of an inventory count (lookup index 141): the counted quantity of an article, lot, finish
 * and warehouse, beside the theoretical stock that InventoryCountPanel calculates for the count
 * date.
 */
public class InventoryCountLines extends Section {

	public InventoryCountLines(DatabaseSession session) {
		// 142 is one more than the lookup index 141.
		super(session, "lineas_recuentos_inventario", Messages.format("lineasDe1",
				new String[] {Messages.get("recuentosDeInventario")}), false, 142L);
	}

	/** The inventory count lines at index 141. */
	public static InventoryCountLines getInstance() {
		return (InventoryCountLines)DatabaseSession.getInstance().sessionHelper.getComponent(141);
	}

	@Override
	public void defineFields() {
		// Same rule as the other quantity fields: the larger of sales and purchase decimals.
		int decimals = Math.max(((Integer)ValueCache.getByName("decimales_cantidades_ventas").getValue()).intValue(),
				((Integer)ValueCache.getByName("decimales_cantidades_compras").getValue()).intValue());
		// The positions are read by InventoryCountPanel and by the relations of Articles (1),
		// Lot (2), Acabados (3) and Warehouse (4).
		addItem(new ListField(this, "id_recuento", Messages.get("recuento"), context.sessionHelper.getComponent(140)));
		addItem(new ListField(this, "id_articulo", Messages.get("articulo"), context.sessionHelper.getComponent(64)));
		addItem(new ListField(this, "id_lote", Messages.get("lote"), context.sessionHelper.getComponent(117)));
		addItem(new ListField(this, "id_acabado", Messages.get("acabado"), context.sessionHelper.getComponent(116)));
		addItem(new ListField(this, "id_almacen", Messages.get("almacen"), context.sessionHelper.getComponent(87)));
		addItem(new DecimalField(this, "cantidad", Messages.get("cantidad"), decimals));
		addItem(new DecimalField(this, "existencias_teoricas", Messages.get("existenciasTeoricas"), decimals));
		// The notes that LineEditor2 writes with each line.
		addItem(new TextField(this, "observaciones", Messages.get("observaciones")));
		getItem(0).setReadOnly(true);
		getItem(0).setRequired(true);
		getItem(1).setRequired(true);
		// The theoretical stock is written by the calculation, not typed.
		getItem(6).setLocked(true);
		summary = (ListField)getItem(0);
	}

	/**
	 * The article's stock (its refresh 0) follows the counted lines: a line written, or changed in
	 * article, lot, finish, warehouse or quantity, recounts it. The theoretical stock (6) does not,
	 * and InventoryCountPanel writes its new lines of nothing counted with the refreshes off.
	 */
	@Override
	public void addRelations() {
		super.addRelations();
		DocumentLines.followArticle(this, 1, 1, 2, 3, 4, 5);
	}
}
