package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Situations of employees, coded 1 to 2 in this order. Listed among the internal tables.
 */
public class EmployeeSituations extends ListaTipo
{
	static EmployeeSituations instancia = new EmployeeSituations ();

	private EmployeeSituations ()
	{
		super ("ti_situaciones_empleados", Messages.format ("situacionesDe1", new String[] { Messages.get ("empleado") } ));
		addItem (new TextValue (Messages.get ("activo")));
		addItem (new TextValue (Messages.get ("inactivo")));
	}

	public static EmployeeSituations getInstance ()
	{
		return instancia;
	}
}
