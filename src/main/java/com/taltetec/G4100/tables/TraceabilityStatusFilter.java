/*
 * Option list for table ti_situacion_trazabilidad with three states in order: no, parcial and si.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class TraceabilityStatusFilter extends ListaTipo
{
	private TraceabilityStatusFilter()
	{
		// The title is situacionesDe1 formatted with the trazabilidad label.
		super("ti_situacion_trazabilidad", Messages.format("situacionesDe1", new String [] {Messages.get("trazabilidad")}));
		addItem(new TextValue(Messages.get("no")));
		addItem(new TextValue(Messages.get("parcial")));
		addItem(new TextValue(Messages.get("si")));
	}
	
	public static TraceabilityStatusFilter getInstance()
	{
		// Each call returns a newly built list.
		return new TraceabilityStatusFilter();
	}

}
