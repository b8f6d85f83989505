/*
 * Builds a localized list of ten installation situations, from "desarrollo" through "eliminada",
 * under the table code given to the superclass; getInstance constructs a new list on each call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class InstallationSituations extends ListaTipo
{
	private InstallationSituations ()
	{
		// The title fills one template message with a single argument, as the other situation
		// lists here do.
		super ("ti_situaciones_instalaciones_g4100", Messages.format ("situacionesDe1", new String[] { Messages.get ("instalacionesIsbue") } ));
		addItem (new TextValue (Messages.get ("desarrollo")));
		addItem (new TextValue (Messages.get ("demo")));
		addItem (new TextValue (Messages.get ("modelo")));
		addItem (new TextValue (Messages.get ("prueba")));
		addItem (new TextValue (Messages.get ("instalacion")));
		addItem (new TextValue (Messages.get ("produccion")));
		addItem (new TextValue (Messages.get ("enPausa")));
		addItem (new TextValue (Messages.get ("cerrada")));
		addItem (new TextValue (Messages.get ("auxiliar")));
		addItem (new TextValue (Messages.get ("eliminada")));
	}

	public static InstallationSituations getInstance ()
	{
		return new InstallationSituations ();
	}
}
