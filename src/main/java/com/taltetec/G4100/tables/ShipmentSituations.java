/*
 * Builds the shipment situation list once, at class load, with four translated labels, and returns
 * that same object from every getInstance call. The constructor is private, so the list cannot be
 * rebuilt elsewhere.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of shipments, coded 1 to 4 in this order. Listed among the internal tables.
 */
public class ShipmentSituations extends ListaTipo
{
	static ShipmentSituations instancia = new ShipmentSituations ();

	private ShipmentSituations ()
	{
		super ("ti_situaciones_envios", Messages.format ("situacionesDe1", new String[] { Messages.get ("envio") } ));
		// The list's position gives the code: pending 1, in progress 2, delivered 3, returned 4.
		addItem (new TextValue (Messages.get ("pendiente")));
		addItem (new TextValue (Messages.get ("enCurso")));
		addItem (new TextValue (Messages.get ("entregado")));
		addItem (new TextValue (Messages.get ("devuelto")));
	}

	public static ShipmentSituations getInstance ()
	{
		return instancia;
	}
}
