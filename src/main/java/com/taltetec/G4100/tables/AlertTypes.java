/*
 * Builds a localized type list of three alert kinds under the table code passed to the superclass;
 * getInstance builds a fresh list on every call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class AlertTypes extends ListaTipo
{
	private AlertTypes ()
	{
		super ("ti_tipos_aviso", Messages.format ("tiposDe1", new String[] { Messages.get ("aviso")} ));
		addItem (new TextValue (Messages.get ("notificacion")));
		addItem (new TextValue (Messages.get ("email")));
		addItem (new TextValue (Messages.get ("sms")));
	}

	public static AlertTypes getInstance ()
	{
		return new AlertTypes ();
	}
}
