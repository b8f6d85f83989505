package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

/**
 * Clase que contiene las horas que definen una franja semanal, correspondiente a un horario dado
 */
public class WeeklySchedule extends Section {

	/**
	 * Crea una nueva instancia de WeeklySchedule
	 */
	public WeeklySchedule(DatabaseSession dbSession) {
		super(dbSession, "horario_semanal", Messages.get("horarioSemanal"), false, 240L);
	}

	/**
	 * Devuelve la instancia única de esta tabla registrada en la sesión
	 */
	public static WeeklySchedule getInstance() {
		// 239 is one less than the 240 given to the constructor.
		return (WeeklySchedule) DatabaseSession.getInstance().sessionHelper.getSection(239);
	}

	/**
	 * Define los campos de la tabla horario_semanal
	 */
	@Override
	public void defineFields () {
		addItem(new ListField(this, "id_horario", Messages.get("horario"), Tables.DefinitionRegistry.getSection(238)));
		// The day list uses the WeekdayItems instance instead of a section from the definition
		// registry.
		addItem(new ListField(this, "dia", Messages.get("dia"), WeekdayItems.getInstance()));
		addItem(new DateField(this, "desde", Messages.get("desde"), new TimeOfDay(false)));
		addItem(new DateField(this, "hasta", Messages.get("hasta"), new TimeOfDay(false)));
		// Index 1 is the day field, following the addItem order.
		selectedIndex= 1;
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(3).setReadOnly(true);
		// Only the schedule reference is marked required. The day and both times are not.
		getItem(0).setRequired(true);
	}

	/**
	 * Devuelve un vector con los campos que referencian a una ficha de esta sección
	 */
	@Override
	public Vector getReferencedFields() {
		// The schedule reference at index 0 is the only field listed.
		Vector listFields= new Vector();
		listFields.add((ListField)getItem(0));
		return listFields;
	}

}
