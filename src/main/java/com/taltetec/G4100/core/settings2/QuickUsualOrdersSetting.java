/*
 * Declares the boolean setting pedidos_habituales_rapidos, false by default and marked required.
 * Unlike every intro_lineas flag, it is not hidden.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;

public class QuickUsualOrdersSetting extends Setting
{
	public QuickUsualOrdersSetting(DatabaseSession session)
	{
		super(0,"pedidos_habituales_rapidos",Messages.get("pedidosHabitualesRapidos"),new BooleanValue(false));
		required=true;
	}
}
