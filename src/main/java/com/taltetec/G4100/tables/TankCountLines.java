package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;

/**
 * Lines of a tank count (lookup index 308). StockCountPanel fills them from the pending delivery
 * notes of the count's person, one per article, lot and finish, with the quantity in the tank
 * written twice: 5 keeps it and 4 is edited to the counted quantity (the line editor's "Cantidad",
 * beside its theoretical 5). The difference between the two becomes the adjustment delivery notes.
 */
public class TankCountLines extends Section {

	public TankCountLines(DatabaseSession session) {
		// 309 is one more than the lookup index 308.
		super(session, "lineas_recuentos_deposito", Messages.format("lineasDe1",
				new String[] {Messages.get("recuentosDeDeposito")}), false, 309L);
	}

	/** The tank count lines at index 308. */
	public static TankCountLines getInstance() {
		return (TankCountLines)DatabaseSession.getInstance().sessionHelper.getComponent(308);
	}

	@Override
	public void defineFields() {
		int decimals = ((Integer)ValueCache.getByName("decimales_cantidades_ventas").getValue()).intValue();
		addItem(new ListField(this, "id_recuento", Messages.get("recuento"), context.sessionHelper.getComponent(307)));
		addItem(new ListField(this, "id_articulo", Messages.get("articulo"), context.sessionHelper.getComponent(64)));
		addItem(new ListField(this, "id_lote", Messages.get("lote"), context.sessionHelper.getComponent(117)));
		addItem(new ListField(this, "id_acabado", Messages.get("acabado"), context.sessionHelper.getComponent(116)));
		addItem(new DecimalField(this, "cantidad_contada", Messages.get("cantidadContada"), decimals));
		addItem(new DecimalField(this, "cantidad_deposito", Messages.get("cantidadEnDeposito"), decimals));
		// The notes that the count window's line editor (SalesLineEditor) writes with each line.
		addItem(new TextField(this, "observaciones", Messages.get("observaciones")));
		// Everything but the counted quantity comes from the generation.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(5).setReadOnly(true);
		getItem(0).setRequired(true);
		summary = (ListField)getItem(0);
	}
}
