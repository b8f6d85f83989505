/*
 * Option list for table ti_resumenes_mobile with three options in order: mios, misAgentes and
 * libre.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ResumenesMobile extends ListaTipo
{
	private ResumenesMobile()
	{
		super("ti_resumenes_mobile", Messages.get("resumenes"));
		addItem(new TextValue(Messages.get("mios")));
		addItem(new TextValue(Messages.get("misAgentes")));
		addItem(new TextValue(Messages.get("libre")));
	}
	
	public static ResumenesMobile getInstance()
	{
		// Each call returns a new, separately built list.
		return new ResumenesMobile();
	}

}
