/*
 * Builds a localized list of the seven situations a financial product can be in, added in a fixed
 * order from "pendiente" through "rechazado". Each getInstance call constructs a new list rather
 * than reusing one.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class FinancialProductSituations extends ListaTipo
{
	private FinancialProductSituations ()
	{
		super ("ti_situaciones_productos_financieros", Messages.format ("situacionesDe1", new String[] { Messages.get ("productoFinanciero") } ));
		addItem (new TextValue (Messages.get ("pendiente")));
		addItem (new TextValue (Messages.get ("confirmado")));
		addItem (new TextValue (Messages.get ("enVigor")));
		addItem (new TextValue (Messages.get ("caducado")));
		addItem (new TextValue (Messages.get ("finalizado")));
		addItem (new TextValue (Messages.get ("anulado")));
		addItem (new TextValue (Messages.get ("rechazado")));
	}

	public static FinancialProductSituations getInstance ()
	{
		return new FinancialProductSituations ();
	}
}
