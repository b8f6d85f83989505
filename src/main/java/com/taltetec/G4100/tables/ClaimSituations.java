/*
 * Keeps one shared, fixed list of claim situation texts, built when the class loads and reached
 * through getInstance.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of claims, coded 1 to 4 in this order. Listed among the internal tables.
 */
public class ClaimSituations extends ListaTipo
{
	static ClaimSituations instancia = new ClaimSituations ();

	/**
	 * Private, so the eager instance is the only one.
	 */
	private ClaimSituations ()
	{
		// The title fills the situationsOf pattern with the claims text.
		super ("ti_situaciones_reclamaciones", Messages.format ("situacionesDe1", new String[] { Messages.get ("reclamaciones") } ));
		addItem (new TextValue (Messages.get ("nuevo")));
		addItem (new TextValue (Messages.get ("trabajando")));
		addItem (new TextValue (Messages.get ("esperando")));
		addItem (new TextValue (Messages.get ("completado")));
	}

	public static ClaimSituations getInstance ()
	{
		return instancia;
	}
}
