/*
 * Builds a localized list of two expense-category kinds whose title nests one formatted message
 * inside another; getInstance returns a new list on each call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ExpenseCategoryTypes extends ListaTipo
{
	private ExpenseCategoryTypes ()
	{
		super ("ti_tipos_categorias_gastos", Messages.format ("tiposDe1", new String[] { Messages.format ("categoriasDe1", new String[] { Messages.get ("gastos")} ) } ));
		addItem (new TextValue (Messages.get ("varios")));
		addItem (new TextValue (Messages.get ("laborales")));
	}

	public static ExpenseCategoryTypes getInstance ()
	{
		return new ExpenseCategoryTypes ();
	}
}
