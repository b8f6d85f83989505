/*
 * Supplies the three expense situation captions from one shared instance that the private
 * constructor fills when the class initializes.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of expenses, coded 1 to 3 in this order. Listed among the internal tables.
 */
public class ExpenseSituations extends ListaTipo
{
	static ExpenseSituations instancia = new ExpenseSituations ();

	private ExpenseSituations ()
	{
		super ("ti_situaciones_gastos", Messages.format ("situacionesDe1", new String[] { Messages.get ("gastos") } ));
		// Each addItem takes the next code, so pendiente becomes 1 and anulado becomes 3.
		addItem (new TextValue (Messages.get ("pendiente")));
		addItem (new TextValue (Messages.get ("pagado")));
		addItem (new TextValue (Messages.get ("anulado")));
	}

	public static ExpenseSituations getInstance ()
	{
		return instancia;
	}
}
