/*
 * Option list for table ti_si_no_preguntar with the options si, no and preguntar, built once and
 * shared.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class SiNoPreguntar extends ListaTipo
{
	/**
	 * Created during class initialization, so the Messages lookups run once and every later
	 * getInstance call returns this same object.
	 */
	static SiNoPreguntar instance = new SiNoPreguntar();
    
	private SiNoPreguntar()
	{
		// The title is the three labels joined with no separator.
		super("ti_si_no_preguntar", Messages.get("si") + Messages.get("no") + Messages.get("preguntar"));
		addItem(new TextValue(Messages.get("si")));
		addItem(new TextValue(Messages.get("no")));
		addItem(new TextValue(Messages.get("preguntar")));
	}
	
	public static SiNoPreguntar getInstance()
	{
		return instance;
	}

}
