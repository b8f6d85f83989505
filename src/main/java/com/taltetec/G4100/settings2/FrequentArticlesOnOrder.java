/*
 * Declares boolean setting "mobile_articulos_habituales_al_ped", default true, setting no flags or
 * limits beyond the base constructor call.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class FrequentArticlesOnOrder extends Setting
{
	public FrequentArticlesOnOrder(DatabaseSession es)
	{
		super(0, "mobile_articulos_habituales_al_ped",
			Messages.get("articulosHabitualesAlPedir"), new BooleanValue(true));
	}
}
