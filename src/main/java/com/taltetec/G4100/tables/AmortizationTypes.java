/*
 * Builds a localized type list with two amortization methods in a fixed order; getInstance
 * constructs a new list each time rather than sharing one.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class AmortizationTypes extends ListaTipo
{
	private AmortizationTypes ()
	{
		super ("ti_tipos_amortizacion", Messages.format ("tiposDe1", new String[] { Messages.get ("amortizacion") } ));
		addItem (new TextValue (Messages.get ("lineal")));
		addItem (new TextValue (Messages.get ("porcentajeConstante")));
	}

	public static AmortizationTypes getInstance ()
	{
		return new AmortizationTypes ();
	}
}
