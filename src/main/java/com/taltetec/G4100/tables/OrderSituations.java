/*
 * Keeps the four order situation captions in a single instance that the private constructor fills
 * when the class first initializes, and getInstance returns it.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of orders, coded 1 to 4 in this order. Listed among the internal tables.
 */
public class OrderSituations extends ListaTipo
{
	static OrderSituations instancia = new OrderSituations ();

	private OrderSituations ()
	{
		super ("ti_situaciones_pedidos", Messages.format ("situacionesDe1", new String[] { Messages.get ("pedidos") } ));
		// The addItem order sets the codes, from pendiente as 1 through anulado as 4, so a new
		// situation must go after the last one.
		addItem (new TextValue (Messages.get ("pendiente")));
		addItem (new TextValue (Messages.get ("enCurso")));
		addItem (new TextValue (Messages.get ("servido")));
		addItem (new TextValue (Messages.get ("anulado")));
	}

	public static OrderSituations getInstance ()
	{
		return instancia;
	}
}
