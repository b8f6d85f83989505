/*
 * Builds a localized list of five intervention situations, from "pendiente" through "fallida";
 * getInstance creates a new list on each call, so two results are separate objects.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class InterventionSituations extends ListaTipo
{
	private InterventionSituations ()
	{
		super ("ti_situaciones_intervenciones", Messages.format ("situacionesDe1", new String[] { Messages.get ("intervenciones")}  ));
		addItem (new TextValue (Messages.get ("pendiente")));
		addItem (new TextValue (Messages.get ("enCurso")));
		addItem (new TextValue (Messages.get ("finalizada")));
		addItem (new TextValue (Messages.get ("anulada")));
		addItem (new TextValue (Messages.get ("fallida")));
	}

	public static InterventionSituations getInstance ()
	{
		return new InterventionSituations ();
	}
}
