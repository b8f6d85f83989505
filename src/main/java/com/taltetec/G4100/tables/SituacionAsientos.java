/*
 * Option list for table ti_situacion_asientos with three states in order: borrador, provisional
 * and contabilizado.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class SituacionAsientos extends ListaTipo
{
	private SituacionAsientos()
	{
		// The title is situacionesDe1 formatted with the asientos label as its one argument.
		super("ti_situacion_asientos", Messages.format("situacionesDe1", new String [] {Messages.get("asientos")}));
		addItem(new TextValue(Messages.get("borrador")));
		addItem(new TextValue(Messages.get("provisional")));
		addItem(new TextValue(Messages.get("contabilizado")));
	}
	
	public static SituacionAsientos getInstance()
	{
		// A fresh list is returned per call.
		return new SituacionAsientos();
	}

}
