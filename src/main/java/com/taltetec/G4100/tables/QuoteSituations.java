/*
 * Holds the four quote situation labels as translated texts in one list. The list is built when
 * the class loads and is shared through getInstance, and the private constructor allows no other
 * instance.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of quotes, coded 1 to 4 in this order. Listed among the internal tables.
 */
public class QuoteSituations extends ListaTipo
{
	static QuoteSituations instancia = new QuoteSituations ();

	private QuoteSituations ()
	{
		super ("ti_situaciones_presupuestos", Messages.format ("situacionesDe1", new String[] { Messages.get ("presupuestos") } ));
		// The order of these addItem calls sets the codes, so moving a line changes what every
		// stored situation code means.
		addItem (new TextValue (Messages.get ("pendiente")));
		addItem (new TextValue (Messages.get ("aceptado")));
		addItem (new TextValue (Messages.get ("rechazado")));
		addItem (new TextValue (Messages.get ("caducado")));
	}

	public static QuoteSituations getInstance ()
	{
		return instancia;
	}
}
