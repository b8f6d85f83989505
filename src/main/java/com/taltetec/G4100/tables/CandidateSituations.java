/*
 * Keeps one shared, fixed list of candidate situation texts, built when the class loads and
 * reached through getInstance.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of candidates, coded 1 to 4 in this order. Listed among the internal tables.
 */
public class CandidateSituations extends ListaTipo
{
	static CandidateSituations instancia = new CandidateSituations ();

	/**
	 * Private, so the eager instance is the only one.
	 */
	private CandidateSituations ()
	{
		// The title fills the situationsOf pattern with the candidates text.
		super ("ti_situaciones_candidatos", Messages.format ("situacionesDe1", new String[] { Messages.get ("candidatos") } ));
		addItem (new TextValue (Messages.get ("nuevo")));
		addItem (new TextValue (Messages.get ("enEstudio")));
		addItem (new TextValue (Messages.get ("aceptado")));
		addItem (new TextValue (Messages.get ("rechazado")));
	}

	public static CandidateSituations getInstance ()
	{
		return instancia;
	}
}
