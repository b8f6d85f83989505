/*
 * Declares hidden integer setting "programar_tarea_segundos", default 0, bounded 0 to 99, whose
 * two digits fit maxLength 2.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class ScheduleTaskIntervalSeconds extends Setting
{
	public ScheduleTaskIntervalSeconds(DatabaseSession es)
	{
		super(2, "programar_tarea_segundos", Messages.get("espaciadoEnSegundos"), new IntValue(0));
		hidden = true;
		minimum = 0;
		maximum = 99;
		maxLength = 2;
	}
}
