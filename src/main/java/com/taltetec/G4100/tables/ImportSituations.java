/*
 * Builds the three import situation captions once at class initialization and shares the instance
 * through getInstance.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of imports, coded 1 to 3 in this order. Listed among the internal tables.
 */
public class ImportSituations extends ListaTipo
{
	/**
	 * The instance is created in the static field, so the captions are looked up once and keep the
	 * language active at that moment.
	 */
	static ImportSituations instancia = new ImportSituations ();

	private ImportSituations ()
	{
		super ("ti_situaciones_importaciones", Messages.format ("situacionesDe1", new String[] { Messages.get ("importaciones") } ));
		addItem (new TextValue (Messages.get ("pendiente")));
		addItem (new TextValue (Messages.get ("enCurso")));
		addItem (new TextValue (Messages.get ("completado")));
	}

	public static ImportSituations getInstance ()
	{
		return instancia;
	}
}
