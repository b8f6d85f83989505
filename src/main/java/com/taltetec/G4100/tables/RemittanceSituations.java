/*
 * Builds a localized three-entry list of remittance situations, keyed "pendiente", "enGestion" and
 * "abonado", and gives each getInstance caller a newly constructed list.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class RemittanceSituations extends ListaTipo
{
	private RemittanceSituations ()
	{
		super ("ti_situaciones_remesas", Messages.format ("situacionesDe1", new String[] { Messages.get ("remesa")}  ));
		addItem (new TextValue (Messages.get ("pendiente")));
		addItem (new TextValue (Messages.get ("enGestion")));
		addItem (new TextValue (Messages.get ("abonado")));
	}

	public static RemittanceSituations getInstance ()
	{
		return new RemittanceSituations ();
	}
}
