/*
 * Option list for table ti_seleccion_combinados offering four choices in order: obligatorio,
 * multiple, opcional and opcionales.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class SeleccionCombinados extends ListaTipo
{
	private SeleccionCombinados()
	{
		// The title is the seleccionDe1 message formatted with the combinados label as its single
		// argument.
		super("ti_seleccion_combinados", Messages.format("seleccionDe1", new String [] {Messages.get("combinados")}));
		addItem(new TextValue(Messages.get("obligatorio")));
		addItem(new TextValue(Messages.get("multiple")));
		addItem(new TextValue(Messages.get("opcional")));
		addItem(new TextValue(Messages.get("opcionales")));
	}
	
	public static SeleccionCombinados getInstance()
	{
		// A new list is built on every call.
		return new SeleccionCombinados();
	}

}
