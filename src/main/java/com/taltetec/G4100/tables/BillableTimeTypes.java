/*
 * Holds a two-entry localized list of billable-time choices.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class BillableTimeTypes extends ListaTipo
{
	/**
	 * Built once when the class loads, so every getInstance call returns this same object with its
	 * labels fixed at that time.
	 */
	private static BillableTimeTypes instancia = new BillableTimeTypes ();

	private BillableTimeTypes ()
	{
		super ("ti_tiempos_a_facturar", Messages.get ("tiempoAFacturar"));
		addItem (new TextValue (Messages.get ("duracionTotal")));
		addItem (new TextValue (Messages.get ("duracionEspecifica")));
	}

	public static BillableTimeTypes getInstance ()
	{
		return instancia;
	}
}
