package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;

/**
 * RAP lines of the sales invoices (lookup index 384, or 385 for the archived invoices): for each
 * invoice and material (index 386), the weight it carries and the RAP amount that the material's
 * rate gives. The pair stands in the registry just before the material table it refers to, and
 * the upgrade of 3012002 renamed its amount column from importe_rap to importe_clasificaciones
 * when the materials became article classifications.
 */
public class ScrapLines extends Section {

	/** True for the lines of the archived invoices. */
	protected boolean alt;

	/** The RAP lines; alt selects the copy that belongs to the archived invoices. */
	public ScrapLines(DatabaseSession session, boolean alt) {
		// The id is the lookup index plus one: 385 for index 384, 386 for the alternate index 385.
		super(session, alt ? "lineas_rap_arch" : "lineas_rap", alt
				? Messages.format("archivoDe1", new String[] {Messages.format("lineasDe1", new String[] {"RAP"})})
				: Messages.format("lineasDe1", new String[] {"RAP"}), false, alt ? 386L : 385L);
		this.alt = alt;
		visible = false;
	}

	/** The RAP lines of the invoices, at index 384. */
	public static ScrapLines getStandardInstance() {
		return (ScrapLines) DatabaseSession.getInstance().sessionHelper.getComponent(384);
	}

	/** The RAP lines of the archived invoices, at index 385. */
	public static ScrapLines getAlternateInstance() {
		return (ScrapLines) DatabaseSession.getInstance().sessionHelper.getComponent(385);
	}

	/**
	 * 0 the invoice (index 98, or 322 for the archive), 1 the material, 2 the weight, 3 the RAP
	 * amount. All four come from the invoice lines, so none is edited by hand.
	 */
	@Override
	public void defineFields() {
		int weightDecimals = Math.max(((Integer) ValueCache.getByName("decimales_cantidades_ventas").getValue()).intValue(),
				((Integer) ValueCache.getByName("peso_articulos_decimales").getValue()).intValue());
		addItem(new ListField(this, "documento", Messages.get("cabecera"), context.sessionHelper.getComponent(alt ? 322 : 98)));
		addItem(new ListField(this, "material", Messages.get("material"), context.sessionHelper.getComponent(386)));
		addItem(new DecimalField(this, "peso", Messages.get("peso"), weightDecimals));
		addItem(new DecimalField(this, "importe_clasificaciones", Messages.get("importe") + " RAP",
				((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue()));
		for (int i = 0; i < 4; i++) {
			getItem(i).setLocked(true);
			getItem(i).setReadOnly(true);
		}
		getItem(0).setRequired(true);
		summary = (ListField) getItem(0);
	}
}
