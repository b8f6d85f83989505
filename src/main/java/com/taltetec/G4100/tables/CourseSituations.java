/*
 * Builds one shared list of the four translated course situation captions when the class is first
 * loaded, and hands it out through getInstance.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of courses, coded 1 to 4 in this order. Listed among the internal tables.
 */
public class CourseSituations extends ListaTipo
{
	static CourseSituations instancia = new CourseSituations ();

	private CourseSituations ()
	{
		super ("ti_situaciones_cursos", Messages.format ("situacionesDe1", new String[] { Messages.get ("cursos") } ));
		// The order of these calls sets each caption's code, so reordering them changes which
		// caption a code names.
		addItem (new TextValue (Messages.get ("preparado")));
		addItem (new TextValue (Messages.get ("enCurso")));
		addItem (new TextValue (Messages.get ("finalizado")));
		addItem (new TextValue (Messages.get ("cancelado")));
	}

	public static CourseSituations getInstance ()
	{
		return instancia;
	}
}
