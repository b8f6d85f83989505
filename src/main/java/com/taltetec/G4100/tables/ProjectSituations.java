/*
 * Builds a localized list of eleven project situations in the fixed order of the addItem calls
 * below, and returns a new list from every getInstance call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ProjectSituations extends ListaTipo
{
	private ProjectSituations ()
	{
		super ("ti_situaciones_proyectos", Messages.format ("situacionesDe1", new String[] { Messages.get ("proyecto") } ));
		// Keys such as "pendiente", "enCurso" and "anulado" also label entries in other situation
		// lists, so changing the text behind one key changes all of them.
		addItem (new TextValue (Messages.get ("pendiente")));
		addItem (new TextValue (Messages.get ("enEstudio")));
		addItem (new TextValue (Messages.get ("aprobado")));
		addItem (new TextValue (Messages.get ("enCurso")));
		addItem (new TextValue (Messages.get ("enPausa")));
		addItem (new TextValue (Messages.get ("completado")));
		addItem (new TextValue (Messages.get ("averiado")));
		addItem (new TextValue (Messages.get ("anulado")));
		addItem (new TextValue (Messages.get ("mantenimiento")));
		addItem (new TextValue (Messages.get ("ampliado")));
		addItem (new TextValue (Messages.get ("trasladado")));
	}

	public static ProjectSituations getInstance ()
	{
		return new ProjectSituations ();
	}
}
