/*
 * Keeps the four rental situation labels in a single list that getInstance shares. The field
 * initializer builds the list once, so each label is looked up from Messages only on the class's
 * first load.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of rentals, coded 1 to 4 in this order. Listed among the internal tables.
 */
public class RentalSituations extends ListaTipo
{
	static RentalSituations instancia = new RentalSituations ();

	private RentalSituations ()
	{
		super ("ti_situaciones_alquileres", Messages.format ("situacionesDe1", new String[] { Messages.get ("alquileres") } ));
		// Reserved is code 1 and cancelled is code 4; adding a situation belongs after the last
		// call so the existing codes keep their meaning.
		addItem (new TextValue (Messages.get ("reservado")));
		addItem (new TextValue (Messages.get ("enCurso")));
		addItem (new TextValue (Messages.get ("finalizado")));
		addItem (new TextValue (Messages.get ("anulado")));
	}

	public static RentalSituations getInstance ()
	{
		return instancia;
	}
}
