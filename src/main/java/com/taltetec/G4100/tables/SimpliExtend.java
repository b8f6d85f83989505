/*
 * Option list for table ti_simpli_extend with two options, simplificada and extendida, built once
 * and shared.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class SimpliExtend extends ListaTipo
{
	/**
	 * Built at class initialization; getInstance never builds another.
	 */
	static SimpliExtend instance = new SimpliExtend();
    
	private SimpliExtend()
	{
		// The title joins the two labels with an underscore.
		super ("ti_simpli_extend", Messages.get("simplificada") + '_' + Messages.get("extendida"));
		addItem(new TextValue(Messages.get("simplificada")));
		addItem(new TextValue(Messages.get("extendida")));
	}
	
	public static SimpliExtend getInstance()
	{
		return instance;
	}

}
