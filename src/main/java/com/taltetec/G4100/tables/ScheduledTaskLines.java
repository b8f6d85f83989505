package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;

/**
 * Recipients of a scheduled task (lookup index 31): one line per e-mail address that a scheduled
 * e-mail task sends to. EmailComposer writes the lines when it schedules the task and deletes each
 * one once it is sent.
 */
public class ScheduledTaskLines extends Section {
	public ScheduledTaskLines(DatabaseSession context){
		super(context, "lineas_tareas_programadas", Messages.format("lineasDe1",
				new String[]{Messages.get("tareasProgramadas")}), false, 32L);
		// Hidden, like the scheduled tasks it belongs to.
		visible = false;
	}

	/** The scheduled task lines at index 31. */
	public static ScheduledTaskLines getInstance() {
		return (ScheduledTaskLines)DatabaseSession.getInstance().sessionHelper.getComponent(31);
	}

	@Override
	public void defineFields(){
		// 0 is the task (index 30) and 1 the recipient address.
		addItem(new ListField(this, "id_tarea", Messages.get("tarea"), context.sessionHelper.getComponent(30)));
		addItem(new LookupField(this, "email", Messages.get("email"), 60));
		getItem(0).setReadOnly(true);
		getItem(0).setRequired(true);
		summary = (ListField)getItem(0);
	}
}
