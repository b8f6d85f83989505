/*
 * Option list for table ti_separar_bases with four options: no, si, soloExenta, and a second si
 * variant.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class SepararBases extends ListaTipo
{
	private SepararBases()
	{
		super("ti_separar_bases", Messages.get("separarBases"));
		addItem(new TextValue(Messages.get("no")));
		addItem(new TextValue(Messages.get("si")));
		addItem(new TextValue(Messages.get("soloExenta")));
		// The fourth label is built by concatenation: the si text followed by the tipo_porcentaje
		// and IVA texts in parentheses, separated by spaces.
		addItem(new TextValue(Messages.get("si") + " (" + Messages.get("tipo_porcentaje") + " " + Messages.get("IVA") + ")"));
	}
	
	public static SepararBases getInstance()
	{
		return new SepararBases();
	}

}
