/*
 * Supplies the four idea situation captions from a single eagerly built instance that is reached
 * only through getInstance.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of ideas, coded 1 to 4 in this order. Listed among the internal tables.
 */
public class IdeaSituations extends ListaTipo
{
	static IdeaSituations instancia = new IdeaSituations ();

	private IdeaSituations ()
	{
		super ("ti_situaciones_ideas", Messages.format ("situacionesDe1", new String[] { Messages.get ("ideas") } ));
		// Each added caption takes the next code in sequence, so nuevo is 1 and rechazado is 4,
		// and reordering changes what each code names.
		addItem (new TextValue (Messages.get ("nuevo")));
		addItem (new TextValue (Messages.get ("enEstudio")));
		addItem (new TextValue (Messages.get ("aceptado")));
		addItem (new TextValue (Messages.get ("rechazado")));
	}

	public static IdeaSituations getInstance ()
	{
		return instancia;
	}
}
