/*
 * Keeps one shared localized list of seven incident situations, created at class load, and
 * separately maps a numeric situation code to a longer status message.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class IncidentSituations extends ListaTipo
{
	/**
	 * Package-visible and created eagerly, so getInstance always returns this object.
	 */
	static IncidentSituations instancia = new IncidentSituations ();

	private IncidentSituations ()
	{
		super ("ti_situaciones_incidencias", Messages.format ("situacionesDe1", new String[] { Messages.get ("incidencias") } ));
		addItem (new TextValue (Messages.get ("nuevo")));
		addItem (new TextValue (Messages.get ("resconsulta")));
		addItem (new TextValue (Messages.get ("trabajando")));
		addItem (new TextValue (Messages.get ("respondido")));
		addItem (new TextValue (Messages.get ("esperando")));
		addItem (new TextValue (Messages.get ("completado")));
		addItem (new TextValue (Messages.get ("enEstudio")));
	}

	public static IncidentSituations getInstance ()
	{
		return instancia;
	}

	public static String getSituationName (long codigo)
	{
		// The long is narrowed to int first, so values beyond the int range wrap: 4294967297
		// becomes 1 and yields the "nuevoContacto" message.
		switch ((int)codigo)
		{
			case 1:
				return Messages.get ("nuevoContacto");
			case 2:
				return Messages.get ("enEsperaReconsulta");
			case 3:
			// Codes 3 and 4 fall through to the same message.
			case 4:
				return Messages.get ("estamosTrabajandoContacto");
			case 5:
				return Messages.get ("estamosEsperandoTuRespuesta");
			case 6:
				return Messages.get ("contactoCompletadoPendienteConfirm");
			case 7:
				return Messages.get ("enEstudio");
			// Zero, negative codes and any code above 7 give an empty string, not null.
			default:
				return "";
		}
	}

}
