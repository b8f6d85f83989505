/*
 * Defines special days attached to a schedule. Each row links to CodeTable table 238 and holds a
 * date, from and to times, observations, a message and a type from SpecialDayTypes. defineFields
 * builds the items in that order and flags them by index, and getReferencedFields returns only the
 * schedule link.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.app.text.Messages;
import java.util.Vector;

/**
 * Definición de los días especiales.
 */

public class SpecialDayDef extends Section {

	/**
	 * Constructor de la clase
	 * @param session referencia de la sesión
	 */

	public SpecialDayDef(DatabaseSession session) {

		super(session,"dias_especiales",Messages.get("diasEspeciales"),false,241L);

	}     //SpecialDayDef(DatabaseSession)

	public static SpecialDayDef getInstance() {

		// Uses 240, one below the 241 passed to the constructor.
		return (SpecialDayDef)DatabaseSession.getInstance().sessionHelper.getTable(240);

	}

	/**
	 Asigna la definición de los campos
	*/

	@Override
	public void defineFields() {

		addItem(new ListField(this,"id_horario",Messages.get("horario"),RoleHiddenFieldsTable.CodeTable.getTable(238)));
		addItem(new ImageField(this,"fecha",Messages.get("fecha"),new CalendarDate(false)));
		addItem(new DateField(this,"desde",Messages.get("desde"),new TimeOfDay(false)));
		addItem(new DateField(this,"hasta",Messages.get("hasta"),new TimeOfDay(false)));
		addItem(new LookupField(this,"observaciones",Messages.get("observaciones"),80));
		addItem(new LookupField(this,"mensaje",Messages.get("mensaje"),120));
		addItem(new ListField(this,"tipo",Messages.get("tipo"),SpecialDayTypes.getInstance()));
		// Selection starts on observaciones. Every item except the message at 5 is read-only, and
		// only the schedule link is required.
		selectedIndex=4;
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		getItem(4).setReadOnly(true);
		getItem(6).setReadOnly(true);
		getItem(0).setRequired(true);

	}     //defineFields()

	@Override
	public Vector getReferencedFields() {

		// A new one-element Vector is built per call; the ListField cast matches the item added
		// first in defineFields.
		Vector section=new Vector();
		section.add((ListField)getItem(0));
		return (section);

	}     //getReferencedFields()

}     //SpecialDayDef
