package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Option list for table ti_uso_de_acabados with eight choices. They run from sinAcabados and
 * unaUnicaTabla through fabricante, familia and serie, and the two combinations, to articulo.
 */
public class UsoDeAcabados extends ListaTipo
{
	private UsoDeAcabados()
	{
		super("ti_uso_de_acabados", Messages.get("usoDeAcabados"));
		addItem(new TextValue(Messages.get("sinAcabados")));
		addItem(new TextValue(Messages.get("unaUnicaTabla")));
		addItem(new TextValue(Messages.get("fabricante")));
		addItem(new TextValue(Messages.get("familia")));
		addItem(new TextValue(Messages.get("serie")));
		addItem(new TextValue(Messages.get("fabricanteYFamilia")));
		addItem(new TextValue(Messages.get("fabricanteYSerie")));
		addItem(new TextValue(Messages.get("articulo")));
	}
	
	public static UsoDeAcabados getInstance()
	{
		// A new list is built per call, repeating all eight addItem calls.
		return new UsoDeAcabados();
	}

}
