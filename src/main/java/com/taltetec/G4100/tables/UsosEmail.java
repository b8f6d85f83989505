package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Option list for table ti_usos_email with three options whose numeric values are given
 * explicitly.
 */
public class UsosEmail extends ListaTipo
{
	private UsosEmail()
	{
		super("ti_usos_email", Messages.get("usosEmail"));
		// Unlike the sibling lists, each option is paired with its own LongValue: 1 normal, 2
		// noPublicidad, 3 noUsar.
		addItem(new LongValue(1L), new TextValue(Messages.get("normal")));
		addItem(new LongValue(2L), new TextValue(Messages.get("noPublicidad")));
		addItem(new LongValue(3L), new TextValue(Messages.get("noUsar")));
	}
	
	public static UsosEmail getInstance()
	{
		return new UsosEmail();
	}

}
