/*
 * Builds a two-entry localized list whose title joins, with a hyphen, the same two messages used
 * as its entries; getInstance returns a new list on each call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class SubstituteSumTypes extends ListaTipo
{
	private SubstituteSumTypes ()
	{
		super ("ti_sustituir_suma", Messages.get ("sustituir") + "-" + Messages.get ("suma"));
		addItem (new TextValue (Messages.get ("sustituir")));
		addItem (new TextValue (Messages.get ("suma")));
	}

	public static SubstituteSumTypes getInstance ()
	{
		return new SubstituteSumTypes ();
	}
}
