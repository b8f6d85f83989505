/*
 * Holds the four translated delivery note situation captions in a single instance built at class
 * load; the private constructor leaves getInstance as the only way to reach it.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of delivery notes, coded 1 to 4 in this order. Listed among the internal tables.
 */
public class DeliveryNoteSituations extends ListaTipo
{
	static DeliveryNoteSituations instancia = new DeliveryNoteSituations ();

	private DeliveryNoteSituations ()
	{
		super ("ti_situaciones_albaranes", Messages.format ("situacionesDe1", new String[] { Messages.get ("albaranes") } ));
		// The caption order sets the codes: pendiente comes first and anulado last.
		addItem (new TextValue (Messages.get ("pendiente")));
		addItem (new TextValue (Messages.get ("entregado")));
		addItem (new TextValue (Messages.get ("devuelto")));
		addItem (new TextValue (Messages.get ("anulado")));
	}

	public static DeliveryNoteSituations getInstance ()
	{
		return instancia;
	}
}
