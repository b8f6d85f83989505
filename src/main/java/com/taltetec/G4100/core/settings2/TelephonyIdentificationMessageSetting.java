/*
 * Declares the boolean setting netelip_mensaje_de_identificacion, which defaults to true and sets
 * no hidden, required or voice flag, labelled with mensajeDeIdentificacion.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;

public class TelephonyIdentificationMessageSetting extends Setting
{
	public TelephonyIdentificationMessageSetting(DatabaseSession session)
	{
		super(0,"netelip_mensaje_de_identificacion",Messages.get("mensajeDeIdentificacion"),new BooleanValue(true));
	}
}
