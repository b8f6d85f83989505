/*
 * Builds the list keyed "ti_fuentes" from the property names of a fonts properties resource and
 * keeps those properties. describe can then turn a position back into a name and load that name's
 * PNG as a preview.
 */
package com.taltetec.G4100.tables;

import java.util.Enumeration;

import javax.swing.ImageIcon;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.util.OrderedProperties;

public class FontItems extends ListaTipo {
	OrderedProperties fontProperties;
	private FontItems() {
		super("ti_fuentes", Messages.get("fuentes"));
		// Any exception while loading or enumerating is printed and swallowed, leaving only the
		// names added before it.
		try {
			fontProperties = new OrderedProperties();
			fontProperties.load(Messages.class.getResourceAsStream("/com/taltetec/G4100/datos/fuentes/fuentes.properties"));
			Enumeration propertyNames = fontProperties.propertyNames();
			while (propertyNames.hasMoreElements()) {
				String propertyName = (String) propertyNames.nextElement();
				addItem(new TextValue(propertyName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static FontItems getInstance() {
		return new FontItems();
	}
	
	// Walks the property names up to the given position and returns the last one reached
	private String propertyNameAt(LongValue index) {
		Enumeration propertyNames = fontProperties.propertyNames();
		String s = "";
		// Index 3 takes three steps and returns the third name, so positions count from 1. An
		// index of 0 or less returns "", and an index past the end returns the last name.
		for (int i=0; i<index.longValue() && propertyNames.hasMoreElements(); i++) {
			s = (String) propertyNames.nextElement();
		}
		return s;
	}
	
	@Override
	public ImageValue describe(LongValue index) {
		return new ImageValue(new ImageIcon(Messages.class.getResource("/com/estudioinformatica/G4100/datos/fuentes/" + propertyNameAt(index) + ".png")));
	}
	
	@Override
	public String getSubtitle() {
		return Messages.get("muestra");
	}
	
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static FontItems instance() {
		return getInstance();
	}
}
