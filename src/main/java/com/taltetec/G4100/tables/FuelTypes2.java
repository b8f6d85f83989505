/*
 * Builds a localized list of ten fuel types and returns a newly built list from each getInstance
 * call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class FuelTypes2 extends ListaTipo
{
	private FuelTypes2 ()
	{
		super ("ti_tipos_combustible", Messages.format ("tiposDe1", new String[] { Messages.get ("combustible") } ));
		addItem (new TextValue (Messages.get ("gasolina")));
		addItem (new TextValue (Messages.get ("diesel")));
		addItem (new TextValue (Messages.get ("etanol")));
		addItem (new TextValue (Messages.get ("hidrogeno")));
		addItem (new TextValue (Messages.get ("biodiesel")));
		addItem (new TextValue (Messages.get ("electricidad")));
		addItem (new TextValue (Messages.get ("metanol")));
		// This label is passed as literal text rather than through Messages, so it reads the same
		// in every language.
		addItem (new TextValue ("P Series"));
		addItem (new TextValue (Messages.get ("gasNatural")));
		addItem (new TextValue (Messages.get ("glp")));
	}

	public static FuelTypes2 getInstance ()
	{
		return new FuelTypes2 ();
	}
}
