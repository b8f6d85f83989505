package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of insurance policies, coded 1 to 3 in this order. Listed among the internal tables.
 */
public class InsuranceSituations extends ListaTipo
{
	static InsuranceSituations instancia = new InsuranceSituations ();

	private InsuranceSituations ()
	{
		super ("ti_situaciones_seguros", Messages.format ("situacionesDe1", new String[] { Messages.get ("seguro") } ));
		addItem (new TextValue (Messages.get ("activo")));
		addItem (new TextValue (Messages.get ("caducado")));
		addItem (new TextValue (Messages.get ("anulado")));
	}

	public static InsuranceSituations getInstance ()
	{
		return instancia;
	}
}
