/*
 * Builds a two-entry localized list of themes, keyed "claro" and "oscuro", and returns a new list
 * from each getInstance call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ThemeTypes extends ListaTipo
{
	private ThemeTypes ()
	{
		super ("ti_temas", Messages.get ("temas"));
		addItem (new TextValue (Messages.get ("claro")));
		addItem (new TextValue (Messages.get ("oscuro")));
	}

	public static ThemeTypes getInstance ()
	{
		return new ThemeTypes ();
	}
}
