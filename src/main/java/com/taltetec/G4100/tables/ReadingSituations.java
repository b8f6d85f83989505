/*
 * Builds a localized list of four reading situations, from "pendiente" through "aprobado";
 * getInstance constructs a new list on every call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ReadingSituations extends ListaTipo
{
	private ReadingSituations ()
	{
		super ("ti_situaciones_lectura", Messages.format ("situacionesDe1", new String[] { Messages.get ("lecturas")}  ));
		addItem (new TextValue (Messages.get ("pendiente")));
		addItem (new TextValue (Messages.get ("discusion")));
		addItem (new TextValue (Messages.get ("rechazado")));
		addItem (new TextValue (Messages.get ("aprobado")));
	}

	public static ReadingSituations getInstance ()
	{
		return new ReadingSituations ();
	}
}
