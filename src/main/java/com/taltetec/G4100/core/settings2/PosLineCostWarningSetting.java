/*
 * Declares the hidden boolean setting intro_lineas_tpv_aviso_costo, false by default. Its label
 * fills the avisoDe1 pattern with the precioBajoCoste message.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;

public class PosLineCostWarningSetting extends Setting
{
	public PosLineCostWarningSetting(DatabaseSession session)
	{
		super(0,"intro_lineas_tpv_aviso_costo",Messages.format("avisoDe1",new String[]{Messages.get("precioBajoCoste")}),new BooleanValue(false));
		hidden=true;
	}
}
