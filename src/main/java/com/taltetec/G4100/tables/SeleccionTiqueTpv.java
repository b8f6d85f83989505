/*
 * Option list for table ti_seleccion_tique_tpv with three options in order: unSoloTique,
 * variosTiques and planos.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class SeleccionTiqueTpv extends ListaTipo
{
	private SeleccionTiqueTpv()
	{
		super("ti_seleccion_tique_tpv", Messages.get("seleccionTiqueTPV"));
		addItem(new TextValue(Messages.get("unSoloTique")));
		addItem(new TextValue(Messages.get("variosTiques")));                           
		addItem(new TextValue(Messages.get("planos")));
	}
	
	public static SeleccionTiqueTpv getInstance()
	{
		// Each call builds a new list; nothing is shared between callers.
		return new SeleccionTiqueTpv();
	}

}
