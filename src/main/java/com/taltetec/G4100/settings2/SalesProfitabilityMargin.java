/*
 * Declares boolean setting "margen_rentabilidad_ventas", default false, labelled by
 * "margenDeRentabilidadSobreVentas"; no flags or limits are set beyond the base call.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesProfitabilityMargin extends Setting
{
	public SalesProfitabilityMargin(DatabaseSession es)
	{
		super(0, "margen_rentabilidad_ventas",
			Messages.get("margenDeRentabilidadSobreVentas"),
			new BooleanValue(false));
	}
}
