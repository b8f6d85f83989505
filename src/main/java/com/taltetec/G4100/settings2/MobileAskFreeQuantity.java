/*
 * Declares boolean setting "mobile_preguntar_cantidad_sin_cargo", default false, setting no flags
 * or limits beyond the base constructor call.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class MobileAskFreeQuantity extends Setting
{
	public MobileAskFreeQuantity(DatabaseSession es)
	{
		super(0, "mobile_preguntar_cantidad_sin_cargo",
			Messages.get("preguntarCantidadSinCargo"), new BooleanValue(false));
	}
}
