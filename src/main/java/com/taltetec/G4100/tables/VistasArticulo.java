/*
 * Option list for table ti_vistas_articulo offering four views labelled with the literal digits 1
 * to 4.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class VistasArticulo extends ListaTipo
{
	private VistasArticulo()
	{
		// The title is vistasDe1 formatted with the articulo label.
		super("ti_vistas_articulo", Messages.format("vistasDe1", new String [] {Messages.get("articulo")}));
		addItem(new TextValue("1"));
		addItem(new TextValue("2"));
		addItem(new TextValue("3"));
		addItem(new TextValue("4"));
	}
	
	public static VistasArticulo getInstance()
	{
		// Each call builds a new list; the instance alias below also builds a new one rather than
		// sharing.
		return new VistasArticulo();
	}

	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static VistasArticulo instance() {
		return getInstance();
	}
}
