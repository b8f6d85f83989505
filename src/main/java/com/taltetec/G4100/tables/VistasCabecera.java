/*
 * Option list for table ti_vistas_cabecera offering three views labelled with the literal digits 1
 * to 3.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class VistasCabecera extends ListaTipo
{
	private VistasCabecera()
	{
		// The title is vistasDe1 formatted with the cabecera label.
		super("ti_vistas_cabecera", Messages.format("vistasDe1", new String [] {Messages.get("cabecera")}));
		addItem(new TextValue("1"));
		addItem(new TextValue("2"));
		addItem(new TextValue("3"));
	}
	
	public static VistasCabecera getInstance()
	{
		// Each call, including through instance, returns a new list.
		return new VistasCabecera();
	}

	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static VistasCabecera instance() {
		return getInstance();
	}
}
