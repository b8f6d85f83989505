/*
 * Option list for table ti_situaciones_autorizaciones with four states in order: pendiente,
 * enLectura, rechazado and leido.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class StatusCatalog2 extends ListaTipo
{
	private StatusCatalog2()
	{
		// The title reuses situacionesDe1 with the autorizaciones label as its argument.
		super("ti_situaciones_autorizaciones", Messages.format("situacionesDe1", new String [] {Messages.get("autorizaciones")}));
		addItem(new TextValue(Messages.get("pendiente")));
		addItem(new TextValue(Messages.get("enLectura")));
		addItem(new TextValue(Messages.get("rechazado")));
		addItem(new TextValue(Messages.get("leido")));
	}
	
	public static StatusCatalog2 getInstance()
	{
		// Every call builds a new list.
		return new StatusCatalog2();
	}

}
