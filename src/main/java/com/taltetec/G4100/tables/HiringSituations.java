/*
 * Builds the four hiring situation captions once, when the class initializes, and serves that
 * single instance through getInstance.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of hirings, coded 1 to 4 in this order. Listed among the internal tables.
 */
public class HiringSituations extends ListaTipo
{
	/**
	 * The instance is static and eager, so it reads its captions from Messages only once, in the
	 * language set at first load.
	 */
	static HiringSituations instancia = new HiringSituations ();

	private HiringSituations ()
	{
		super ("ti_situaciones_contrataciones", Messages.format ("situacionesDe1", new String[] { Messages.get ("contrataciones") } ));
		addItem (new TextValue (Messages.get ("enEstudio")));
		addItem (new TextValue (Messages.get ("aceptado")));
		addItem (new TextValue (Messages.get ("rechazado")));
		addItem (new TextValue (Messages.get ("finalizado")));
	}

	public static HiringSituations getInstance ()
	{
		return instancia;
	}
}
