/*
 * Keeps the four case file situation captions in one instance, created eagerly at class load and
 * returned by each getInstance call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of case files, coded 1 to 4 in this order. Listed among the internal tables.
 */
public class FileSituations extends ListaTipo
{
	static FileSituations instancia = new FileSituations ();

	private FileSituations ()
	{
		super ("ti_situaciones_expedientes", Messages.format ("situacionesDe1", new String[] { Messages.get ("expediente") } ));
		// The call order is the code order, so a situation appended after the last one leaves the
		// existing codes as they are.
		addItem (new TextValue (Messages.get ("nuevo")));
		addItem (new TextValue (Messages.get ("trabajando")));
		addItem (new TextValue (Messages.get ("esperando")));
		addItem (new TextValue (Messages.get ("completado")));
	}

	public static FileSituations getInstance ()
	{
		return instancia;
	}
}
