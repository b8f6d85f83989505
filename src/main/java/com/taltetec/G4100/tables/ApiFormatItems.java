/*
 * Defines the list keyed "ti_formatos_api". Most entries are fixed literal names rather than
 * message keys, so they read the same whatever Messages returns; only the title and the second
 * entry go through Messages.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class ApiFormatItems extends ListaTipo {
	private ApiFormatItems() {
		// Messages.format fills the single placeholder of the "1API" pattern with the text for
		// "formatos".
		super("ti_formatos_api", Messages.format("1API", new String[] {Messages.get("formatos")}));
		addItem(new TextValue("Isbue"));
		// The catalogue label is localized first and then gets a literal "-STOCK" suffix.
		addItem(new TextValue(Messages.get("catalogo") + "-STOCK"));
		addItem(new TextValue("grec.yamaha-motor.es"));
		addItem(new TextValue("Liderpapel"));
		addItem(new TextValue("SINLI"));
		addItem(new TextValue("GAMMA"));
		addItem(new TextValue("BASF"));
		addItem(new TextValue("BAYER"));
		addItem(new TextValue("Distribuciones Mylar"));
		addItem(new TextValue("Senco Wheels"));
		addItem(new TextValue("Wheel Trade"));
		addItem(new TextValue("Tomason"));
		addItem(new TextValue("Spacers"));
	}

	public static ApiFormatItems getInstance() {
		return new ApiFormatItems();
	}
}
