/*
 * Shares one list of the four warranty situation labels, built at class load and reached only
 * through getInstance. It reuses the same label keys as the quote and shipment lists, but in
 * different positions.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of warranties, coded 1 to 4 in this order. Listed among the internal tables.
 */
public class WarrantySituations extends ListaTipo
{
	static WarrantySituations instancia = new WarrantySituations ();

	private WarrantySituations ()
	{
		super ("ti_situaciones_garantias", Messages.format ("situacionesDe1", new String[] { Messages.get ("garantias") } ));
		addItem (new TextValue (Messages.get ("pendiente")));
		addItem (new TextValue (Messages.get ("enCurso")));
		// Here accepted is code 3 and rejected code 4, whereas in QuoteSituations they are 2 and
		// 3, so the codes cannot be compared across lists.
		addItem (new TextValue (Messages.get ("aceptado")));
		addItem (new TextValue (Messages.get ("rechazado")));
	}

	public static WarrantySituations getInstance ()
	{
		return instancia;
	}
}
