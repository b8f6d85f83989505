/*
 * Builds a localized list of five inventory situations, from "pendiente" through "obsoleto", under
 * table code ti_situaciones_inmovilizado; each getInstance call returns a newly built list.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class InventorySituations extends ListaTipo
{
	private InventorySituations ()
	{
		super ("ti_situaciones_inmovilizado", Messages.format ("situacionesDe1", new String[] { Messages.get ("inmovilizado") } ));
		addItem (new TextValue (Messages.get ("pendiente")));
		addItem (new TextValue (Messages.get ("comprado")));
		addItem (new TextValue (Messages.get ("amortizado")));
		addItem (new TextValue (Messages.get ("vendido")));
		addItem (new TextValue (Messages.get ("obsoleto")));
	}

	public static InventorySituations getInstance ()
	{
		return new InventorySituations ();
	}
}
