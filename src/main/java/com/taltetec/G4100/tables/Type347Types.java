/*
 * Builds a localized list of three 347 types, keyed "clientes", "proveedores" and "acreedores";
 * the title appends the literal " 347" to a localized word, and both factories return new lists.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class Type347Types extends ListaTipo
{
	private Type347Types ()
	{
		super ("ti_tipos_347", Messages.format ("tiposDe1", new String[] { Messages.get ("modelos")+ " 347"} ));
		addItem (new TextValue (Messages.get ("clientes")));
		addItem (new TextValue (Messages.get ("proveedores")));
		addItem (new TextValue (Messages.get ("acreedores")));
	}

	public static Type347Types getInstance ()
	{
		return new Type347Types ();
	}
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static Type347Types create() {
		return getInstance();
	}
}
