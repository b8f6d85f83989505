/*
 * Holds the three holiday situation captions in one instance created at class load; the private
 * constructor keeps getInstance as the only access.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of holidays, coded 1 to 3 in this order. Listed among the internal tables.
 */
public class HolidaySituations extends ListaTipo
{
	static HolidaySituations instancia = new HolidaySituations ();

	private HolidaySituations ()
	{
		super ("ti_situaciones_vacaciones", Messages.format ("situacionesDe1", new String[] { Messages.get ("vacaciones") } ));
		// The order here fixes the codes: pendiente is 1 and rechazado is 3.
		addItem (new TextValue (Messages.get ("pendiente")));
		addItem (new TextValue (Messages.get ("aceptado")));
		addItem (new TextValue (Messages.get ("rechazado")));
	}

	public static HolidaySituations getInstance ()
	{
		return instancia;
	}
}
