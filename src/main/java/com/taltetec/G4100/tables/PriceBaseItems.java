/*
 * Defines the list keyed "ti_precios_base" with ten price-source labels. The first five are sale
 * prices numbered 1 to 5, followed by last-purchase net and gross, estimated cost, last purchase
 * and points prices.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class PriceBaseItems extends ListaTipo {
	private PriceBaseItems() {
		super("ti_precios_base", Messages.get("preciosBase"));
		// Each of the five numbered entries fills the single placeholder of the "precioDeVenta1"
		// pattern with a literal digit, so the pattern text decides where the number appears.
		addItem(new TextValue(Messages.format("precioDeVenta1", new String[] {"1"})));
		addItem(new TextValue(Messages.format("precioDeVenta1", new String[] {"2"})));
		addItem(new TextValue(Messages.format("precioDeVenta1", new String[] {"3"})));
		addItem(new TextValue(Messages.format("precioDeVenta1", new String[] {"4"})));
		addItem(new TextValue(Messages.format("precioDeVenta1", new String[] {"5"})));
		addItem(new TextValue(Messages.get("precioNetoUltimaCompra")));
		addItem(new TextValue(Messages.get("precioBrutoUltimaCompra")));
		addItem(new TextValue(Messages.get("precioCosteEstimado")));
		addItem(new TextValue(Messages.get("precioUltimaCompra")));
		addItem(new TextValue(Messages.get("precioEnPuntos")));
	}

	public static PriceBaseItems getInstance() {
		return new PriceBaseItems();
	}
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static PriceBaseItems instance() {
		return getInstance();
	}
}
