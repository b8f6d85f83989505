/*
 * Defines the list keyed "ti_existencias_tv" with five stock-handling labels from Messages,
 * ranging from always selling to only-available items.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class StockTvItems extends ListaTipo {
	private StockTvItems() {
		super("ti_existencias_tv", Messages.get("existencias"));
		addItem(new TextValue(Messages.get("venderSiempre")));
		addItem(new TextValue(Messages.get("soloConExistencias")));
		addItem(new TextValue(Messages.get("advertirFaltas")));
		addItem(new TextValue(Messages.get("soloDisponibles")));
		// The fifth entry reuses the "soloConExistencias" text and appends the suppliers text in
		// brackets, so it differs from the second entry only by that suffix.
		addItem(new TextValue(Messages.get("soloConExistencias") + " (" + Messages.get("proveedores") + ")" ));
	}
	
	public static StockTvItems getInstance() {
		return new StockTvItems();
	}
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static StockTvItems instance() {
		return getInstance();
	}
}
