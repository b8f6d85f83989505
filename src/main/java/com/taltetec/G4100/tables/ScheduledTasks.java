/*
 * Declares a hidden section of scheduled tasks. Each row holds a task type from
 * ScheduledTaskTypes, the requesting and executing agents, a server flag, start and operation
 * dates, a file name and extra information. getInstance and getTableInstance both return whatever
 * the session registry creates for key 30.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;

/**Tareas programadas*/
public class ScheduledTasks extends Section {
	public ScheduledTasks(DatabaseSession context){
		super(context, "tareas_programadas", Messages.get("tareasProgramadas"), false, 31L);
		visible = false;
	}

	public static ScheduledTasks getInstance() {
		return (ScheduledTasks)DatabaseSession.getInstance().registry.createSection(30);
	}

	@Override
	public void defineFields(){
		// The type list is built directly by ScheduledTaskTypes.create, while the agent columns
		// take their sections from the registry.
		addItem(new ListField(this, "tipo", Messages.get("tipo"), ScheduledTaskTypes.create()));
		addItem(new ListField(this, "agente", Messages.get("agente"), Tables.DefinitionRegistry.createSection(67)));
		addItem(new ListField(this, "ejecutor", Messages.get("ejecutar"), Tables.DefinitionRegistry.createSection(67)));
		addItem(new ReferenceField(this, "servidor_isbue", Messages.get("servidor") + " Isbue", new BooleanValue(false)));
		// hora_inicio gets DateTime(true) and hora_operacion gets DateTime(false); that flag is
		// the only difference in how they are built.
		addItem(new CheckField(this, "hora_inicio", Messages.get("fechaDeInicio"), new DateTime(true)));
		addItem(new CheckField(this, "hora_operacion", Messages.get("fechaDeOperacion"), new DateTime(false)));
		addItem(new LookupField(this, "fichero", Messages.get("fichero"), 150));
		addItem(new TextField(this, "info_extra", Messages.get("informacion")));
		// servidor_isbue, fichero and info_extra (items 3, 6 and 7) are left editable.
		getItem(0).setReadOnly(true);
		getItem(1).setReadOnly(true);
		getItem(2).setReadOnly(true);
		getItem(4).setReadOnly(true);
		getItem(5).setReadOnly(true);
	}
	/** Same as {@link #getInstance()}, under the name its callers use. */
	public static ScheduledTasks getTableInstance() {
		return getInstance();
	}
}
