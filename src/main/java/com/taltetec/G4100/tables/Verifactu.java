package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Option list for table ti_verifactu whose title and last two options are literal text; only the
 * first option comes from Messages.
 */
public class Verifactu extends ListaTipo
{
	private Verifactu()
	{
		super("ti_verifactu", "VERI*FACTU");
		addItem(new TextValue(Messages.get("excluido")));
		addItem(new TextValue("SI VERI*FACTU"));
		addItem(new TextValue("NO VERI*FACTU"));
	}
	
	public static Verifactu getInstance()
	{
		// Each call returns a new list.
		return new Verifactu();
	}

}
