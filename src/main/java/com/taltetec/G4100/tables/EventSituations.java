/*
 * Builds the three event situation captions once, during class initialization, and shares that
 * instance through getInstance.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of events, coded 1 to 3 in this order. Listed among the internal tables.
 */
public class EventSituations extends ListaTipo
{
	/**
	 * The instance is created eagerly, so Messages is read only once and the captions keep the
	 * language active when the class first loads.
	 */
	static EventSituations instancia = new EventSituations ();

	private EventSituations ()
	{
		super ("ti_situaciones_eventos", Messages.format ("situacionesDe1", new String[] { Messages.get ("eventos") } ));
		addItem (new TextValue (Messages.get ("pendiente")));
		addItem (new TextValue (Messages.get ("completado")));
		addItem (new TextValue (Messages.get ("cancelado")));
	}

	public static EventSituations getInstance ()
	{
		return instancia;
	}
}
