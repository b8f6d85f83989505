/*
 * Declares hidden boolean setting "programar_tarea_email", default false, labelled by the
 * "programarTareaEmail" message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ScheduleEmailTask extends Setting
{
	public ScheduleEmailTask(DatabaseSession es)
	{
		super(0, "programar_tarea_email", Messages.get("programarTareaEmail"), new BooleanValue(false));
		hidden = true;
	}
}
