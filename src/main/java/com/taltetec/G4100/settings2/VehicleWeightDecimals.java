/*
 * Declares integer setting "peso_vehiculos_decimales", default 3, bounded 0 to 6 within maxLength
 * 2, the same limits as item weight decimals.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class VehicleWeightDecimals extends Setting
{	
	public VehicleWeightDecimals(DatabaseSession es)
	{
		super(2, "peso_vehiculos_decimales", Messages.get("decimales"), new IntValue(3));
		minimum = 0;
		maximum = 6;
		maxLength = 2;
	}
}
